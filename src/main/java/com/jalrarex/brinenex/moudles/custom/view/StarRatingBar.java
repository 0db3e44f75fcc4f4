/*
 * A small-style rating bar fixed at five stars that moves in half-star steps. It is set as an
 * indicator, so touches do not change the rating.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * 只读的五星评分 (可显示半星).
 */
public class StarRatingBar extends AppCompatRatingBar {

    public StarRatingBar(Context context) {
        this(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.ratingBarStyleSmall);
    }

    public StarRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNumStars(5);
        // A rating such as 3.7 is shown rounded to a half-star step.
        setStepSize(0.5f);
        setIsIndicator(true);
    }
}

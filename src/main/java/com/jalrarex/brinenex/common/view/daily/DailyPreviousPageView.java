/*
 * Draws a full-size horizontal page for the previous date, with a date label and an arrow,
 * inflated into itself on construction. Setting a date shows the arrow. Setting no data hides the
 * arrow and shows the shared no-data text, and the two rotation methods turn the arrow half a turn
 * or back.
 */
package com.jalrarex.brinenex.common.view.daily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

public class DailyPreviousPageView extends LinearLayout {

    private Context mContext;

    private TextView mPreviousDateView;
    private ImageView mPreviousImageView;

    public DailyPreviousPageView(Context context) {
        super(context);
        this.mContext = context;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.common_empty_color));
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.page_previous_layout, this, true);
        mPreviousDateView = (TextView) findViewById(R.id.previous_date);
        mPreviousImageView = (ImageView) findViewById(R.id.previous_image);
    }

    public void setPreviousDate(String previousDate) {
        mPreviousDateView.setText(previousDate);
        mPreviousImageView.setVisibility(View.VISIBLE);
    }

    public void setNoData() {
        // INVISIBLE keeps the arrow's space reserved, so the label stays where it was.
        mPreviousImageView.setVisibility(View.INVISIBLE);
        mPreviousDateView.setText(R.string.common_no_data);
    }

    public void setImageChangeNext(){
        // Turns the arrow by +180 degrees, the opposite sign to the next-page view's -180; both
        // leave the image in the same half-turned orientation.
        mPreviousImageView.setRotation(180);
    }
    public void setImageChangeCur(){
        mPreviousImageView.setRotation(0);
    }
}

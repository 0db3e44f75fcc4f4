/*
 * A plain ViewPager subclass that adds only the two standard view constructors.
 */
package com.jalrarex.brinenex.common.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class MeaSureViewPager extends ViewPager {

    public MeaSureViewPager(Context context) {
        super(context);
    }

    public MeaSureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

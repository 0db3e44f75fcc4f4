package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The weeks of a month: week rows at the even child indices with a divider after each, six rows at
 * most. Only the first numRows weeks (and their dividers) are shown.
 */
public class CalendarGridView extends LinearLayout {

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setNumRows(int numRows) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i / 2 < numRows ? View.VISIBLE : View.GONE);
		}
	}
}

/*
 * A RelativeLayout whose height is forced to its available width, so each grid item is square.
 */
package com.jalrarex.brinenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 一个正方形的RelativeLayout，被用于GridView的item
 */
public class SquareGridViewItem extends RelativeLayout {
	public SquareGridViewItem(Context context) {
		super(context);
	}

	public SquareGridViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareGridViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize gives the spec size for exact or at-most specs and 0 when unspecified;
		// only the width is read back.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
		// Reusing the exact width spec for height makes super measure children and itself at width
		// × width, e.g. 120 × 120.
		heightMeasureSpec = widthMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}

/*
 * Intercepts every touch from its children while setIntercept(true) was the last call, and none
 * otherwise, since the flag starts false.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 *触摸时根据状态自行判断是否拦截
 */
public class CustomRelativeLayout extends RelativeLayout {

	public CustomRelativeLayout(Context context) {
		super(context);
	}
	
	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	private boolean isIntercept;
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends the whole gesture to this layout's own onTouchEvent.
		return isIntercept;
	}
	
	public void setIntercept(boolean isIntercept) {
		this.isIntercept = isIntercept;

	}

}

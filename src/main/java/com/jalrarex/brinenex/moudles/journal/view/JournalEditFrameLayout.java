/*
 * Passes every size change of this frame to a listener registered through setOnKeyboardSizeChange,
 * with the new and old width and height. With no listener set, size changes are only handled by
 * the base class.
 */
package com.jalrarex.brinenex.moudles.journal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class JournalEditFrameLayout extends FrameLayout {

	private OnKeyboardSizeChange mOnKeyboardSizeChange;

	public JournalEditFrameLayout(Context context) {
		super(context);
	}

	public JournalEditFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public JournalEditFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardSizeChange(OnKeyboardSizeChange onKeyboardSizeChange) {
		this.mOnKeyboardSizeChange = onKeyboardSizeChange;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The listener is optional, so it is null-checked; the base class handling above runs
		// either way.
		if (mOnKeyboardSizeChange != null) {
			mOnKeyboardSizeChange.sizeChange(w, h, oldw, oldh);
		}
	}

	/**
	 * Receives the new size first, then the previous size, in the same order as onSizeChanged.
	 */
	public interface OnKeyboardSizeChange {
		void sizeChange(int w, int h, int oldw, int oldh);
	}
}

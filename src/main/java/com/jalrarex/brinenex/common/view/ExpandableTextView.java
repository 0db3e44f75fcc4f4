/*
 * Text view that starts clamped to four lines with an ellipsis and toggles between that and full
 * length on each tap. The flag mExpanded records the state, and any new text puts it back to four
 * lines.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text collapsed to a few lines; a tap shows the whole text and another tap collapses it again.
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 4;
    private boolean mExpanded;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(android.text.TextUtils.TruncateAt.END);
        // Registers itself as its own click listener; a listener set later by a caller replaces
        // the toggle.
        setOnClickListener(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // new text starts collapsed
        if (mExpanded) {
            // Only resets when expanded; collapsed text already has four lines.
            mExpanded = false;
            setMaxLines(COLLAPSED_LINES);
        }
    }

    @Override
    public void onClick(View v) {
        mExpanded = !mExpanded;
        // Integer.MAX_VALUE lifts the line limit, showing the whole text.
        setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}

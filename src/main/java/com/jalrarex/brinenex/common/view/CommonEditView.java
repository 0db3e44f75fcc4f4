/*
 * Stacks an EditText over a counter text, both built in code rather than inflated. A text watcher
 * refreshes the counter after every edit, but the counter stays hidden and blank until
 * setTextCountRange sets a maximum and applies a length filter. getText and getEditText give
 * callers the typed text and the field itself.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

/**
 * A multi-line input with a "count/max" counter under it; setTextCountRange caps the length.
 */
public class CommonEditView extends LinearLayout {

    private EditText mEditText;
    private TextView mCountText;
    /**
     * 0 until setTextCountRange is called; while it stays 0 updateCount does nothing.
     */
    private int mMaxCount;

    public CommonEditView(Context context) {
        super(context);
        initView(context);
    }

    public CommonEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        mEditText = new EditText(context);
        mEditText.setGravity(Gravity.TOP | Gravity.START);
        // At least four lines tall even when empty, with text anchored at the top.
        mEditText.setMinLines(4);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mEditText.setTextColor(getResources().getColor(R.color.common_black));
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mCountText = new TextView(context);
        mCountText.setGravity(Gravity.END);
        mCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mCountText.setTextColor(getResources().getColor(R.color.common_gray));
        // Hidden until a maximum is set.
        mCountText.setVisibility(GONE);
        addView(mCountText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each change, including text set in code, so the counter never lags
                // behind the field.
                updateCount();
            }
        });
    }

    private void updateCount() {
        // With maxCount 140 and 12 characters typed the counter reads "12/140". A maximum of 0 or
        // less shows the counter but never fills it.
        if (mMaxCount > 0) {
            mCountText.setText(mEditText.length() + "/" + mMaxCount);
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    /** At most maxCount characters can be typed; the counter shows how many are used. */
    public void setTextCountRange(int maxCount) {
        mMaxCount = maxCount;
        // Replaces any input filters set earlier on the EditText.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        mCountText.setVisibility(VISIBLE);
        // Fills in the counter right away for text already in the field.
        updateCount();
    }

    public void setEditHint(String hint) {
        mEditText.setHint(hint);
    }

    public String getText() {
        return mEditText.getText().toString();
    }
}

/*
 * Displays one filter option as a text label with a selection indicator. setData stores the plain
 * label for getText, optionally appending a smaller count text to what is displayed, and
 * setSelected only shows or hides the indicator view.
 */
package com.jalrarex.brinenex.moudles.location.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

/**
 * Set text and check state for item view
 */
public class LocationFilterItemView extends RelativeLayout {
    private Context mContext;
    private TextView mTextView;
    private View mSelectView;
    /**
     * Holds only the label, without any count text, so getText returns it unchanged after either
     * setData form.
     */
    private String mText;

    public LocationFilterItemView(Context context) {
        this(context, null);
    }

    public LocationFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.location_filter_view_item_layout, this, true);
        mTextView = (TextView) findViewById(R.id.filter_item_text);
        mSelectView = findViewById(R.id.filter_item_selected);
    }

    public void setData(String text) {
        mText = text;
        mTextView.setText(text);
    }

    /**
     * Sizes the label at 14dp and the count at 8dp, e.g. "Parks" plus "(3)" gives characters 0–5
     * at 14dp and 5–8 at 8dp.
     */
    public void setData(String text, String countText) {
        mText = text;
        SpannableString spannable = new SpannableString(text + countText);
        spannable.setSpan(new AbsoluteSizeSpan(14, true), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(8, true), text.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannable);
    }

    /**
     * Does not call super, so only the indicator's visibility changes, not the view's own selected
     * state.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            mSelectView.setVisibility(VISIBLE);
        } else {
            mSelectView.setVisibility(GONE);
        }
    }

    public String getText() {
        return mText;
    }
}

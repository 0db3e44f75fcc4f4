/*
 * Multi-line variant of TextItem that inflates its own layout and binds the same title, value and
 * subtitle views through the inherited initView.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrarex.brinenex.R;

public class TextAreaItem extends TextItem {
    public TextAreaItem(Context context) {
        super(context);
    }

    public TextAreaItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextAreaItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        setContentView(R.layout.order_text_area_item);
        initView();
    }

    @Override
    public void showValue() {
        // Unlike TextItem, only the title is filled in; the default value and subtitle are not
        // copied into the views.
        setTitle(item.getTitle());
    }

    @Override
    public Object getValue() {
        // Reads the current text from the value view into mValue before delegating, so the base
        // getValue runs after mValue is refreshed.
        mValue = mValueView.getText().toString();
        return super.getValue();
    }
}

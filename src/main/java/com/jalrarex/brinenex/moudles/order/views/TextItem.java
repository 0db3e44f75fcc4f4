/*
 * A single order-form row that shows a title, a value and a subtitle from its item, and can be
 * hidden or shown by another option's value. init picks the layout and calls initView, which looks
 * up the three text views. showValue, setTitle and setValue dereference those views, so initView
 * must have run before any of them. setTitle and setValue pass the value to the base class first
 * and then mirror it into the views. getObserver supplies the visibility rule that other rows
 * drive.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

public class TextItem extends BaseOrderItemView {

    protected TextView mTitleView;
    protected TextView mValueView;
    protected TextView mSubTitle;

    public TextItem(Context context) {
        super(context);
    }

    public TextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showValue() {
        setTitle(item.getTitle());
        // A null default becomes "" because setValue ignores null, so passing "" is what clears
        // text left from an earlier bind.
        setValue(item.getDefaultValue() != null ? item.getDefaultValue() : "");
        mSubTitle.setText(item.getSubtitle() != null ? item.getSubtitle() : "");
    }

    @Override
    protected void init() {
        setContentView(R.layout.order_item_txt_and_date_picker);
        initView();
    }

    /**
     * Subclasses that call this must inflate a layout that has the title, value and sub_title ids.
     */
    protected void initView() {
        mTitleView = (TextView) findViewById(R.id.title);
        mValueView = (TextView) findViewById(R.id.value);
        mSubTitle = (TextView) findViewById(R.id.sub_title);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        mTitleView.setText(title);
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        if (value != null) {
            // The concatenation turns any object into its string form, for example Integer 5 into
            // "5". A null value leaves the previous text in place.
            mValueView.setText("" + value);
        }
    }

    @Override
    public OptionObserver getObserver(int option) {
        return new BaseOptionObserver<Integer>(option) {
            @Override
            public void onValueChange(Integer value) {
                try {
                    // The row is visible only when the option value equals the depends value
                    // parsed as an int. For example, depends "3" with value 3 shows it, and value
                    // 2 or no depends hides it. A non-numeric depends such as "a", or a null value
                    // failing to unbox, throws into the catch, which also hides it.
                    if (TextItem.this.item.getDepends() != null
                            && value == Integer.parseInt(TextItem.this.item.getDepends().getValue())) {
                        TextItem.this.setVisibility(VISIBLE);
                    } else {
                        TextItem.this.setVisibility(GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TextItem.this.setVisibility(GONE);
                }
            }
        };
    }
}

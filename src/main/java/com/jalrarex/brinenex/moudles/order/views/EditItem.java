/*
 * A TextItem with an editable value whose keyboard, length limit and hint come from the order
 * item. setItem picks a phone or email input type from the item's name, and showValue then applies
 * the subtitle, the keyboard field and the placeholder. getValue reads the typed text and stores
 * it through setValue. getObserver returns an observer that shows the row only while a watched
 * value equals the item's depends value.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.orderWriteInfo.Item;
import com.jalrarex.brinenex.util.KeyListenerUtil;
import com.jalrarex.brinenex.util.Toast;

import org.apache.commons.lang3.StringUtils;

public class EditItem extends TextItem {

    public EditItem(Context context) {
        super(context);
    }

    public EditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        setContentView(R.layout.order_item_edit);
        initView();
    }

    @Override
    public void setItem(Item item) {
        super.setItem(item);
        // Names containing "phone" get the phone keyboard and an 11-character limit. showValue
        // keeps the type chosen here unless the item's keyboard field asks for another.
        if (item.getName().indexOf("phone") >= 0) {
            ((EditText) mValueView).setInputType(InputType.TYPE_CLASS_PHONE);
            InputFilter[] filters = {new InputFilter.LengthFilter(11)};
            mValueView.setFilters(filters);
        } else if (item.getName().indexOf("email") >= 0) {
            ((EditText) mValueView).setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    public void showValue() {
        super.showValue();
        TextView subtitle = (TextView) getViewById(R.id.sub_title);
        // The subtitle is wrapped in full-width parentheses, and with no subtitle the view is
        // cleared.
        subtitle.setText(item.getSubtitle() != null ? "（" + item.getSubtitle() + "）" : "");
        // 当前只针对num， uppercase， 做了处理
        if (!StringUtils.isEmpty(item.getKeyboard())) {
            switch (item.getKeyboard()) {
                case "num":
                    // num replaces any filters with an 11-character limit and digit-only input,
                    // while uppercase replaces them with AllCaps and drops that limit.
                    mValueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    mValueView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mValueView.setKeyListener(KeyListenerUtil.getNumberListener());
                    break;
                case "uppercase":
                    mValueView.setInputType(InputType.TYPE_CLASS_TEXT);
                    mValueView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    break;
                default:
                    setDefaultInputType();
                    break;
            }
        } else {
            setDefaultInputType();
        }
        if (!StringUtils.isEmpty(item.getPlaceholder())) {
            mValueView.setHint(item.getPlaceholder());
        } else {
            mValueView.setHint("请输入" + item.getTitle());
        }
    }

    private void setDefaultInputType() {
        // The match is by substring, so a name such as mobile_phone also keeps the type chosen in
        // setItem.
        if (item.getName().indexOf("phone") < 0 && item.getName().indexOf("email") < 0) {
            mValueView.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public Object getValue() {
        String value = mValueView.getText().toString();
        super.setValue(value);
        // An empty field shows a prompt toast but still returns the empty string.
        if (value == null || "".equals(value)) {
            Toast.show("请设置" + getItem().getTitle());
        }
        return value;
    }

    @Override
    public OptionObserver getObserver(final int positionOfObservable) {
        return new BaseOptionObserver(positionOfObservable) {
            @Override
            public void onValueChange(Object observable) {
                // Items without depends ignore notifications. The depends value is parsed as an
                // int, so a non-numeric one throws NumberFormatException. Integer equals matches
                // only an Integer observable: 1 shows the row when depends is "1", but the string
                // "1" hides it.
                if (item.getDepends() != null) {
                    Integer dependsValue = Integer.valueOf(Integer.parseInt(item.getDepends().getValue()));
                    if (dependsValue.equals(observable)) {
                        setVisibility(VISIBLE);
                    } else {
                        setVisibility(GONE);
                    }
                }
            }
        };
    }

}

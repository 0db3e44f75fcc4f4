/*
 * A numeric field for spending an available balance on an order. setItem builds a balance subtitle
 * from the item's maximum, and showValue sets up the hint and decimal input. Every text edit is
 * parsed, cut to two decimals and capped at the integer part of that maximum. The result is stored
 * in useValue and pushed to each registered observer after every edit, with zero for empty or
 * unparseable text. showValue(boolean) switches the field between enabled with the subtitle and
 * disabled with the placeholder.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.orderWriteInfo.Item;
import com.jalrarex.brinenex.util.KeyListenerUtil;
import com.jalrarex.brinenex.util.Toast;

import org.apache.commons.lang3.StringUtils;

public class FundItem extends EditItem implements TextWatcher {

    /**
     * Last amount accepted by onTextChanged, reset to 0 on empty or unparseable input; getValue
     * returns it as a float and getUseValue widens it to double.
     */
    private float useValue = 0;

    protected EditText mValueView;

    /**
     * Shows the deduction as "-¥amount"; cleared when the field empties or parsing fails.
     */
    private TextView txt;

    private String placeholder;

    private String subtitle;

    private TextView mSubtitleView;

    public FundItem(Context context) {
        super(context);
    }

    public FundItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FundItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        txt = (TextView) findViewById(R.id.txt);
        txt.setVisibility(View.VISIBLE);

        mValueView = (EditText) getViewById(R.id.value);
        mValueView.setTextColor(getResources().getColor(R.color.common_green));
        // Because this object is the watcher, the setText corrections inside onTextChanged
        // re-enter it synchronously with the corrected string before the outer call continues.
        mValueView.addTextChangedListener(this);
    }

    @Override
    public void setItem(Item item) {
        super.setItem(item);
        // The item's subtitle is overwritten with this balance text so that showValue later writes
        // it onto sub_title.
        subtitle = "  可用余额：¥" + item.getMax();
        item.setSubtitle(subtitle);
        placeholder = item.getPlaceholder();
        mSubtitleView = (TextView) getViewById(R.id.sub_title);
        mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    @Override
    public void showValue() {
        setTitle(item.getTitle());
        TextView subTitle = (TextView) getViewById(R.id.sub_title);
        subTitle.setText(item.getSubtitle() != null ? "（" + item.getSubtitle() + "）" : "");
        if (!StringUtils.isEmpty(item.getPlaceholder())) {
            mValueView.setHint(item.getPlaceholder());
        } else {
            mValueView.setHint("请输入" + item.getTitle());
        }
        mValueView.setInputType(EditorInfo.TYPE_NULL |
                EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        mValueView.setKeyListener(KeyListenerUtil.getDecimalListener());
        mSubtitleView.setText(item.getSubtitle() != null ? item.getSubtitle() : "");
    }

    public void showValue(boolean isShow) {
        if (isShow) {
            mSubtitleView.setText(subtitle);
            mValueView.setHint("");
            mValueView.setEnabled(true);
        } else {
            mSubtitleView.setText("");
            mValueView.setHint(placeholder);
            mValueView.setEnabled(false);
            // The emptiness check skips a setText that would fire onTextChanged and notify
            // observers with zero again.
            if (!StringUtils.isEmpty(mValueView.getText().toString())) {
                mValueView.setText("");
            }
        }
    }

    @Override
    public Object getValue() {
        return useValue;
    }

    public double getUseValue() {
        return useValue;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // stays 0 unless a valid amount was parsed
        float value = 0;
        try {
            if (s.length() > 0) {
                String str = s.toString();
                int index = str.indexOf(".");
                // A leading dot is completed: ".5" becomes "0.5", the nested call parses it and
                // stores 0.5 in useValue, and the outer call reuses that value so its finally does
                // not reset it to 0.
                if (index == 0) {
                    str = 0 + str;
                    mValueView.setText(str);
                    mValueView.setSelection(str.length());
                    value = useValue;
                } else if (index >= 0 && s.length() > index + 3) {
                    str = str.substring(0, index + 3);
                    mValueView.setText(str);
                    mValueView.setSelection(str.length());
                    value = showValue(str);
                } else {
                    value = showValue(s);
                }
            } else {
                txt.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            txt.setText("");
        } finally {
            // Runs after parse failures too, so observers always receive the current amount, 0
            // when nothing valid was entered.
            useValue = value;
            if (observers != null) {
                for (OptionObserver observer : observers) {
                    observer.onValueChange(useValue);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Parses the text and caps it at the integer part of the maximum: with a maximum of 100.8 and
     * input "150", the result is 100.0, the field is rewritten to "100.0" and a toast reports the
     * balance.
     */
    private float showValue(CharSequence s) {
        float result = 0;
        result = Float.parseFloat(s.toString());
        if (result > item.getMax().intValue()) {
            result = item.getMax().intValue();
            mValueView.setText(String.valueOf(result));
            mValueView.setSelection(String.valueOf(result).length());
            txt.setText("-¥" + String.valueOf(result));
            Toast.show("您的可用余额为：¥" + result);
        } else {
            // Echoes the text as typed rather than the parsed float, so "05" shows as "-¥05".
            txt.setText("-¥" + s);
        }
        return result;
    }
}

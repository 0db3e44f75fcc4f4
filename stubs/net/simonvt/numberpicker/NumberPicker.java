/*
 * Stand-in for the app's fork of net.simonvt's NumberPicker (no registry serves it): hands on to
 * the platform's android.widget.NumberPicker and adds the fork's calls the app makes. Two of them
 * only shape the wheel's look, which the platform widget fixes: setSelectorItemCount (the platform
 * wheel shows three rows) and setDividerFillHorizontal (its dividers already span the width).
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

public class NumberPicker extends android.widget.NumberPicker {
    private OnValueChangeListener onValueChangeListener;

    /** Told when the value changes, with this picker (the fork's type) as the source. */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                if (onValueChangeListener != null) {
                    onValueChangeListener.onValueChange(NumberPicker.this, oldVal, newVal);
                }
            }
        });
    }

    /** Sets the value and tells the listener, even when the value stays the same. */
    public void setValueAndNotify(int value) {
        int old = getValue();
        setValue(value);
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, old, getValue());
        }
    }

    /**
     * Shows values[value - minValue] for each value. The list is read each time a row is drawn, so
     * later changes to it show once the picker redraws its rows (e.g. after setValue).
     */
    public void setDisplayedListValues(final List<String> values) {
        setDisplayedValues(null);
        setFormatter(new Formatter() {
            @Override
            public String format(int value) {
                int index = value - getMinValue();
                return values != null && index >= 0 && index < values.size() ? values.get(index) : "";
            }
        });
    }

    /** false: the value can only be picked on the wheel, not typed in. */
    public void setInputAble(boolean inputAble) {
        setDescendantFocusability(inputAble ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        EditText input = inputText();
        if (input != null) {
            input.setFocusable(inputAble);
            input.setFocusableInTouchMode(inputAble);
        }
    }

    public void clearInputTextFocus() {
        EditText input = inputText();
        if (input != null) {
            input.clearFocus();
        }
    }

    public void setSelectorItemCount(int count) {
    }

    public void setDividerFillHorizontal(boolean fill) {
    }

    private EditText inputText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }
}

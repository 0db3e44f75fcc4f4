/*
 * Restyles the NumberPicker's own text field as the picker adds its children: whichever addView
 * overload is used, the child goes to the parent first and then to updateView, which changes
 * EditText children and leaves all other children untouched.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class ZnmNumberPicker extends NumberPicker {
    public ZnmNumberPicker(Context context) {
        super(context);
    }

    public ZnmNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZnmNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    // Enlarges the picker's input text and keeps it from being edited by keyboard
    private void updateView(View view) {
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            // setTextSize(float) takes scaled pixels, so 19 follows the user's font scale setting.
            editText.setTextSize(19);
            // With focus turned off, tapping the field does not bring up the keyboard, so the
            // value changes by scrolling the picker instead.
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setEditableFactory(Editable.Factory.getInstance());
        }
    }

}

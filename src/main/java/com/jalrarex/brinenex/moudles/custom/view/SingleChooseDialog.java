/*
 * Builds a bottom dialog with a cancel/title/confirm bar over a wheel picker. The picker's values
 * run from 1 to the number of items, and each value shows the item text at that position. The
 * constructor builds the whole view tree in code and preselects the item equal to selected. The
 * confirm button runs the listener set through setOkButtonClickListener and then dismisses, so the
 * listener can still read getCurrentIndex.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.common.utils.AndroidPlatformUtil;

/**
 * 从底部弹出的单选滚轮. getCurrentIndex 从 1 开始 (第一项为 1). 点确定先回调再关闭.
 */
public class SingleChooseDialog extends Dialog {

    private final ZnmNumberPicker picker;
    /**
     * Stays null until it is set; confirm then only dismisses.
     */
    private View.OnClickListener okListener;

    /**
     * selected 为当前选中的项 (文本), 可为 null.
     */
    public SingleChooseDialog(Context context, String selected, String... items) {
        // Delegates with a null title, so the title text is hidden.
        this(context, null, selected, items);
    }

    public SingleChooseDialog(Context context, String title, String selected, String[] items) {
        super(context, R.style.SlideUpDialog);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        FrameLayout bar = new FrameLayout(context);
        int padding = AndroidPlatformUtil.dpToPx(16);
        TextView cancelText = newText(context, "取消", ContextCompat.getColor(context, R.color.b2));
        cancelText.setPadding(padding, padding, padding, padding);
        bar.addView(cancelText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START));
        TextView titleText = newText(context, title, ContextCompat.getColor(context, R.color.b1));
        // An empty or null title is hidden. GONE keeps it from taking space in the centered slot.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        bar.addView(titleText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView okText = newText(context, "确定", ContextCompat.getColor(context, R.color.z1));
        okText.setPadding(padding, padding, padding, padding);
        bar.addView(okText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        picker = new ZnmNumberPicker(context);
        // Keeps focus from reaching the picker's inner text field, so values can only be scrolled,
        // not typed or edited.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // With no items, the range and displayed values are left as the picker's defaults.
        if (items != null && items.length > 0) {
            picker.setMinValue(1);
            picker.setMaxValue(items.length);
            picker.setDisplayedValues(items);
            // Starts on the first item, and the loop below moves to the first item equal to
            // selected. Example: items {"A","B","C"} with selected "B" give value 2; a null or
            // unmatched selected keeps 1.
            picker.setValue(1);
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].equals(selected)) {
                    picker.setValue(i + 1);
                    break;
                }
            }
        }
        root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the picker still holds the chosen value.
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dismiss();
            }
        });
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Anchors the dialog to the bottom edge at full width.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView newText(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(color);
        return view;
    }

    public void setOkButtonClickListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    /**
     * 选中项的序号, 第一项为 1.
     */
    public int getCurrentIndex() {
        // 1-based: subtract 1 to index the items array passed to the constructor.
        return picker.getValue();
    }
}

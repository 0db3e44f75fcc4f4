/*
 * Shows a confirmation dialog with an optional title, a message, and equal-width cancel and
 * confirm buttons, all built in code. The click listeners are stored in fields and read only when
 * a button is tapped, so they can be set any time after construction. Each button runs its
 * listener, if one is set, and then dismisses. The content is 280dp wide and wraps its height.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.common.utils.AndroidPlatformUtil;

/**
 * 标题、说明和 取消/确定 两个按钮的确认框. 点任一按钮先回调再关闭.
 */
public class CommonDialog extends Dialog {

    private final TextView titleText;
    private final TextView messageText;
    private final TextView cancelButton;
    private final TextView okButton;
    /**
     * Both listeners may stay null; the buttons still dismiss the dialog.
     */
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public CommonDialog(Context context, String title, String message) {
        super(context, R.style.CommonDialog);
        int padding = AndroidPlatformUtil.dpToPx(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewBgUtils.setShapeBg(root, 0, Color.WHITE, AndroidPlatformUtil.dpToPx(12));

        titleText = new TextView(context);
        titleText.setTextSize(17);
        titleText.setTextColor(ContextCompat.getColor(context, R.color.b1));
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(padding, padding, padding, 0);
        titleText.setText(title);
        // A null or empty title hides the title row, so the message sits at the top.
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageText = new TextView(context);
        messageText.setTextSize(14);
        messageText.setTextColor(ContextCompat.getColor(context, R.color.b2));
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(padding, padding, padding, padding);
        messageText.setText(message);
        root.addView(messageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = newButton(context, "取消", ContextCompat.getColor(context, R.color.b2));
        okButton = newButton(context, "确定", ContextCompat.getColor(context, R.color.z1));
        // Width 0 with weight 1 on both buttons splits the row evenly.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, AndroidPlatformUtil.dpToPx(48), 1);
        buttons.addView(cancelButton, buttonParams);
        // The second button gets a copy of the params so the two views do not share one
        // LayoutParams object.
        buttons.addView(okButton, new LinearLayout.LayoutParams(buttonParams));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                // Dismissal always follows the callback, so a listener cannot keep the dialog
                // open.
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dismiss();
            }
        });
        setContentView(root, new ViewGroup.LayoutParams(AndroidPlatformUtil.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView newButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setOkButtonText(String text) {
        okButton.setText(text);
    }

    /**
     * Callers can restyle the button. Replacing its click listener, though, would drop the
     * callback-then-dismiss handling set in the constructor.
     */
    public TextView getOkButton() {
        return okButton;
    }

    public void setOkButtonClickListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setCancelButtonClickListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}

/*
 * Shows a fixed-text notice that payment did not finish, with one button that only dismisses the
 * dialog. It uses the same dialog style, white rounded background and 280dp width as the
 * confirmation dialog. No result or callback is reported back to the caller.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
 * 支付未完成的提示框.
 */
public class PayResultDialog extends Dialog {

    public PayResultDialog(Context context) {
        super(context, R.style.CommonDialog);
        int padding = AndroidPlatformUtil.dpToPx(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is 0, so the 48dp button row sits flush with the bottom edge.
        root.setPadding(padding, padding, padding, 0);
        ViewBgUtils.setShapeBg(root, 0, Color.WHITE, AndroidPlatformUtil.dpToPx(12));

        TextView titleText = new TextView(context);
        titleText.setText("支付未完成");
        titleText.setTextSize(17);
        titleText.setTextColor(ContextCompat.getColor(context, R.color.b1));
        titleText.setGravity(Gravity.CENTER);
        root.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView messageText = new TextView(context);
        messageText.setText("订单尚未支付成功, 如已扣款请稍后在订单中查看");
        messageText.setTextSize(14);
        messageText.setTextColor(ContextCompat.getColor(context, R.color.b2));
        messageText.setGravity(Gravity.CENTER);
        // Half the padding above and below the message: 10dp each side if dpToPx(20) is even,
        // otherwise integer division drops the remainder.
        messageText.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(messageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView okText = new TextView(context);
        okText.setText("我知道了");
        okText.setTextSize(16);
        okText.setTextColor(ContextCompat.getColor(context, R.color.z1));
        okText.setGravity(Gravity.CENTER);
        // Tapping the button only dismisses the dialog; nothing else runs.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The button spans the full width at 48dp high, so the whole row is tappable.
        root.addView(okText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidPlatformUtil.dpToPx(48)));
        setContentView(root, new ViewGroup.LayoutParams(AndroidPlatformUtil.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}

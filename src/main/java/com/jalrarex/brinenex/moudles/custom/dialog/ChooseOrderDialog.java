/*
 * Shows a modal menu built from a string array. onCreate adds one centered TextView per entry to
 * menu_layout. Tapping entry i passes i to the registered OnChooseListener and then dismisses the
 * dialog. The listener is read at tap time, so it may be set before or after the dialog is shown.
 * show() does nothing when the array is null or empty, so an empty menu is never displayed.
 */
package com.jalrarex.brinenex.moudles.custom.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.common.utils.AndroidPlatformUtil;

public class ChooseOrderDialog extends AlertDialog {

    private ChooseOrderDialog.OnChooseListener listener;
    private String[] menuList;

    public ChooseOrderDialog(@NonNull Context context, String[] menuList) {
        super(context, R.style.CommonDialog);
        this.menuList = menuList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_znm_order_layout);
        View contentLayout = findViewById(cn.wildfirechat.push.R.id.content_layout);
        LinearLayout menuLayout = findViewById(R.id.menu_layout);
        View closeText = findViewById(R.id.close_text);

        // A minimum row height of 48 dp, converted to pixels once and reused for every row.
        int menuMinHeight = AndroidPlatformUtil.dpToPx(48);

        ViewBgUtils.setShapeBg(contentLayout, 0, Color.WHITE, AndroidPlatformUtil.dpToPx(4));
        for (int index = 0; index < menuList.length; index++) {
            TextView textView = new TextView(getContext());
            textView.setMinHeight(menuMinHeight);
            textView.setGravity(Gravity.CENTER);
            textView.setText(menuList[index]);
            textView.setTextSize(14);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.z1));
            menuLayout.addView(textView);
            // The anonymous listener can only capture an effectively final local, so each row gets
            // its own copy of the loop index.
            int finalIndex = index;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChoose(finalIndex);
                    }
                    // Dismisses after every entry tap, whether or not a listener is set.
                    dismiss();
                }
            });
        }

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close text only dismisses; no index is reported.
                dismiss();
            }
        });
    }

    public void setOnItemClickListener(OnChooseListener listener) {
        this.listener = listener;
    }

    public interface OnChooseListener {
        /**
         * Receives the zero-based position of the tapped entry within menuList.
         */
        void onChoose(int index);
    }

    @Override
    public void show() {
        if (menuList == null || menuList.length == 0) {
            return;
        }
        super.show();
    }
}

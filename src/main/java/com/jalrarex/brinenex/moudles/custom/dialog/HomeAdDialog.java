/*
 * Shows a fixed-size ad dialog with a close button. onCreate loads imageUrl through
 * NetworkImageView, or uses the drawableId resource when the URL is null or empty, and attaches
 * the stored click listener to the image. The listener is only applied in onCreate, so
 * setOnOkClickListener must be called before onCreate runs, that is before the first show.
 */
package com.jalrarex.brinenex.moudles.custom.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.model.HomeAdBean;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.common.utils.AndroidPlatformUtil;

public class HomeAdDialog extends AlertDialog {
    private NetworkImageView adImage;
    private View.OnClickListener listener;
    private int drawableId;
    private String imageUrl;
    private HomeAdBean.HomeAdItemBean adInfo;

    private Context context;

    public HomeAdDialog(Context context, String imageUrl) {
        super(context, R.style.CommonDialog);
        this.imageUrl = imageUrl;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside do not close the dialog; the close button or the back key do.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_home_ad_layout);

        adImage = findViewById(R.id.ad_image);
        ImageView close = findViewById(R.id.close);
        View contentLayout = findViewById(R.id.content_layout);

        if (!TextUtils.isEmpty(imageUrl)) {
            adImage.displayImage(imageUrl);
        } else {
            adImage.setImageResource(drawableId);
        }
        ViewBgUtils.setShapeBg(contentLayout, 0, Color.WHITE, AndroidPlatformUtil.dpToPx(16));

        if (listener != null) {
            adImage.setOnClickListener(listener);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Returns null until onCreate has run.
     */
    public NetworkImageView getAdView() {
        return adImage;
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // After super.show() the window exists, so each show sets it to 300 by 400 dp and applies
        // the animation style.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = AndroidPlatformUtil.dpToPx(300);
        params.height = AndroidPlatformUtil.dpToPx(400);
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.NewUserDialogAnimation);
    }
}

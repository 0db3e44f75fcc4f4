/*
 * Shows a fixed prompt dialog whose button opens a mini program page through HomeRecommendAdapter
 * and whose cancel view just closes it. onCreate runs inside the first show(); it inflates the
 * layout, styles the views and wires both clicks. show() then sizes the window to the screen width
 * minus 48dp, centred. The eventTracking flag given to the constructor decides whether the button
 * also logs an analytics event.
 */
package com.jalrarex.brinenex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.utils.BitmapUtils;
import com.jalrarex.brinenex.moudles.custom.utils.UserManager;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.custom.view.HomeRecommendAdapter;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.SpannableStringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关注微信提示对话框
 */
public class AttentionWxDialog extends AlertDialog {

	/**
	 * Constructor context, used by the click handler to read the user's mobile number and to log
	 * the event.
	 */
	private Context context;
    private boolean eventTracking;

    public AttentionWxDialog(Context context, boolean eventTracking) {
        super(context, R.style.CommonDialog);
		this.context = context;
        this.eventTracking = eventTracking;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_attection_wx_detail_layout);
        // Outside touches do not close the dialog, so it ends through one of the two click
        // handlers or the back key.
        setCanceledOnTouchOutside(false);
        View contentLayout = findViewById(R.id.content_layout);
        NetworkImageView tipImage = (NetworkImageView) findViewById(R.id.tip_image);
        TextView tipText = (TextView) findViewById(R.id.tip_text);
        TextView attentionText = (TextView) findViewById(R.id.attention_text);
        View closeView = findViewById(R.id.txt_cancel);
        tipImage.displayGif(BitmapUtils.getUriByDrawableRes(getContext(), R.drawable.attention_wx_tip));
        SpannableStringUtils.setText(tipText, new StringBuilder(tipText.getText().toString()), SpannableStringUtils.STYLE_TYPEFACE, Typeface.BOLD, 5, 5);
        ViewBgUtils.setShapeBg(attentionText, 0, ContextCompat.getColor(getContext(), R.color.z1), AndroidPlatformUtil.dpToPx(22));
        ViewBgUtils.setShapeBg(contentLayout, 0, Color.WHITE, AndroidPlatformUtil.dpToPx(10));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        attentionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The encoded part is appended after String.format, not placed in the format
                // string, because sequences such as %2F would be read there as format specifiers
                // and make format throw.
                String path = String.format("pages/interceptor_view?phone=%s", UserManager.getInstance(context).getMobile());
                // The inner page address is percent-encoded so its ? and & stay inside the url
                // parameter instead of becoming extra parameters of pages/interceptor_view.
                path += "&url=%2Fpages%2Findex%3FpageIndex%3D2%26serviceAttentionVisible%3D1";
                HomeRecommendAdapter.enterMiniProgram(getContext(), getContext().getString(R.string.mini_program_app_id), path);
                if (eventTracking) {
                    MobclickAgent.onEvent(context, "payAfterAttentionWechat");
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Sizing comes after super.show() so onCreate has already set the content. For example, a
        // 1080px screen at density 3 gives 1080 - 144 = 936px, leaving 24dp on each side.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = AndroidPlatformUtil.getDeviceScreenWidth() - AndroidPlatformUtil.dpToPx(48);
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
    }
}

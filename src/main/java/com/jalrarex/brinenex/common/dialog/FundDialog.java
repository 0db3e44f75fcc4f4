/*
 * Shows a message, a large square image and a price styled with a small currency sign and large
 * digits, with one button that closes the dialog. The views are looked up in onCreate, so setData
 * works only once the dialog has been created, for example after show(); before that the text
 * views are still null.
 */
package com.jalrarex.brinenex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.ViewUtils;

public class FundDialog extends Dialog implements View.OnClickListener {

    private Button btnDismiss;

    private TextView txtMessage;
    private SimpleDraweeView draweeView;
    private TextView txtPrice;

    public FundDialog(Context context) {
        super(context, R.style.FundDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fund);

        btnDismiss = (Button) findViewById(R.id.btn_dismiss);
        btnDismiss.setOnClickListener(this);

        txtMessage = (TextView) findViewById(R.id.txt_message);
        txtPrice = (TextView) findViewById(R.id.txt_price);

        draweeView = (SimpleDraweeView) findViewById(R.id.drawee_img);
        setDraweeLayoutParams();

        draweeView.setImageURI(Uri.parse("res://com.jalrarex.brinenex/2131231113"));
    }

    /**
     * Width and height both get the screen width less getPixels(60), so the image stays square and
     * is inset by that amount across the screen. The cast requires the view's parent in the layout
     * to be a RelativeLayout.
     */
    private void setDraweeLayoutParams() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draweeView.getLayoutParams();
        params.width = ViewUtils.getScreenWidth() - ViewUtils.getPixels(60);
        params.height = ViewUtils.getScreenWidth() - ViewUtils.getPixels(60);
        draweeView.setLayoutParams(params);
    }

    public void setData(String message, double price) {
        txtMessage.setText(message);

        SpannableString spannableString;
        // Whole prices drop the decimal part. For example, 12.0 becomes "¥12" while 12.5 stays
        // "¥12.5".
        if (price % 1 == 0) {
            String priceStr = "¥" + (int) price;
            spannableString = new SpannableString(priceStr);
        } else {
            String priceStr = "¥" + price;
            spannableString = new SpannableString(priceStr);
        }
        // The span from 0 to 1 covers only the "¥" sign, at 14 dip. The rest of the string, which
        // is the digits, gets 40 dip. The true flag makes both sizes density-independent.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(40, true), 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtPrice.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss:
                dismiss();
                break;
            default:
                break;
        }
    }
}

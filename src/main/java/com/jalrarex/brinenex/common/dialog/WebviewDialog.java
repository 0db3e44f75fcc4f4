/*
 * A default dialog whose entire content is a WebView that loads the given URL under the given
 * title, with custom window animations. Everything is built in the constructors, so the title and
 * URL must be passed there; the one-argument constructor leaves both null.
 */
package com.jalrarex.brinenex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;

public class WebviewDialog extends Dialog {
    private Context mContext;

    private String mTitle;
    private String mUrl;


    public WebviewDialog(Context context) {
        super(context);
        mContext = context;
        initView();
        initAnimStyle();
    }

    public WebviewDialog(Context context, String title, String url) {
        super(context);
        mContext = context;
        mUrl = url;
        mTitle = title;
        initView();
        initAnimStyle();
    }

    private void initView() {
        WebView webView = new WebView(mContext);
        // The WebView gets fixed layout params of 500 by 600 pixels.
        webView.setLayoutParams(new LinearLayout.LayoutParams(500, 600));
        this.setContentView(webView);
        setTitle(mTitle);
        webView.loadUrl(mUrl);
    }

    private void initAnimStyle() {
        getWindow().setWindowAnimations(R.style.DialogWindowStyle);
    }

}

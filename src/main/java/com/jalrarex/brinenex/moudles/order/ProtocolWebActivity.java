package com.jalrarex.brinenex.moudles.order;

import android.os.Bundle;
import android.webkit.WebView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;

/**
 * The purchase agreement that OrderWriteActivity links from its protocol text: shows the page
 * given under the "url" extra.
 */
public class ProtocolWebActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_ac);
        setTitle("旅行家购买协议");
        mWebView = (WebView) getViewById(R.id.common_webview);
        setWebViewData(getIntent().getStringExtra("url"));
    }

    /**
     * The agreement is a short page, so, as in RecommendWebActivity, no progress is shown.
     */
    @Override
    public void progressChanged(WebView webView, int newProgress) {

    }
}

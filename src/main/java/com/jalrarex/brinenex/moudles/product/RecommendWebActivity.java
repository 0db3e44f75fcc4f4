/*
 * Shows a URL from the intent in the inherited WebView, with an optional title. When the
 * "breakHome" extra is true, both back and up go to HomeActivity and close this screen instead of
 * returning to the previous one.
 */
package com.jalrarex.brinenex.moudles.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;

public class RecommendWebActivity extends BaseWebViewActivity {

    private boolean breakHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.protocol_ac);
        String url = getIntent().getStringExtra("url");
        mWebView = (WebView) getViewById(R.id.common_webview);
        setWebViewData(url);

        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }
       // Defaults to false, which keeps normal back navigation.
       breakHome = getIntent().getBooleanExtra("breakHome", false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
        // Sets the WebView's bottom margin to zero, whatever the layout gives it.
        params.bottomMargin = 0;

        mWebView.setLayoutParams(params);

    }

    @Override
    public void onBackPressed() {
        if (breakHome) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }


    /**
     * Page load progress is ignored on this screen.
     */
    @Override
    public void progressChanged(WebView webView, int newProgress) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With breakHome set, every menu item is consumed, but only home navigates.
        if (breakHome) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

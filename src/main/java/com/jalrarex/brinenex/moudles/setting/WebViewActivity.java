/*
 * Shows a web page whose title, description, URL and icon URL come from intent extras or, after
 * recreation, from saved state. The page can have a toolbar share button and a bottom bar for
 * back, forward and open-in-browser. The static enter methods build the intents and choose which
 * extras to set. onCreate copies the extras into the base class's fields, initView binds the
 * views, and initData passes the URL to setWebViewData. Load progress reported by the base class
 * drives the progress bar, and each navigation click refreshes the arrow icons.
 */
package com.jalrarex.brinenex.moudles.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.activity.MiniProgramShareActivity;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.ShareUtils;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.common.utils.AndroidPlatformUtil;

public class WebViewActivity extends BaseWebViewActivity {
    /**
     * These four keys carry the full class name as a prefix and serve both as intent extra keys
     * and as saved-state keys in onSaveInstanceState.
     */
    public static final String TITLE = WebViewActivity.class.getName() + "_title";
    public static final String URL = WebViewActivity.class.getName() + "_url";
    public static final String DESC = WebViewActivity.class.getName() + "_desc";
    public static final String ICON_URL = WebViewActivity.class.getName() + "_iconUrl";

    public static final String SHOW_NAVIGATION_BAR = "showNavigationBar";
    public static final String EXTRA_NOT_DARK_BAR = WebViewActivity.class.getSimpleName() + "_no_dark_bar";
    /**
     * When true, initView hides the bottom navigation layout and sets the web view's bottom margin
     * to zero so the page fills that space.
     */
    public static final String EXTRA_NO_NAVIGATION_BAR = WebViewActivity.class.getSimpleName() + "_no_navigation";

    /**
     * NEED_SHARE adds the toolbar share button, and SHARE_BY_MINI then sends that button to the
     * mini program share screen instead of ShareUtils.
     */
    public static final String NEED_SHARE = "needShare";
    public static final String SHARE_BY_MINI = "shareByMiniProgram";

    private Handler handler = null;
    private ProgressBar mProgressBar;
    private ImageView mBackView;
    private ImageView mForwardView;
    private ImageView mOtherBrowserView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        mTitle = getIntent().getStringExtra(TITLE);
        mDesc = getIntent().getStringExtra(DESC);
        mUrl = getIntent().getStringExtra(URL);
        mIconUrl = getIntent().getStringExtra(ICON_URL);
        // Saved state overrides the extras read just above, so values restored after recreation
        // win.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(TITLE);
            mDesc = savedInstanceState.getString(DESC);
            mUrl = savedInstanceState.getString(URL);
            mIconUrl = savedInstanceState.getString(ICON_URL);
        }

        // 需要分享按钮
        if (getIntent().getBooleanExtra(NEED_SHARE, false)) {
            ImageView shareView = new ImageView(this);
            shareView.setImageResource(R.drawable.journal_icon_share);
            Toolbar.LayoutParams rightParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
            rightParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            // The padding widens the touch area on both sides of the icon, which is right-aligned
            // and centred vertically in the toolbar.
            int padding = AndroidPlatformUtil.dpToPx(18);
            shareView.setPadding(padding, 0, padding, 0);
            mToolbar.addView(shareView, rightParams);

            // Read once here and captured by the click listener below, so later intent changes do
            // not affect it.
            boolean isShareByMini = getIntent().getBooleanExtra(SHARE_BY_MINI, false);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // URLs containing the invite-designer share path always go straight to a
                    // WeChat friends share, whatever SHARE_BY_MINI says.
                    if (mUrl != null && mUrl.contains("invite-designer/share")) {
                        shareToWxFriend();
                    } else {
                        if (isShareByMini) {
                            MiniProgramShareActivity.Companion.enter(WebViewActivity.this, mUrl, mTitle, mIconUrl);
                        } else {
                            ShareUtils.onShare(WebViewActivity.this, mTitle, mDesc, mUrl, mIconUrl);
                        }
                    }
                }
            });
        }

        if (!StrUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        // finish() does not return from onCreate, so initView and initData below still execute in
        // this call.
        if (StrUtils.isEmpty(mUrl)) {
            finish();
        }

        initView();
        initData();
    }

    /**
     * Builds a webpage-type share from the current title, description, URL and icon URL and sends
     * it through ShareSDK's WeChat platform, initialising the SDK on every call.
     */
    private void shareToWxFriend() {
        ShareSDK.initSDK(this);

        Platform.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(mUrl);
        sp.setTitle(mTitle);
        sp.setText(mDesc);
        sp.setImageUrl(mIconUrl);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.share(sp);
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.common_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.web_view_activity_progressbar);
        // The bar starts empty, and progressChanged later fills or hides it.
        mProgressBar.setProgress(0);

        mBackView = (ImageView) findViewById(R.id.web_view_activity_back);
        mForwardView = (ImageView) findViewById(R.id.web_view_activity_forward);
        mOtherBrowserView = (ImageView) findViewById(R.id.web_view_activity_open_with_other_browser);
        mBackView.setOnClickListener(mOnClickListener);
        mForwardView.setOnClickListener(mOnClickListener);
        mOtherBrowserView.setOnClickListener(mOnClickListener);

        // The layout-params cast assumes the web view's parent is a FrameLayout.
        if (getIntent().getBooleanExtra(EXTRA_NO_NAVIGATION_BAR, false)) {
            findViewById(R.id.web_view_activity_bottom_layout).setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
            params.bottomMargin = 0;
            mWebView.setLayoutParams(params);
        }
    }

    private void initData() {
        setWebViewData(mUrl);
    }

    /**
     * Opens a page with no share button and with the bottom bar hidden.
     */
    public static void enter(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        intent.putExtra(SHOW_NAVIGATION_BAR, true);
        intent.putExtra(EXTRA_NO_NAVIGATION_BAR, true);
        context.startActivity(intent);
    }

    /**
     * The URL comes from a stored preference; if that value is empty, onCreate finishes the
     * activity. No share button is added, and because EXTRA_NO_NAVIGATION_BAR is not set, the
     * bottom bar stays visible.
     */
    public static void enterFreeCustomize(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(TITLE, context.getString(R.string.free_customize_title));
        intent.putExtra(SHOW_NAVIGATION_BAR, true);
        intent.putExtra(URL, PreferencesUtils.getString("key_free_customize_detail_url"));
        context.startActivity(intent);
    }

    /**
     * Share-enabled entry that routes sharing through the mini program screen, except for invite
     * URLs. No description is passed, so mDesc stays null.
     */
    public static void enter(Context context, String title, String url, String iconUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        intent.putExtra(ICON_URL, iconUrl);
        intent.putExtra(NEED_SHARE, true);
        intent.putExtra(SHARE_BY_MINI, true);
        intent.putExtra(SHOW_NAVIGATION_BAR, true);
        intent.putExtra(EXTRA_NO_NAVIGATION_BAR, true);
        context.startActivity(intent);
    }

    /**
     * Share-enabled entry that includes a description and shares through ShareUtils, or through
     * WeChat for invite URLs, because SHARE_BY_MINI is left false.
     */
    public static void enter(Context context, String title, String desc, String url, String iconUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(DESC, desc);
        intent.putExtra(URL, url);
        intent.putExtra(ICON_URL, iconUrl);
        intent.putExtra(NEED_SHARE, true);
        intent.putExtra(SHOW_NAVIGATION_BAR, true);
        intent.putExtra(EXTRA_NO_NAVIGATION_BAR, true);
        context.startActivity(intent);
    }

    /**
     * Reloads the same mUrl after the base class's refresh.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the four values under the same keys that onCreate reads back when
        // savedInstanceState is non-null.
        outState.putString(TITLE, mTitle);
        outState.putString(DESC, mDesc);
        outState.putString(URL, mUrl);
        outState.putString(ICON_URL, mIconUrl);

        super.onSaveInstanceState(outState);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.web_view_activity_back:
                    // Back and forward move only when the history allows it, so a tap at either
                    // end only refreshes the icons.
                    if (mWebView.canGoBack())
                        mWebView.goBack();
                    break;
                case R.id.web_view_activity_forward:
                    if (mWebView.canGoForward())
                        mWebView.goForward();
                    break;
                case R.id.web_view_activity_open_with_other_browser:
                    // Offers the current mUrl to any app that handles ACTION_VIEW, through a
                    // system chooser.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mUrl));
                    startActivity(Intent.createChooser(intent, "使用其它浏览器"));
                    break;
                default:
                    break;
            }
            // Runs after every click, including the browser button, so the arrow icons match what
            // canGoBack and canGoForward report.
            updateView();
        }
    };

    /**
     * A green arrow means that direction has history and a gray arrow means it has none.
     */
    private void updateView() {
        if (mWebView.canGoBack()) {
            mBackView.setImageResource(R.drawable.web_view_back_green);
        } else {
            mBackView.setImageResource(R.drawable.web_view_back_gray);
        }
        if (mWebView.canGoForward()) {
            mForwardView.setImageResource(R.drawable.web_view_forward_green);
        } else {
            mForwardView.setImageResource(R.drawable.web_view_forward_gray);
        }
    }

    @Override
    public void progressChanged(WebView view, int progress) {
        // At 100 the bar is hidden; any lower value shows it again, so a later load after
        // completion makes it reappear.
        if (progress == 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(progress);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button goes through onBackPressed, so it gets the same task-root
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // If this activity is the root of its task, going back would leave no screen behind it, so
        // HomeActivity is started first and this activity then finishes.
        if (isTaskRoot()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all pending callbacks and messages of the handler, if one was set, so none run
        // after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}

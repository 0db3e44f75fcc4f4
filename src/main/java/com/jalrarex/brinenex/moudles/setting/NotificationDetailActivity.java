/*
 * Shows a notification's web page in the inherited web view and offers sharing it from the options
 * menu. onCreate reads the URL, id and title from the launching intent, lets saved instance state
 * override them, then sets up the views, loads the URL and asks the server for event metadata
 * about it. Share outcomes arrive through the platform listener, which posts toast text to a
 * main-looper handler and closes the repost dialog. onSaveInstanceState writes the same three keys
 * that onCreate reads, so the page can be rebuilt after recreation.
 */
package com.jalrarex.brinenex.moudles.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.view.widget.LikeCommentShareView;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;

import java.util.HashMap;

public class NotificationDetailActivity extends BaseWebViewActivity {

    private String mUrl;
    /**
     * Falls back to -1 when neither the intent nor the saved state supplies a value.
     */
    private int mNoficationId;
    private String mTitle;

    private LikeCommentShareView likeCommentShareView;
    private EventVO mEventVO;
    private RepostDialog mRepostDialog;

    /**
     * Handed to the repost dialog in share(); every outcome dismisses the dialog if one exists,
     * and error and completion also queue toast text through mHandler so the toast is shown on the
     * main looper whichever thread reports back.
     */
    private PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Logger.e("", "onKeyShare onError: " + platform + ",  " + action + ",  " + throwable);
            // The what code 1 is not checked by handleMessage; only obj, the toast text, is used.
            mHandler.obtainMessage(1, "\u5206\u4eab\u5931\u8d25").sendToTarget();
            if (mRepostDialog != null) {
                mRepostDialog.dismiss();
            }
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            mHandler.obtainMessage(1, "\u5df2\u5206\u4eab").sendToTarget();
            if (mRepostDialog != null) {
                mRepostDialog.dismiss();
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (mRepostDialog != null) {
                mRepostDialog.dismiss();
            }
        }
    };
    // Shows share results as toasts on the main thread
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Any message with a non-null obj is toasted via toString; messages without obj are
        // dropped silently.
        @Override
        public void handleMessage(Message message) {
            if (message.obj != null) {
                Toast.show(message.obj.toString());
            }
        }
    };
    private ProgressBar mProgressBar;
    /**
     * These keys are shared by the launching intent extras and the saved-state bundle.
     */
    public static final String NOTIFICATION_URL = "notification_url";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_TITLE = "notification_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        setTitle(getString(R.string.notification_detail));

        setDarkActionBar();
        mUrl = getIntent().getStringExtra(NOTIFICATION_URL);
        mNoficationId = getIntent().getIntExtra(NOTIFICATION_ID, -1);
        mTitle = getIntent().getStringExtra(NOTIFICATION_TITLE);
        // Saved state wins over the intent, so a recreated activity keeps the values it had rather
        // than re-reading the original extras.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString(NOTIFICATION_URL);
            mNoficationId = savedInstanceState.getInt(NOTIFICATION_ID, -1);
            mTitle = savedInstanceState.getString(NOTIFICATION_TITLE);
        }
        setTitle(R.string.notification_detail);

        // initView assigns mWebView and the progress bar before initData loads the URL into the
        // page.
        initView();
        initData();
        getEventMetaFromServer();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.common_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.web_view_activity_progressbar);
        mProgressBar.setProgress(0);

        // The bottom like/comment/share bar is hidden and the web view's bottom margin zeroed so
        // the page fills that space; the cast requires the web view's parent in this layout to be
        // a FrameLayout.
        View bottomLikeShareComments = findViewById(R.id.web_view_activity_bottom_layout);
        bottomLikeShareComments.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
        params.bottomMargin = 0;
        mWebView.setLayoutParams(params);
    }

    private void initData() {
        // String.valueOf turns a missing (null) URL into the text "null" instead of passing null
        // on.
        setWebViewData(String.valueOf(mUrl));
    }

    private void setData() {
        // The like/comment panel appears only once metadata has been received and its showExtPanel
        // flag is set.
        if (mEventVO != null && mEventVO.showExtPanel) {
            updateLikeShareComments();
        }
    }

    private void updateLikeShareComments() {
        // Requires mEventVO to be non-null; the title menu view is hidden while the panel shows
        // the server's like count, comment count and like state.
        mTitleMenuView.setVisibility(View.GONE);
        likeCommentShareView.setVisibility(View.VISIBLE);
        likeCommentShareView.setLikedCount(mEventVO.likesCount);
        likeCommentShareView.setCommentCount(mEventVO.commentsCount);
        likeCommentShareView.setLikeState(mEventVO.liked);
    }

    private void getEventMetaFromServer() {
        // Skipped when the URL is empty or no network is available, in which case mEventVO stays
        // null; both callbacks hide the loading bar, and only success stores the result.
        if (!StrUtils.isEmpty(mUrl) && NetWork.isAvailable()) {
            FindConnectionManager.getEventMeta(this, mUrl, new HttpResponseHandler<EventVO>() {
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    hideLoadingBar();
                }

                @Override
                public void onSuccess(int statusCode, EventVO content) {
                    hideLoadingBar();
                    mEventVO = content;
                }
            });
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // After the base class refresh, the same stored URL is loaded again.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the share item is handled here; any other item falls through to the base activity.
        if (id == R.id.notification_detail_share) {
            share();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void share() {
        // The dialog is created once and reused; every call re-applies the callback and content,
        // with the notification title as text, the notification URL as the title link, a fixed
        // escaped hashtag string as the title, and the site URL and logo image taken from
        // resources.
        if (mRepostDialog == null) {
            mRepostDialog = new RepostDialog(this);
        }
        String title = mTitle;
        String shareImageUrl = getString(R.string.share_logo_url);

        mRepostDialog.setCallback(mOnekeyCallBack);
        mRepostDialog.setTitle("#\u51fa\u53d1\u5427-\u65c5\u884c\u8ba1\u5212#");
        mRepostDialog.setText(title);
        mRepostDialog.setTitleUrl(mUrl);
        mRepostDialog.setSiteUrl(getString(R.string.brinenex_url));
        mRepostDialog.setImageUrl(shareImageUrl);
        mRepostDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same keys that onCreate reads back.
        outState.putInt(NOTIFICATION_ID, mNoficationId);
        outState.putString(NOTIFICATION_URL, mUrl);
        outState.putString(NOTIFICATION_TITLE, mTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void progressChanged(WebView view, int newProgress) {
        // At 100 the bar is hidden; any other value, such as 40, shows the bar at that level.
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }
}

/*
 * Shows one event's detail page in a WebView, with a title menu, a bottom action area and sharing.
 * onCreate reads the event object and URL from the intent, falling back to saved state. It then
 * either fetches event metadata from the server or, when the reset-load flag is set, renders
 * straight from the passed object. initData is the shared rendering step for the header icons, the
 * footer, the title and the WebView content, so it has to run after mEventVO is set. The like,
 * comment and share handlers all read the same mEventVO field, and one share dialog is created
 * lazily and reused.
 */
package com.jalrarex.brinenex.moudles.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.TitleMenuClickCallback;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.view.TitleMenuView;
import com.jalrarex.brinenex.common.view.widget.LikeCommentShareView;
import com.jalrarex.brinenex.connection.CommentConnectionManager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.LikeConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.moudles.comment.CommentAllActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;

import java.util.HashMap;

/**
 * 发现活动Detail页面
 */
public class FindEventCommentActivity extends BaseWebViewActivity {

    private static final String USER_AGENT = "Brinenex";

    /**
     * These keys are used as intent extras by callers, and the first two are also written in
     * onSaveInstanceState and read back in onCreate.
     */
    public static final String FIND_EVENT_VO_OBJECT = "find_event_vo_object";
    public static final String FIND_EVENT_URL = "find_event_url";
    public static final String FIND_IS_REST_LOAD = "find_is_rest_load";

    /**
     * Holds the current event, which is replaced by the server response in getEventMetaFromServer;
     * most click handlers check it for null because it may not be loaded yet.
     */
    private EventVO mEventVO;
    /**
     * Holds the URL used to request event metadata; when neither the intent nor saved state
     * supplies it, it is filled from mEventVO.eventUrl at fetch time.
     */
    private String mEventUrl;

    private ProgressBar mProgressBar;
    private TextView mNoNetWorkView;

    private TextView mBottomText;
    private TitleMenuView mTitleMenuView;
    private LikeCommentShareView likeCommentShareView;

    private RepostDialog mRepostDialog;

    /**
     * The share text, URL, image and title persist across calls to shareEvent, so an event lacking
     * a field keeps the value from the previous share or the defaults below.
     */
    private String mSharedText;
    private String mSharedUrl;
    /**
     * When true, onCreate renders from the passed event object and skips the server request.
     */
    private boolean isResetLoad;

    /**
     * Tapping the no-network tip retries the metadata request only if the network is back;
     * otherwise nothing happens and the tip stays visible.
     */
    private View.OnClickListener mLoadingMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetWork.isAvailable()) {
                getEventMetaFromServer();
            }
        }
    };

    /**
     * Drives the like/comment/share bar, which is only shown when the event has showExtPanel set.
     */
    private LikeCommentShareView.ActionCallback mLikeCommentShareActionCallback = new LikeCommentShareView.ActionCallback() {
        @Override
        public void like() {
            // Toggles on the local liked flag, and the flag and count change only inside
            // onSuccess, so a failed request leaves the bar as it was.
            if (mEventVO.liked) {
                LikeConnectionManager.unlike(FindEventCommentActivity.this, mEventVO.eventUrl, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<Integer>() {
                    @Override
                    public void onSuccess(int statusCode, Integer returnContent) {
                        mEventVO.liked = false;
                        likeCommentShareView.setLikeState(mEventVO.liked);
                        // The server returns the new like count; a negative value is shown as 0,
                        // e.g. -1 becomes 0.
                        int likesCount = returnContent;
                        if (returnContent < 0) {
                            likesCount = 0;
                        }
                        likeCommentShareView.setLikedCount(likesCount);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {

                    }
                });
            } else {
                LikeConnectionManager.like(FindEventCommentActivity.this, mEventVO.eventUrl, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<Integer>() {
                    @Override
                    public void onSuccess(int statusCode, Integer returnContent) {
                        mEventVO.liked = true;
                        likeCommentShareView.setLikeState(mEventVO.liked);
                        // After a like, the returned count is shown without clamping.
                        likeCommentShareView.setLikedCount(returnContent);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {

                    }
                });
            }
        }

        @Override
        public void addComment() {
            // Opens the full comment list keyed by the event URL, and does nothing when no event
            // or event URL is loaded.
            if (mEventVO != null && !StrUtils.isEmpty(mEventVO.eventUrl)) {
                Intent intent = new Intent(FindEventCommentActivity.this, CommentAllActivity.class);
                intent.putExtra("comment_url", mEventVO.eventUrl);
                startActivity(intent);
            }
        }

        @Override
        public void share() {
            shareEvent(mEventVO);
        }
    };

    /**
     * Footer handler for action type 3, which opens the event's actionUrl in a separate web view
     * with actionName as its title.
     */
    private View.OnClickListener mOpenNewWebClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEventVO != null) {
                Intent intent = new Intent(FindEventCommentActivity.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL, mEventVO.actionUrl);
                intent.putExtra(WebViewActivity.TITLE, mEventVO.actionName);
                startActivity(intent);
            }

        }
    };

    /**
     * On this screen only share and comment do anything; the other title-menu actions are no-ops.
     */
    private TitleMenuClickCallback mTitleMenuClickCallback = new TitleMenuClickCallback() {
        @Override
        public void editJournal() {
        }

        @Override
        public void publishJournal() {
        }

        @Override
        public void changeCollected() {
        }

        @Override
        public void like() {
        }

        @Override
        public void share() {
            shareEvent(mEventVO);
        }

        @Override
        public void comment() {
            if (mEventVO != null && !StrUtils.isEmpty(mEventVO.eventUrl)) {
                Intent intent = new Intent(FindEventCommentActivity.this, CommentAllActivity.class);
                intent.putExtra("comment_url", mEventVO.eventUrl);
                startActivity(intent);
            }
        }

        @Override
        public void copy() {
        }
    };

    /**
     * Footer handler for action type 2.
     */
    private View.OnClickListener mShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareEvent(mEventVO);
        }
    };

    /**
     * Footer handler for any action type other than 2 or 3.
     */
    private View.OnClickListener mCommentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEventVO != null && !StrUtils.isEmpty(mEventVO.eventUrl)) {
                Intent intent = new Intent(FindEventCommentActivity.this, CommentAllActivity.class);
                intent.putExtra("comment_url", mEventVO.eventUrl);
                startActivity(intent);
            }
        }
    };

    /**
     * Default image and title, used until an event supplies non-empty share values.
     */
    private String mSharedImageUrl = "http://assets.example/share/logo.png";
    private String mSharedTitle = "活动";

    /**
     * Receives the share result and posts every outcome to the main looper, so the toast and the
     * dialog dismissal run on the UI thread whichever thread delivers the result.
     */
    PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            //错误回调
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.show("分享失败");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            //完成的回调
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.show("已分享");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            //取消的回调
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.show("分享取消");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });

        }
    };

    /**
     * initActionMenuTitle and initView must run before loading, because initData and
     * getEventMetaFromServer use mTitleMenuView, mNoNetWorkView and the other views they look up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_event_comment_activity);
        mEventVO = getIntent().getParcelableExtra(FIND_EVENT_VO_OBJECT);
        isResetLoad = getIntent().getExtras().getBoolean(FIND_IS_REST_LOAD);

        // Intent extras take priority, and saved state only fills in values the intent lacks, e.g.
        // after the activity is recreated from a launch that passed just a URL.
        if (mEventVO == null && savedInstanceState != null) {
            mEventVO = savedInstanceState.getParcelable(FIND_EVENT_VO_OBJECT);
        }
        mEventUrl = getIntent().getStringExtra(FIND_EVENT_URL);

        if (StrUtils.isEmpty(mEventUrl) && savedInstanceState != null && savedInstanceState.containsKey(FIND_EVENT_URL)) {
            mEventUrl = savedInstanceState.getString(FIND_EVENT_URL);
        }
        initActionMenuTitle();
        initView();
        // If the flag is false, the event is fetched from the server and rendered on success; if
        // true, the intent's object is rendered immediately.
        if (isResetLoad == false) {
            getEventMetaFromServer();
        } else {
            initData();
        }

    }

    private void initView() {
        // mWebView is inherited from BaseWebViewActivity, which uses it in setWebViewData.
        mWebView = (WebView) findViewById(R.id.common_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.web_view_activity_progressbar);
        mProgressBar.setProgress(0);
        mNoNetWorkView = (TextView) findViewById(R.id.find_event_activity_net_error_tip);
        mNoNetWorkView.setOnClickListener(mLoadingMoreClickListener);
        mBottomText = (TextView) findViewById(R.id.find_event_activity_comments);
        likeCommentShareView = (LikeCommentShareView) findViewById(R.id.find_event_activity_like_comment_share);
    }

    /**
     * All four title icons start hidden; updateEventHeaderShow later shows the menu again
     * according to the event's share and comments flags.
     */
    private void initActionMenuTitle() {
        mTitleMenuView = (TitleMenuView) mTitleView.findViewById(R.id.action_title_menu_layout);
        mTitleMenuView.setIconType(true);
        mTitleMenuView.setCommentIconGone();
        mTitleMenuView.setLikeIconGone();
        mTitleMenuView.setCollectIconGone();
        mTitleMenuView.setShareIconGone();
        mTitleMenuView.setTitleMenuClickCallback(mTitleMenuClickCallback);
    }

    /**
     * Needs a URL from either mEventUrl or the event object and returns silently if both are
     * empty. For example, an intent with only an event whose eventUrl is set copies that URL into
     * mEventUrl, which is then saved on rotation.
     */
    private void getEventMetaFromServer() {
        if (StrUtils.isEmpty(mEventUrl) && (mEventVO == null || StrUtils.isEmpty(mEventVO.eventUrl))) {
            return;
        }
        if (NetWork.isAvailable()) {
            if (StrUtils.isEmpty(mEventUrl)) {
                mEventUrl = mEventVO.eventUrl;
            }
            showLoadingBar();
            mNoNetWorkView.setVisibility(View.GONE);
            FindConnectionManager.getEventMeta(FindEventCommentActivity.this, mEventUrl, new HttpResponseHandler<EventVO>() {
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // On failure only the loading bar is hidden; the previous event, if any, stays
                    // in place and no message is shown.
                    hideLoadingBar();
                }

                @Override
                public void onSuccess(int statusCode, EventVO returnContent) {
                    hideLoadingBar();
                    // The server response replaces the passed object entirely before the page is
                    // rendered.
                    mEventVO = returnContent;
                    initData();
                }
            });
        } else {
            // When offline, the tip is shown and acts as the retry button.
            mNoNetWorkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header is configured before the footer, so a footer that shows the like bar can hide the
     * title menu the header just made visible.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {
        updateEventHeaderShow();
        updateEventFooterShow();
        if (mEventVO != null) {
            setTitle(mEventVO.name);
            setWebViewData(mEventVO.url);
        }
    }

    /**
     * Reloads only the web content from the current event; it does not request metadata again.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        if (mEventVO != null) {
            setWebViewData(mEventVO.url);
        }
    }

    private void updateEventHeaderShow() {
        if (mEventVO != null) {
            if (mEventVO.share) {
                mTitleMenuView.setVisibility(View.VISIBLE);
                mTitleMenuView.shareWhiteIcon();
            }
            if (mEventVO.comments) {
                mTitleMenuView.setVisibility(View.VISIBLE);
                mTitleMenuView.setCommentIconVisible();
                if (!StrUtils.isEmpty(mEventVO.eventUrl)) {
                    // The title-menu comment count comes from a separate request rather than from
                    // the event's commentsCount.
                    getEventCommentCount();
                }
            }
        }
    }


    /**
     * The response body is parsed as an integer, e.g. "12" sets a count of 12; a non-numeric body
     * or a failure leaves the count unchanged.
     */
    private void getEventCommentCount() {
        CommentConnectionManager.getEventCommentCount(this, mEventVO.eventUrl, new HttpResponseHandler<String>() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    int count = Integer.valueOf(content).intValue();
                    mTitleMenuView.setCommentsCount(count);
                } catch (NumberFormatException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {

            }
        });
    }

    /**
     * Does nothing unless the event has an action; showExtPanel then chooses between the
     * like/comment/share bar and a single text button labelled with actionName.
     */
    private void updateEventFooterShow() {
        if (mEventVO != null && mEventVO.action) {
            if (mEventVO.showExtPanel) {
                updateLikeShareComments();
            } else {
                mBottomText.setVisibility(View.VISIBLE);
                mBottomText.setText(mEventVO.actionName);
                // 3: open the action url, 2: share, otherwise: comments
                if (mEventVO.actionType == 3) {
                    mBottomText.setOnClickListener(mOpenNewWebClickListener);
                } else if (mEventVO.actionType == 2) {
                    mBottomText.setOnClickListener(mShareClickListener);
                } else {
                    mBottomText.setOnClickListener(mCommentsClickListener);
                }
            }
        }
    }


    private void updateLikeShareComments() {
        // Hides the whole title menu, which drops any share or comment icons shown by
        // updateEventHeaderShow.
        mTitleMenuView.setVisibility(View.GONE);
        likeCommentShareView.setVisibility(View.VISIBLE);
        likeCommentShareView.setLikedCount(mEventVO.likesCount);
        likeCommentShareView.setCommentCount(mEventVO.commentsCount);
        likeCommentShareView.setActionCallback(mLikeCommentShareActionCallback);
        likeCommentShareView.setLikeState(mEventVO.liked);
    }

    /**
     * Creates the dialog once and reuses it; the shared URL is always the event's page url, not
     * its eventUrl.
     */
    private void shareEvent(EventVO eventVO) {
        if (eventVO != null) {
            if (mRepostDialog == null) {
                mRepostDialog = new RepostDialog(this);
            }
            // Fields are overwritten only when the event gives a non-empty value.
            if (!StrUtils.isEmpty(eventVO.shareTitle)) {
                mSharedTitle = eventVO.shareTitle;
            }
            if (!StrUtils.isEmpty(eventVO.shareText)) {
                mSharedText = eventVO.shareText;
            }
            if (!StrUtils.isEmpty(eventVO.shareImage)) {
                mSharedImageUrl = eventVO.shareImage;
            }
            mRepostDialog.setText(mSharedText);
            mRepostDialog.setTitle(mSharedTitle);

            mSharedUrl = eventVO.url;
            mRepostDialog.setUrl(mSharedUrl);
            mRepostDialog.setSiteUrl(mSharedUrl);
            mRepostDialog.setTitleUrl(mSharedUrl);
            mRepostDialog.setImageUrl(mSharedImageUrl);
            mRepostDialog.setCallback(mOnekeyCallBack);
            mRepostDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(FIND_EVENT_VO_OBJECT, mEventVO);
        outState.putString(FIND_EVENT_URL, mEventUrl);
    }

    /**
     * Hides the bar once loading reaches 100 and otherwise shows the current value, e.g. 40.
     */
    @Override
    public void progressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses an open share dialog before the activity is destroyed, so its window does not
        // outlive the activity.
        if (mRepostDialog != null && mRepostDialog.isShowing()) {
            mRepostDialog.dismiss();
        }
        super.onDestroy();
    }
}

/*
 * Shows one event page in the inherited web view, taking the event as a parcelable from the
 * launching intent or, if none came, requesting it by URL. onCreate sets up the title menu and
 * views first and then takes one of two paths: showEvent directly, or loadEventFromUrl, which
 * passes an EventDetailCallback built on this activity to ApiRequests.getEvent. showEvent sets the
 * share and comment icons from the event's flags, sets up the comments entry and loads
 * eventVO.url. The title menu callback and onPageReady also read eventVO, and onSaveInstanceState
 * keeps eventVO and eventUrl so a recreated activity can read them back.
 */
package com.jalrarex.brinenex.activity.find;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.web.BaseWebViewActivity;
import com.jalrarex.brinenex.callback.TitleMenuCallback;
import com.jalrarex.brinenex.connection.ApiRequests;
import com.jalrarex.brinenex.connection.ContentApi;
import com.jalrarex.brinenex.dialog.ShareHelper;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.view.TitleMenuView;

public class FindEventCommentActivity extends BaseWebViewActivity {

    /**
     * Event being shown, null until it comes from the intent, the saved state or a URL load; every
     * reader checks it for null except loadRelatedData, which is reached only after
     * configureTitleMenu's null check.
     */
    EventVO eventVO;

    private ProgressBar progressBar;

    private TextView netErrorTip;

    private TextView commentsView;

    ShareHelper shareDialog;

    /**
     * Used only when no event parcelable is available; if it is empty, loadEventFromUrl does
     * nothing and no request is made.
     */
    private String eventUrl;// 活动url

    TitleMenuView titleMenu;

    /**
     * Tapping the network error tip runs the load again, so the tip also serves as the retry
     * control.
     */
    private View.OnClickListener netErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadEventFromUrl();
        }
    };

    private View.OnClickListener commentTypeThreeListener = new CommentTypeThreeClickListener(this);


    /**
     * Only the share icon has an effect: it opens the share dialog for the current eventVO, and
     * showShareDialog ignores a null event.
     */
    private TitleMenuCallback titleMenuCallback = new TitleMenuCallback() {
        @Override
        public void commentIconClick() {
        }

        @Override
        public void collectionIconClick(boolean collected) {
            // do nothing;
        }

        @Override
        public void shareIconClick() {
            showShareDialog(eventVO);
        }

        @Override
        public void likedIconClick(boolean liked) {
            //do nothing;
        }
    };


    private View.OnClickListener commentTypeTwoListener = new CommentTypeTwoClickListener(this);


    private View.OnClickListener commentDefaultListener = new CommentDefaultClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_event_comment_activity);
        // The intent extra wins; the saved bundle is read only when the intent carried no event.
        eventVO = getIntent().getParcelableExtra("find_event_vo_object");
        if (eventVO == null && savedInstanceState != null) {// activity restarted
            eventVO = savedInstanceState.getParcelable("find_event_vo_object");
        }
        eventUrl = getIntent().getStringExtra("find_event_url");
        if (!StringUtils.isEmpty(eventUrl) && (savedInstanceState != null && savedInstanceState.containsKey("find_event_url"))) {
            eventUrl = savedInstanceState.getString("find_event_url");
        }
        // initTitleMenu and initViews must run before either load path, because configureTitleMenu
        // uses titleMenu, setupCommentsEntry uses commentsView and loadEventFromUrl uses
        // netErrorTip.
        initTitleMenu();
        initViews();
        if (eventVO != null) {
            showEvent();
        } else {
            loadEventFromUrl();
        }

    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.common_webview);
        progressBar = (ProgressBar) findViewById(R.id.web_view_activity_progressbar);
        // Starts from zero; onProgress moves the bar from here on.
        progressBar.setProgress(0);
        netErrorTip = (TextView) findViewById(R.id.find_event_activity_net_error_tip);
        netErrorTip.setOnClickListener(netErrorClickListener);
        commentsView = (TextView) findViewById(R.id.find_event_activity_comments);
    }

    private void initTitleMenu() {
        titleMenu = (TitleMenuView) actionBarView.findViewById(R.id.action_title_menu_layout);
        // All optional parts of the menu are hidden first; configureTitleMenu shows the share and
        // comment parts again only for events that allow them.
        titleMenu.setIconType(true);
        titleMenu.hideCommentLayout();
        titleMenu.hideLikedLayout();
        titleMenu.hideCollectIcon();
        titleMenu.hideShareButton();
        titleMenu.setTitleMenuClickCallback(titleMenuCallback);
    }

    /**
     * Package-visible and final so listeners and callbacks in this package can call it. Without
     * network it only shows the error tip and sends nothing; with network it hides the tip, shows
     * loading and sends the request.
     */
    final void loadEventFromUrl() {
        if (!StringUtils.isEmpty(eventUrl)) {
            if (NetworkUtil2.isNetworkAvailable()) {
                showLoading();
                netErrorTip.setVisibility(View.GONE);
                ApiRequests.getEvent(this, eventUrl, new EventDetailCallback(this));
            } else {
                netErrorTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Title menu and comments entry are set up before the page loads, and each step returns
     * quietly while eventVO is null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    final void showEvent() {
        configureTitleMenu();
        setupCommentsEntry();
        if (eventVO != null) {
            setTitle(eventVO.title);
            loadWebPage(eventVO.url);
        }
    }

    @Override
    public void onPageReady() {
        // After the base class handles readiness, the event URL is loaded when an event is already
        // known.
        super.onPageReady();
        if (eventVO != null) {
            loadWebPage(eventVO.url);
        }
    }

    /**
     * The menu is made visible only if at least one flag is set. Example: shareable true and
     * commentable false shows the share button only and sends no comment request. Comment data is
     * requested only when commentable is true and commentId is non-empty.
     */
    private void configureTitleMenu() {
        if (eventVO != null) {
            if (eventVO.shareable) {
                titleMenu.setVisibility(View.VISIBLE);
                titleMenu.showShareButton();
            }
            if (eventVO.commentable) {
                titleMenu.setVisibility(View.VISIBLE);
                titleMenu.showCommentLayout();
                if (!StringUtils.isEmpty(eventVO.commentId)) {
                    loadRelatedData();
                }
            }
        }
    }

    // 获取活动评论相关数据
    private void loadRelatedData() {
        ContentApi.getEventComment(this, eventVO.commentId, new EventCommentCallback(this));
    }

    private void setupCommentsEntry() {
        // When hasComments is false, the view keeps whatever visibility the layout gives it.
        // commentType 3 and 2 get their own listeners, and any other value, 0 included, gets the
        // default one.
        if (eventVO != null && eventVO.hasComments) {
            commentsView.setVisibility(View.VISIBLE);
            commentsView.setText(eventVO.commentsText);
            if (eventVO.commentType == 3) {
                commentsView.setOnClickListener(commentTypeThreeListener);
            } else if (eventVO.commentType == 2) {
                commentsView.setOnClickListener(commentTypeTwoListener);
            } else {
                commentsView.setOnClickListener(commentDefaultListener);
            }
        }
    }


    private void showShareDialog(EventVO eventDetail) {
        if (eventDetail != null) {
            // The dialog is created once and then reused on later shares.
            if (shareDialog == null) {
                shareDialog = new ShareHelper(FindEventCommentActivity.this);
            }
            // A non-empty event field overwrites the stored share value, and an empty one keeps
            // the earlier value, so text from a previous event or the defaults below can be
            // reused.
            if (!StringUtils.isEmpty(eventDetail.shareTitle)) {
                shareTitle = eventDetail.shareTitle;
            }
            if (!StringUtils.isEmpty(eventDetail.shareContent)) {
                shareContent = eventDetail.shareContent;
            }
            if (!StringUtils.isEmpty(eventDetail.shareImage)) {
                shareLogo = eventDetail.shareImage;
            }
            shareDialog.setContent(shareContent);
            shareDialog.setTitle(shareTitle);
            // The link is always the event URL, even when it is empty, and it is set as the title
            // URL, site URL and URL alike.
            shareLink = eventDetail.url;
            shareDialog.setTitleUrl(shareLink);
            shareDialog.setSiteUrl(shareLink);
            shareDialog.setUrl(shareLink);
            shareDialog.setImageUrl(shareLogo);
            shareDialog.setPlatformActionListener(shareListener2);
            shareDialog.show();
        }
    }

    /**
     * Share values live in fields, so they carry over between calls to showShareDialog.
     */
    private String shareLink;
    private String shareContent;
    private String shareLogo = "http://static.example/share/logo.png";
    private String shareTitle = "活动";
    PlatformActionListener shareListener2 = new EventShareActionListener(this);


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("find_event_vo_object", eventVO);
        outState.putString("find_event_url", eventUrl);
    }

    @Override
    public void onProgress(WebView view, int newProgress) {
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

}

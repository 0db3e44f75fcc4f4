/*
 * Shows one impression (a PoiCommentVO) in detail and returns its updated like and comment counts
 * to the caller when it closes. The comment comes from an intent extra or saved state, or is
 * fetched from a URL. Rendering and input visibility go to ImpressionDetailHelper, while clicks,
 * task results and like/comment data go to ImpressionEventHandler. Both are created in init and
 * cleared in finish and onDestroy, so most delegating methods check them for null. A title overlay
 * slides in and out with scroll gestures, and a slide-up menu lets the user add a topic, edit or
 * delete the comment locally.
 */
package com.jalrarex.brinenex.moudles.impression.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.view.widget.LikeCommentShareView;
import com.jalrarex.brinenex.connection.PcCommentConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.moudles.topic.TopicSelectActivity;
import com.jalrarex.brinenex.moudles.web.BaseWebViewActivity;
import com.jalrarex.brinenex.service.ServiceManager;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseTask;

import java.util.ArrayList;
import java.util.List;

public class ImpressionDetailActivity extends BaseActivity implements
        ObservableScrollViewCallbacks, LikeCommentShareView.ActionCallback {

    /**
     * Bundle key under which onSaveInstanceState stores the comment, so a recreated activity does
     * not have to fetch it again.
     */
    private static final String COMMENT = "comment";
    public static final String PREVIEW = "PREVIEW";
    public static final String IS_NOW_START = "isNowStart";
    public static final String IS_SHOW_SHARE = "isShowShare";

    private PoiCommentVO comment;
    private ImpressionDetailHelper helper;
    private RelativeLayout root;
    private View mOverlayView;
    private ImpressionEventHandler eventHandler;
    /**
     * Preview mode uses the layout without a toolbar, removes the like/comment/share bar and keeps
     * the title overlay from animating.
     */
    private boolean isPreView = false;
    private boolean isNowStart = false;
    private String url;
    private boolean addNewComment = false;
    /**
     * When true, finish adds the whole updated comment to the result intent.
     */
    private boolean pcLikeChanged = false;
    /**
     * A value of -1 means no list position was supplied; finish returns the position and the
     * comment only when it is 0 or more.
     */
    private int position = -1;

    private static final int REQUEST_CODE_SELECT_TOPIC = 1;
    private static final int REQUEST_CODE_COMMENT_EDIT = 16;

    private static final int REQUEST_CODE_TOPICS = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extra is read first so that a comment in savedInstanceState, checked next,
        // replaces it after recreation.
        if (getIntent().hasExtra(PcCommentActivity.EXTRA_COMMENT_VO)) {
            comment = getIntent().getParcelableExtra(PcCommentActivity.EXTRA_COMMENT_VO);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(COMMENT)) {
            comment = savedInstanceState.getParcelable(COMMENT);
        }
        if (getIntent().hasExtra(PREVIEW)) {
            isPreView = getIntent().getBooleanExtra(PREVIEW, false);
        }
        if (getIntent().hasExtra(IS_NOW_START)) {
            isNowStart = getIntent().getBooleanExtra(IS_NOW_START, false);
        }
        if (getIntent().hasExtra(PcCommentActivity.EXTRA_COMMENT_URL)) {
            url = getIntent().getStringExtra(PcCommentActivity.EXTRA_COMMENT_URL);
        }
        if (getIntent().hasExtra(PcCommentActivity.EXTRA_REQUEST_ADD_NEW_COMMENT)) {
            addNewComment = getIntent().getBooleanExtra(PcCommentActivity.EXTRA_REQUEST_ADD_NEW_COMMENT, false);
        }
        if (getIntent().hasExtra(Contants.INTENT_ACTION_PC_LIKE_CHANGED)) {
            pcLikeChanged = getIntent().getBooleanExtra(Contants.INTENT_ACTION_PC_LIKE_CHANGED, false);
        }
        if (getIntent().hasExtra(PcCommentActivity.EXTRA_ADDITIONAL_SERIALIZABLE_DATA)) {
            position = getIntent().getIntExtra(PcCommentActivity.EXTRA_ADDITIONAL_SERIALIZABLE_DATA, -1);
        }
        // Read after the intent extra, so a saved PREVIEW value, when present, takes precedence.
        if (savedInstanceState != null && savedInstanceState.containsKey(PREVIEW)) {
            isPreView = savedInstanceState.getBoolean(PREVIEW);
        }
        if (isPreView) {
            setContentViewNoToolbar(R.layout.poicomment_detail_fragment);
        } else {
            setContentView(R.layout.poicomment_detail_fragment);
        }
        setTitle("印象详情");
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (comment != null) {
            outState.putParcelable(COMMENT, comment);
        }
        super.onSaveInstanceState(outState);
    }

    ObservableScrollView mScrollView;

    /**
     * The helper is created before any data arrives. If a comment is already known, it is rendered
     * at once; otherwise it is fetched from url. With neither, eventHandler stays null and click,
     * like and task callbacks do nothing.
     */
    protected void init() {
        root = getViewById(R.id.root);
        mOverlayView = findViewById(R.id.title);
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mScrollView.setDrawingCacheEnabled(true);
        mScrollView.setScrollViewCallbacks(this);
        LikeCommentShareView likeCommentShareView = (LikeCommentShareView) viewCache.getViewById(R.id.LikeCommentShareView);

        helper = new ImpressionDetailHelper(this, viewCache);
        helper.setIsPreView(isPreView);
        helper.setIsNowStart(isNowStart);
        if (comment != null) {
            helper.initData(comment);
            eventHandler = new ImpressionEventHandler(comment, this, helper, isPreView);
        } else if (url != null) {
            onShowProgressBar();
            // Requests the JSON form of the page URL, sending the auth token only when a user is
            // logged in.
            PcCommentConnectionManager.getPoiCommentVO(this, url + ".json", BrinenexApplication.getUser_2() != null ? BrinenexApplication.getUser_2().auth_token : null, new HttpResponseHandler<PoiCommentVO>() {
                @Override
                public void onSuccess(int statusCode, PoiCommentVO vo) {
                    onDismissProgressBar();
                    // A null body is treated as a deleted comment: a toast is shown and the
                    // activity stays open with no content.
                    if (vo == null) {
                        Toast.show("该印象已被删除");
                    } else {
                        comment = vo;
                        if (helper != null) {
                            helper.initData(comment);
                        }
                        eventHandler = new ImpressionEventHandler(comment, ImpressionDetailActivity.this, helper, isPreView);
                        // Likes and comments are loaded here because in the asynchronous case
                        // eventHandler did not yet exist when the check below ran.
                        eventHandler.getLikesAndComments(likeCommentShareView);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    onDismissProgressBar();
                }
            });
        }
        if (!isPreView) {
            // Only the synchronous case loads likes here; the fetched case does it in the callback
            // above.
            if (comment != null && eventHandler != null) {
                eventHandler.getLikesAndComments(likeCommentShareView);
            }
        } else {
            // Preview mode drops the like/comment/share bar from the layout entirely.
            root.removeView(likeCommentShareView);
        }

        // The touch listener is attached only when both flags are set and the handler already
        // exists; a comment fetched from url never gets it.
        if (isNowStart && isPreView) {
            if (eventHandler != null) {
                mScrollView.setOnTouchListener(eventHandler);
            }
        }
        // Sets the initial input state, which the layout listener below may later override.
        if (addNewComment) {
            helper.showInput();
        } else {
            helper.hideInput();
        }

        // Show or hide the input depending on whether the soft keyboard shrinks the layout
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        root.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int rootHeight = root.getHeight();
                                // The height is 0 before the first layout, and helper is null
                                // after finish or onDestroy, so both cases skip the check.
                                if (rootHeight > 0 && helper != null) {
                                    if (rootHeight > ViewUtils.getScreenHeight() / 4 * 3) {
                                        helper.hideInput();
                                    } else {
                                        helper.showInput();
                                    }
                                }
                            }
                        }, 300);
                    }
                });
            }
        }, 500);
    }

    /**
     * Task results reach the event handler only once it exists; earlier results are dropped.
     */
    @Override
    public void onSuccess(BaseTask task, Object data) {
        if (eventHandler != null) {
            eventHandler.onSuccess(task, data);
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        if (eventHandler != null) {
            eventHandler.onFail(task);
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    private boolean canScroll = false;

    @Override
    public void onScrollChanged(int y, boolean firsst, boolean drag) {
        if (y > mOverlayView.getHeight()) {
            canScroll = true;
        } else {
            canScroll = false;
        }
    }

    /**
     * Set while the hide animation runs, so repeated up-gestures do not start it again.
     */
    private boolean annmiationing = false;

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // In preview or now-start mode the overlay stays fixed.
        if (isNowStart || isPreView) {
            return;
        }
        // A downward gesture brings the overlay back only if it is currently gone.
        if (scrollState == ScrollState.DOWN && mOverlayView.getVisibility() == View.GONE) {
            mOverlayView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.scroll_in);
            mOverlayView.startAnimation(animation);
        } else if (scrollState == ScrollState.UP
                && mOverlayView.getVisibility() == View.VISIBLE
                && canScroll && !annmiationing) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.scroll_out);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    annmiationing = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view becomes GONE only when the animation ends, so the slide-out stays
                    // visible while it plays.
                    mOverlayView.setVisibility(View.GONE);
                    annmiationing = false;
                }
            });
            mOverlayView.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View view) {
        if (eventHandler != null) {
            eventHandler.onClick(view);
        }
    }

    /**
     * After a login from the like or comment action, the action bar is rebuilt and any likes and
     * comments the handler already holds are drawn again, now for the logged-in user.
     */
    LoginDialog.LoginCallBack callBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object params) {

        }

        @Override
        public void cancel(Object params) {

        }

        @Override
        public void success(Object params) {
            helper.setCustomActionBar();
            if (eventHandler == null) {
                return;
            }
            if (eventHandler.users != null) {
                helper.setLikesView(eventHandler.users);
            }
            if (eventHandler.comments != null) {
                helper.setCommentAll(eventHandler.comments);
            }
        }
    };

    @Override
    public void like() {
        if (BrinenexApplication.getUser_2() != null) {
            if (eventHandler != null) {
                eventHandler.like();
            }
        } else {
            LoginDialog.login(this, null, callBack);
        }
    }

    @Override
    public void addComment() {
        if (BrinenexApplication.getUser_2() != null) {
            helper.showInput();
            helper.setCommentEditTextHintText();
        } else {
            LoginDialog.login(this, null, callBack);
        }
    }

    @Override
    public void share() {
        if (helper != null) {
            helper.share(false);
        }
    }

    /**
     * Menu indices are 0 add topic, 1 edit and 2 delete; the SparseIntArray is keyed by index, so
     * only the delete entry is drawn in red.
     */
    public void showMenuDialog() {
        List<String> list = new ArrayList<>(5);
        list.add("参与话题");
        list.add("编辑");
        list.add("删除");

        SparseIntArray sparseIntArray = new SparseIntArray();
        sparseIntArray.put(2, ViewUtils.getColor(getResources(), R.color.personal_center_logout_btn_red));
        SlideUpMenuDialog.show(this, list, sparseIntArray, new SlideUpMenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(ImpressionDetailActivity.this, TopicSelectActivity.class);
                        // The current space-separated topics are handed to the picker; the chosen
                        // topic comes back through REQUEST_CODE_SELECT_TOPIC.
                        intent.putExtra(PoiCommentEditActivity.EXTRA_POI_WRITE_TOPIC, comment.topics);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_TOPIC);
                        break;
                    case 1:
                        Intent intent2 = new Intent(ImpressionDetailActivity.this, PoiCommentEditActivity.class);
                        // Edit works on the locally stored PoiComment looked up by uuid, not on
                        // the VO shown here.
                        intent2.putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, new PoiCommentService().getPoiCommentByUuid(comment.uuid));
                        startActivityForResult(intent2, REQUEST_CODE_COMMENT_EDIT);
                        break;
                    case 2:
                        new CommonDialog(ImpressionDetailActivity.this)
                                .setHasTitleBar(false)
                                .setHasCancelButton(true)
                                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Object object) {
                                        // The local record is deleted and a change broadcast is
                                        // sent before finish, which still returns the counts to
                                        // the caller.
                                        new PoiCommentService().delete(new PoiCommentService().getPoiCommentByUuid(comment.uuid));
                                        BrinenexApplication.sendUpdateViewLocalBroadcastImmediately(Contants.INTENT_ACTION_POI_COMMENT_CHANGED);
                                        finish();
                                    }
                                })
                                .setTip(getString(R.string.impression_add_delete_alert))
                                .setConfirmButtonText(getString(R.string.common_delete))
                                .show(1);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_TOPIC:
                // The topic is saved only when a local record exists, addTopics reports true and
                // update changes at least one row. Only then is the view refreshed and a sync
                // started.
                if (data != null && data.hasExtra(TopicSelectActivity.EXTRA_TOPIC_NAME)) {
                    String mSelectedTopic = data.getStringExtra(TopicSelectActivity.EXTRA_TOPIC_NAME);

                    PoiCommentService service = new PoiCommentService();
                    PoiComment poiComment = service.getPoiCommentByUuid(comment.uuid);

                    if (poiComment != null) {
                        if (poiComment.addTopics(mSelectedTopic)) {
                            int ret = service.update(poiComment);
                            if (ret > 0) {
                                comment.topics = poiComment.topics;
                                // Topics are stored as one string separated by spaces; each piece
                                // is shown as a separate tag.
                                String[] topics = comment.topics.split(" ");
                                if (topics != null && topics.length > 0) {
                                    helper.setTopicTextView(topics);
                                }
                                // 同步话题
                                ServiceManager.startSyncService(this);
                            }
                        }
                    }
                }
                break;
            case REQUEST_CODE_COMMENT_EDIT:
                // The edit screen returning a null PoiComment means the comment was deleted, so
                // this screen closes too.
                if (data != null && data.hasExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT)) {
                    PoiComment poiComment = data.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT);
                    if (poiComment != null) {
                        comment.setValueByPoiComment(poiComment);
                        helper.initData(comment);
                    } else {
                        Toast.show("该印象已删除");
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Does nothing until the event handler exists.
     */
    public void setPath(String path) {
        if (eventHandler != null) {
            eventHandler.path = path;
        }
    }

    /**
     * Without an event handler, no result is set. Otherwise the VO's likes count is the other
     * users' likes plus one for the user's own like. For example, 3 users and liked gives 4. The
     * intent instead carries 3 and a liked flag of 1 separately.
     */
    @Override
    public void finish() {
        if (eventHandler == null) {
            super.finish();
            return;
        }
        Intent intent = new Intent();
        comment.likes = eventHandler.users == null ? (comment.liked ? 1 : 0) : eventHandler.users.size() + (comment.liked ? 1 : 0);
        comment.comments = eventHandler.comments == null ? 0 : eventHandler.comments.size();

        intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_COUNT, eventHandler.comments == null ? 0 : eventHandler.comments.size());
        intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKES_COUNT, eventHandler.users == null ? 0 : eventHandler.users.size());
        intent.putExtra(BaseWebViewActivity.EXTRA_COMMENT_LIKED, comment.liked ? 1 : 0);
        intent.putExtra(BaseWebViewActivity.EXTRA_WEB_URL, comment.url);

        if (pcLikeChanged) {
            // Both this branch and the position branch put the same comment under
            // EXTRA_COMMENT_VO, so setting it twice is harmless.
            intent.putExtra(PcCommentActivity.EXTRA_COMMENT_VO, comment);
        }
        if (position >= 0) {
            intent.putExtra(PcCommentActivity.EXTRA_ADDITIONAL_SERIALIZABLE_DATA, position);
            intent.putExtra(PcCommentActivity.EXTRA_COMMENT_VO, comment);
        }
        setResult(Activity.RESULT_OK, intent);
        // Clearing these makes pending callbacks, such as the delayed layout check, skip their
        // work. A second finish call then takes the early path without setting a result again.
        eventHandler = null;
        helper = null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the same references as finish, covering destruction that did not go through
        // finish.
        eventHandler = null;
        helper = null;
        super.onDestroy();
    }
}

/*
 * Provides the row of title-bar action icons whose visibility and images the host sets through the
 * setters here. One shared click listener dispatches by view id to TitleMenuClickCallback, or to
 * TitleMenuOrderCallback for the order icon. Like and copy first check
 * BrinenexApplication.getUser_2(). Without a user, the tapped action is stored in mCurrentTask and
 * a LoginDialog is shown; mLoginCallBack replays that action after a successful login.
 * mUseGreenIcon, set by setIconType, picks which drawable set setLiked and setCollectState use.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.TitleMenuClickCallback;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.util.ViewUtils;

/**
 * 标题右侧菜单按钮View
 *
 */
public class TitleMenuView extends LinearLayout {

    /**
     * Counts at or above this show as "99+": 99 and 150 both read "99+", while 98 reads "98".
     */
    public static final int COUNT_LIMIT_SHOW = 99;

    private Context mContext;

    private FrameLayout mTitleCommentsLayout;
    private ImageView mTitleCommentIcon;
    private TextView mTitleCommentCountText;

    private FrameLayout mTitleLikedLayout;
    private ImageView mTitleLikedIcon;
    private TextView mTitleLikedCountText;

    private ImageView mTitleCollectIcon;
    private ImageView mTitleShareIcon;
    private ImageView mTitlePlanCopyIcon;

    private ImageView mTitleJournalEditIcon;
    private ImageView mTitleJournalPublishIcon;

    private ImageView mTitleOrderIcon;

    private String mLinkUrl;

    /**
     * Either callback may stay null; every dispatch checks for null, and the tap then does
     * nothing.
     */
    private TitleMenuClickCallback mTitleMenuClickCallback;
    private TitleMenuOrderCallback mTitleMenuOrderCallback;

    /**
     * Created on first need and then reused, so repeated taps share one dialog and one login
     * callback.
     */
    private LoginDialog mLoginDialog;

    /**
     * Action to resume after a successful login: LOGIN_LIKED or LOGIN_COPY_PLAN.
     */
    private int mCurrentTask = -1;
    private final int LOGIN_LIKED = 1;
    private final int LOGIN_COPY_PLAN = 2;

    /**
     * Set only by setIconType; it decides which drawable pair setLiked and setCollectState use.
     */
    private boolean mUseGreenIcon = false;

    /**
     * Edit, publish, collect, share and comment go straight to the callback with no login check;
     * only like and copy are gated on a user.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_title_menu_journal_edit:
                    if (mTitleMenuClickCallback != null) {
                        mTitleMenuClickCallback.editJournal();
                    }
                    break;
                case R.id.action_title_menu_journal_publish:
                    if (mTitleMenuClickCallback != null) {
                        mTitleMenuClickCallback.publishJournal();
                    }
                    break;
                case R.id.action_title_menu_collect:
                    if (mTitleMenuClickCallback != null) {
                        mTitleMenuClickCallback.changeCollected();
                    }
                    break;
                case R.id.action_title_menu_share:
                    if (mTitleMenuClickCallback != null) {
                        mTitleMenuClickCallback.share();
                    }
                    break;
                case R.id.action_title_menu_comment:
                    if (mTitleMenuClickCallback != null) {
                        mTitleMenuClickCallback.comment();
                    }
                    break;
                case R.id.action_title_menu_liked:
                    // Liking needs a user too; after a login the like runs from mLoginCallBack.
                    if (BrinenexApplication.getUser_2() != null) {
                        if (mTitleMenuClickCallback != null) {
                            mTitleMenuClickCallback.like();
                        }
                    }
                    else {
                        showLoginDialog(LOGIN_LIKED);
                    }
                    break;
                case R.id.action_title_menu_copy:
                    // Same gate as liking, with LOGIN_COPY_PLAN as the action replayed after
                    // login.
                    if (BrinenexApplication.getUser_2() != null) {
                        if (mTitleMenuClickCallback != null) {
                            mTitleMenuClickCallback.copy();
                        }
                    }
                    else {
                        showLoginDialog(LOGIN_COPY_PLAN);
                    }
                    break;
                case R.id.action_title_menu_order:
                    if (mTitleMenuOrderCallback != null) {
                        mTitleMenuOrderCallback.onOrderCallback();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public TitleMenuView(Context context) {
        // No attribute set is passed, so this instance gets default styling.
        super(context, null);
        this.mContext = context;
        initView();
        initListener();
    }

    public TitleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        initListener();
    }

    private void initView() {
        // Inflated with attachToRoot true into this LinearLayout. Every icon field below is looked
        // up in this layout, and initListener calls methods on each of them, so each id must exist
        // here.
        LayoutInflater.from(mContext).inflate(R.layout.actionbar_title_menu_layout, this, true);

        mTitleShareIcon = (ImageView) findViewById(R.id.action_title_menu_share);

        mTitleJournalEditIcon = (ImageView) findViewById(R.id.action_title_menu_journal_edit);
        mTitleJournalPublishIcon = (ImageView) findViewById(R.id.action_title_menu_journal_publish);

        mTitleCommentsLayout = (FrameLayout) findViewById(R.id.action_title_menu_comment_layout);
        mTitleCommentIcon = (ImageView) findViewById(R.id.action_title_menu_comment);
        mTitleCommentCountText = (TextView) findViewById(R.id.action_title_menu_comment_count);

        mTitleLikedLayout = (FrameLayout) findViewById(R.id.action_title_menu_liked_layout);
        mTitleLikedIcon = (ImageView) findViewById(R.id.action_title_menu_liked);
        mTitleLikedCountText = (TextView) findViewById(R.id.action_title_menu_liked_count);

        mTitleCollectIcon = (ImageView) findViewById(R.id.action_title_menu_collect);

        mTitlePlanCopyIcon = (ImageView) findViewById(R.id.action_title_menu_copy);
        mTitleOrderIcon = (ImageView) findViewById(R.id.action_title_menu_order);
    }

    private void initListener() {
        // Must follow initView, which assigns these fields. Listeners go on the icons, while the
        // visibility setters for comments and likes act on the enclosing frames.
        mTitleJournalEditIcon.setOnClickListener(mOnClickListener);
        mTitleJournalPublishIcon.setOnClickListener(mOnClickListener);
        mTitleShareIcon.setOnClickListener(mOnClickListener);
        mTitleCommentIcon.setOnClickListener(mOnClickListener);
        mTitleLikedIcon.setOnClickListener(mOnClickListener);
        mTitleCollectIcon.setOnClickListener(mOnClickListener);
        mTitlePlanCopyIcon.setOnClickListener(mOnClickListener);
        mTitleOrderIcon.setOnClickListener(mOnClickListener);
    }

    public void init(String linkUrl) {
        mLinkUrl = linkUrl;
    }

    /**
     * Only the green case changes images now, resetting like and collect to their unset look, so
     * call setLiked and setCollectState afterwards to show the real state. Passing false changes
     * no image now but makes later calls use the default set.
     */
    public void setIconType(boolean isGreen) {
        mUseGreenIcon = isGreen;
        if (mUseGreenIcon) {
            mTitleShareIcon.setImageResource(R.drawable.icon_share);
            mTitleLikedIcon.setImageResource(R.drawable.pc_comment_unlike_menu_icon);
            mTitleCollectIcon.setImageResource(R.drawable.icon_uncollected);
            mTitleCommentIcon.setImageResource(R.drawable.icon_comment_green);
        }
    }

    /**
     * Unlike setIconType, this also makes the share icon visible.
     */
    public void shareWhiteIcon() {
        mTitleShareIcon.setImageResource(R.drawable.journal_icon_share);
        mTitleShareIcon.setVisibility(VISIBLE);
    }

    public void setJournalEditVisible() {
        mTitleJournalEditIcon.setVisibility(VISIBLE);
    }

    public void setJournalEditGone() {
        mTitleJournalEditIcon.setVisibility(GONE);
    }

    public void setJournalPublishVisible() {
        mTitleJournalPublishIcon.setVisibility(VISIBLE);
    }

    public void setJournalPublishGone() {
        mTitleJournalPublishIcon.setVisibility(GONE);
    }

    public void setCommentIconVisible() {
        mTitleCommentsLayout.setVisibility(VISIBLE);
    }

    public void setCommentIconGone() {
        mTitleCommentsLayout.setVisibility(GONE);
    }

    public void setLikeIconVisible() {
        mTitleLikedLayout.setVisibility(VISIBLE);
    }

    public void setLikeIconGone() {
        mTitleLikedLayout.setVisibility(GONE);
    }

    public void setCollectIconVisible() {
        mTitleCollectIcon.setVisibility(VISIBLE);
    }

    public void setCollectIconGone() {
        mTitleCollectIcon.setVisibility(GONE);
    }

    public void setShareIconVisible() {
        mTitleShareIcon.setVisibility(VISIBLE);
    }

    public void setShareIconGone() {
        mTitleShareIcon.setVisibility(GONE);
    }

    public void setCopyIconVisible() {
        mTitlePlanCopyIcon.setVisibility(VISIBLE);
    }

    public void setCopyIconGone() {
        mTitlePlanCopyIcon.setVisibility(GONE);
    }

    public void setOrderIconVisible() {
        // Showing the order icon also changes the copy icon's padding, and setOrderIconGone does
        // not restore it.
        mTitlePlanCopyIcon.setPadding(ViewUtils.getPixels(3), 0, ViewUtils.getPixels(12), 0);
        mTitleOrderIcon.setVisibility(VISIBLE);
    }

    public void setOrderIconGone() {
        mTitleOrderIcon.setVisibility(GONE);
    }

    /**
     * A count of zero or less clears the text and uses GONE, so the badge takes no space; setLiked
     * hides its badge with INVISIBLE instead, which keeps the space.
     */
    public void setCommentsCount(int count) {
        if (count >= COUNT_LIMIT_SHOW) {
            mTitleCommentCountText.setText("99+");
            mTitleCommentCountText.setVisibility(VISIBLE);
        } else if (count > 0) {
            mTitleCommentCountText.setText(String.valueOf(count));
            mTitleCommentCountText.setVisibility(VISIBLE);
        } else {
            mTitleCommentCountText.setText("");
            mTitleCommentCountText.setVisibility(GONE);
        }
    }

    /**
     * Only swaps the publish icon image; its visibility is set through the separate setters.
     */
    public void setJournalPublishState(boolean isPublic) {
        if (isPublic) {
            mTitleJournalPublishIcon.setImageResource(R.drawable.journal_published);
        }
        else {
            mTitleJournalPublishIcon.setImageResource(R.drawable.journal_unpublished);
        }
    }

    /**
     * The badge follows the same 99+ rule as comments. For example, count 0 with liked true shows
     * the liked icon with no number.
     */
    public void setLiked(int count, boolean liked) {
        if (count >= COUNT_LIMIT_SHOW) {
            mTitleLikedCountText.setText("99+");
            mTitleLikedCountText.setVisibility(VISIBLE);
        } else if (count > 0) {
            mTitleLikedCountText.setText(String.valueOf(count));
            mTitleLikedCountText.setVisibility(VISIBLE);
        } else {
            mTitleLikedCountText.setVisibility(INVISIBLE);
        }

        // Default set: icon_liked and icon_unliked; green set: the pc_comment like and unlike
        // pair.
        if (!mUseGreenIcon) {
            if (liked) {
                mTitleLikedIcon.setImageResource(R.drawable.icon_liked);
            } else {
                mTitleLikedIcon.setImageResource(R.drawable.icon_unliked);
            }
        } else {
            if (liked) {
                mTitleLikedIcon.setImageResource(R.drawable.pc_comment_like_menu_icon);
            } else {
                mTitleLikedIcon.setImageResource(R.drawable.pc_comment_unlike_menu_icon);
            }
        }
    }

    /**
     * Same two-set choice as setLiked: journal_icon favorite and unfavorite by default,
     * icon_collected and icon_uncollected when green.
     */
    public void setCollectState(boolean collect) {
        if (!mUseGreenIcon) {
            if (collect) {
                mTitleCollectIcon.setImageResource(R.drawable.journal_icon_favorite);
            } else {
                mTitleCollectIcon.setImageResource(R.drawable.journal_icon_unfavorite);
            }
        } else {
            if (collect) {
                mTitleCollectIcon.setImageResource(R.drawable.icon_collected);
            } else {
                mTitleCollectIcon.setImageResource(R.drawable.icon_uncollected);
            }
        }
    }

    public void setTitleMenuClickCallback(TitleMenuClickCallback titleMenuClickCallback) {
        this.mTitleMenuClickCallback = titleMenuClickCallback;
    }

    public void setTitleMenuOrderCallback(TitleMenuOrderCallback titleMenuOrderCallback) {
        this.mTitleMenuOrderCallback = titleMenuOrderCallback;
    }

    /**
     * Replays only the action recorded in mCurrentTask; cancel and start do nothing here, so a
     * cancelled login drops the tap.
     */
    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {

        @Override
        public void success(Object obj) {
            // mCurrentTask is not reset here, so it keeps the last action until showLoginDialog
            // overwrites it; the initial -1 matches no case.
            switch (mCurrentTask) {
                case LOGIN_LIKED:
                    if (mTitleMenuClickCallback != null) {
                        mTitleMenuClickCallback.like();
                    }
                    break;
                case LOGIN_COPY_PLAN:
                    if (mTitleMenuClickCallback != null) {
                        mTitleMenuClickCallback.copy();
                    }
                    break;
            }
        }

        @Override
        public void cancel(Object obj) {
        }

        @Override
        public void start(Object obj) {
        }
    };

    private void showLoginDialog(int tag) {
        // The task is stored even when the dialog is already showing, so tapping like and then
        // copy before logging in replays only copy.
        this.mCurrentTask = tag;
        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(mContext, mLoginCallBack);
        }

        // Keeps the same dialog from being shown twice when both gated icons are tapped.
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    public interface TitleMenuOrderCallback {
        void onOrderCallback();
    }
}

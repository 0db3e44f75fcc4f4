/*
 * A bottom action bar with like, comment, share and collect buttons. init inflates a layout,
 * caches the child views and sends their clicks to onClick, which forwards each tap to one of two
 * callbacks set by the host. Like and collect taps first check BrinenexApplication.getUser_2();
 * when it returns null they open LoginDialog.login and forward the tap only from that callback's
 * success method. State flows the other way through setters that swap icons and write counts
 * capped at "99+", with mCollectionCount shared between setCollectionCount and setCollectState.
 */
package com.jalrarex.brinenex.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.TitleMenuClickCallback;
import com.jalrarex.brinenex.common.dialog.LoginDialog;

/**
 * 带有收藏功能
 * 点赞 分享 评论
 */
public class LikeCommentShareV2View extends FrameLayout implements View.OnClickListener {

    private ImageView mLikeIcon;
    private TextView mLikeTextView;
    private TextView mCommentTextView;

    /**
     * Receives like, addComment and share; while null, those taps do nothing.
     */
    private LikeCommentShareView.ActionCallback mActionCallback;
    /**
     * Receives only collect taps, through changeCollected, independently of mActionCallback.
     */
    private TitleMenuClickCallback mTitleMenuClickCallback;

    private LinearLayout linCollection;
    private TextView txtCollection;
    private ImageView imgCollection;

    /**
     * Running collection count: setCollectionCount sets it, and setCollectState moves it by one
     * from whatever it holds, so the host should seed it with setCollectionCount first.
     */
    private int mCollectionCount;

    public LikeCommentShareV2View(Context context) {
        super(context);
        init();
    }

    public LikeCommentShareV2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LikeCommentShareV2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this. Inflating must come first because each findViewById searches
     * the children just attached to this frame; the collect layout is cached so collectionGone and
     * collectionVisible can toggle it.
     */
    private void init() {
        View.inflate(getContext(), R.layout.like_comment_share_v2_layout, this);
        mLikeIcon = (ImageView) findViewById(R.id.like_comment_share_like_icon);
        mLikeTextView = (TextView) findViewById(R.id.like_comment_share_like);
        mCommentTextView = (TextView) findViewById(R.id.like_comment_share_comment);
        txtCollection = (TextView) findViewById(R.id.like_comment_share_collection);
        linCollection = (LinearLayout) findViewById(R.id.like_comment_share_collection_layout);
        linCollection.setOnClickListener(this);

        imgCollection = (ImageView) findViewById(R.id.like_comment_collection_img);

        findViewById(R.id.like_comment_share_like_layout).setOnClickListener(this);
        findViewById(R.id.like_comment_share_comment_layout).setOnClickListener(this);
        findViewById(R.id.like_comment_share_share_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.like_comment_share_like_layout:
                // When getUser_2 returns null the like is deferred: only the success method
                // forwards it, while start and cancel are empty, so a cancelled login drops the
                // tap.
                if (BrinenexApplication.getUser_2() == null) {
                    LoginDialog.login(getContext(), null, new LoginDialog.LoginCallBack() {
                        @Override
                        public void start(Object obj) {

                        }

                        @Override
                        public void success(Object obj) {
                            if (mActionCallback != null) {
                                mActionCallback.like();
                            }
                        }

                        @Override
                        public void cancel(Object obj) {

                        }
                    });
                } else {
                    if (mActionCallback != null) {
                        mActionCallback.like();
                    }
                }
                break;
            // Comment and share skip the getUser_2 check and forward straight away.
            case R.id.like_comment_share_comment_layout:
                if (mActionCallback != null) {
                    mActionCallback.addComment();
                }
                break;
            case R.id.like_comment_share_share_layout:
                if (mActionCallback != null) {
                    mActionCallback.share();
                }
                break;
            case R.id.like_comment_share_collection_layout:
                // Same deferral as the like branch, but the tap goes to changeCollected on the
                // title menu callback.
                if (BrinenexApplication.getUser_2() == null) {
                    LoginDialog.login(getContext(), null, new LoginDialog.LoginCallBack() {
                        @Override
                        public void start(Object obj) {

                        }

                        @Override
                        public void success(Object obj) {

                            if (mTitleMenuClickCallback != null) {
                                mTitleMenuClickCallback.changeCollected();
                            }
                        }

                        @Override
                        public void cancel(Object obj) {

                        }
                    });
                } else {
                    if (mTitleMenuClickCallback != null) {
                        mTitleMenuClickCallback.changeCollected();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置点赞状态
     *
     * @param isLike
     */
    public void setLikeState(boolean isLike) {
        // Only the icon changes here; the like count is written separately through setLikedCount.
        if (isLike) {
            mLikeIcon.setImageResource(R.drawable.pc_comment_like_menu_icon);
        } else {
            mLikeIcon.setImageResource(R.drawable.pc_comment_unlike_menu_icon);
        }
    }

    /**
     * 设置收藏
     *
     * @param isCollect
     */
    public void setCollectState(boolean isCollect) {
        // The count moves relative to its current value instead of being set: with 5 stored, true
        // gives 6 and false gives 4, so each toggle should call this exactly once.
        if (isCollect) {
            mCollectionCount++;
            setCollectionCount(mCollectionCount);
            imgCollection.setImageResource(R.drawable.icon_collected);
        } else {
            mCollectionCount--;
            setCollectionCount(mCollectionCount);
            imgCollection.setImageResource(R.drawable.icon_uncollected);
        }
    }

    /**
     * 设置点赞数
     *
     * @param likedCount
     */
    public void setLikedCount(int likedCount) {
        // Zero or negative shows empty text rather than "0"; 1 to 99 shows the number; 100 and up
        // shows "99+", so 150 displays as "99+".
        if (likedCount > 0) {
            if (likedCount > 99) {
                mLikeTextView.setText("99+");
            } else {
                mLikeTextView.setText(likedCount + "");
            }
        } else {
            mLikeTextView.setText("");
        }
    }

    /**
     * 设置评论数
     *
     * @param commentCount
     */
    public void setCommentCount(int commentCount) {
        // Uses the same mapping as setLikedCount: 0 gives "", 42 gives "42", 300 gives "99+".
        if (commentCount > 0) {
            if (commentCount > 99) {
                mCommentTextView.setText("99+");
            } else {
                mCommentTextView.setText(commentCount + "");
            }
        } else {
            mCommentTextView.setText("");
        }
    }

    /**
     * 设置收藏数
     */
    public void setCollectionCount(int collectionCount) {
        // Stored before formatting so later setCollectState steps start from this value; a count
        // that falls to zero or below shows as empty text.
        mCollectionCount = collectionCount;
        if (collectionCount > 0) {
            if (collectionCount > 99) {
                txtCollection.setText("99+");
            } else {
                txtCollection.setText(collectionCount + "");
            }
        } else {
            txtCollection.setText("");
        }
    }

    /**
     * 隐藏收藏
     */
    public void collectionGone() {
        // GONE also removes the button's space, so the remaining buttons take up the room.
        linCollection.setVisibility(GONE);
    }

    /**
     * 显示收藏
     */
    public void collectionVisible() {
        linCollection.setVisibility(VISIBLE);
    }

    /**
     * 点赞 评论 分享回调
     *
     * @param actionCallback
     */
    public void setActionCallback(LikeCommentShareView.ActionCallback actionCallback) {
        mActionCallback = actionCallback;
    }

    /**
     * Passing null stops collect taps from being forwarded.
     */
    public void setTitleMenuClickCallback(TitleMenuClickCallback callback) {
        this.mTitleMenuClickCallback = callback;
    }
}

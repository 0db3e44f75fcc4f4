/*
 * Shows a bar of like, comment and share buttons and passes each tap to an ActionCallback set by
 * the host, which does the actual work. init inflates the layout into the view and wires the three
 * tap areas to onClick, which dispatches by view id. When no user is present, liking first goes
 * through a login dialog. The host pushes state back in through setLikeState, setLikedCount and
 * setCommentCount, which only redraw the icon and the two labels and keep no counts of their own.
 */
package com.jalrarex.brinenex.common.view.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.LoginDialog;

public class LikeCommentShareView extends FrameLayout implements View.OnClickListener {
    private ImageView mLikeIcon;
    private TextView mLikeTextView;
    private TextView mCommentTextView;
    private ActionCallback mActionCallback;

    public LikeCommentShareView(Context context) {
        super(context);
        init();
    }

    public LikeCommentShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LikeCommentShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor; it inflates with this FrameLayout as parent, so findViewById
     * on this view finds the children. The view fields are only valid after it runs, and the
     * setters rely on that.
     */
    private void init() {
        inflate(getContext(), R.layout.like_comment_share_layout, this);
        mLikeIcon = (ImageView) findViewById(R.id.like_comment_share_like_icon);
        mLikeTextView = (TextView) findViewById(R.id.like_comment_share_like);
        mCommentTextView = (TextView) findViewById(R.id.like_comment_share_comment);

        findViewById(R.id.like_comment_share_like_layout).setOnClickListener(this);
        findViewById(R.id.like_comment_share_comment_layout).setOnClickListener(this);
        findViewById(R.id.like_comment_share_share_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive only from the three layouts registered in init; while no callback is set,
        // every tap is ignored.
        switch (v.getId()) {
            case R.id.like_comment_share_comment_layout:
                if (mActionCallback != null) {
                    mActionCallback.addComment();
                }
                break;
            case R.id.like_comment_share_like_layout:
                // Liking requires a logged-in user; ask to log in first if needed
                if (BrinenexApplication.getUser_2() == null) {
                    // The like is sent only from success, so after a login it goes out without a
                    // second tap; start and cancel do nothing, so a cancelled login drops the
                    // like.
                    LoginDialog.login(getContext(), null, new LoginDialog.LoginCallBack() {
                        @Override
                        public void start(Object data) {

                        }

                        @Override
                        public void success(Object data) {
                            if (mActionCallback != null) {
                                mActionCallback.like();
                            }
                        }

                        @Override
                        public void cancel(Object data) {

                        }
                    });
                } else {
                    if (mActionCallback != null) {
                        mActionCallback.like();
                    }
                }
                break;
            case R.id.like_comment_share_share_layout:
                if (mActionCallback != null) {
                    mActionCallback.share();
                }
                break;
        }
    }

    public void setLikeState(boolean isLiked) {
        if (isLiked) {
            mLikeIcon.setImageResource(R.drawable.pc_comment_like_menu_icon);
        } else {
            mLikeIcon.setImageResource(R.drawable.pc_comment_unlike_menu_icon);
        }
    }

    /**
     * The count in the label is capped at 99+: 0 or less shows the bare label, and 150 shows
     * (99+). For 5 the text has length 5, the first character (the label) is drawn at 16dp and
     * indices 1 to 5 (the space and "(5)") at 12dp; the true flag makes the sizes
     * device-independent pixels.
     */
    public void setLikedCount(int liked) {
        if (liked > 0) {
            SpannableString likeString;
            if (liked > 99) {
                likeString = new SpannableString("赞 (99+)");
            } else {
                likeString = new SpannableString("赞 (" + liked + ")");
            }
            likeString.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            likeString.setSpan(new AbsoluteSizeSpan(12, true), 1, likeString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            mLikeTextView.setText(likeString);
        } else {
            mLikeTextView.setText("赞");
        }
    }

    public void setCommentCount(int commentCount) {
        if (commentCount > 0) {
            SpannableString commentString;
            if ((commentCount) > 99) {
                commentString = new SpannableString("评论 (99+)");
            } else {
                commentString = new SpannableString("评论 (" + commentCount + ")");
            }
            // Same as setLikedCount, but the label is two characters long, so the large span
            // covers 0 to 2 and the small one starts at 2.
            commentString.setSpan(new AbsoluteSizeSpan(16, true), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            commentString.setSpan(new AbsoluteSizeSpan(12, true), 2, commentString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            mCommentTextView.setText(commentString);
        } else {
            mCommentTextView.setText("评论");
        }
    }

    /**
     * Can be replaced or cleared with null at any time; onClick reads it at the moment of the tap
     * or of the login success.
     */
    public void setActionCallback(ActionCallback mActionCallback) {
        this.mActionCallback = mActionCallback;
    }

    public interface ActionCallback {
        void addComment();

        void like();

        void share();
    }

}

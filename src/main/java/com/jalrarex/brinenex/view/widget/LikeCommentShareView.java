/*
 * Shows a like, comment and share action bar and sends taps on its three areas to a single
 * ActionCallback. The host sets the callback with setActionCallback and pushes state in through
 * setLikeState, setLikedCount and setCommentCount, which only change the icon and label text. A
 * like tap first checks BrinenexApplication for a current user. With no user it asks
 * FindItemService for a login instead of calling onLike, while comment and share taps go straight
 * to the callback. Taps made before a callback is set do nothing.
 */
package com.jalrarex.brinenex.view.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.util.FindItemService;

public class LikeCommentShareView extends FrameLayout implements View.OnClickListener {
    private ImageView likeIcon;
    private TextView likeText;
    private TextView commentText;

    /**
     * Stays null until setActionCallback runs, which is why every branch of onClick checks it
     * before calling.
     */
    ActionCallback actionCallback;

    public LikeCommentShareView(Context context) {
        super(context);

        initView();
    }

    public LikeCommentShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public LikeCommentShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    /**
     * All three constructors end here, so the child views exist before any setter runs; the
     * setters use likeIcon, likeText and commentText with no null checks.
     */
    private void initView() {
        inflate(getContext(), R.layout.like_comment_share_layout, this);
        likeIcon = (ImageView) findViewById(R.id.like_comment_share_like_icon);
        likeText = (TextView) findViewById(R.id.like_comment_share_like);
        commentText = (TextView) findViewById(R.id.like_comment_share_comment);
        // The listeners sit on the enclosing layouts, not the icon or text views, so onClick must
        // switch on these layout ids.
        findViewById(R.id.like_comment_share_like_layout).setOnClickListener(this);
        findViewById(R.id.like_comment_share_comment_layout).setOnClickListener(this);
        findViewById(R.id.like_comment_share_share_layout).setOnClickListener(this);
    }

    public interface ActionCallback {
        public void onLike();

        public void onComment();

        public void onShare();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like_comment_share_like_layout:
                // Liking requires a signed-in user
                if (BrinenexApplication.getCurrentUser() == null) {
                    // With no signed-in user, onLike is not called on this tap; instead a login is
                    // requested with a LoginRedirectCallback built around this view.
                    FindItemService.requestLogin(getContext(), null, new LoginRedirectCallback(this));
                } else if (actionCallback != null) {
                    actionCallback.onLike();
                }
                break;
            case R.id.like_comment_share_comment_layout:
                if (actionCallback != null) {
                    actionCallback.onComment();
                }
                break;
            case R.id.like_comment_share_share_layout:
                if (actionCallback != null) {
                    actionCallback.onShare();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the icon changes here; the count text is set separately through setLikedCount.
     */
    public void setLikeState(boolean like) {
        if (like) {
            likeIcon.setImageResource(R.drawable.pc_comment_like_menu_icon);
        } else {
            likeIcon.setImageResource(R.drawable.pc_comment_unlike_menu_icon);
        }
    }

    /**
     * A count of zero or less shows the bare label with no spans, and counts above 99 are capped
     * as "99+". With count 5 the text is the label plus " (5)": the one-character label gets a
     * 16dip span (the true flag means dip units), and everything from index 1 onward is 12dip.
     */
    public void setLikedCount(int count) {
        if (count > 0) {
            SpannableString s;
            if (count > 99) {
                s = new SpannableString("赞 (99+)");
            } else {
                s = new SpannableString("赞 (" + count + ")");
            }
            s.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            s.setSpan(new AbsoluteSizeSpan(12, true), 1, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            likeText.setText(s);
        } else {
            likeText.setText("赞");
        }
    }

    public void setCommentCount(int count) {
        if (count > 0) {
            SpannableString s;
            if (count > 99) {
                s = new SpannableString("评论 (99+)");
            } else {
                s = new SpannableString("评论 (" + count + ")");
            }
            // This follows setLikedCount, but the label here is two characters long, so the 16dip
            // span covers indices 0 to 2 and the 12dip span starts at 2. For example, count 150
            // shows " (99+)" at 12dip.
            s.setSpan(new AbsoluteSizeSpan(16, true), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            s.setSpan(new AbsoluteSizeSpan(12, true), 2, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            commentText.setText(s);
        } else {
            commentText.setText("评论");
        }
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }
}

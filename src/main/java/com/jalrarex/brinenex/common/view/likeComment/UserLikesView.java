/*
 * Shows a like button, a flow of liker avatars (at most three rows) and an "all likes" bar that
 * opens LikesAllActivity for the stored URL. setData stores the URL and the FindLikeAndCommentVO,
 * then paints the button state, the avatar grid and the count bar. Tapping the button with no
 * logged-in user opens a login dialog whose success retries changeLiked. With a user, changeLiked
 * sends a like or unlike through LikeConnectionManager. On a non-negative result, liked() updates
 * the shared VO's flag and likes list, moves, inserts or removes the current user's avatar,
 * repaints and notifies the LikedClickCallback. The update logic relies on the flow's children
 * matching the first entries of the likes list index for index.
 */
package com.jalrarex.brinenex.common.view.likeComment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.LikedClickCallback;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.LikeConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.FindLikeAndCommentVO;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.moudles.likes.LikesAllActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class UserLikesView extends LinearLayout {
    private ImageView mLikeImageView;
    private TextView mLikeTipView;
    private LinearLayout mUsefulLayout;
    /**
     * setData stores the caller's object itself, not a copy, so the changes liked() makes to its
     * likes and liked fields are visible to the caller.
     */
    private FindLikeAndCommentVO mFindLikeAndCommentVO;

    private FlowLayout mLikeUserFlowLayout;
    private LoginDialog mLoginDialog;
    private View mLikesCountLayout;
    private TextView mLikesCountView;
    private String mLikeUrl;
    private int mAvatarSize;
    private int mAvatarSpacing;
    /**
     * Only the (Context, int) constructor sets this; it is passed to ImageUtil when each avatar's
     * hierarchy is built.
     */
    private int mBgColorId;
    /**
     * Starts at 24 and is recomputed as three rows' worth of avatars by setLikesDataView when the
     * list is non-empty. It decides both when the count bar appears and where a full flow gets
     * trimmed.
     */
    private int mShowSize = 24;

    private Context mContext;

    private LikedClickCallback mClickCallback;

    public UserLikesView(Context context, int bgColorId) {
        super(context, null);
        mContext = context;
        mBgColorId = bgColorId;
        LayoutInflater.from(context).inflate(R.layout.custom_user_like_layout, this, true);
        initParams();
        initView();
    }

    private void initParams() {
        mAvatarSize = ViewUtils.getPixels(32.0f);
        mAvatarSpacing = ViewUtils.getPixels(8.0f);
    }

    public UserLikesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.custom_user_like_layout, this, true);
        initParams();
        initView();
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Only the count bar is registered with this listener; the full list screen gets
                // the URL stored by setData.
                case R.id.likes_count_layout:
                    Intent intent = new Intent(mContext, LikesAllActivity.class);
                    intent.putExtra(LikesAllActivity.RESOURCE_URL, mLikeUrl);
                    mContext.startActivity(intent);
                    break;
            }
        }
    };

    private void initView() {
        mLikeTipView = (TextView) findViewById(R.id.comment_like_useful_count);
        mLikesCountView = (TextView) findViewById(R.id.likes_count_view);
        mLikesCountLayout = findViewById(R.id.likes_count_layout);
        mLikesCountLayout.setOnClickListener(mOnClickListener);
        mLikeImageView = (ImageView) findViewById(R.id.comment_like_useful_image);
        mUsefulLayout = (LinearLayout) findViewById(R.id.comment_like_useful_layout);
        mLikeUserFlowLayout = (FlowLayout) findViewById(R.id.comment_like_flowLayout);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        // The like button; its taps go through mLikeClickListener and its login check.
        mUsefulLayout.setOnClickListener(mLikeClickListener);
    }


    public void setData(String likeUrl, FindLikeAndCommentVO likeAndCommentVO) {
        mLikeUrl = likeUrl;
        // The URL is stored even when the VO is null, in which case the view keeps showing
        // whatever it had before.
        if (likeAndCommentVO == null) return;
        mFindLikeAndCommentVO = likeAndCommentVO;
        // Turns a null list into an empty one, so later size() and get() calls on likes need no
        // null checks.
        if (mFindLikeAndCommentVO.likes == null) {
            mFindLikeAndCommentVO.likes = new ArrayList<>();
        }
        // showLikedView also refreshes the count bar, possibly with the old mShowSize;
        // setLikesDataView repaints it after recomputing that size.
        showLikedView(mFindLikeAndCommentVO.liked);
        setLikesDataView();
        if (mClickCallback != null) {
            mClickCallback.liked(mFindLikeAndCommentVO.likes.size(), mFindLikeAndCommentVO.liked);
        }
    }


    private void setLikesDataView() {
        mLikeUserFlowLayout.removeAllViews();
        if (mFindLikeAndCommentVO.likes.size() > 0) {
            SimpleAvatarVO simpleAvatarVO;
            // Columns that fit across the screen minus a 32.0f margin. For example, if getPixels
            // gave 96 for 32.0f and 24 for 8.0f, a 1080 px screen gives (1080 - 96) / 120 = 8
            // columns, so at most 24 avatars.
            int maxColumn = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(32.0f)) / (mAvatarSize + mAvatarSpacing);
            int size = mFindLikeAndCommentVO.likes.size() > (maxColumn * 3) ? (maxColumn * 3) : mFindLikeAndCommentVO.likes.size();
            // Only updated on this non-empty branch; an empty list keeps the previous value.
            mShowSize = maxColumn * 3;
            for (int i = 0; i < size; i += 1) {
                simpleAvatarVO = mFindLikeAndCommentVO.likes.get(i);
                addAvatarImageView(simpleAvatarVO.id, simpleAvatarVO.avatar, simpleAvatarVO.vipUser, -1);
            }
        }
        updateUserLikesCountShow();
    }


    private void updateUserLikesCountShow() {
        // Hides the flow and the count bar for an empty list; otherwise shows the flow and lets
        // showLikeCountView compare the size against mShowSize.
        if (mFindLikeAndCommentVO.likes.size() <= 0) {
            mLikeUserFlowLayout.setVisibility(View.GONE);
            showLikeCountView(0);
        } else {
            mLikeUserFlowLayout.setVisibility(View.VISIBLE);
            showLikeCountView(mFindLikeAndCommentVO.likes.size());
        }
    }

    /**
     * Same result as updateUserLikesCountShow, but it also accepts a null likes list.
     */
    private void changeLikedAvatarsShow() {
        if (this.mFindLikeAndCommentVO.likes == null || this.mFindLikeAndCommentVO.likes.size() <= 0) {
            this.mLikeUserFlowLayout.setVisibility(View.GONE);
            showLikeCountView(0);
        } else {
            this.mLikeUserFlowLayout.setVisibility(View.VISIBLE);
            showLikeCountView(mFindLikeAndCommentVO.likes.size());
        }
    }

    private void showLikeCountView(int count) {
        // The count bar appears only when likes exceed what the flow can display, e.g. 30 likes
        // with mShowSize 24 shows "(30)".
        if (count <= mShowSize) {
            mLikesCountLayout.setVisibility(View.GONE);
        } else {
            mLikesCountLayout.setVisibility(View.VISIBLE);
            mLikesCountView.setText("全部的赞 (" + count + ")");
        }
    }

    private void showLikedView(boolean liked) {
        if (liked) {
            mLikeImageView.setImageResource(R.drawable.comment_useful_green);
            mLikeTipView.setTextColor(mContext.getResources().getColor(R.color.common_green));
        } else {
            mLikeImageView.setImageResource(R.drawable.comment_useful_gray);
            mLikeTipView.setTextColor(mContext.getResources().getColor(R.color.common_gray));
        }
        updateUserLikesCountShow();
    }


    /**
     * A position of -1 appends and a position of 0 or more inserts at that index. A VIP avatar is
     * wrapped in a RelativeLayout that carries a badge and takes the flow params, the user id tag
     * and the click listener. A plain avatar is added with the params directly. Both the wrapper
     * and the avatar open the user's profile on click.
     */
    private void addAvatarImageView(int userId, String imageUrl, boolean vip, int position) {
        BaseSimpleDraweeView avatarImageView = new BaseSimpleDraweeView(mContext);
        avatarImageView.setHierarchy(ImageUtil.createAvatarBaseSimpleDraweeViewProperties(getResources(), mBgColorId));
        ImageUtil.displayAvatar(imageUrl, avatarImageView);
        FlowLayout.LayoutParams params;
        params = new FlowLayout.LayoutParams(mAvatarSize, mAvatarSize);
        params.rightMargin = mAvatarSpacing;
        params.bottomMargin = mAvatarSpacing;
        if (vip) {
            avatarImageView.setId(R.id.common_id);
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setLayoutParams(params);
            relativeLayout.setTag(userId);
            relativeLayout.setOnClickListener(mLikeAvatarClickListener);
            relativeLayout.addView(avatarImageView, new RelativeLayout.LayoutParams(mAvatarSize, mAvatarSize));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Both rules refer to the avatar's id set above, so the badge sits on the avatar's
            // bottom-right corner.
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.common_id);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.common_id);
            ImageView vIcon = new ImageView(getContext());
            vIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            vIcon.setImageResource(R.drawable.user_vip_tag_small);
            relativeLayout.addView(vIcon, layoutParams);
            if (position >= 0) {
                mLikeUserFlowLayout.addView(relativeLayout, position);
            } else {
                mLikeUserFlowLayout.addView(relativeLayout);
            }
        } else {
            if (position >= 0) {
                mLikeUserFlowLayout.addView(avatarImageView, position, params);
            } else {
                mLikeUserFlowLayout.addView(avatarImageView, params);
            }
        }

        // The user id is boxed into an Integer tag, which the click handlers cast back to pass to
        // ProfileActivity.
        avatarImageView.setTag(userId);
        avatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(
                        new Intent(getContext(), ProfileActivity.class).putExtra(
                                ProfileActivity.EXTRA_UID, (Integer) view.getTag()));
            }
        });
    }

    private OnClickListener mLikeAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra(ProfileActivity.EXTRA_UID, (Integer) v.getTag());
            mContext.startActivity(intent);
        }
    };


    private OnClickListener mLikeClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Not logged in opens the login dialog, whose success callback runs changeLiked again.
            if (BrinenexApplication.getUser_2() == null) {
                showLoginDialog();
            } else {
                changeLiked();
            }

        }
    };

    /**
     * The flag is set first because changeLikeLayoutByCurUser branches on it. The count bar and
     * button colours are refreshed afterwards, and the callback gets the list size after the edit.
     */
    public void liked(boolean liked) {
        mFindLikeAndCommentVO.liked = liked;
        changeLikeLayoutByCurUser();
        changeLikedAvatarsShow();
        showLikedView(liked);
        if (mClickCallback != null) {
            mClickCallback.liked(mFindLikeAndCommentVO.likes.size(), liked);
        }
    }

    private void changeLikeLayoutByCurUser() {
        if (BrinenexApplication.getUser_2() == null) return;
        int index;
        SimpleAvatarVO simpleAvatarVO;
        // Linear search by the user's main_account; when there is no match, index ends equal to
        // the list size.
        for (index = 0; index < mFindLikeAndCommentVO.likes.size(); index += 1) {
            if (mFindLikeAndCommentVO.likes.get(index).id == BrinenexApplication.getUser_2().main_account) {
                break;
            }
        }
        if (mFindLikeAndCommentVO.liked) {
            simpleAvatarVO = new SimpleAvatarVO();
            simpleAvatarVO.avatar = BrinenexApplication.getUser_2().avatar;
            simpleAvatarVO.id = BrinenexApplication.getUser_2().main_account;
            simpleAvatarVO.vipUser = BrinenexApplication.getUser_2().vip;
            // index below the child count means the user's avatar is already displayed, so it is
            // moved to the front.
            if (index < mLikeUserFlowLayout.getChildCount()) {
                View curLikeUserView;
                //原来的列表中包含该用户需要往前移动
                curLikeUserView = mLikeUserFlowLayout.getChildAt(index);
                if (curLikeUserView != null) {
                    mLikeUserFlowLayout.removeViewAt(index);
                }
                mLikeUserFlowLayout.addView(curLikeUserView, 0);
                mFindLikeAndCommentVO.likes.add(0, simpleAvatarVO);
            } else {
                //原来的列表中不包含该用户需要往前移动，并移除最后一个
                int count = mLikeUserFlowLayout.getChildCount();
                if (count >= mShowSize) {
                    mLikeUserFlowLayout.removeViewAt(mShowSize - 1);
                }
                mFindLikeAndCommentVO.likes.add(0, simpleAvatarVO);
                addAvatarImageView(BrinenexApplication.getUser_2().main_account,
                        BrinenexApplication.getUser_2().avatar,
                        BrinenexApplication.getUser_2().vip, 0);
            }
        } else {
            // Unliking only changes anything when the user was found in the list.
            if (index < mFindLikeAndCommentVO.likes.size()) {
                //原来的列表当中包含该用户需要移除
                if (mLikeUserFlowLayout.getChildCount() > index) {
                    mLikeUserFlowLayout.removeViewAt(index);
                    mFindLikeAndCommentVO.likes.remove(index);
                    if (mFindLikeAndCommentVO.likes.size() >= mShowSize) {
                        simpleAvatarVO = mFindLikeAndCommentVO.likes.get(mShowSize - 1);
                        if (simpleAvatarVO != null) {
                            addAvatarImageView(simpleAvatarVO.id, simpleAvatarVO.avatar, simpleAvatarVO.vipUser,
                                    mShowSize - 1);
                        }
                    }
                    // When the last like is removed, any remaining children are cleared too.
                    if (mFindLikeAndCommentVO.likes.size() < 1) {
                        mLikeUserFlowLayout.removeAllViews();
                    }
                } else {
                    // The user was liked but not displayed, so only the list entry is dropped.
                    mFindLikeAndCommentVO.likes.remove(index);
                }


            }
        }
    }


    public void changeLiked() {
        // The network check comes before the login check, and either failure only shows a toast
        // and sends no request.
        if (!NetWork.isAvailable()) {
            Toast.show(mContext.getString(R.string.error_network_is_unavaible));
            return;
        }
        if (BrinenexApplication.getUser_2() == null) {
            Toast.show(mContext.getString(R.string.error_user_is_not_logined));
            return;
        }
        SimpleAvatarVO simpleAvatarVO = new SimpleAvatarVO();
        simpleAvatarVO.avatar = BrinenexApplication.getUser_2().avatar;
        simpleAvatarVO.id = BrinenexApplication.getUser_2().main_account;
        simpleAvatarVO.vipUser = BrinenexApplication.getUser_2().vip;

        // The view has not received data through setData yet, so there is nothing to toggle.
        if (mFindLikeAndCommentVO == null) return;

        // If the flag says "not liked" but the list already holds an entry equal to the current
        // user, only the flag and button change. No request is sent, and the callback reports
        // true.
        if (!mFindLikeAndCommentVO.liked && mFindLikeAndCommentVO.likes.contains(simpleAvatarVO)) {
            mFindLikeAndCommentVO.liked = true;
            showLikedView(mFindLikeAndCommentVO.liked);
            if (mClickCallback != null) {
                mClickCallback.liked(mFindLikeAndCommentVO.likes.size(), true);
            }
            return;
        }
        if (mFindLikeAndCommentVO.liked) {
            unlike();
        } else {
            like();
        }
    }

    private void like() {
        LikeConnectionManager.like(mContext, mLikeUrl, BrinenexApplication.getUser_2().auth_token,
                new HttpResponseHandler<Integer>() {
                    @Override
                    public void onSuccess(int statusCode, Integer result) {
                        // Results below 0 are ignored, and so are failures, so the view stays
                        // unchanged unless the server reports success.
                        if (result > -1) {
                            liked(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable threwable) {
                    }
                });
    }

    private void unlike() {
        LikeConnectionManager.unlike(mContext, mLikeUrl, BrinenexApplication.getUser_2().auth_token,
                new HttpResponseHandler<Integer>() {
                    @Override
                    public void onSuccess(int statusCode, Integer result) {
                        if (result > -1) {
                            liked(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable threwable) {
                    }
                });
    }

    private void showLoginDialog() {
        // The dialog is created once and reused; the isShowing check keeps it from being shown
        // twice.
        if (this.mLoginDialog == null) {
            this.mLoginDialog = new LoginDialog(this.mContext, mLoginCallBack);
        }
        if (!this.mLoginDialog.isShowing()) {
            this.mLoginDialog.show();
        }
    }

    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object param) {

        }

        @Override
        public void success(Object param) {
            // Retries the like toggle that triggered the login once login succeeds.
            changeLiked();
        }

        @Override
        public void cancel(Object param) {

        }
    };

    /**
     * The callback receives the current like count and liked flag from setData, liked() and the
     * shortcut in changeLiked.
     */
    public void setLikedClickCallback(LikedClickCallback clickCallback) {
        mClickCallback = clickCallback;
    }

}

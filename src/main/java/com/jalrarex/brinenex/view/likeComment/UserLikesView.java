/*
 * Shows the like state of one comment: a "useful" toggle whose icon and text turn green or gray, a
 * flow of liker avatars capped at three rows, and an "all likes" entry shown only when likers
 * exceed that cap. bindLikes stores the like info, which every later method reads, so it must run
 * with non-null info before any of them. onUsefulClick checks network and login, then either flips
 * the state locally or sends a like or unlike through LikeApi. applyUsefulChange edits the liker
 * list and the avatar views in place instead of rebuilding them. Each change reports the liker
 * count and liked flag to the optional LikedClickCallback.
 */
package com.jalrarex.brinenex.view.likeComment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.callback.LikedClickCallback;
import com.jalrarex.brinenex.connection.LikeApi;
import com.jalrarex.brinenex.dialog.FindItemService;
import com.jalrarex.brinenex.model.VO.FindLikeAndCommentVO;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.util.image.ImageLoader;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class UserLikesView extends LinearLayout {

    private TextView usefulCountView;

    private TextView likesCountView;
    private View likesCountLayout;

    private ImageView usefulImage;

    private LinearLayout usefulLayout;

    private FlowLayout avatarFlowLayout;

    private int avatarSize;

    private int avatarMargin;
    /**
     * Set only by bindLikes and then edited in place; its users list is the source for the avatar
     * views, whose child order mirrors the list's order.
     */
    private FindLikeAndCommentVO likeInfo; // 已经加载到UI之上的 点赞信息

    /**
     * Sent with every like or unlike request.
     */
    String commentId; // 评论的id

    /**
     * Created on first use and reused for later clicks.
     */
    private FindItemService likesDialog;
    private LikedClickCallback likedClickCallback;

    /**
     * Starts at 24, but refreshAvatars replaces it with three rows' worth of avatars.
     * updateLikesCount compares against that number, so the "all likes" entry hides once every
     * liker has an avatar.
     */
    private int visibleAvatarLimit = 24;// 点赞显示头像的上限

    private View.OnClickListener avatarClickListener = new AvatarClickListener(this);

    private View.OnClickListener usefulClickListener = new UsefulClickListener(this);
    private FindItemService.FollowResultListener dialogCallback = new DialogCallback(this);

    //create custom view
    public UserLikesView(Context context, int hierarchyStyle) {
        super(context, null);
        this.context = context;
        this.hierarchyStyle = hierarchyStyle;
        LayoutInflater.from(context).inflate(R.layout.custom_user_like_layout, this, true);
        initSizes();
        initViews();
    }

    public UserLikesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.custom_user_like_layout, this, true);
        initSizes();
        initViews();
    }

    /**
     * Assigned in both constructors before the layout is inflated, because avatar views and colors
     * are built from it.
     */
    Context context;
    private int hierarchyStyle;
    private View.OnClickListener likesCountClickListener = new LikesCountClickListener(this);

    private void initSizes() {
        avatarSize = DensityUtil.dpToPx(32.0F);
        avatarMargin = DensityUtil.dpToPx(8.0F);
    }

    private void initViews() {
        usefulCountView = (TextView) findViewById(R.id.comment_like_useful_count);
        likesCountView = (TextView) findViewById(R.id.likes_count_view);
        likesCountLayout = findViewById(R.id.likes_count_layout);
        likesCountLayout.setOnClickListener(likesCountClickListener);
        usefulImage = (ImageView) findViewById(R.id.comment_like_useful_image);
        usefulLayout = (LinearLayout) findViewById(R.id.comment_like_useful_layout);
        avatarFlowLayout = (FlowLayout) findViewById(R.id.comment_like_flowLayout);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);

        usefulLayout.setOnClickListener(usefulClickListener);
    }


    /**
     * A null info leaves the previous state and views untouched, but commentId is still replaced.
     * A missing users list becomes an empty one, so later code can call size() and get() without
     * null checks.
     */
    public void bindLikes(String comment_id, FindLikeAndCommentVO info) {
        commentId = comment_id;

        if (info != null) {
            this.likeInfo = info;
            if (likeInfo.users == null) {
                likeInfo.users = new ArrayList<SimpleAvatarVO>();
            }

            updateUsefulState(likeInfo.liked);
            refreshAvatars();
            if (likedClickCallback != null) {
                likedClickCallback.onLikedClick(likeInfo.users.size(), likeInfo.liked);
            }
        }
    }

    /**
     * Rebuilds all avatars from scratch and recomputes the cap from screen width. For example, if
     * dpToPx(32) is 96 and dpToPx(8) is 24, a 1080 px screen gives (1080 − 96) / 120 = 8 per row,
     * so 24 avatars at most. With no likers the cap keeps its last value.
     */
    private void refreshAvatars() {
        int limitSize;
        avatarFlowLayout.removeAllViews();
        if (likeInfo.users.size() > 0) {
            int numPerLine = (DensityUtil.getScreenWidth() - DensityUtil.dpToPx(32.0F)) / (avatarSize + avatarMargin);
            visibleAvatarLimit = numPerLine * 3;
            limitSize = Math.min(likeInfo.users.size(), visibleAvatarLimit);
            for (int i = 0; i < limitSize; i++) {
                SimpleAvatarVO user = likeInfo.users.get(i);
                addAvatarView(user.userId, user.avatar, user.vip, -1);
            }
        }
        refreshAvatarVisibility();
    }

    /**
     * Unlike refreshLikesVisibility, this assumes users is non-null, which bindLikes ensures.
     */
    private void refreshAvatarVisibility() {
        if (likeInfo.users.size() <= 0) {
            avatarFlowLayout.setVisibility(GONE);
            updateLikesCount(0);
        } else {
            avatarFlowLayout.setVisibility(VISIBLE);
            updateLikesCount(likeInfo.users.size());
        }
    }


    /**
     * 只有点赞才会显示头像
     */
    private void refreshLikesVisibility() {

        if (likeInfo.users != null && likeInfo.users.size() > 0) {
            avatarFlowLayout.setVisibility(VISIBLE);
            updateLikesCount(likeInfo.users.size());
        } else {
            avatarFlowLayout.setVisibility(GONE);
            updateLikesCount(0);
        }
    }

    /**
     * 不够则不显示
     *
     * @param count
     */
    private void updateLikesCount(int count) {
        if (count <= visibleAvatarLimit) {
            likesCountLayout.setVisibility(GONE);
        } else {
            likesCountLayout.setVisibility(VISIBLE);
            likesCountView.setText("全部的赞 (" + count + ")");
        }
    }

    /**
     * Besides recoloring the toggle, it resyncs avatar visibility and the "all likes" entry with
     * the current list size.
     */
    private void updateUsefulState(boolean has) {
        if (has) {
            //点赞
            usefulImage.setImageResource(R.drawable.comment_useful_green);
            usefulCountView.setTextColor(context.getResources().getColor(R.color.common_green));
        } else {
            usefulImage.setImageResource(R.drawable.comment_useful_gray);
            usefulCountView.setTextColor(context.getResources().getColor(R.color.common_gray));
        }

        refreshAvatarVisibility();
    }

    /**
     * An index of -1 appends to the flow, and 0 or more inserts at that position. VIP avatars are
     * wrapped in a RelativeLayout with a badge pinned to the avatar's bottom-right corner through
     * the shared common_id. The wrapper and the avatar both get the user id as tag and a click
     * listener.
     */
    private void addAvatarView(int user_id, String avatar, boolean is_vip, int index) {
        BaseSimpleDraweeView avatarView = new BaseSimpleDraweeView(context);
        avatarView.setHierarchy(ImageLoader.createHierarchy(getResources(), hierarchyStyle));
        ImageLoader.loadImage(avatar, avatarView);
        FlowLayout.LayoutParams param = new FlowLayout.LayoutParams(avatarSize, avatarSize);
        param.rightMargin = avatarMargin;
        param.bottomMargin = avatarMargin;
        if (is_vip) {
            avatarView.setId(R.id.common_id);
            RelativeLayout layout = new RelativeLayout(getContext());
            layout.setLayoutParams(param);
            layout.setTag(user_id);
            layout.setOnClickListener(avatarClickListener);
            layout.addView(avatarView, new RelativeLayout.LayoutParams(avatarSize, avatarSize));
            RelativeLayout.LayoutParams vipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            vipParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.common_id);
            vipParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.common_id);

            ImageView vipImg = new ImageView(getContext());
            vipImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            vipImg.setImageResource(R.drawable.user_vip_tag_small);
            layout.addView(vipImg, vipParams);

            if (index >= 0) {
                avatarFlowLayout.addView(layout, index);
            } else {
                avatarFlowLayout.addView(layout);
            }

        } else {
            if (index >= 0) {
                avatarFlowLayout.addView(avatarView, index, param);
            } else {
                avatarFlowLayout.addView(avatarView, param);
            }

        }
        avatarView.setTag(user_id);
        avatarView.setOnClickListener(new AvatarItemClickListener(this));
    }

    /**
     * 修改点赞状态
     *
     * @param useful
     */
    public void applyUsefulChange(boolean useful) {
        // The flag is set first because updateAvatarList branches on it; the list is edited before
        // the visibility refresh so the count it shows is current.
        likeInfo.liked = useful;
        updateAvatarList(); // 更新显示列表
        refreshLikesVisibility(); // 刷新显示
        updateUsefulState(useful);
        if (likedClickCallback != null) {
            likedClickCallback.onLikedClick(likeInfo.users.size(), useful);
        }
    }

    /**
     * Finds the current user's account in the liker list; position equals the list size when the
     * user is absent. Does nothing without a logged-in user.
     */
    private void updateAvatarList() {
        if (BrinenexApplication.getUser() != null) {

            int position = 0;
            for (; position < likeInfo.users.size(); position++) {
                if (likeInfo.users.get(position).userId == BrinenexApplication.getUser().main_account) {
                    break;
                }
            }

            if (likeInfo.liked) { // 点赞
                SimpleAvatarVO likedUser = new SimpleAvatarVO();
                likedUser.avatar = BrinenexApplication.getUser().avatar;
                likedUser.userId = BrinenexApplication.getUser().main_account;
                likedUser.vip = BrinenexApplication.getUser().vip;

                // The user already has a visible avatar, so that view is moved to the front and a
                // new entry is inserted at the head of the list.
                if (position < avatarFlowLayout.getChildCount()) {
                    View v = avatarFlowLayout.getChildAt(position);
                    if (v != null) {
                        avatarFlowLayout.removeViewAt(position);
                    }
                    avatarFlowLayout.addView(v, 0);
                    likeInfo.users.add(0, likedUser);
                } else {
                    // 最后一个直接删除
                    if (avatarFlowLayout.getChildCount() >= visibleAvatarLimit) {
                        avatarFlowLayout.removeViewAt(visibleAvatarLimit-1);
                    }

                    likeInfo.users.add(0, likedUser);
                    addAvatarView(BrinenexApplication.getUser().main_account,
                            BrinenexApplication.getUser().avatar,
                            BrinenexApplication.getUser().vip, 0);
                }


            } else { // 取消点赞
                if (position < likeInfo.users.size()) {
                    // After removing a visible avatar, the liker just past the cap shifts into the
                    // last slot. For example, with a cap of 24 and the user at position 5 of 30,
                    // the list becomes 29, and users[23], formerly users[24], is added at slot 23.
                    if (avatarFlowLayout.getChildCount() > position) {
                        avatarFlowLayout.removeViewAt(position);
                        likeInfo.users.remove(position);
                        if (likeInfo.users.size() >= visibleAvatarLimit) {
                            SimpleAvatarVO unlikeUser = likeInfo.users.get(visibleAvatarLimit - 1);
                            if (unlikeUser != null) {
                                addAvatarView(unlikeUser.userId,
                                        unlikeUser.avatar,
                                        unlikeUser.vip, visibleAvatarLimit - 1);
                            }
                        }

                        if (likeInfo.users.size() < 1) {
                            avatarFlowLayout.removeAllViews();
                        }
                    } else {
                        likeInfo.users.remove(position);
                    }
                }
            }
        }
    }


    public void onUsefulClick() {
        if (!NetworkUtil2.isNetworkAvailable()) {
            ToastUtil.show(context.getString(R.string.error_network_is_unavaible));
            return;
        }

        if (BrinenexApplication.getUser() == null) {
            ToastUtil.show(context.getString(R.string.error_user_is_not_logined));
            return;
        }

        SimpleAvatarVO user = new SimpleAvatarVO();
        user.avatar = BrinenexApplication.getUser().avatar;
        user.userId = BrinenexApplication.getUser().main_account;
        user.vip = BrinenexApplication.getUser().vip;

        // Whether this matches depends on how SimpleAvatarVO defines equality. When it matches,
        // the user is already listed, so only the flag and icon change and no request is sent.
        if (!likeInfo.liked && likeInfo.users.contains(user)) { // 本地修改数据首先
            likeInfo.liked = true;
            updateUsefulState(likeInfo.liked);
            if (likedClickCallback != null) {
                likedClickCallback.onLikedClick(likeInfo.users.size(), true);
            }
            return;
        }

        if (likeInfo.liked) {
            sendUnlike();
        } else {
            sendLike();
        }
    }

    private void sendLike() {
        LikeApi.like(context, commentId, BrinenexApplication.getUser().auth_token, new LikeCallback(this));
    }

    private void sendUnlike() {
        LikeApi.unlike(context, commentId, BrinenexApplication.getUser().auth_token, new UnlikeCallback(this));
    }

    final void showLikesDialog() {
        if (likesDialog == null) {
            likesDialog = new FindItemService(context, dialogCallback);
        }
        if (!likesDialog.isShowing()) {
            likesDialog.show();
        }
    }


    public void setLikedClickCallback(LikedClickCallback likedClickCallback) {
        this.likedClickCallback = likedClickCallback;
    }
}

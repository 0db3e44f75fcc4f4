/*
 * Renders one POI comment as a card and turns taps on it into navigation or network actions.
 * initView inflates the layout, caches child views and attaches the click listeners once. setData
 * then fills the views and stores state in view tags: the card holds the PoiCommentVO, the avatar
 * the user id, and the follow button a Boolean follow state. The listeners read these tags, so
 * setData must run before any tap does anything. Like and follow requests need a logged-in user.
 * Otherwise the login dialog opens.
 */
package com.jalrarex.brinenex.common.view.poicomment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.PoiCommentConnectionManager;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.topic.view.TopicListView;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

/**
 * @描述：<h3>热门POI点评卡片</h3>
 */
public class PoiCommentHotCardView extends RelativeLayout {

    private Context mContext;

    private TextView mUserNameView;
    private BaseSimpleDraweeView mAvatarBaseSimpleDraweeView;
    private ImageView mUserVipImageView;
    private BaseSimpleDraweeView mPictureView;
    private TextView mPicCount;
    private RatingBar mRatingBar;
    private TextView mRatingLevelText;
    private TextView mDesc;
    private LinearLayout mLikeLayout;
    private ImageView mLikeImage;
    private TextView mLikeText;
    private TextView mCommentText;
    private TopicListView topicListView;
    private TextView follow;

    /**
     * Opens the profile of the user whose id setData stored on the avatar's tag; a missing or
     * empty tag does nothing.
     */
    private View.OnClickListener mUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null || StrUtils.isEmpty(tag.toString()))
                return;
            int uid = Integer.valueOf(tag.toString());
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra(ProfileActivity.EXTRA_UID, uid);
            mContext.startActivity(intent);
        }
    };

    /**
     * Attached to the comment-count text; opens the comment detail like mCommentClickListener
     * does, but also asks it to start adding a new comment.
     */
    private View.OnClickListener mNewCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // The tag is set by setData, so a tap before binding is ignored.
            if (tag == null || !(tag instanceof PoiCommentVO)) {
                return;
            }
            PoiCommentVO poiCommentVO = (PoiCommentVO) tag;
            Intent intent = new Intent(mContext, ImpressionDetailActivity.class);
            intent.putExtra(PcCommentActivity.EXTRA_COMMENT_VO, poiCommentVO);
            // Contants.INTENT_ACTION_PC_LIKE_CHANGED is used here as an extra key set to true, not
            // as the intent action.
            intent.putExtra(Contants.INTENT_ACTION_PC_LIKE_CHANGED, true);
            intent.putExtra(PcCommentActivity.EXTRA_REQUEST_ADD_NEW_COMMENT, true);
            mContext.startActivity(intent);
        }
    };

    /**
     * Attached to the whole card; opens the comment detail for the card's PoiCommentVO without the
     * add-comment request.
     */
    private View.OnClickListener mCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null || !(tag instanceof PoiCommentVO)) {
                return;
            }
            PoiCommentVO poiCommentVO = (PoiCommentVO) tag;

            Intent intent = new Intent(mContext, ImpressionDetailActivity.class);
            intent.putExtra(Contants.INTENT_ACTION_PC_LIKE_CHANGED, true);
            intent.putExtra(PcCommentActivity.EXTRA_COMMENT_VO, poiCommentVO);
            mContext.startActivity(intent);
        }
    };


    /**
     * Toggles following of the comment's author. The current state is read from the button's
     * Boolean tag, and the user id from the PoiCommentVO on the card's own tag.
     */
    private View.OnClickListener mFollowListener = new View.OnClickListener() {
        @Override
        public void onClick(final View userView) {
            if (BrinenexApplication.getUser_2() == null) {
                // All login callbacks are empty, so the follow action is not retried after a
                // successful login; the user must tap again.
                LoginDialog.login(getContext(), null, new LoginDialog.LoginCallBack() {
                    @Override
                    public void start(Object obj) {

                    }

                    @Override
                    public void success(Object obj) {

                    }

                    @Override
                    public void cancel(Object obj) {

                    }
                });
            } else {
                // Unboxing assumes setData has run, because the follow button's tag starts as
                // null.
                boolean follow = (boolean) userView.getTag();
                PoiCommentVO poiCommentVO = (PoiCommentVO) getTag();
                if (follow) {
                    UserConnectionManager.unfollowUser(getContext(), poiCommentVO.user_id, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<String>() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            // Only the button's tag and text change on success;
                            // poiCommentVO.followed keeps its old value. A failure leaves the
                            // button as it was.
                            userView.setTag(false);
                            ((TextView) userView).setText("关注Ta");
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {

                        }
                    });

                } else {
                    UserConnectionManager.followUser(getContext(), poiCommentVO.user_id, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<String>() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            // Stores the new state on the tag, so the next tap takes the unfollow
                            // branch.
                            userView.setTag(true);
                            ((TextView) userView).setText("取消关注");
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                        }
                    });

                }
            }
        }
    };

    /**
     * Likes or unlikes the comment depending on poiCommentVO.liked. The card itself is not redrawn
     * here; on success the new state goes out as a local broadcast, and a failed request has no
     * visible effect.
     */
    private View.OnClickListener mLikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (BrinenexApplication.getUser_2() == null) {
                // Unlike the follow listener, this returns right after opening the login dialog.
                LoginDialog.login(getContext());
                return;
            }
            Object tag = v.getTag();
            if (tag == null || !(tag instanceof PoiCommentVO)) {
                return;
            }
            PoiCommentVO poiCommentVO = (PoiCommentVO) tag;
            // The choice between the two calls comes from the bound PoiCommentVO, which this
            // listener does not update, so the branch taken stays the same until setData runs with
            // new data.
            if (poiCommentVO.liked) {
                // unlike
                PoiCommentConnectionManager.unlikeComment(mContext, poiCommentVO.uuid, BrinenexApplication.getUser_2().auth_token,
                        new TaggedHttpResponseHandler<Integer, String>(poiCommentVO.uuid) {
                            // The handler is built with the comment's uuid, and that uuid comes
                            // back here as tag, so the broadcast identifies the comment even if
                            // the card has since been rebound.
                            @Override
                            public void onSuccess(String tag, int statusCode, Integer response) {
                                //发送修改消息
                                if (mContext != null) {
                                    Intent intent = new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED);
                                    intent.putExtra("pc_uuid", tag);
                                    intent.putExtra("like", false);
                                    // The response Integer is sent as the new like count.
                                    intent.putExtra("count", response);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                }
                            }

                            @Override
                            public void onFailure(String tag, int statusCode, Throwable error) {
                            }
                        });
            } else {
                // like
                PoiCommentConnectionManager.likeComment(mContext, poiCommentVO.uuid, BrinenexApplication.getUser_2().auth_token, new TaggedHttpResponseHandler<Integer, String>(poiCommentVO.uuid) {
                    @Override
                    public void onSuccess(String tag, int statusCode, Integer response) {
                        //发送修改消息
                        if (mContext != null) {
                            Intent intent = new Intent(Contants.INTENT_ACTION_PC_LIKE_CHANGED);
                            intent.putExtra("pc_uuid", tag);
                            // Same broadcast as the unlike branch, with like set to true.
                            intent.putExtra("like", true);
                            intent.putExtra("count", response);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }

                    }

                    @Override
                    public void onFailure(String tag, int statusCode, Throwable e) {
                    }
                });
            }
        }
    };

    public PoiCommentHotCardView(Context context) {
        this(context, null);
    }

    public PoiCommentHotCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Requests full width and wrapped height as the default layout params for the card.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.poi_comment_hot_card_view, this, true);

        mUserNameView = (TextView) findViewById(R.id.user_name_text);
        mAvatarBaseSimpleDraweeView = (BaseSimpleDraweeView) findViewById(R.id.post_user_avatar);
        mUserVipImageView = (ImageView) findViewById(R.id.post_user_avatar_tag);
        // The avatar is the only view that opens the profile; the name text has no listener.
        mAvatarBaseSimpleDraweeView.setOnClickListener(mUserClickListener);

        mPictureView = (BaseSimpleDraweeView) findViewById(R.id.picture_show);

        mPicCount = (TextView) findViewById(R.id.picture_count);

        ViewGroup.LayoutParams pictureParams = mPictureView.getLayoutParams();
        // Picture height is four fifths of the screen width minus ViewUtils.getPixels(32): if the
        // screen is 1080 and that call returns 96, the height is 984 * 4 / 5 = 787 after integer
        // division.
        pictureParams.height = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(32)) * 4 / 5;
        mPictureView.setLayoutParams(pictureParams);

        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        mRatingLevelText = (TextView) findViewById(R.id.rating_level_text);

        mDesc = (TextView) findViewById(R.id.desc);
        mLikeLayout = (LinearLayout) findViewById(R.id.like_layout);
        mLikeLayout.setOnClickListener(mLikeClickListener);

        mLikeImage = (ImageView) findViewById(R.id.like_image);
        mLikeText = (TextView) findViewById(R.id.like_text);

        mCommentText = (TextView) findViewById(R.id.comment_text);
        mCommentText.setOnClickListener(mNewCommentClickListener);
        topicListView = (TopicListView) findViewById(R.id.poi_comment_topic);
        follow = (TextView) findViewById(R.id.find_journal_follow_btn);
        follow.setOnClickListener(mFollowListener);

        // Taps on the card outside the child views that have their own listeners open the comment
        // detail.
        setOnClickListener(mCommentClickListener);
    }

    /**
     * Binds one comment to the card; null leaves the previous content. Because the listeners read
     * tags, calling this again with another VO redirects every action to the new comment.
     */
    public void setData(PoiCommentVO poiCommentVO) {
        if (poiCommentVO == null)
            return;

        // The card's tag is what mFollowListener and mCommentClickListener read.
        setTag(poiCommentVO);
        mUserNameView.setText(poiCommentVO.getUserName());
        mAvatarBaseSimpleDraweeView.setTag(poiCommentVO.user_id);
        ImageUtil.displayAvatar(poiCommentVO.avatar, mAvatarBaseSimpleDraweeView);

        if (poiCommentVO.vipUser)
            mUserVipImageView.setVisibility(View.VISIBLE);
        else
            mUserVipImageView.setVisibility(View.GONE);

        List<String> images = poiCommentVO.getImages();
        // Without images, a category image for poi_category is shown and the count badge is
        // hidden; with images, the one at image_index is shown with a count such as "3P" for three
        // images.
        if (Utils.emptyCollection(images)) {
            Utils.showBigCategoryImage(mPictureView, poiCommentVO.poi_category);
            mPicCount.setVisibility(View.GONE);
        } else {
            mPictureView.setVisibility(View.VISIBLE);
            // image_index must be a valid index into images, as it is used with no range check.
            ImageUtil.displayImage(images.get(poiCommentVO.image_index), mPictureView);
            mPicCount.setVisibility(View.VISIBLE);
            mPicCount.setText(images.size() + "P");
        }

        mRatingBar.setRating((float) poiCommentVO.rating);
        // A rating of 0 or less shows the fixed not-yet-rated text instead of a rating level.
        if (poiCommentVO.rating > 0)

            mRatingLevelText.setText("觉得" + Utils.getRatingLevelText(poiCommentVO.rating));
        else {
            mRatingLevelText.setText("暂未评星");
        }
        if (StrUtils.isEmpty(poiCommentVO.desc)) {
            mDesc.setText("");
        } else {
            mDesc.setText(poiCommentVO.desc);
        }
        if (poiCommentVO.followed)
            follow.setText("取消关注");
        else
            follow.setText("关注Ta");
        // Boxed follow state read back by mFollowListener on the next tap.
        follow.setTag(poiCommentVO.followed);
        mLikeLayout.setTag(poiCommentVO);
        if (poiCommentVO.liked)
            mLikeImage.setImageResource(R.drawable.impression_usefull_checked);
        else
            mLikeImage.setImageResource(R.drawable.pc_card_unlike);

        // Counts above 99 show as "99+" (150 shows "99+"), and 0 or less shows an empty label
        // rather than "0". The comment count below follows the same rule.
        if (poiCommentVO.likes > 0) {
            String like = poiCommentVO.likes + "";
            if (poiCommentVO.likes > 99)
                like = "99+";
            mLikeText.setText(like);
        } else
            mLikeText.setText("");
        mCommentText.setTag(poiCommentVO);
        if (poiCommentVO.comments > 0) {
            String comment = poiCommentVO.comments + "";
            if (poiCommentVO.comments > 99)
                comment = "99+";
            mCommentText.setText(comment);
        } else
            mCommentText.setText("");

        // With topics the description gets three lines and the topic list is shown; without them
        // the list is hidden and the description gets four lines.
        if (poiCommentVO.topic.length() > 0) {
            mDesc.setLines(3);
            topicListView.setVisibility(View.VISIBLE);
            topicListView.setData(poiCommentVO.topic);
        } else {
            topicListView.setVisibility(View.GONE);
            mDesc.setLines(4);
        }

    }

}

/*
 * Binds a list of PoiCommentVO comments into ListView rows. getView inflates a row or reuses a
 * recycled one through ViewHolder, then fills in the avatar, rating, name, follow button, text,
 * date, plan name, like and comment counts, topics and images. Each action shares one click
 * listener across all rows, and each listener finds its item from the view tag that getView sets:
 * the user id on the avatar, the VO on the follow button, the row position on the like and
 * comment-count views, and the journal URL on the plan name. Like and comment-count clicks go to
 * the PoiCommentClickCallback, while follow clicks call UserConnectionManager directly and, on
 * success, update the VO and the button text.
 */
package com.jalrarex.brinenex.moudles.impression;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.callback.PoiCommentClickCallback;
import com.jalrarex.brinenex.common.dialog.CommentReportDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.view.ImageGroupView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.topic.view.TopicListView;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class ImpressionAllAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so a recycled convertView skips findViewById; one holder is
     * stored as each row's tag.
     */
    class ViewHolder {
        BaseSimpleDraweeView avatarImage;
        ImageView userVipTag;
        RatingBar ratingBar;
        TextView nameText;
        TextView descText;
        TextView commentText;
        TextView planNameText;
        TextView usefulText;
        TextView commentCountText;
        TextView dateText;
        ImageGroupView imageGroupView;
        TopicListView topicListView;
        TextView follow;
    }

    /**
     * Prefixed only to positive ratings; see showRatingText.
     */
    private static String RATING_FEEL = "觉得";
    /**
     * Set through setPoiCommentCallBack and read at click time, so setting it late still affects
     * rows that are already on screen.
     */
    private PoiCommentClickCallback mPoiCommentLikeCallback;

    /**
     * Given to a row's image group only when it is non-null, together with the row position as
     * that group's tag.
     */
    private ImageGroupView.ImageClickCallback mImageClickCallback;

    private CommentReportDialog mCommentReportDialog;
    private Context mContext;
    private List<PoiCommentVO> mList;

    /**
     * The tag is vo.user_id, set in getView; a click opens the profile only when that tag is a
     * non-null Integer, and does nothing otherwise.
     */
    private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && (tag instanceof Integer)) {
                int uid = (Integer) tag;
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_UID, uid);
                mContext.startActivity(intent);
            }
        }
    };

    private View.OnClickListener mReportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag's string form is used as the comment UUID, so a null tag becomes the text
            // "null"; the user id falls back to 0 when nobody is logged in.
            String uuid = String.valueOf(v.getTag());
            int userId = (BrinenexApplication.getUser_2() != null) ? BrinenexApplication.getUser_2().main_account : 0;
            showReportDialog(uuid, userId);
        }
    };

    private View.OnClickListener mUseFulClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPoiCommentLikeCallback == null) return;

            // The tag must be an Integer row position, as set in getView, which the callback uses
            // to find the item.
            int position = (Integer) v.getTag();
            mPoiCommentLikeCallback.onLikeClicked(position);
        }

    };

    private View.OnClickListener mCommentCountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mPoiCommentLikeCallback == null) return;

            int position = (Integer) v.getTag();
            mPoiCommentLikeCallback.onCommentCountClicked(position);
        }
    };


    private View.OnClickListener mFollowListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // With no logged-in user this click only opens the login dialog, and every callback is
            // empty, so no follow request follows the login.
            if (BrinenexApplication.getUser_2() == null) {
                LoginDialog.login(mContext, null, new LoginDialog.LoginCallBack() {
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
                // The tag is the row's VO, and its followed flag decides whether the request
                // unfollows or follows.
                final PoiCommentVO vo = (PoiCommentVO) v.getTag();
                if (vo.followed) {
                    UserConnectionManager.unfollowUser(mContext, vo.user_id, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<String>() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            // The flag is flipped only on success, so a failed request leaves both
                            // the VO and the button text unchanged.
                            vo.followed = !vo.followed;
                            // The row may have been recycled for another item before the response
                            // arrives, so the text is changed only if this button still holds the
                            // same VO.
                            if (v.getTag() == vo) {
                                ((TextView) v).setText("关注Ta");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                        }
                    });
                } else {
                    UserConnectionManager.followUser(mContext, vo.user_id, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<String>() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            vo.followed = !vo.followed;
                            if (v.getTag() == vo) {
                                ((TextView) v).setText("取消关注");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                        }
                    });
                }
            }
        }
    };

    private View.OnClickListener mPlanNameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                // The tag is vo.journalUrl from getView; a null URL leaves the click without
                // effect.
                String journalUrl = (String) tag;
                mContext.startActivity(new Intent(mContext, JournalDetailActivity.class).putExtra("journal_url", journalUrl));
            }
        }
    };

    public ImpressionAllAdapter(Context context, List<PoiCommentVO> list, ImageGroupView.ImageClickCallback imageClickCallback) {
        this.mContext = context;
        this.mList = list;
        this.mImageClickCallback = imageClickCallback;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mList != null) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id is not tied to a comment after the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Listeners that read only tags are attached once at inflation; the follow listener is set
        // again on every bind, which has the same effect.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.impression_all_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarImage = (BaseSimpleDraweeView) convertView.findViewById(R.id.impression_all_item_avatar);
            viewHolder.avatarImage.setOnClickListener(mAvatarClickListener);
            viewHolder.userVipTag = (ImageView) convertView.findViewById(R.id.impression_all_item_avatar_vip_tag);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.impression_all_item_rating);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.impression_all_item_name);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.impression_all_item_rating_text);
            viewHolder.commentText = (TextView) convertView.findViewById(R.id.impression_all_item_comment);

            viewHolder.dateText = (TextView) convertView.findViewById(R.id.impression_all_item_date);
            viewHolder.planNameText = (TextView) convertView.findViewById(R.id.impression_all_item_plan_name);
            viewHolder.planNameText.setOnClickListener(mPlanNameClickListener);
            viewHolder.usefulText = (TextView) convertView.findViewById(R.id.impression_all_item_useful_text);
            viewHolder.usefulText.setOnClickListener(mUseFulClickListener);
            viewHolder.commentCountText = (TextView) convertView.findViewById(R.id.impression_all_item_comment_text);
            viewHolder.commentCountText.setOnClickListener(mCommentCountClickListener);
            viewHolder.imageGroupView = (ImageGroupView) convertView.findViewById(R.id.impression_all_image_list_group);
            viewHolder.topicListView = (TopicListView) convertView.findViewById(R.id.pc_topics);
            viewHolder.follow = (TextView) convertView.findViewById(R.id.find_journal_follow_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PoiCommentVO vo = mList.get(position);
        if (vo != null) {
            ImageUtil.displayAvatar(vo.avatar, viewHolder.avatarImage);
            // Each recycled row gets its tags reset on every bind, so clicks always resolve to the
            // item now shown.
            viewHolder.avatarImage.setTag(vo.user_id);

            viewHolder.ratingBar.setRating(vo.rating);
            viewHolder.nameText.setText(vo.username);
            viewHolder.userVipTag.setVisibility(vo.vipUser ? View.VISIBLE : View.GONE);
            showRatingText(viewHolder.descText, vo.rating);

            if (vo.followed) {
                viewHolder.follow.setText("取消关注");
            } else {
                viewHolder.follow.setText("关注Ta");
            }
            viewHolder.follow.setTag(vo);
            viewHolder.follow.setOnClickListener(mFollowListener);

            if (!StrUtils.isEmpty(vo.desc)) {
                viewHolder.commentText.setVisibility(View.VISIBLE);
                viewHolder.commentText.setText(vo.desc);
            } else {
                viewHolder.commentText.setVisibility(View.GONE);
            }


            // created_at is parsed as yyyy-MM-dd HH:mm:ss and shown as yyyy.MM.dd. A failed
            // conversion or an empty created_at clears the text.
            if (!StrUtils.isEmpty(vo.created_at)) {
                // An input such as "2023-05-01 08:30:00" comes out as "2023.05.01".
                String dateStr = Utils.getDateStr(vo.created_at, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd");


                if (!StrUtils.isEmpty(dateStr)) {

                    viewHolder.dateText.setText(dateStr);

                } else {
                    viewHolder.dateText.setText("");
                }

            } else {
                viewHolder.dateText.setText("");
            }

            if (!StrUtils.isEmpty(vo.plan_name)) {
                viewHolder.planNameText.setText(vo.plan_name);
            } else {
                // Cleared explicitly so a recycled row does not keep the previous item's plan
                // name.
                viewHolder.planNameText.setText("");
            }

            viewHolder.planNameText.setTag(vo.journalUrl);

            // A count of 0 or below shows empty text rather than "0"; for example, 12 likes shows
            // "12".
            if (vo.likes > 0) {
                viewHolder.usefulText.setText(String.valueOf(vo.likes));
            } else {
                viewHolder.usefulText.setText("");
            }
            // Color and icon are both set in each branch, so a recycled row never mixes liked and
            // unliked styling.
            if (vo.liked) {
                viewHolder.usefulText.setTextColor(mContext.getResources().getColor(R.color.common_green));
                viewHolder.usefulText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_checked, 0, 0, 0);
            } else {
                viewHolder.usefulText.setTextColor(mContext.getResources().getColor(R.color.common_gray));
                viewHolder.usefulText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.impression_usefull_unchecked, 0, 0, 0);
            }
            if (vo.comments > 0) {
                viewHolder.commentCountText.setText(String.valueOf(vo.comments));
            } else {
                viewHolder.commentCountText.setText("");
            }
            // Positions are stored so the shared listeners can report which row was tapped.
            viewHolder.usefulText.setTag(position);
            viewHolder.commentCountText.setTag(position);

            if (!StrUtils.isEmpty(vo.topics)) {
                viewHolder.topicListView.setVisibility(View.VISIBLE);
                viewHolder.topicListView.setData(vo.topics);
            } else {
                viewHolder.topicListView.setVisibility(View.GONE);
            }


            if (!StrUtils.isEmpty(vo.images)) {
                List<String> stringList = null;
                try {
                    // images holds a JSON array of strings, such as ["a.jpg","b.jpg"], which
                    // yields two entries; a parse failure leaves the list null.
                    stringList = JSON.parseArray(vo.images, String.class);
                } catch (Exception e) {

                }

                // A null or empty list, whether from bad JSON or an empty array, clears the group
                // the same way as a missing images field.
                if (Utils.emptyCollection(stringList)) {
                    viewHolder.imageGroupView.showImages(null);
                } else {
                    if (mImageClickCallback != null) {
                        viewHolder.imageGroupView.setTag(position);
                        viewHolder.imageGroupView.setImageClickCallback(mImageClickCallback);
                    }
                    viewHolder.imageGroupView.showImages(stringList);
                }
            } else {
                viewHolder.imageGroupView.showImages(null);
            }
        }

        return convertView;
    }

    private void showReportDialog(String uuid, int userId) {
        // Created once on first use and then reused, with its UUID and user id overwritten before
        // each show.
        if (mCommentReportDialog == null) {
            mCommentReportDialog = new CommentReportDialog(mContext);
        }
        mCommentReportDialog.setCommentUUID(uuid);
        mCommentReportDialog.setUserId(userId);
        mCommentReportDialog.show();
    }

    private void showRatingText(TextView descTextView, int rating) {
        // Ratings of 0 or below get no prefix; a rating of 4 shows RATING_FEEL followed by the
        // level text for 4.
        if (rating <= 0) descTextView.setText(Utils.getRatingLevelText(rating));
        else
            descTextView.setText(RATING_FEEL + Utils.getRatingLevelText(rating));
    }

    public void setPoiCommentCallBack(PoiCommentClickCallback callBack) {
        this.mPoiCommentLikeCallback = callBack;
    }

}

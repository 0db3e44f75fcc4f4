/*
 * Binds a list of Notification records to list rows and routes taps on them. getView recycles rows
 * through a ViewHolder kept in the row tag, then sets the unread dot, an image or quoted-reference
 * panel, the message text, the formatted time and the avatar. The row position is stored as a tag
 * on the avatar and on the image panel, and two shared click listeners read it back to look up the
 * notification and open a profile or a detail screen chosen by category and sub_category. The
 * adapter keeps the list reference passed in rather than a copy, so it reads whatever that list
 * holds at bind or click time.
 */
package com.jalrarex.brinenex.moudles.setting;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.Notification;
import com.jalrarex.brinenex.model.VO.FindItemVO;
import com.jalrarex.brinenex.model.enumType.NotificationSubType;
import com.jalrarex.brinenex.model.enumType.NotificationType;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {
    private List<Notification> mList;
    private Context mContext;

    public NotificationListAdapter(Context context, List<Notification> list) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the recycled view's tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.notification_page_activity_item, null);
            holder.mUnreadIndicator = (ImageView) view.findViewById(R.id.notification_item_unread_msg_indicator);
            holder.mImageView = (BaseSimpleDraweeView) view.findViewById(R.id.notification_item_image);
            holder.mAvatarImage = (BaseSimpleDraweeView) view.findViewById(R.id.notification_item_avatar);
            holder.mTimeView = (TextView) view.findViewById(R.id.notification_item_time);
            holder.mImageLayout = (FrameLayout) view.findViewById(R.id.notification_item_image_layout);
            holder.mImageIntro = (TextView) view.findViewById(R.id.notification_item_intro);
            holder.mImageStroke = view.findViewById(R.id.notification_item_stroke);
            holder.mMessageView = (TextView) view.findViewById(R.id.notification_item_msg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        Notification notification = mList.get(position);
        // 未读
        if (notification.hasread == 0) {
            holder.mUnreadIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.mUnreadIndicator.setVisibility(View.INVISIBLE);
        }

        // Image
        if (!StrUtils.isEmpty(notification.image)) {
            holder.mImageLayout.setVisibility(View.VISIBLE);
            holder.mImageStroke.setVisibility(View.VISIBLE);
            holder.mImageIntro.setVisibility(View.INVISIBLE);
            ImageUtil.displayImage(notification.image, holder.mImageView);
        } else {
            if (notification.category == NotificationType.LIKE.value() && !StrUtils.isEmpty(notification.reference)) {
                holder.mImageLayout.setVisibility(View.VISIBLE);
                holder.mImageIntro.setVisibility(View.VISIBLE);
                holder.mImageStroke.setVisibility(View.INVISIBLE);
                holder.mImageIntro.setText(notification.reference);
            } else {
                holder.mImageStroke.setVisibility(View.GONE);
                holder.mImageIntro.setVisibility(View.GONE);
                holder.mImageLayout.setVisibility(View.GONE);
            }
        }

        // 显示消息，评论类附带被引用的内容
        if ((notification.category == NotificationType.COMMENT_JOURNAL.value()
                || notification.category == NotificationType.REPLY_COMMENT.value()) && !StrUtils.isEmpty(notification.reference)) {
            // The reference is wrapped in curly quotes inside a light grey font tag; for message
            // "replied" and reference "Nice" the row reads replied “Nice” with the quote in grey,
            // and the message itself is also parsed as HTML.
            String refer = "<font color='#cccccc'>“" + notification.reference + "”</font>";
            if (!StrUtils.isEmpty(notification.message)) {
                holder.mMessageView.setText(Html.fromHtml(notification.message + " " + refer));
            } else {
                // Converting the parsed HTML to a String keeps only its plain text, so here the
                // quote appears without the grey colour.
                holder.mMessageView.setText(String.valueOf(Html.fromHtml(refer)));
            }
        } else {
            if (!StrUtils.isEmpty(notification.message)) {
                holder.mMessageView.setText(String.valueOf(notification.message));
            } else {
                // Empty text is set explicitly so a recycled row does not keep the previous
                // message.
                holder.mMessageView.setText("");
            }
        }

        // 显示时间
        if (!StrUtils.isEmpty(notification.time)) {
            // A missing time clears the field for the same recycling reason.
            holder.mTimeView.setText(StrUtils.getFormatDate(notification.time));
        } else {
            holder.mTimeView.setText("");
        }

        // 显示头像
        ImageUtil.displayAvatar(notification.avatar, holder.mAvatarImage);
        // Tags are rebound on each bind because a recycled view may now represent a different
        // position.
        holder.mAvatarImage.setTag(position);
        holder.mAvatarImage.setOnClickListener(mAvatarClickListener);
        holder.mImageLayout.setTag(position);
        holder.mImageLayout.setOnClickListener(mImageClickListener);
        return view;
    }

    /**
     * Reads the row position back from the tag; official notifications and those with from_user_id
     * 0 do nothing, others open the sender's profile.
     */
    private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = Integer.valueOf(v.getTag().toString());
            Notification notification = mList.get(position);
            if (notification == null || notification.category == NotificationType.OFFICIAL.value()) {
                return;
            }
            if (notification.from_user_id != 0) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_UID, notification.from_user_id);
                mContext.startActivity(intent);
            }
        }
    };

    private View.OnClickListener mImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = Integer.valueOf(v.getTag().toString());
            Notification notification = mList.get(position);
            // Only links starting with "/" are followed; an empty or other link leaves the tap
            // without effect.
            if (notification == null || StrUtils.isEmpty(notification.link) || !notification.link.startsWith("/")) {
                return;
            }
            // Branches are tested top to bottom and the first match wins, so a LIKE notification
            // whose sub_category is ROUTE opens the route screen rather than the impression
            // screen; when none matches, nothing opens.
            if (!StrUtils.isEmpty(notification.image) || !StrUtils.isEmpty(notification.reference)) {
                // 进入游记详情
                if (notification.sub_category == NotificationSubType.JOURNAL.value() || notification.category == NotificationType.JOURNAL_LIKE.value()) {
                    Intent intent = new Intent(mContext, JournalDetailActivity.class);
                    intent.putExtra("journal_url", notification.link);
                    mContext.startActivity(intent);
                } else if (notification.sub_category == NotificationSubType.ROUTE.value()) {
                    Intent intent = new Intent(mContext, RoutesDetailActivity.class);
                    // Route and theme screens receive the link wrapped as the url of a FindItemVO
                    // under "find_item", unlike the other targets which take the link string
                    // directly.
                    FindItemVO vo = new FindItemVO();
                    vo.url = notification.link;
                    intent.putExtra("find_item", vo);
                    mContext.startActivity(intent);
                } else if (notification.sub_category == NotificationSubType.THEME.value()) {
                    Intent intent = new Intent(mContext, ThemesDetailActivity.class);
                    FindItemVO vo = new FindItemVO();
                    vo.url = notification.link;
                    intent.putExtra("find_item", vo);
                    mContext.startActivity(intent);
                } else if (notification.sub_category == NotificationSubType.EVENT.value()) {
                    Intent intent = new Intent(mContext, FindEventCommentActivity.class);
                    intent.putExtra("find_event_url", notification.link);
                    mContext.startActivity(intent);
                } else if (notification.sub_category == NotificationSubType.POI_COMMENT.value() || notification.category == NotificationType.LIKE.value()) {
                    Intent intent = new Intent(mContext, ImpressionDetailActivity.class);
                    intent.putExtra(PcCommentActivity.EXTRA_COMMENT_URL, notification.link);
                    mContext.startActivity(intent);
                }
            }
        }
    };

    /**
     * Holds the row's child views so rebinding skips repeated findViewById lookups.
     */
    class ViewHolder {
        ImageView mUnreadIndicator;
        TextView mMessageView;
        TextView mTimeView;
        BaseSimpleDraweeView mImageView;
        BaseSimpleDraweeView mAvatarImage;
        FrameLayout mImageLayout;
        TextView mImageIntro;
        View mImageStroke;
    }
}

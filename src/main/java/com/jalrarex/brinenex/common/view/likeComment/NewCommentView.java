/*
 * Binds one comment to a row made of the author's avatar and name, an optional reply target, the
 * posting time, a place link and expandable content text. setData fills every child and sets tags
 * that two shared click listeners read back. User ids on the avatar and name views open a profile,
 * and the place comment URL on the location text opens an impression detail screen.
 */
package com.jalrarex.brinenex.common.view.likeComment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.ExpandableTextView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.CommentVO;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class NewCommentView extends LinearLayout {

    private Context mContext;

    private BaseSimpleDraweeView avatarImage;

    private TextView replyText;

    private TextView fromUserName;

    private TextView toUserName;

    private ExpandableTextView contentText;

    private TextView timeText;

    private TextView locationNameText;

    public NewCommentView(Context context) {
        super(context, null);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.comment_new_layout_item, this, true);
        initView();
    }

    public NewCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.comment_new_layout_item, this, true);
        initView();
    }

    private void initView() {
        avatarImage = (BaseSimpleDraweeView) findViewById(R.id.comment_newest_avatar);

        fromUserName = (TextView) findViewById(R.id.comment_newest_name);
        replyText = (TextView) findViewById(R.id.comment_newest_reply_to);
        toUserName = (TextView) findViewById(R.id.comment_newest_to_user_name);
        contentText = (ExpandableTextView) findViewById(R.id.comment_newest_content);
        timeText = (TextView) findViewById(R.id.comment_newest_content_time);
        locationNameText = (TextView) findViewById(R.id.comment_newest_location_name);

        fromUserName = (TextView) findViewById(R.id.comment_newest_name);
        fromUserName = (TextView) findViewById(R.id.comment_newest_name);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * A null comment is ignored, so the row keeps whatever it showed for the previous comment.
     */
    public void setData(CommentVO commentVO) {
        if (commentVO != null) {
            ImageUtil.displayAvatar(commentVO.from_avatar, avatarImage);
            // The avatar always carries from_id and a listener, even when from_name is empty and
            // the name view has its tag and listener cleared.
            avatarImage.setTag(commentVO.from_id);
            avatarImage.setOnClickListener(mAvatarClickListener);
            // A plain comment shows "name:". A reply shows the author name without a colon and
            // puts the colon after the target, as in "A reply B:". An empty from_name clears the
            // name, its tag and its listener.
            if (!StrUtils.isEmpty(commentVO.from_name) && StrUtils.isEmpty(commentVO.to_name)) {
                fromUserName.setText(commentVO.from_name + ":");
                fromUserName.setTag(commentVO.from_id);
                fromUserName.setOnClickListener(mAvatarClickListener);
            } else if (!StrUtils.isEmpty(commentVO.from_name)) {
                fromUserName.setText(commentVO.from_name);
                fromUserName.setTag(commentVO.from_id);
                fromUserName.setOnClickListener(mAvatarClickListener);
            } else {
                fromUserName.setText("");
                fromUserName.setTag(null);
                fromUserName.setOnClickListener(null);
            }
            // The reply word and the target name appear together or not at all. The target name
            // gets its own id tag, so tapping it opens the target's profile.
            if (!StrUtils.isEmpty(commentVO.to_name)) {
                toUserName.setText(commentVO.to_name + ":");
                toUserName.setTag(commentVO.to_id);
                toUserName.setOnClickListener(mAvatarClickListener);
                toUserName.setVisibility(VISIBLE);
                replyText.setVisibility(VISIBLE);
            } else {
                toUserName.setVisibility(GONE);
                replyText.setVisibility(GONE);
            }

            // Whatever getFormatDate returns is shown, and an empty result clears the old time.
            String timeStr = StrUtils.getFormatDate(commentVO.time);
            if (!StrUtils.isEmpty(timeStr)) {
                timeText.setText(timeStr);
            } else {
                timeText.setText("");
            }
            // The URL tag is set before the name checks, so it is updated even when the location
            // text is cleared and has no listener.
            locationNameText.setTag(commentVO.poi_comment_url);
            // The local name takes precedence over the English one. When both are empty, the text
            // is cleared and the listener removed.
            if (!StrUtils.isEmpty(commentVO.location_name)) {
                locationNameText.setText(commentVO.location_name + "的印象");
                locationNameText.setOnClickListener(mLocationNameClickListener);
            } else if (!StrUtils.isEmpty(commentVO.location_name_en)) {
                locationNameText.setText(commentVO.location_name_en + "的印象");
                locationNameText.setOnClickListener(mLocationNameClickListener);
            } else {
                locationNameText.setText("");
                locationNameText.setOnClickListener(null);
            }
            if (!StrUtils.isEmpty(commentVO.content)) {
                // Leading and trailing whitespace is trimmed before display, and null or empty
                // content clears the text.
                contentText.setText(commentVO.content.trim());
            } else {
                contentText.setText("");
            }
        }
    }

    private OnClickListener mLocationNameClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the tag is missing or the URL is empty, the tap does nothing.
            String commentUrl = v.getTag() != null ? v.getTag().toString() : null;
            if (!StrUtils.isEmpty(commentUrl)) {
                Intent intent = new Intent(mContext, ImpressionDetailActivity.class);
                // The extra key constant comes from PcCommentActivity, while the screen started is
                // ImpressionDetailActivity.
                intent.putExtra(PcCommentActivity.EXTRA_COMMENT_URL, commentUrl);
                mContext.startActivity(intent);
            }
        }
    };

    private OnClickListener mAvatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object user = v.getTag();
            // Only Integer tags open a profile. A null tag, as set for an empty author name, or
            // any other type makes the tap do nothing. When the tag holds an int id such as 57,
            // setTag has boxed it into an Integer, so the tap passes 57 as EXTRA_UID.
            if (user != null && user instanceof Integer) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_UID, ((Integer) user).intValue());
                mContext.startActivity(intent);
            }
        }
    };
}

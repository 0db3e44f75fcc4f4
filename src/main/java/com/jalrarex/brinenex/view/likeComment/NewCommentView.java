/*
 * Binds one comment to a row with an avatar, name, optional reply target, time, location label and
 * expandable content. setData fills each view from a field of the comment object, in order. Each
 * branch either sets or clears the text, tag and listener, so a reused row keeps nothing from the
 * comment bound before. The avatar, name and reply-target views share one user click listener and
 * carry different tags (b or f). The location view has its own listener and is tagged with j.
 */
package com.jalrarex.brinenex.view.likeComment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.image.ImageLoader;
import com.jalrarex.brinenex.model.VO.CommentVO;
import com.jalrarex.brinenex.view.ExpandableTextView;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

public class NewCommentView extends LinearLayout {
    Context context;
    private BaseSimpleDraweeView avatarView;
    private TextView nameView, replyToView, toUserNameView, contentTimeView, locationView;
    private ExpandableTextView contentView;

    public NewCommentView(Context context) {
        super(context, null);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.comment_new_layout_item, this, true);
        bindViews();
    }

    public NewCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.comment_new_layout_item, this, true);
        bindViews();
    }

    private void bindViews() {
        avatarView = (BaseSimpleDraweeView) findViewById(R.id.comment_newest_avatar);
        nameView = (TextView) findViewById(R.id.comment_newest_name);
        replyToView = (TextView) findViewById(R.id.comment_newest_reply_to);
        toUserNameView = (TextView) findViewById(R.id.comment_newest_to_user_name);
        contentView = (ExpandableTextView) findViewById(R.id.comment_newest_content);
        contentTimeView = (TextView) findViewById(R.id.comment_newest_content_time);
        locationView = (TextView) findViewById(R.id.comment_newest_location_name);
        nameView = (TextView) findViewById(R.id.comment_newest_name);
        nameView = (TextView) findViewById(R.id.comment_newest_name);
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(VERTICAL);
    }

    private View.OnClickListener locationClickListener = new LocationClickListener(this);
    private View.OnClickListener userClickListener = new UserClickListener(this);

    public void setData(CommentVO data) {
        // A null comment leaves every view showing its previous values.
        if (data != null) {
            ImageLoader.loadAvatar(data.c, avatarView);
            avatarView.setTag(data.b);
            avatarView.setOnClickListener(userClickListener);
            // The trailing colon goes after the name only when there is no reply target. For
            // example, d "A" with empty g shows "A:". With g "B" it shows "A", then the reply
            // marker, then "B:".
            if (!StringUtils.isEmpty(data.d) && StringUtils.isEmpty(data.g)) {
                nameView.setText(data.d + ":");
                nameView.setTag(data.b);
                nameView.setOnClickListener(userClickListener);
            } else if (!StringUtils.isEmpty(data.d)) {
                nameView.setText(data.d);
                nameView.setTag(data.b);
                nameView.setOnClickListener(userClickListener);
            } else {
                // With no name, the text, tag and listener are all cleared, so a tap cannot reach
                // a user from an earlier binding.
                nameView.setText("");
                nameView.setTag(null);
                nameView.setOnClickListener(null);
            }

            // The reply marker and the target name are shown and hidden together.
            if (!StringUtils.isEmpty(data.g)) {
                toUserNameView.setText(data.g + ":");
                toUserNameView.setTag(data.f);
                toUserNameView.setOnClickListener(userClickListener);
                toUserNameView.setVisibility(VISIBLE);
                replyToView.setVisibility(VISIBLE);
            } else {
                toUserNameView.setVisibility(GONE);
                replyToView.setVisibility(GONE);
            }

            // An empty formatted time blanks the time view rather than leaving the old value.
            String formatTime = StringUtils.formatTime(data.n);

            if (!StringUtils.isEmpty(formatTime)) {
                contentTimeView.setText(formatTime);
            } else {
                contentTimeView.setText("");
            }

            // The tag is set from j even when neither label field is present. k takes priority
            // over l, and the fixed suffix is appended to whichever is used.
            locationView.setTag(data.j);
            if (!StringUtils.isEmpty(data.k)) {
                locationView.setText(data.k + "的印象");
                locationView.setOnClickListener(locationClickListener);
            } else if (!StringUtils.isEmpty(data.l)) {
                locationView.setText(data.l + "的印象");
                locationView.setOnClickListener(locationClickListener);
            } else {
                locationView.setText("");
                locationView.setOnClickListener(null);
            }
            // Content is trimmed before display, and a missing value clears the view.
            if (!StringUtils.isEmpty(data.m))
                contentView.setText(data.m.trim());
            else
                contentView.setText("");

        }
    }

}

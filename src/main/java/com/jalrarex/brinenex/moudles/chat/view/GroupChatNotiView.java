/*
 * Renders one group notification in a chat as prefix text, a clickable user name and suffix text,
 * chosen by an integer notification type. updateView picks which name and uid to show. It hides
 * the whole row for unknown types, and for invites or refusals whose subject is not the current
 * user. Each call sets the visibility itself and rebinds the name click, so the same view can be
 * reused for another notification.
 */
package com.jalrarex.brinenex.moudles.chat.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;

/**
 * 聊天中的群组通知item
 */
public class GroupChatNotiView extends LinearLayout {
    private TextView mMessageOneView;
    private TextView mMessageTwoView;
    private TextView mUserNameView;


    public GroupChatNotiView(Context context) {
        this(context, null);
    }

    public GroupChatNotiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.group_chat_noti_message_layout, this, true);

        setOrientation(LinearLayout.HORIZONTAL);

        mMessageOneView = (TextView) findViewById(R.id.group_chat_message_one);
        mMessageTwoView = (TextView) findViewById(R.id.group_chat_message_two);

        mUserNameView = (TextView) findViewById(R.id.group_chat_message_user);
    }

    /**
     * 根据notification type更新文字显示
     */
    public void updateView(int type, String subjectName, final int subjectUid,
                                  String targetName, final int targetUid, int currentUserId) {
        // Every visible case sets the row to VISIBLE, since an earlier call may have left it GONE.
        switch (type) {
            case 1:// 邀请
                if (subjectUid == currentUserId) {
                    setVisibility(View.VISIBLE);

                    mMessageOneView.setText(R.string.group_chat_msg_invited);
                    // Restored here because the join, quit and refuse cases hide the prefix, and
                    // this view may have shown one of them before.
                    mMessageOneView.setVisibility(View.VISIBLE);

                    mUserNameView.setText(targetName);
                    setUserClickEvent(targetUid);
                    mMessageTwoView.setText(R.string.group_chat_msg_be_accepted);
                } else {
                    setVisibility(View.GONE);
                }
                break;

            // Join and quit notices are shown to every user. They name the subject and hide the
            // prefix.
            case 2:// 加入群
                setVisibility(View.VISIBLE);
                mMessageOneView.setVisibility(View.GONE);

                mUserNameView.setText(subjectName);
                setUserClickEvent(subjectUid);
                mMessageTwoView.setText(R.string.group_chat_msg_joined);
                break;

            case 3:// 退群通知
                setVisibility(View.VISIBLE);
                mMessageOneView.setVisibility(View.GONE);

                mUserNameView.setText(subjectName);
                setUserClickEvent(subjectUid);
                mMessageTwoView.setText(R.string.group_chat_msg_quited);
                break;

            case 4:// 拒绝
                // As with invites, only the subject sees a refusal, and it names the target. For
                // example, subject uid 7 with current user 7 shows the row, while current user 8
                // hides it.
                if (subjectUid == currentUserId) {
                    setVisibility(View.VISIBLE);
                    mMessageOneView.setVisibility(View.GONE);

                    mUserNameView.setText(targetName);
                    setUserClickEvent(targetUid);
                    mMessageTwoView.setText(R.string.group_chat_msg_refused);
                } else {
                    setVisibility(View.GONE);
                }
                break;

            // Any other type, including 0, hides the row.
            default:
                setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 点击用户 跳转到其profile页面
     */
    private void setUserClickEvent(final int uid) {
        if (mUserNameView != null) {
            // Replaces any earlier listener, so the name opens the profile for the uid from the
            // latest update.
            mUserNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A uid of zero or below opens nothing.
                    if (uid > 0 && getContext() != null) {
                        Intent intent = new Intent(getContext(), ProfileActivity.class);
                        intent.putExtra(ProfileActivity.EXTRA_UID, uid);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }
}

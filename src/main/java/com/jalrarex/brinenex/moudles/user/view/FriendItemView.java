/*
 * Builds a fixed-height list row from an inflated layout holding an avatar view and a name label,
 * and exposes setters that fill them. The constructors inflate the layout into the view itself and
 * then look up the two children, so the setters work only after construction. An empty name blanks
 * the label, while an empty avatar string leaves the previous avatar showing.
 */
package com.jalrarex.brinenex.moudles.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.chat.view.ChatAvatarView;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

public class FriendItemView extends RelativeLayout {

    private ChatAvatarView avatarView;
    private TextView nameView;

    public FriendItemView(Context context) {
        this(context, null);
    }

    public FriendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.user_friend_item_layout, this, true);
        // Height is fixed at 56 dp converted to pixels, so parents that respect these params get
        // rows of equal height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getPixels(56.0F)));
        initView();
    }


    private void initView() {
        avatarView = (ChatAvatarView) findViewById(R.id.friend_item_image_view);
        nameView = (TextView) findViewById(R.id.friend_item_name_view);
    }

    public void setAvatar(String avatar) {
        if (avatarView == null || StrUtils.isEmpty(avatar)) {
            return;
        }
        avatarView.setAvatar(avatar);
    }

    public void setAvatarList(List<String> avatarList) {
        if (avatarView != null) {
            avatarView.setAvatarList(avatarList);
        }
    }

    public void setName(String name) {
        if (!StrUtils.isEmpty(name)) {
            nameView.setText(name);
        } else {
            nameView.setText("");
        }
    }
}

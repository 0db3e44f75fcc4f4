/*
 * Shows one to four avatar images in a two-row grid inside a vertical LinearLayout. Which slots
 * and rows are visible depends on how many images it is given. setAvatarList and setAvatar(String)
 * replace the stored URL list and call updateView to lay out and load the images. Empty input
 * falls back to setAvatar(int), which shows one drawable in the first slot and leaves the list as
 * it was.
 */
package com.jalrarex.brinenex.moudles.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatAvatarView extends LinearLayout {
    private BaseSimpleDraweeView mAvatarOne;
    private BaseSimpleDraweeView mAvatarTwo;
    private BaseSimpleDraweeView mAvatarThree;
    private BaseSimpleDraweeView mAvatarFour;
    private LinearLayout mLinearGroupOne;
    private LinearLayout mLinearGroupTwo;

    /**
     * Each setter clears this before adding, so old and new URLs are never mixed.
     */
    private List<String> mAvatarList = new ArrayList<>();

    /**
     * Width in pixels. It stays 40 when no attributes are given. Only the three-image layout uses
     * it, to size the first slot.
     */
    private int mTotalWidth = 40;

    public ChatAvatarView(Context context) {
        this(context, null);
    }

    public ChatAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrsWidth(attrs);
        initView();
    }

    /**
     * Without an AttributeSet, as from the one-argument constructor, the field default is kept.
     * Otherwise attribute index 0 of the styleable is read, also falling back to 40 pixels.
     */
    private void initAttrsWidth(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ChatAvatarView);
            mTotalWidth = array.getDimensionPixelSize(0, 40);
            // Returns the TypedArray to the framework, so it must not be read after this.
            array.recycle();
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_avatar_view, this, true);

        setOrientation(LinearLayout.VERTICAL);

        mLinearGroupOne = (LinearLayout) findViewById(R.id.chat_avatar_group_one);
        mLinearGroupTwo = (LinearLayout) findViewById(R.id.chat_avatar_group_two);

        mAvatarOne = (BaseSimpleDraweeView) findViewById(R.id.chat_avatar_one);
        mAvatarTwo = (BaseSimpleDraweeView) findViewById(R.id.chat_avatar_two);
        mAvatarThree = (BaseSimpleDraweeView) findViewById(R.id.chat_avatar_three);
        mAvatarFour = (BaseSimpleDraweeView) findViewById(R.id.chat_avatar_four);
    }

    /**
     * Fills the list with three fixed URLs, so it always produces the three-image arrangement.
     */
    public void setData() {
        mAvatarList.clear();
        mAvatarList.add("http://img.example/avatar_one.jpg");
        mAvatarList.add("http://img.example/avatar_two.jpg");
        mAvatarList.add("http://img.example/avatar_three.jpg");

        updateView();
    }

    /**
     * The caller's entries are copied into the field, so later changes to that list reach the view
     * only when this method is called again.
     */
    public void setAvatarList(List<String> avatarList) {
        if (avatarList != null && avatarList.size() > 0) {
            mAvatarList.clear();
            mAvatarList.addAll(avatarList);
            updateView();
        } else {
            setAvatar(R.drawable.group_icon);// 如果没有头像，弹出默认头像
        }
    }

    /**
     * A null or empty string, as judged by StrUtils.isEmpty, shows the default avatar drawable
     * instead.
     */
    public void setAvatar(String avatar) {
        if (!StrUtils.isEmpty(avatar)) {
            mAvatarList.clear();
            mAvatarList.add(avatar);
            updateView();
        } else {
            setAvatar(R.drawable.default_avatar);// 如果没有头像，弹出默认头像
        }
    }

    /**
     * The third and fourth slots are not touched, but they disappear with the hidden second row.
     */
    public void setAvatar(int avatarId) {
        mLinearGroupOne.setVisibility(VISIBLE);
        mLinearGroupTwo.setVisibility(GONE);
        mAvatarOne.setVisibility(VISIBLE);
        mAvatarTwo.setVisibility(GONE);

        // Resets the first slot's size, since the three-image layout may have fixed it at half the
        // width.
        mAvatarOne.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        ImageUtil.displayImage(avatarId, mAvatarOne);
    }

    /**
     * Only sizes 1 to 4 have a case. An empty list, or one with five or more entries, matches
     * nothing, and the views keep what they showed before.
     */
    private void updateView() {
        if (mAvatarList == null)
            return;

        int count = mAvatarList.size();

        switch (count) {
            // All four slots in both rows are shown with equal weight and filled in list order.
            case 4:
                mLinearGroupOne.setVisibility(VISIBLE);
                mLinearGroupTwo.setVisibility(VISIBLE);
                mAvatarOne.setVisibility(VISIBLE);
                mAvatarTwo.setVisibility(VISIBLE);
                mAvatarThree.setVisibility(VISIBLE);
                mAvatarFour.setVisibility(VISIBLE);

                mAvatarOne.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                mAvatarTwo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                mAvatarThree.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                mAvatarFour.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

                ImageUtil.displayAvatar(mAvatarList.get(0), mAvatarOne);
                ImageUtil.displayAvatar(mAvatarList.get(1), mAvatarTwo);
                ImageUtil.displayAvatar(mAvatarList.get(2), mAvatarThree);
                ImageUtil.displayAvatar(mAvatarList.get(3), mAvatarFour);
                break;

            // The second slot stays hidden, so a list of three puts item 0 in the first slot, item
            // 1 in the third and item 2 in the fourth.
            case 3:
                mLinearGroupOne.setVisibility(VISIBLE);
                mLinearGroupTwo.setVisibility(VISIBLE);
                mAvatarOne.setVisibility(VISIBLE);
                mAvatarTwo.setVisibility(GONE);
                mAvatarThree.setVisibility(VISIBLE);
                mAvatarFour.setVisibility(VISIBLE);

                // Makes a fixed half-width square: mTotalWidth 40 gives 20 by 20 pixels. The other
                // layouts reset this slot to weighted wrap_content.
                mAvatarOne.setLayoutParams(new LinearLayout.LayoutParams(mTotalWidth / 2, mTotalWidth / 2));
                mAvatarThree.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                mAvatarFour.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

                ImageUtil.displayAvatar(mAvatarList.get(0), mAvatarOne);
                ImageUtil.displayAvatar(mAvatarList.get(1), mAvatarThree);
                ImageUtil.displayAvatar(mAvatarList.get(2), mAvatarFour);
                break;

            // The second row is hidden, so the third and fourth slots need no update here.
            case 2:
                mLinearGroupOne.setVisibility(VISIBLE);
                mLinearGroupTwo.setVisibility(GONE);
                mAvatarOne.setVisibility(VISIBLE);
                mAvatarTwo.setVisibility(VISIBLE);

                mAvatarOne.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                mAvatarTwo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

                ImageUtil.displayAvatar(mAvatarList.get(0), mAvatarOne);
                ImageUtil.displayAvatar(mAvatarList.get(1), mAvatarTwo);
                break;

            case 1:
                mLinearGroupOne.setVisibility(VISIBLE);
                mLinearGroupTwo.setVisibility(GONE);
                mAvatarOne.setVisibility(VISIBLE);
                mAvatarTwo.setVisibility(GONE);

                mAvatarOne.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                ImageUtil.displayAvatar(mAvatarList.get(0), mAvatarOne);
                break;
        }
    }
}

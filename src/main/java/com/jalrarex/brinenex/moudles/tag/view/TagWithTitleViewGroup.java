/*
 * Fills this LinearLayout with one tag view per TagVO, followed by a fixed final tile, with
 * equal-weight spacer views before, between and after them. Tapping a tag opens
 * FindTagDetailActivity with that tag's name. Tapping the final tile opens FindTagsActivity. Each
 * setData call copies the given list and rebuilds every child view from it.
 */
package com.jalrarex.brinenex.moudles.tag.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.callback.TagClickCallback;
import com.jalrarex.brinenex.model.VO.TagVO;
import com.jalrarex.brinenex.moudles.tag.FindTagDetailActivity;
import com.jalrarex.brinenex.moudles.tag.FindTagsActivity;

import java.util.ArrayList;
import java.util.List;

public class TagWithTitleViewGroup extends LinearLayout {

    private Context mContext;

    private List<TagVO> mTagList = new ArrayList<>();

    public TagWithTitleViewGroup(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TagWithTitleViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {

    }

    public void setData(List<TagVO> tagVOList) {
        // Copying means later changes to the caller's list have no effect until setData runs
        // again. Null behaves like an empty list.
        mTagList.clear();
        if (tagVOList != null) {
            mTagList.addAll(tagVOList);
        }
        setViewData();
    }

    private void setViewData() {
        // Children are rebuilt from scratch each time. With an empty list nothing is added at all,
        // not even the final tile.
        this.removeAllViews();
        if (mTagList != null && mTagList.size() > 0) {
            addView(getViewSpinner());
            for (TagVO vo : mTagList) {
                TagWithTitleView tagWithTitleView = getTagView();
                tagWithTitleView.setTagVO(vo, new TagClickCallback() {
                    @Override
                    public void clickTag(String tagName) {
                        Intent intent = new Intent(mContext, FindTagDetailActivity.class);
                        intent.putExtra(FindTagDetailActivity.TAG_NAME, tagName);
                        mContext.startActivity(intent);
                    }
                });
                addView(tagWithTitleView);
                addView(getViewSpinner());
            }
            TagWithTitleView tagWithTitleView = getTagView();
            // The final tile is given a drawable id, so it takes the resource-image branch and
            // always gets a tap listener.
            tagWithTitleView.setData("更多", R.drawable.tag_more, new TagClickCallback() {
                @Override
                public void clickTag(String tagTitle) {
                    Intent intent = new Intent(mContext, FindTagsActivity.class);
                    mContext.startActivity(intent);
                }
            });
            addView(tagWithTitleView);
            addView(getViewSpinner());
        }
    }

    private View getViewSpinner() {
        View view = new View(mContext);
        // Zero width with weight 1 gives each spacer one share of the free width, at 1 pixel high.
        // Example: two tags yield four spacers plus three tiles at weight 3. That makes 13 shares,
        // so each tile gets 3/13 of the width.
        LayoutParams layoutParams = new LayoutParams(0, 1, 1.f);
        view.setLayoutParams(layoutParams);
        return view;
    }

    private TagWithTitleView getTagView() {
        TagWithTitleView tagWithTitleView = new TagWithTitleView(mContext);
        // Weight 3 makes each tile three times as wide as a spacer.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.f);
        tagWithTitleView.setLayoutParams(layoutParams);
        return tagWithTitleView;
    }
}

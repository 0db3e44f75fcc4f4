/*
 * Row of tag tiles separated by flexible gaps, rebuilt from scratch each time setData is called.
 * The caller's list is copied into an owned list, and rebuildViews lays out gap, tile, gap, and so
 * on. It ends with a fixed tile titled by the literal string, showing the tag_more drawable and
 * its own click listener, and then a final gap.
 */
package com.jalrarex.brinenex.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.TagVO;

import java.util.ArrayList;
import java.util.List;

public class TagWithTitleViewGroup extends LinearLayout {

    Context context;
    private List<TagVO> tags = new ArrayList<TagVO>();

    public TagWithTitleViewGroup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TagWithTitleViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {

    }

    public void setData(List<TagVO> tags) {
        // The list is copied, so later changes to the caller's list do not reach this view; null
        // is treated as empty.
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        rebuildViews();
    }

    private void rebuildViews() {
        removeAllViews();
        // With no tags nothing is added, not even the trailing fixed tile, so the group ends up
        // empty.
        if (tags != null && tags.size() > 0) {
            addView(getViewSpinner());
            // For 3 tags the children are gap, tag, gap, tag, gap, tag, gap, fixed tile, gap: 9
            // views. Weights sum to 5×1 + 4×3 = 17, so each tile gets 3/17 of the width.
            for (TagVO tag : tags) {
                TagWithTitleView tagView = getTagView();
                tagView.bindTag(tag, new TopicClickListener(this));
                addView(tagView);
                addView(getViewSpinner());
            }
            TagWithTitleView tagView = getTagView();
            tagView.setTitleAndImage("更多", R.drawable.tag_more, new TagMoreClickListener(this));
            addView(tagView);
            addView(getViewSpinner());
        }
    }

    private View getViewSpinner() {
        View view = new View(context);
        // Zero width with weight 1 and a 1 px height makes each gap take one share of the leftover
        // width, against three shares per tile.
        view.setLayoutParams(new LayoutParams(0, 1, 1));
        return view;
    }

    private TagWithTitleView getTagView() {
        TagWithTitleView tagView = new TagWithTitleView(context);
        tagView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.0f));
        return tagView;
    }
}

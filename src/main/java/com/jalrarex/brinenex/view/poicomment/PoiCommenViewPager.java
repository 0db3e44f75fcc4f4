/*
 * ViewPager of comment cards that sizes its height to the first page instead of filling the
 * parent. onMeasure remeasures the first child with a width 32dp narrower, then passes that
 * child's height through measureHeight, which follows the parent's height mode. setData copies the
 * comments into this pager and builds a new adapter around it.
 */
package com.jalrarex.brinenex.view.poicomment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 游记-点评-卡片view pager
 */
public class PoiCommenViewPager extends ViewPager {
    Context context;

    final List<PoiCommentVO> comments = new ArrayList<>();

    public PoiCommenViewPager(Context context) {
        this(context, null);
    }

    public PoiCommenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setPageMargin(DensityUtil.dip2px(8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View firstChild = getChildAt(0);
        if (firstChild != null) {
            // The packed spec keeps its mode in the high bits, so subtracting pixels lowers only
            // the size, as long as the size is at least 32dp.
            int width = widthMeasureSpec - DensityUtil.dip2px(32);
            firstChild.measure(width, heightMeasureSpec);
        }
        int measuredHeight = measureHeight(heightMeasureSpec, firstChild);
        setMeasuredDimension(getMeasuredWidth(), measuredHeight);
    }

    private int measureHeight(int measureSpec, View firstChild) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int contentHeight = firstChild == null ? 0 : firstChild.getMeasuredHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                // For example, a 500 px child under a 400 px limit gives 400; with no limit, the
                // child's height is used as is.
                result = Math.min(contentHeight, specSize);
            } else {
                result = contentHeight;
            }
        }
        return result;
    }

    public void setData(List<PoiCommentVO> comments) {
        // Null or empty input keeps the current pages.
        if (comments == null || comments.size() <= 0) {
            return;
        }
        this.comments.clear();
        this.comments.addAll(comments);
        // Two pages are kept alive on each side of the current one.
        setOffscreenPageLimit(2);
        setAdapter(new CommentPagerAdapter(this));
    }
}

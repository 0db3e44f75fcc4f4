/*
 * Fills a rounded rectangle around the selected title, sliding its left and right edges between
 * the current and next title as the pager scrolls. Edges come either from the text box plus
 * horizontal padding or from a fixed width centred on the title, and the vertical extent from the
 * current title's text box plus vertical padding. Nothing is placed until the navigator supplies
 * position data after a layout, and the fill colour and corner radius are applied only when
 * drawing.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.abs.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * A filled rounded block behind the selected title's text. In mode {@link #MODE_WRAP_CONTENT} it
 * wraps the text with some padding; in mode {@link #MODE_EXACTLY} it has the width set by
 * setIndicatorWidth, centred on the title.
 */
public class WrapPagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    /**
     * Only 1 and 2 are accepted; there is no whole-title mode here.
     */
    private int mMode = MODE_WRAP_CONTENT;
    /**
     * Used only in MODE_EXACTLY; until set it is 0, giving a zero-width block.
     */
    private int mIndicatorWidth;
    private int mVerticalPadding;
    private int mHorizontalPadding;
    private int mFillColor;
    private float mRoundRadius;
    /**
     * Until setRoundRadius is called the radius is half the block height, so the ends are fully
     * rounded.
     */
    private boolean mRoundRadiusSet;
    /**
     * Both edges move linearly and cannot be changed, so the width changes evenly with the offset.
     */
    private final Interpolator mStartInterpolator = new LinearInterpolator();
    private final Interpolator mEndInterpolator = new LinearInterpolator();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PositionData> mPositionDataList;
    private final RectF mRect = new RectF();

    public WrapPagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mVerticalPadding = UIUtil.dip2px(context, 6);
        mHorizontalPadding = UIUtil.dip2px(context, 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colour is applied on each draw; the default fill of 0 is fully transparent.
        mPaint.setColor(mFillColor);
        // A block 40px high gets a 20px radius unless one was set.
        float radius = mRoundRadiusSet ? mRoundRadius : mRect.height() / 2;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    private float left(PositionData d) {
        if (mMode == MODE_EXACTLY) {
            // A 120px title with width 60 gives edges at 30 and 90.
            return d.mLeft + (d.width() - mIndicatorWidth) / 2f;
        }
        // Text from 20 to 100 with 10px padding gives edges at 10 and 110.
        return d.mContentLeft - mHorizontalPadding;
    }

    private float right(PositionData d) {
        if (mMode == MODE_EXACTLY) {
            return d.mLeft + (d.width() + mIndicatorWidth) / 2f;
        }
        return d.mContentRight + mHorizontalPadding;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }
        int size = mPositionDataList.size();
        // Clamped as in LinePagerIndicator: on the last page current and next match and the block
        // stays put.
        PositionData current = mPositionDataList.get(Math.min(Math.max(position, 0), size - 1));
        PositionData next = mPositionDataList.get(Math.min(Math.max(position + 1, 0), size - 1));
        mRect.left = left(current) + (left(next) - left(current)) * mStartInterpolator.getInterpolation(positionOffset);
        mRect.right = right(current) + (right(next) - right(current)) * mEndInterpolator.getInterpolation(positionOffset);
        // Height follows the current title only, so it does not interpolate during a scroll.
        mRect.top = current.mContentTop - mVerticalPadding;
        mRect.bottom = current.mContentBottom + mVerticalPadding;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
    }

    public void setMode(int mode) {
        if (mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        mMode = mode;
    }

    public void setIndicatorWidth(int indicatorWidth) {
        mIndicatorWidth = indicatorWidth;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    /**
     * Setting any value, even 0, overrides the half-height default for good.
     */
    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
        mRoundRadiusSet = true;
    }
}

/*
 * Draws one rounded bar along the bottom edge of this view, its two ends interpolated between the
 * current and next title on each pager scroll. The mode decides whether the ends come from the
 * title bounds, the text bounds or a fixed width centred on the title, and the paint colour steps
 * through the configured list by page. Position data arrive through onPositionDataProvide after
 * each navigator layout; until then scroll events are ignored and the rect stays empty.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.abs.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.abs.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

/**
 * A line at the bottom of the navigator under the selected title. Its ends follow the pager, the
 * start end through the start interpolator and the far end through the end interpolator.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** the line spans the whole title */
    public static final int MODE_MATCH_EDGE = 0;
    /** the line spans the title's text */
    public static final int MODE_WRAP_CONTENT = 1;
    /** the line has a fixed width, centred under the title */
    public static final int MODE_EXACTLY = 2;

    /**
     * Changed only through setMode, which rejects other values; takes effect at the next scroll
     * event.
     */
    private int mMode = MODE_MATCH_EDGE;
    /**
     * Separate interpolators for the two ends let one end lead the other, so the line can stretch
     * mid-scroll.
     */
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    /**
     * Also sets the corner radius in onDraw, at half this height.
     */
    private float mLineHeight;
    private float mLineWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The navigator's own list, refilled in place on each layout.
     */
    private List<PositionData> mPositionDataList;
    private List<Integer> mColors;
    private final RectF mLineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mLineHeight = UIUtil.dip2px(context, 3);
        mLineWidth = UIUtil.dip2px(context, 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = mLineHeight / 2;
        canvas.drawRoundRect(mLineRect, radius, radius, mPaint);
    }

    private float left(PositionData d) {
        if (mMode == MODE_WRAP_CONTENT) {
            return d.mContentLeft;
        } else if (mMode == MODE_EXACTLY) {
            // Fixed width centred on the title: a title from 0 to 120 with a 30px line gives ends
            // at 45 and 75.
            return d.mLeft + (d.width() - mLineWidth) / 2;
        }
        return d.mLeft;
    }

    private float right(PositionData d) {
        if (mMode == MODE_WRAP_CONTENT) {
            return d.mContentRight;
        } else if (mMode == MODE_EXACTLY) {
            return d.mLeft + (d.width() + mLineWidth) / 2;
        }
        return d.mRight;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }
        int size = mPositionDataList.size();
        // Clamped so a position past either end uses the first or last title; on the last page
        // current and next match and the line stays put.
        PositionData current = mPositionDataList.get(Math.min(Math.max(position, 0), size - 1));
        PositionData next = mPositionDataList.get(Math.min(Math.max(position + 1, 0), size - 1));
        if (mColors != null && !mColors.isEmpty()) {
            // Colours repeat by page: with three colours, page 4 uses colour 1 and moves toward
            // colour 2; Math.abs keeps the index non-negative.
            int currentColor = mColors.get(Math.abs(position) % mColors.size());
            int nextColor = mColors.get(Math.abs(position + 1) % mColors.size());
            mPaint.setColor(ArgbEvaluatorHolder.eval(positionOffset, currentColor, nextColor));
        }
        float startLeft = left(current), endLeft = left(next);
        float startRight = right(current), endRight = right(next);
        // With a linear start and title lefts of 0 and 120, offset 0.5 puts the left end at 60.
        mLineRect.left = startLeft + (endLeft - startLeft) * mStartInterpolator.getInterpolation(positionOffset);
        mLineRect.right = startRight + (endRight - startRight) * mEndInterpolator.getInterpolation(positionOffset);
        // Vertical place comes from this view's height, not from the titles.
        mLineRect.top = getHeight() - mLineHeight;
        mLineRect.bottom = getHeight();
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
        if (mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        mMode = mode;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    /** One colour per page, taken in turn; the line blends between them while the pager scrolls. */
    public void setColors(Integer... colors) {
        // An empty call leaves the current paint colour unchanged.
        mColors = Arrays.asList(colors);
        if (!mColors.isEmpty()) {
            mPaint.setColor(mColors.get(0));
        }
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // Null falls back to linear, so getInterpolation is always callable.
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        // Null falls back to linear here too.
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }
}

/*
 * Shows a row of equal-width, clickable page titles above a bottom divider line, with a colored
 * bar under the selected title. setIndicatorText stores the titles and posts reset, which rebuilds
 * one TextView per title, computes the bar width and creates the bar rectangle. setPage then
 * cross-fades the old and new title colors and animates the bar's left edge, and each animation
 * frame invalidates the bottom strip so onDraw repaints the bar. mCurrentPage and mLastPage record
 * where the bar is and where it came from, and setPage compares against them before starting new
 * animations.
 */
package com.jalrarex.brinenex.common.view.viewpager;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 提供用于显示在{@link androidx.viewpager.widget.ViewPager}中的页面指示点文本容器
 */
public class ViewPagerIndicator extends RelativeLayout {
    private final String tag = ViewPagerIndicator.class.getSimpleName();

    /**
     * Kept for building the child views in setup and reset.
     */
    private Context mContext;

    /**
     * Filled from color resources in setup: green paints the bar, black marks the selected title,
     * black20 colors the divider line, and black60 is used for unselected titles.
     */
    private int mColorCommonGreen;
    private int mColorCommonBlack;
    private int mColorCommonBlack20;
    private int mColorCommonBlack60;

    /**
     * 存放显示的文本
     */
    private final ArrayList<CharSequence> mText = new ArrayList<>();

    /**
     * 承载页面指示点文本的容器
     */
    private LinearLayout mTextContainer;

    /**
     * Not used by any code shown here; the bar is drawn from mIndicatorRect in onDraw instead.
     */
    private View mIndicator;

    /**
     * 指示器的宽度
     */
    private int mIndicatorWidth;

    /**
     * 用于承载指示器的画板区域
     */
    private RectF mIndicatorRect;

    /**
     * 用于描述需要重绘的屏幕区域,现在也装下上一个位置对应的指示器区域
     */
    private Rect mIndicatorDirtyRect;

    /**
     * 指示器的高度
     */
    private int mIndicatorHeight;

    /**
     * 用于绘制指示器的画笔
     */
    private Paint mIndicatorPaint;

    /**
     * 离开的页面对应的颜色变化
     */
    private ValueAnimator mColorGoAnim;

    /**
     * 新页面对应的颜色变化
     */
    private ValueAnimator mColorComeAnim;

    /**
     * 当页面跳转到新位置时指示器对应的移动
     */
    private ValueAnimator mIndicatorSlideAnim;

    /**
     * 指示点文字对应的点击监听
     */
    private IndicatorClickListener mIndicatorClickListener;

    /**
     * Each title's tag holds its index, set in reset, so the listener receives the clicked page
     * position; with no IndicatorClickListener set, clicks are ignored.
     */
    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mIndicatorClickListener) {
                mIndicatorClickListener.onClick((Integer) v.getTag());
            }
        }
    };

    /**
     * 动画时间
     */
    private final int mAnimationDuration = 300;
    /**
     * 动画插值器
     */
    private final Interpolator mInterpolator = new Interpolator() {
        // Ease-out curve sin(t·π/2): at half the duration, sin(π/4) ≈ 0.71, so the motion is about
        // 71% complete and slows toward the end.
        @Override
        public float getInterpolation(float input) {
            return (float) Math.sin(input * Math.PI / 2.0f);
        }
    };

    /**
     * 指示器当前所在的页面
     */
    private int mCurrentPage = 0;

    /**
     * 上一个指示器的页面
     */
    private int mLastPage;

    public ViewPagerIndicator(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setup();
    }

    /**
     * Called from every constructor; it skips building anything in the layout editor, and runs
     * before any text is set, so the bar rectangle stays null until the first reset.
     */
    private void setup() {
        if (isInEditMode()) {
            return;
        }
        // The text container is added first and the divider second, so the divider sits above the
        // container in drawing order.
        removeAllViews();
        mColorCommonGreen = getResources().getColor(R.color.common_green);
        mColorCommonBlack = getResources().getColor(R.color.common_black);
        mColorCommonBlack20 = getResources().getColor(R.color.common_black_20);
        mColorCommonBlack60 = getResources().getColor(R.color.common_black_60);
        mIndicatorHeight = ViewUtils.getPixels(4.0f);
        mIndicatorPaint = new Paint();
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setColor(mColorCommonGreen);
        // onDraw paints the indicator; a layout gives this view no background to draw, so the
        // framework would skip it.
        setWillNotDraw(false);
        mTextContainer = new LinearLayout(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mTextContainer, lp);

        // 底部分割线
        View baseLine = new View(mContext);
        baseLine.setBackgroundColor(mColorCommonBlack20);
        // The divider is one pixel high and pinned to the bottom edge.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(baseLine, lp);
    }

    /**
     * 设置页面指示器显示的字符串, 使用默认的字体大小14sp
     *
     * @param strings String数组, 和{@link androidx.viewpager.widget.ViewPager}中的页面数保持顺序和长度一致
     */
    public void setIndicatorText(List<CharSequence> strings) {
        // An empty or null list only clears the stored text; no reset is posted, so any existing
        // title views stay as they are.
        if (null == strings || strings.size() < 1) {
            mText.clear();
            return;
        }
        mText.clear();
        mText.addAll(strings);
        // reset is posted rather than called directly, so it runs on a later turn of the UI
        // message loop, where getWidth() and getHeight() are read to size the bar.
        mTextContainer.post(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        });
    }

    /**
     * 设置页面指示器显示的字符串, 使用指定的字体大小(sp)
     *
     * @param strings String数组, 和{@link androidx.viewpager.widget.ViewPager}中的页面数保持顺序和长度一致
     */
    public void setIndicatorText(List<CharSequence> strings, final int textSize) {
        // Same as the one-argument overload, except textSize is passed to reset in sp.
        if (null == strings || strings.size() < 1) {
            mText.clear();
            return;
        }
        mText.clear();
        mText.addAll(strings);
        mTextContainer.post(new Runnable() {
            @Override
            public void run() {
                reset(textSize);
            }
        });
    }

    /**
     * 设置页面指示器显示的字符串, 使用默认的字体大小14sp
     *
     * @param strings String数组, 和{@link androidx.viewpager.widget.ViewPager}中的页面数保持顺序和长度一致
     */
    public void setIndicatorText(CharSequence... strings) {
        // The varargs form copies the array into mText and, like the List overload, falls back to
        // the 14 sp default.
        if (null == strings || strings.length < 1) {
            mText.clear();
            return;
        }
        mText.clear();
        Collections.addAll(mText, strings);
        mTextContainer.post(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        });
    }

    /**
     * 替换某个位置对应的文本
     *
     * @param position 需要替换的位置
     * @param newText  将要替换成的文本
     */
    public void replaceText(int position, CharSequence newText) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= mText.size()) {
            return;
        }
        mText.set(position, newText);
        // The view can be null if the posted reset has not run yet; that reset reads mText, so the
        // new text still appears.
        TextView tv = getTextView(position);
        if (tv != null) {
            tv.setText(newText);
        }
    }

    /**
     * 设置指示点文字的点击监听
     *
     * @param listener 对应处理
     */
    public void setIndicatorClickListener(IndicatorClickListener listener) {
        mIndicatorClickListener = listener;
    }

    /**
     * 切换到指定页面<br>
     * 对新旧页面的文字做颜色渐变, 并将指示器滑动到新位置
     *
     * @param position 超出范围时会被限制在[0, 文本个数 - 1]之内
     */
    public void setPage(int position) {
        if (mTextContainer == null || mTextContainer.getChildCount() < 1) {
            return;
        }
        // Clamps to the child range, for example with 5 titles, 9 becomes 4 and -2 becomes 0.
        position = Math.min(Math.max(0, position), mTextContainer.getChildCount() - 1);
        // Selecting the page already shown does nothing, so no animation restarts.
        if (position == mCurrentPage) {
            return;
        }
        // A running animation is cancelled and its title is set straight to its final color before
        // new animations begin.
        if (mColorGoAnim != null) {
            mColorGoAnim.cancel();
            getTextView(mLastPage).setTextColor(mColorCommonBlack);
        }
        if (mColorComeAnim != null) {
            mColorComeAnim.cancel();
            getTextView(mCurrentPage).setTextColor(mColorCommonGreen);
        }
        if (mIndicatorSlideAnim != null) {
            mIndicatorSlideAnim.cancel();
        }
        TextView tv;
        if ((tv = getTextView(mCurrentPage)) == null) {
            return;
        }
        // The ArgbEvaluator blends each color channel separately; interpolating the packed ARGB
        // ints as plain numbers would give wrong colors partway through.
        ValueAnimator colorGoAnim = ObjectAnimator.ofInt(tv, "textColor", mColorCommonBlack, mColorCommonBlack60);
        colorGoAnim.setDuration(mAnimationDuration);
        colorGoAnim.setInterpolator(mInterpolator);
        colorGoAnim.setEvaluator(new ArgbEvaluator());
        colorGoAnim.start();

        if ((tv = getTextView(position)) == null) {
            return;
        }
        ValueAnimator colorComeAnim = ObjectAnimator.ofInt(tv, "textColor", mColorCommonBlack60, mColorCommonBlack);
        colorComeAnim.setDuration(mAnimationDuration);
        colorComeAnim.setInterpolator(mInterpolator);
        colorComeAnim.setEvaluator(new ArgbEvaluator());
        colorComeAnim.start();

        if (mIndicatorSlideAnim != null) {
            mIndicatorSlideAnim.cancel();
        }

        // The bar slides from its current left edge, which may be partway through a cancelled
        // slide, to position × width; for example, with width 270 and position 2, it ends at 540.
        mIndicatorSlideAnim = ValueAnimator.ofFloat(mIndicatorRect.left, position * mIndicatorWidth);
        mIndicatorSlideAnim.setDuration(mAnimationDuration);
        mIndicatorSlideAnim.setInterpolator(mInterpolator);
        mIndicatorSlideAnim.start();
        mIndicatorSlideAnim.addUpdateListener(mAnimatorUpdateListener);

        // Updated only after both title views were found, so early returns leave the recorded
        // pages unchanged.
        mLastPage = mCurrentPage;
        mCurrentPage = position;
    }

    /**
     * 更新指示器位置所需要的动画监听
     */
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        // Moves the bar while keeping its width, then invalidates the full-width bottom strip so
        // both the old and the new bar area repaint.
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float x = (float) animation.getAnimatedValue();
            mIndicatorRect.left = x;
            mIndicatorRect.right = x + mIndicatorWidth;
            invalidate(mIndicatorDirtyRect);
        }
    };

    /**
     * 获取指定位置的指示点文字对应的视图
     */
    private TextView getTextView(int position) {
        // getChildAt returns null for an index outside the children, which callers check for.
        return (TextView) mTextContainer.getChildAt(position);
    }

    /**
     * 重新进行布局并设定初始状态
     */
    private void reset(int indicatorTextSize) {
        // Rebuilds every title from mText, so edits made through replaceText before this point are
        // kept.
        mTextContainer.removeAllViews();

        int i = 0;
        for (CharSequence c : mText) {
            TextView tv = new TextView(mContext);
            tv.setTextColor(mColorCommonBlack60);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, indicatorTextSize);
            tv.setGravity(Gravity.CENTER);
            if (null != c) {
                tv.setText(c);
            }

            // A width of zero with weight 1 gives each title an equal share of the container's
            // width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            tv.setTag(i);
            tv.setOnClickListener(mOnClickListener);
            mTextContainer.addView(tv, lp);
            i++;
        }

        if (mText.size() < 1) {
            mIndicatorWidth = 0;
        } else {
            // Integer division, for example 1080 px / 4 titles = 270, and 1000 / 3 = 333 with one
            // pixel left over.
            mIndicatorWidth = getWidth() / mText.size();
        }

        // The rectangle is created only on the first reset, at the left edge and spanning the bar
        // height at the bottom; later resets keep its existing bounds even though mIndicatorWidth
        // is recomputed.
        if (null == mIndicatorRect) {
            mIndicatorRect = new RectF(0, getHeight() - mIndicatorHeight, mIndicatorWidth, getHeight());
            mIndicatorDirtyRect = new Rect(0,
                    getHeight() - mIndicatorHeight, getWidth(), getHeight());
        }

        // 高亮当前页面的文字
        if (mCurrentPage < mTextContainer.getChildCount()) {
            ((TextView) mTextContainer.getChildAt(mCurrentPage)).setTextColor(mColorCommonBlack);
        }
    }

    /**
     * Rebuilds the titles with the default 14 sp text size.
     */
    public void reset() {
        reset(14);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is painted before the children, which the framework draws after onDraw, so child
        // views appear on top of it.
        super.onDraw(canvas);
        if (null != mIndicatorRect) {
            canvas.drawRect(mIndicatorRect, mIndicatorPaint);
        }
    }

    /**
     * Receives the index of the clicked title, matching the order of the strings given to
     * setIndicatorText.
     */
    public interface IndicatorClickListener {
        public void onClick(int position);
    }
}

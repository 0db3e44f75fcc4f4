/*
 * Builds a scrollable or screen-filling tab strip for a ViewPager. initNavigatorAdapter lays out
 * every title off screen to measure their total width, chooses adjust mode from that width,
 * installs this object as the navigator's adapter and binds the indicator to the pager. After
 * that, the navigator calls back into getCount, getTitleView, getIndicator and getTitleWeight.
 * getInstance and then initNavigatorAdapter must run before any callback, because mTitles and
 * mViewPager stay null until init sets them.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import java.util.List;

public class BaseCommonNavigatorAdapter extends CommonNavigatorAdapter {
    private Context mContext;
    private List<String> mTitles;
    private ViewPager mViewPager;
    private LinePagerIndicator linePagerIndicator;
    private MagicIndicator magicIndicator;

    private BaseCommonNavigatorAdapter() {
    }

    /**
     * The constructor is private, so each call yields a fresh, uninitialised adapter that still
     * needs initNavigatorAdapter.
     */
    public static BaseCommonNavigatorAdapter getInstance() {
        return new BaseCommonNavigatorAdapter();
    }

    public void initNavigatorAdapter(Context context, List<String> titles, ViewPager viewPager, MagicIndicator magicIndicator) {
        this.mTitles = titles;
        this.mContext = context;
        this.mViewPager = viewPager;
        this.magicIndicator = magicIndicator;
        // A scroll pivot of 0.8 is passed to the navigator for positioning the selected tab while
        // scrolling.
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setScrollPivotX(0.8f);
        // LinearLayout defaults to horizontal orientation, so its measured width is the sum of the
        // title widths at the same 12 text size used in getTitleView.
        LinearLayout linearLayout = new LinearLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        //测量title宽度
        for (String oneTitle : titles) {
            SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(mContext);
            colorTransitionPagerTitleView.setTextSize(12);
            colorTransitionPagerTitleView.setText(oneTitle);
            linearLayout.addView(colorTransitionPagerTitleView);
        }
        // Zero is an UNSPECIFIED MeasureSpec, so the layout reports its natural width without any
        // screen constraint.
        linearLayout.measure(0, 0);
        int width = linearLayout.getMeasuredWidth();
        Log.i("out", " 总宽度:" + width);
        // Spread the titles over the screen only when they all fit
        if (width <= AndroidPlatformUtil.getDeviceScreenWidth(mContext)) {
            commonNavigator.setAdjustMode(true);
        } else {
            commonNavigator.setAdjustMode(false);
        }
        // The adapter is set before bind so the navigator already has titles when the pager starts
        // reporting scroll events.
        commonNavigator.setAdapter(this);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(mContext);
        colorTransitionPagerTitleView.setTextSize(12);
        // Title colours come from the callback's context, but the view itself is built with the
        // stored mContext.
        colorTransitionPagerTitleView.setNormalColor(context.getResources().getColor(R.color.b2));
        colorTransitionPagerTitleView.setSelectedColor(context.getResources().getColor(R.color.z1));
        colorTransitionPagerTitleView.setText(mTitles.get(index));
        colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // index is captured per view, so each title jumps to its own page.
                mViewPager.setCurrentItem(index);
            }
        });
        return colorTransitionPagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // A custom indicator supplied through setLinePagerIndicator takes priority. Otherwise a
        // new default line is built on each call.
        if (linePagerIndicator != null) return linePagerIndicator;
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
        indicator.setColors(context.getResources().getColor(R.color.z1));
        indicator.setLineHeight(ViewUtils.getPixels(2.0f));
        indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
        return indicator;
    }

    public void setLinePagerIndicator(LinePagerIndicator indicator) {
        this.linePagerIndicator = indicator;
        // notifyDataSetChanged makes the navigator call getIndicator again so the replacement
        // appears.
        this.notifyDataSetChanged();
    }

    @Override
    public float getTitleWeight(Context context, int index) {
        // The first tab gets 2.0, the second 1.2, and every later tab 1.0. With three tabs, the
        // weights total 4.2.
        if (index == 0) {
            return 2.0f;
        } else if (index == 1) {
            return 1.2f;
        }
        return 1.0f;
    }
}

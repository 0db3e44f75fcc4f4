/*
 * Shows one day's comment pages inside a three-page outer ViewPager. The outer pages are narrow
 * strips for the next and previous day on either side of the current day's inner pager. mDateStr
 * and mPcUrls hold the current day; the title, the inner pager and the neighbour-strip lookups all
 * read them. When a swipe settles onto a neighbouring strip, that day's URLs are read from the
 * "dailyCache" application cache and the whole outer pager is rebuilt. onCreate reads the intent
 * extras first, then builds the views and pager, and finally shows a swipe-guide overlay while a
 * saved flag is still true.
 */
package com.jalrarex.brinenex.moudles.comment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.DailyCache;
import com.jalrarex.brinenex.common.view.daily.DailyNextPageView;
import com.jalrarex.brinenex.common.view.daily.DailyPoiCommentPager;
import com.jalrarex.brinenex.common.view.daily.DailyPreviousPageView;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 每日印象点评页面
 *
 */

public class DailyPoiCommentsActivity extends BaseActivity {
    /**
     * Keys are the fully qualified class name plus a suffix. Callers pass the day as a yyyy.MM.dd
     * string, the comment URLs, the starting inner page and whether the past-list button is
     * visible.
     */
    public static final String EXTRA_DATE_STRING = DailyPoiCommentsActivity.class.getName() + "_date";
    public static final String EXTRA_POI_COMMENT_URL_ARRAY_LIST = DailyPoiCommentsActivity.class.getName() + "_pc_urls";
    public static final String EXTRA_DEFAULT_PAGE = DailyPoiCommentsActivity.class.getName() + "_def_page";
    public static final String EXTRA_SHOW_LAST = DailyPoiCommentsActivity.class.getName() + "_show_last";

    /**
     * Preference key for the swipe guide. It is read with default true in showSwipeGuide and saved
     * as false once a swipe reaches a neighbouring day.
     */
    public static final String SHOW_SWIPE_GUIDE = DailyPoiCommentsActivity.class.getName() + "_show_swipe_guide";

    private String mDateStr = "2015.04.01";
    /**
     * Current day's URLs. They are capped at three in getInitData, replaced as a whole in
     * updateData and passed to the inner pager.
     */
    private final List<String> mPcUrls = new ArrayList<String>(3);
    private boolean mShowLast = false;

    private DailyPoiCommentPager mDailyPoiCommentPager;

    private View mMenuBack;

    private TextView mTitleView;
    private ImageView mLastPoiCommentsView;

    private DailyNextPageView mNextPageView;
    private DailyPreviousPageView mPreviousPageView;

    private ViewGroup mTotalView;
    private ViewPager mViewPagerContainer;

    private FrameLayout mGuideBackGroundView;
    private ImageView mGuideImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initView and initViewPager, because updateTitle and the pager pages read
        // mDateStr and mPcUrls.
        getInitData();
        // Kept in mTotalView so initViewPager can remove the old pager from it and add a new one
        // as a child.
        mTotalView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.daily_poi_comments_activity, null);
        setContentView(mTotalView);

        initView();
        // This is the inner pager's start page, not an outer page; it is 0 when the extra is
        // absent.
        initViewPager(getIntent().getIntExtra(EXTRA_DEFAULT_PAGE, 0));
        showSwipeGuide();
    }

    private void getInitData() {
        mDateStr = getIntent().getStringExtra(EXTRA_DATE_STRING);
        mShowLast = getIntent().getBooleanExtra(EXTRA_SHOW_LAST, true);
        ArrayList<String> pcUrls = getIntent().getStringArrayListExtra(EXTRA_POI_COMMENT_URL_ARRAY_LIST);
        if (pcUrls != null) {
            mPcUrls.addAll(pcUrls);
            // Trims from the end, so only the first three URLs stay; with five URLs, indices 4 and
            // then 3 are removed.
            while (mPcUrls.size() > 3)
                mPcUrls.remove(mPcUrls.size() - 1);
        }
    }

    private void initView() {
        mMenuBack = findViewById(R.id.actionbar_title_back);
        mTitleView = (TextView) findViewById(R.id.actionbar_title_text);

        // The back arrow and the title share this listener, so tapping either one closes the
        // screen.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        mMenuBack.setOnClickListener(listener);
        mTitleView.setOnClickListener(listener);
        updateTitle();
        // Mirrors the title's press state onto the back arrow. Returning false lets the click
        // listener still fire.
        mTitleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mMenuBack.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mMenuBack.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        mMenuBack.setSelected(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mMenuBack.setSelected(false);
                        break;
                }
                return false;
            }
        });

        mLastPoiCommentsView = (ImageView) findViewById(R.id.menu_item);
        if (mShowLast)
            mLastPoiCommentsView.setVisibility(View.VISIBLE);
        else
            mLastPoiCommentsView.setVisibility(View.GONE);
        mLastPoiCommentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DailyPoiCommentsActivity.this, DailyPoiCommentsListActivity.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.daily_poi_comments_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.show_last_menu) {
            startActivity(new Intent(this, DailyPoiCommentsListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * curPositionOffset keeps the last offset from onPageScrolled. swipeLeft records whether the
     * offset passed 0.5 during the gesture. onPageScrollStateChanged reads both to decide whether
     * to switch days.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        float curPositionOffset = 0;
        boolean swipeLeft = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Logger.d("view_pager_scroll", "position = " + position + ", positionOffset = " + positionOffset +
                    ", positionOffsetPixels = " + positionOffsetPixels);
            curPositionOffset = positionOffset;
            // Once set, swipeLeft stays true until the reset at the end of the cache branch in
            // onPageScrollStateChanged.
            if (positionOffset > 0.5f)
                swipeLeft = true;

            // Because the edge pages are a quarter wide, position 0 with an offset below 0.4 means
            // the next-day strip is mostly revealed. Position 1 with an offset above 0.2 means the
            // previous-day strip is sliding in; each case switches that strip's image.
            if (position == 0 && positionOffset < 0.4f) {
                if (mNextPageView != null)
                    mNextPageView.setImageChangeNext();
            } else if (position == 1 && positionOffset > 0.2f) {
                if (mPreviousPageView != null)
                    mPreviousPageView.setImageChangeNext();
            } else {
                // In every other state, both strips go back to their normal image.
                if (mNextPageView != null)
                    mNextPageView.setImageChangeCur();
                if (mPreviousPageView != null)
                    mPreviousPageView.setImageChangeCur();
            }
        }

        @Override
        public void onPageSelected(int position) {
            Logger.d("view_pager_select", "position = " + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Logger.d("view_pager_change", "state =" + state);
            // Day switching happens only when the cache exists. Without it, nothing changes, and
            // swipeLeft is not reset either.
            if (BrinenexApplication.app.caches.containsKey("dailyCache")) {
                DailyCache cache = (DailyCache) BrinenexApplication.app.caches.get("dailyCache");
                int position = mViewPagerContainer.getCurrentItem();
                // Triggers when the pager is idle on the next-day strip after an offset below 0.4;
                // for example, 0.3 qualifies and 0.5 does not. A cached next day reloads the
                // pager; an uncached one snaps back to the middle page.
                if (position == 0 && state == ViewPager.SCROLL_STATE_IDLE && curPositionOffset < 0.4f) {
                    Date nextDate = Utils.getNextDate(mDateStr, "yyyy.MM.dd");
                    if (nextDate != null) {
                        String dateStr = Utils.getDateStr(nextDate, "yyyy.MM.dd");
                        if (cache.contains(dateStr))
                            getDailyPoiComments(dateStr);
                        else
                            mViewPagerContainer.setCurrentItem(1);
                    }
                    // Any swipe that reaches the next-day branch turns off the guide for later
                    // visits.
                    BrinenexApplication.save(SHOW_SWIPE_GUIDE, false);
                } else if ((!swipeLeft && state == ViewPager.SCROLL_STATE_SETTLING && position == 1 && curPositionOffset > 0.2f)
                        || (state == ViewPager.SCROLL_STATE_IDLE && position == 2)) {
                    // Reached in two cases. One is a release from the middle page past 0.2 toward
                    // the previous strip without ever passing 0.5. The other is the pager coming
                    // to rest on item 2. As with the next day, an uncached date snaps back to the
                    // middle page.
                    Date previousDate = Utils.getPreviousDate(mDateStr, "yyyy.MM.dd");
                    if (previousDate != null) {
                        String dateStr = Utils.getDateStr(previousDate, "yyyy.MM.dd");
                        if (cache.contains(dateStr))
                            getDailyPoiComments(dateStr);
                        else
                            mViewPagerContainer.setCurrentItem(1);
                    }
                    BrinenexApplication.save(SHOW_SWIPE_GUIDE, false);
                }
                // Clears the gesture flag so the 0.5 test starts fresh on the next drag.
                swipeLeft = false;
            }
        }
    };

    /**
     * Every call builds a new pager, so a day change recreates all three pages, including the
     * inner comment pager.
     */
    private void initViewPager(int defaultPage) {
        if (mViewPagerContainer != null) {
            mTotalView.removeView(mViewPagerContainer);
        }
        mViewPagerContainer = new ViewPager(this);
        mViewPagerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPagerContainer.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed layout of three pages: 0 is the next day, 1 the current day, 2 the
                // previous day.
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 0 is next, 1 is cur, 2 is previous
                if (position == 0) {
                    // Stored in a field so the scroll listener can change its image.
                    // updateNextData must run after this assignment, because it calls
                    // mNextPageView.
                    mNextPageView = new DailyNextPageView(DailyPoiCommentsActivity.this);
                    mNextPageView.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams
                            .MATCH_PARENT));
                    container.addView(mNextPageView);
                    updateNextData(mDateStr);
                    return mNextPageView;
                } else if (position == 1) {
                    // defaultPage comes from the enclosing initViewPager call; it is 0 after a day
                    // change.
                    mDailyPoiCommentPager = new DailyPoiCommentPager(DailyPoiCommentsActivity.this, getSupportFragmentManager());
                    mDailyPoiCommentPager.setData(mPcUrls, defaultPage);
                    container.addView(mDailyPoiCommentPager);
                    return mDailyPoiCommentPager;
                } else {
                    mPreviousPageView = new DailyPreviousPageView(DailyPoiCommentsActivity.this);
                    mPreviousPageView.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams
                            .MATCH_PARENT));
                    container.addView(mPreviousPageView);
                    updatePreviousData(mDateStr);
                    return mPreviousPageView;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public float getPageWidth(int position) {
                // Edge pages take a quarter of the pager width, so they peek beside the full-width
                // middle page.
                if (position == 0 || position == 2)
                    return 0.25f;
                return super.getPageWidth(position);
            }
        });
        mViewPagerContainer.setOnPageChangeListener(mOnPageChangeListener);
        // Starts on the middle page, so the current day shows first.
        mViewPagerContainer.setCurrentItem(1);
        mTotalView.addView(mViewPagerContainer);
    }

    private void updateTitle() {
        // The prefix "每日印象 " is five characters including the space. The span from index 5 to the
        // end therefore shrinks only the date to 10, with true meaning dip units.
        SpannableString titleString = new SpannableString("每日印象 " + mDateStr);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(10, true);
        titleString.setSpan(ass, 5, titleString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setTitle(titleString);
    }

    /**
     * An absent cache, a null list or an empty list leaves the current day unchanged.
     */
    private void getDailyPoiComments(String date) {
        if (BrinenexApplication.app.caches.containsKey("dailyCache")) {
            List<String> pcUrls = ((DailyCache) BrinenexApplication.app.caches.get("dailyCache")).getUrls(date);
            if (pcUrls != null && pcUrls.size() > 0)
                updateData(date, pcUrls);
        }
    }

    /**
     * Does nothing for an empty date or null URLs. Otherwise it swaps the day state, refreshes the
     * title and rebuilds the pager at inner page 0.
     */
    private void updateData(String date, List<String> pcUrls) {
        if (!StrUtils.isEmpty(date) && pcUrls != null) {
            mDateStr = date;
            mPcUrls.clear();
            mPcUrls.addAll(pcUrls);
            updateTitle();
            initViewPager(0);
        }
    }

    /**
     * Shows the day before as the strip's date if the cache holds it, and no data otherwise. If
     * getPreviousDate returns null, the strip is left as it is.
     */
    private void updatePreviousData(String date) {
        Date previousDate = Utils.getPreviousDate(date, "yyyy.MM.dd");
        if (previousDate != null) {
            String dateStr = Utils.getDateStr(previousDate, "yyyy.MM.dd");
            if (BrinenexApplication.app.caches.containsKey("dailyCache")) {
                if (((DailyCache) BrinenexApplication.app.caches.get("dailyCache")).contains(dateStr))
                    mPreviousPageView.setPreviousDate(dateStr);
                else
                    mPreviousPageView.setNoData();
            } else {
                mPreviousPageView.setNoData();
            }
        }
    }

    /**
     * Same logic as updatePreviousData, but for the day after date and the next-day strip.
     */
    private void updateNextData(String date) {
        Date nextDate = Utils.getNextDate(date, "yyyy.MM.dd");
        if (nextDate != null) {
            String dateStr = Utils.getDateStr(nextDate, "yyyy.MM.dd");
            if (BrinenexApplication.app.caches.containsKey("dailyCache")) {
                if (((DailyCache) BrinenexApplication.app.caches.get("dailyCache")).contains(dateStr))
                    mNextPageView.setNextDate(dateStr);
                else
                    mNextPageView.setNoData();
            } else {
                mNextPageView.setNoData();
            }
        }
    }

    private void showSwipeGuide() {
        // The default of true means the guide appears until a day swipe saves false.
        if (BrinenexApplication.getBoolean(SHOW_SWIPE_GUIDE, true))
            showGuideImage(R.drawable.poi_comments_swipe_guide, 400);
    }

    /**
     * The overlay is added to the window's decor view, so it sits above the whole layout. It
     * starts fully transparent.
     */
    private void showGuideImage(int resId, int showDelay) {
        mGuideBackGroundView = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mGuideBackGroundView.setLayoutParams(params);
        mGuideBackGroundView.setBackgroundColor(getResources().getColor(R.color.common_white));
        mGuideBackGroundView.setAlpha(0f);

        mGuideImageView = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        mGuideImageView.setLayoutParams(imageParams);
        // Pushes the guide image below centre by a top padding of 200, converted by
        // ViewUtils.getPixels.
        mGuideImageView.setPadding(0, ViewUtils.getPixels(200.0f), 0, 0);
        mGuideImageView.setImageResource(resId);

        mGuideBackGroundView.addView(mGuideImageView);
        // Clickable from the start, so the overlay absorbs taps even before its dismiss listener
        // exists.
        mGuideBackGroundView.setClickable(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.addView(mGuideBackGroundView);

        Handler handler = new Handler();
        // After showDelay ms, the overlay fades from alpha 0 to 0.96 over 400 ms. Only then is the
        // tap-to-dismiss listener set, so taps during the delay do nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator bgAnim = ObjectAnimator.ofFloat(mGuideBackGroundView, "alpha", 0f, 0.96f);
                bgAnim.setDuration(400);
                bgAnim.start();

                mGuideBackGroundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mGuideImageView.setVisibility(View.GONE);
                        mGuideBackGroundView.setVisibility(View.GONE);
                        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
                        // Removing the overlay from the decor view after hiding it returns touches
                        // to the pager underneath.
                        decor.removeView(mGuideBackGroundView);
                    }
                });
            }
        }, showDelay);

    }
}

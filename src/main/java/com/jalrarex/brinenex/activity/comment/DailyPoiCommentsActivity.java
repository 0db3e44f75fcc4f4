/*
 * Shows the comments for one date in a ViewPager fed by up to three URLs, with a title showing the
 * date and a way to open past days. onCreate reads the date, URLs and flags from the intent,
 * builds the title bar, then creates the pager. Switching to another date goes through
 * updateDateComments, which replaces the date and URL list and rebuilds the pager from scratch.
 * DailyCommentsManager is the shared source for which dates have comments and for their URLs.
 * While the guide preference stays true, a swipe guide overlay is laid over the whole window.
 */
package com.jalrarex.brinenex.activity.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.application.DailyCommentsManager;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.view.daily.DateBarView;
import com.jalrarex.brinenex.view.daily.NextDateView;
import com.jalrarex.brinenex.view.daily.PreviousDateView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyPoiCommentsActivity extends BaseActivity {

    /**
     * Each extra key is prefixed with this class name so it cannot collide with other keys on the
     * same intent; SHOW_SWIPE_GUIDE_EXTRA also serves as the preference key for the guide.
     */
    public static final String DATE_EXTRA = DailyPoiCommentsActivity.class.getName() + "_date";
    public static final String PC_URLS_EXTRA = DailyPoiCommentsActivity.class.getName() + "_pc_urls";
    public static final String DEF_PAGE_EXTRA = DailyPoiCommentsActivity.class.getName() + "_def_page";
    public static final String SHOW_LAST_EXTRA = DailyPoiCommentsActivity.class.getName() + "_show_last";
    public static final String SHOW_SWIPE_GUIDE_EXTRA = DailyPoiCommentsActivity.class.getName() + "_show_swipe_guide";

    ViewGroup container;

    ViewPager pager;

    View backButton;
    private TextView titleText;

    private ImageView menuItem;

    String date = "2015.04.01";
    /**
     * Final, so date changes update its contents in place with clear and addAll rather than
     * reassigning it.
     */
    final List<String> pcUrls = new ArrayList<>(3);

    DateBarView dateBar;
    NextDateView nextDateView;
    PreviousDateView previousDateView;

    private boolean showLastMenu = false;

    /*---------------guide-------------*/
    FrameLayout guideLayer;
    ImageView guideImage;
    /*---------------guide end-------------*/

    @Override
    protected void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);

        // Extras must be read first, because updateTitle in initViews uses date and the menu
        // visibility uses showLastMenu.
        readIntentExtras();

        // Inflated without a parent and used directly as the content view, so setupPager can
        // remove and add the pager as its child.
        container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.daily_poi_comments_activity, null);

        setContentView(container);

        initViews();
        // The intent's default page goes to the adapter; it is 0 when the extra is absent.
        setupPager(getIntent().getIntExtra(DEF_PAGE_EXTRA, 0));
        showSwipeGuideIfNeeded();
    }

    private void readIntentExtras() {
        date = getIntent().getStringExtra(DATE_EXTRA);
        // The past-days menu image shows unless the caller passes false.
        showLastMenu = getIntent().getBooleanExtra(SHOW_LAST_EXTRA, true);

        ArrayList<String> tmpUrls = getIntent().getStringArrayListExtra(PC_URLS_EXTRA);
        if (tmpUrls != null) {
            pcUrls.addAll(tmpUrls);
            // Extra URLs are dropped from the end, so a list of five keeps its first three.
            while (pcUrls.size() > 3) {
                pcUrls.remove(pcUrls.size() - 1);
            }
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.actionbar_title_back);
        titleText = (TextView) findViewById(R.id.actionbar_title_text);

        View.OnClickListener backClickListener = new TitleBackClickListener(this);

        backButton.setOnClickListener(backClickListener);

        titleText.setOnClickListener(backClickListener);

        updateTitle();

        titleText.setOnTouchListener(new TitleTouchListener(this));

        menuItem = (ImageView) findViewById(R.id.menu_item);
        if (showLastMenu) {
            menuItem.setVisibility(View.VISIBLE);
        } else {
            menuItem.setVisibility(View.GONE);
        }
        menuItem.setOnClickListener(new MenuClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.daily_poi_comments_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.show_last_menu:
                // The past-days item opens DailyPoiCommentsListActivity with no extras; other
                // items fall through to the base class.
                Intent intent = new Intent(this, DailyPoiCommentsListActivity.class);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setupPager(int defItem) {
        // Each call builds a fresh ViewPager instead of swapping adapters, so no page state from a
        // previous date survives.
        if (pager != null) {
            container.removeView(pager);
        }

        pager = new ViewPager(this);
        pager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        DailyPagerAdapter pagerAdapter = new DailyPagerAdapter(this, defItem);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);
        // The pager opens at position 1 whatever defItem is; defItem only reaches the adapter.
        pager.setCurrentItem(1);

        container.addView(pager);
    }

    private void updateTitle() {
        SpannableString str = new SpannableString("每日印象 " + date);

        // Only the date part is shrunk to 10dp: the span starts after the five-character prefix,
        // so for a date in yyyy.MM.dd form it covers characters 5 to 15.
        str.setSpan(new AbsoluteSizeSpan(10, true),
                "每日印象 ".length(),
                str.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        setTitle(str);
    }

    private void loadCommentsFor(final String date) {

        List<String> pcUrls = DailyCommentsManager.getInstance().getCommentUrls(date);
        // Dates the manager has no URLs for are ignored, leaving the current pages in place rather
        // than rebuilding an empty pager.
        if (pcUrls != null && pcUrls.size() > 0) {
            updateDateComments(date, pcUrls);
        }
    }

    private void updateDateComments(String date, List<String> pcUrls) {
        // A blank date or a null list leaves the screen unchanged; an empty list is accepted.
        if (StringUtils.isEmpty((CharSequence) date) || pcUrls == null) {
            return;
        }
        this.date = date;
        this.pcUrls.clear();
        this.pcUrls.addAll(pcUrls);
        updateTitle();
        // Pages for a newly chosen date start the adapter at page 0.
        setupPager(0);
    }

    private void showPreviousDate(String current) {
        // An unparsable date gives null, and the previous-date label is then left as it was.
        Date currentDate = ListUtils.getPreviousDate(current, "yyyy.MM.dd");
        if (currentDate == null) {
            return;
        }

        String dateStr = ListUtils.formatDate(currentDate, "yyyy.MM.dd");
        DailyCommentsManager appData = DailyCommentsManager.getInstance();
        // The label shows the neighbouring date only if the manager holds comments for it;
        // otherwise it switches to its no-date state.
        if (appData.hasComments(dateStr)) {
            previousDateView.setPreviousDate(dateStr);
        } else {
            previousDateView.setNoDate();
        }
    }

    /**
     * Same steps as showPreviousDate, but for the date ListUtils.getNextDate returns and the
     * next-date label.
     */
    final void showNextDate(String current) {
        Date currentDate = ListUtils.getNextDate(current, "yyyy.MM.dd");
        if (currentDate == null) {
            return;
        }

        String dateStr = ListUtils.formatDate(currentDate, "yyyy.MM.dd");
        DailyCommentsManager appData = DailyCommentsManager.getInstance();
        if (appData.hasComments(dateStr)) {
            nextDateView.setNextDate(dateStr);
        } else {
            nextDateView.setNoDate();
        }
    }

    private void showSwipeGuideIfNeeded() {
        // The guide shows unless the preference has been stored as false; it defaults to true when
        // never stored.
        if (BrinenexApplication.getBooleanPreference(SHOW_SWIPE_GUIDE_EXTRA, true)) {
            showSwipeGuide(R.drawable.poi_comments_swipe_guide, 400);
        }
    }

    private void showSwipeGuide(int resid, int delayMills) {
        guideLayer = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        guideLayer.setLayoutParams(layoutParams);
        guideLayer.setBackgroundColor(getResources().getColor(R.color.common_white));
        // The layer starts fully transparent; the delayed runnable posted at the end is what acts
        // on it after delayMills.
        guideLayer.setAlpha(0.0f);

        guideImage = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        guideImage.setLayoutParams(imageParams);
        // The 200dp top padding enlarges the centred view at the top, so the drawn image sits
        // below the screen's centre.
        guideImage.setPadding(0, DensityUtil.dp2px(200.0F), 0, 0);
        guideImage.setImageResource(resid);

        guideLayer.addView(guideImage);
        // Clickable so taps on the overlay are consumed instead of reaching the pager underneath.
        guideLayer.setClickable(true);

        // Added to the window's decor view rather than the content container, so it covers the
        // title bar as well.
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.addView(guideLayer);

        // The Handler is created on the UI thread during onCreate, so the runnable runs there, 400
        // ms later for the call from showSwipeGuideIfNeeded.
        new Handler().postDelayed(new SwipeGuideRunnable(this), delayMills);
    }

    /**
     * Field initialisers run before onCreate, so this listener exists by the time setupPager
     * attaches it, even though it is declared last.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new DailyPageChangeListener(this);

}

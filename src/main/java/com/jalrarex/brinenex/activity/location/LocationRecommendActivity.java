/*
 * Shows recommended routes, and themes when any exist, for one plan as swipeable pages under two
 * tab headers. The plan's destinations are read from the local database and passed to
 * RouteRequester. When the request ends, both fragments redisplay the shared RouteRequester.routes
 * result. tabIndex keeps the header styling, the pager position and tab taps in step. An OK result
 * from a screen started from here is passed back to this activity's caller, and the activity then
 * closes.
 */
package com.jalrarex.brinenex.activity.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.connection.RouteRequester;
import com.jalrarex.brinenex.db.DbHelper;
import com.jalrarex.brinenex.fragment.RecommendRoutesFragment;
import com.jalrarex.brinenex.fragment.RecommendThemeFragment;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.util.LogUtil;
import com.jalrarex.brinenex.util.NetworkUtil;
import com.loopj.android.http.RequestHandle;

import java.util.List;

public class LocationRecommendActivity extends BaseActivity {
    /**
     * Set to -1 when the intent has no "plan_id". A saved value replaces it on recreation.
     */
    public Integer planId;

    private DbHelper dbHelper = new DbHelper();
    private RelativeLayout routesLayout;
    private TextView routesText;
    private View routesShade;
    private RelativeLayout themesLayout;
    private TextView themesText;
    private View themesShade;
    /**
     * PlanDestination rows for planId, passed unchanged to the route request.
     */
    private List destinations;
    ViewPager viewPager;
    TextView netErrorTip;
    ProgressBar progressBar;

    /**
     * True while a request is outstanding. It is set when requestRoutes starts and cleared on
     * every end path.
     */
    boolean loading;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    RequestHandle request;

    /**
     * 0 is routes and 1 is themes, matching the pager positions.
     */
    int tabIndex = 0;

    /**
     * Created with the activity, so the pager adapter and the request callback use the same
     * fragment instances.
     */
    RecommendRoutesFragment routesFragment = new RecommendRoutesFragment();
    RecommendThemeFragment themeFragment = new RecommendThemeFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_recommend_activity);
        setTitle(R.string.common_recommend);

        planId = getIntent().getIntExtra("plan_id", -1);
        if (savedInstanceState != null) {
            planId = savedInstanceState.getInt("plan_id");
        }

        // Views must exist before updateTabs styles them and before loading shows the progress
        // bar.
        initViews();
        updateTabs();
        loadDestinations();
    }

    private void initViews() {
        routesLayout = (RelativeLayout) findViewById(R.id.recommend_routes_layout);
        routesText = (TextView) findViewById(R.id.recommend_routes_tv);
        routesShade = findViewById(R.id.recommend_routes_shade);
        themesLayout = (RelativeLayout) findViewById(R.id.recommend_themes_layout);
        themesText = (TextView) findViewById(R.id.recommend_themes_tv);
        themesShade = findViewById(R.id.recommend_themes_shade);

        viewPager = (ViewPager) findViewById(R.id.location_recommend_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        routesLayout.setOnClickListener(clickListener);
        themesLayout.setOnClickListener(clickListener);
        netErrorTip = (TextView) findViewById(R.id.location_recommend_net_error_tip_tv);
        netErrorTip.setOnClickListener(clickListener);

        progressBar = (ProgressBar) findViewById(R.id.location_recommend_progressbar);
    }

    /**
     * The selected tab gets green text and a visible shade. The other tab gets black text and a
     * hidden shade.
     */
    final void updateTabs() {
        if (tabIndex == 0) {
            routesText.setTextColor(getResources().getColor(R.color.common_green));
            themesText.setTextColor(getResources().getColor(R.color.common_black));
            routesShade.setVisibility(View.VISIBLE);
            themesShade.setVisibility(View.GONE);
        } else {
            routesText.setTextColor(getResources().getColor(R.color.common_black));
            themesText.setTextColor(getResources().getColor(R.color.common_green));
            routesShade.setVisibility(View.GONE);
            themesShade.setVisibility(View.VISIBLE);
        }
    }

    private void loadDestinations() {
        destinations = dbHelper.queryByField(PlanDestination.class, "plan_id", planId);

        requestRoutes();
    }

    /**
     * Shows the loading state, then either starts a request or, without a network, goes straight
     * to the error tip. Tapping the tip calls this method again.
     */
    final void requestRoutes() {
        if (!loading) {
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            netErrorTip.setVisibility(View.GONE);
            viewPager.setVisibility(View.INVISIBLE);
        }
        if (NetworkUtil.isNetworkAvailable()) {
            // On failure only the error tip stays visible. On success the pager is shown and the
            // routes are redrawn. The themes tab is then shown or hidden depending on whether any
            // themes came back.
            request = RouteRequester.fetchRoutes(destinations, new RouteRequester.Callback() {
                @Override
                public void onEnd(boolean success) {
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    if (!success) {
                        netErrorTip.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.INVISIBLE);
                        return;
                    }
                    viewPager.setVisibility(View.VISIBLE);
                    netErrorTip.setVisibility(View.GONE);
                    routesFragment.refreshRoutes();
                    // With no themes the header is hidden and getCount returns 1, so only the
                    // routes page can be reached.
                    if (RouteRequester.routes.getThemes().size() <= 0) {
                        themesLayout.setVisibility(View.GONE);
                    } else {
                        themesLayout.setVisibility(View.VISIBLE);
                        themeFragment.refreshThemes();
                    }
                    updateTabs();
                }
            });
        } else {
            loading = false;
            progressBar.setVisibility(View.GONE);
            netErrorTip.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * getCount reads the shared routes on each call, so the theme page exists only while themes
     * do. Position 0 is routes, and any other position is themes.
     */
    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return routesFragment;
            }
            return themeFragment;
        }

        @Override
        public int getCount() {
            if (RouteRequester.routes.getThemes().size() <= 0) {
                return 1;
            }
            return 2;
        }
    };

    /**
     * Swiping to a page updates tabIndex and the header styling to match.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Do nothing
        }

        @Override
        public void onPageSelected(int position) {
            tabIndex = position;
            updateTabs();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Do nothing
        }
    };

    /**
     * Tapping the tab already shown does nothing. Tapping the other one updates tabIndex, restyles
     * the headers and moves the pager. Tapping the error tip retries the request.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.recommend_routes_layout:
                    if (tabIndex != 0) {
                        tabIndex = 0;
                        updateTabs();
                        viewPager.setCurrentItem(0);
                    }
                    break;
                case R.id.recommend_themes_layout:
                    if (tabIndex != 1) {
                        tabIndex = 1;
                        updateTabs();
                        viewPager.setCurrentItem(1);
                    }
                    break;
                case R.id.location_recommend_net_error_tip_tv:
                    requestRoutes();
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("plan_id", planId);
    }

    /**
     * Any OK result with data is passed up with its "add_location_to_day" value, defaulting to 0,
     * and this screen then finishes. The chosen day thus reaches the screen that opened this one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("location_recommend", "location_recommend");
        if (resultCode == RESULT_OK && data != null) {
            int dayIndex = data.getIntExtra("add_location_to_day", 0);
            Intent intent = new Intent();
            intent.putExtra("add_location_to_day", dayIndex);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Passing true lets the running request be interrupted.
        if (request != null) {
            request.cancel(true);
            request = null;
        }
        super.onDestroy();
    }
}

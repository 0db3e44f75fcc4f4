/*
 * Hosts a two-tab pager for one destination: a places list and a routes list, both given the
 * destination id from the launching intent. onCreate reads the type, id and title extras, then
 * initView styles the tab strip, creates both fragments through initFragment, attaches the adapter
 * and links the tabs to the pager. The adapter returns the two fragment instances held in fields,
 * so they must exist before the adapter is set.
 */
package com.jalrarex.brinenex.moudles.destination.more;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.common.wiget.SlidingTabLayout;

public class DestinationMoreActivity extends BaseActivity {
    /**
     * Intent extra keys, each prefixed with this class's simple name; the type and id are read as
     * ints and the title as a string.
     */
    public static final String DESTINATION_TYPE = DestinationMoreActivity.class.getSimpleName() + "_destination_type";
    public static final String DESTINATION_ID = DestinationMoreActivity.class.getSimpleName() + "_destination_id";
    public static final String DESTINATION_TITLE = DestinationMoreActivity.class.getSimpleName() + "_destination_title";
    /**
     * Values for the type extra; only DESTINATION_ROUTE is checked, and it opens the pager on the
     * second tab.
     */
    public static final int DESTINATION_PLACE = 1000;
    public static final int DESTINATION_ROUTE = 1100;
    private int mState = DESTINATION_PLACE;
    private int mId;
    private String mTitle;
    private SlidingTabLayout tabLayout;
    private ViewPager mViewPager;

    private PlaceMoreFragment placeMoreFragment;
    private RouteFragment routeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_more);
        // getExtras() is used without a null check, so the intent must carry extras; a missing
        // type falls back to the places tab and a missing id reads as 0.
        mState = getIntent().getExtras().getInt(DESTINATION_TYPE, DESTINATION_PLACE);
        mId = getIntent().getExtras().getInt(DESTINATION_ID);
        mTitle = getIntent().getExtras().getString(DESTINATION_TITLE);
        setTitle(mTitle);
        initView();
    }

    private void initView() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.tab_indicator_green, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.common_green));
        tabLayout.setDistributeEvenly(true);
        // Fragments are created before setAdapter because getItem returns these fields, which
        // would still be null otherwise.
        initFragment();
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(detinationDetailAdapter);
        tabLayout.setViewPager(mViewPager);
        // Any other type value, including an unknown one, leaves the pager on page 0.
        if (mState == DESTINATION_ROUTE) {
            mViewPager.setCurrentItem(1);
        }

    }

    private void initFragment() {
        Bundle bundle = new Bundle();
        // A single Bundle instance is given to both fragments; each reads only the id from it.
        bundle.putInt(DESTINATION_ID, mId);
        placeMoreFragment = new PlaceMoreFragment();
        placeMoreFragment.setArguments(bundle);
        routeFragment = new RouteFragment();
        routeFragment.setArguments(bundle);
    }


    private FragmentPagerAdapter detinationDetailAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 and 1, so every non-zero position maps to the routes
            // fragment.
            if (position == 0) {
                return placeMoreFragment;
            } else {
                return routeFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.destination_more_place);
            } else {
                return getString(R.string.destination_more_route);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };
}

/*
 * Shows a five-page swipeable list of nearby places for one position and point-of-interest id,
 * where the page index picks the category string each page is filtered by. onCreate reads the
 * position and id from the arguments set by newInstance, falls back to saved state, and
 * onSaveInstanceState writes them back under the same keys. onCreateView builds the pager, and
 * each page view gets its data as soon as it is created. selectPage moves the pager from outside,
 * and user page changes go to an optional PageSelectCallback only when its changePage() returns
 * true.
 */
package com.jalrarex.brinenex.moudles.location.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.callback.common.PageSelectCallback;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.moudles.location.view.LocationNearListView;

public class LocationNearContainerFragment extends Fragment {
    /**
     * Built from the class name, these keys are used for both the arguments and the saved state,
     * so one pair of constants covers both paths.
     */
    public static String POSITION_VO = LocationNearContainerFragment.class.getName() + "_position_vo";
    public static String POI_ID = LocationNearContainerFragment.class.getName() + "_poi_id";
    private ViewPager mViewPager;
    private PositionVO mPositionVO;
    private int mPoiId;
    private PageSelectCallback mPageSelectCallback;

    public static LocationNearContainerFragment newInstance(PositionVO positionVO, int poiId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(POSITION_VO, positionVO);
        bundle.putInt(POI_ID, poiId);
        LocationNearContainerFragment fragment = new LocationNearContainerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come first; the saved state is only read when the arguments gave no position.
        if (getArguments() != null) {
            mPositionVO = getArguments().getParcelable(POSITION_VO);
            mPoiId = getArguments().getInt(POI_ID);
        }

        if (mPositionVO == null && savedInstanceState != null
                && savedInstanceState.containsKey(POSITION_VO)) {
            mPositionVO = savedInstanceState.getParcelable(POSITION_VO);
            mPoiId = savedInstanceState.getInt(POI_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_near_fragment_container_layout, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.location_near_container_view_pager);
        initView();
        return view;
    }

    private void initView() {
        // With five pages and a limit of three on each side, selecting the middle page (index 2)
        // keeps all five pages alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed at five so that positions 0 to 4 line up with the cases in
                // getCategoryByPosition.
                return 5;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new list view is built for every instantiation, and its data is set only after
                // it is attached; mPositionVO can still be null here if neither the arguments nor
                // the saved state held one.
                LocationNearListView view = new LocationNearListView(getActivity());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(view);
                view.setData(mPositionVO, mPoiId, getCategoryByPosition(position));
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem returned as the page key.
                container.removeView((View) object);
            }
        });
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(POSITION_VO, mPositionVO);
        outState.putInt(POI_ID, mPoiId);
    }

    public void setPageSelectCallback(PageSelectCallback callback) {
        mPageSelectCallback = callback;
    }

    public void selectPage(int page) {
        // Does nothing before onCreateView has run or when the requested page is already showing.
        if (mViewPager != null && mViewPager.getCurrentItem() != page) {
            mViewPager.setCurrentItem(page);
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Forwarding depends on the callback's answer, so swiping to page 3 calls select(3)
            // only while changePage() returns true.
            if (mPageSelectCallback != null && mPageSelectCallback.changePage()) {
                mPageSelectCallback.select(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Positions 1 to 4 map to fixed category strings; position 0 and any out-of-range index get an
     * empty string.
     */
    public String getCategoryByPosition(int position) {
        switch (position) {
            case 1: return "\u666f\u70b9";
            case 2: return "\u7f8e\u98df";
            case 3: return "\u4f4f\u5bbf";
            case 4: return "\u5176\u5b83";
            default: return "";
        }
    }

}

/*
 * Fragment that searches places to add to a travel plan. It reads the plan id from its arguments,
 * or from saved state when that id is 0. Once the activity exists and the id is positive, it loads
 * the plan's destinations from the local database, takes the first one as current, and runs a
 * server search. The filter view's callback changes the destination and category and searches
 * again. notifyDataChanged swaps the progress bar, the list and the error tip based on the network
 * state and the request's outcome. While the filter panel is expanded, every click first collapses
 * it instead of acting.
 */
package com.jalrarex.brinenex.moudles.location.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.LocationConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.model.service.PlanDestinationService;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.location.adapter.LocationSearchListAdapter;
import com.jalrarex.brinenex.moudles.location.view.LocationFilterView;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加行程界面
 */
public class LocationListAddFragment extends BaseFragment {
    /**
     * Tag used in log messages and as the prefix of the argument key.
     */
    public final static String tag = LocationListAddFragment.class.getName();
    public final static String PLAN_ID = tag + "_plan_id";

    private LocationSearchListAdapter mAdapter;

    private List<LocationVO> mList = new ArrayList<>();
    private PositionVO mCurPosition = null;
    /**
     * Default category sent with each search until the filter callback changes it.
     */
    private String mCategory = "景点";
    /**
     * Never reassigned in this class; the filter callback compares against it to decide whether
     * the search orders by distance.
     */
    private String mDistance = "热门排序";
    /**
     * Destination used for the search; a null value blocks the request and shows the error tip.
     */
    private PlanDestination mPlanDestination = null;
    private List<PlanDestination> mPlanDestinationList;

    private ListView mListView;
    private TextView mListEmptyView;
    private View mListFooterView;
    private View mContainer;
    private LocationFilterView mLocationFilterView;
    private TextView mNetErrorTipTv;
    private ProgressBar mProgressBar;
    private int mPlanId;

    public static LocationListAddFragment newInstance(int planId) {
        LocationListAddFragment fragment = new LocationListAddFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PLAN_ID, planId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set through newInstance; the saved-state value is used only when the
        // arguments gave no usable id.
        if (getArguments().containsKey(PLAN_ID)) {
            mPlanId = getArguments().getInt(PLAN_ID);
        }
        if (mPlanId == 0 && savedInstanceState != null && savedInstanceState.containsKey(PLAN_ID)) {
            mPlanId = savedInstanceState.getInt(PLAN_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.location_list_add_fragment, null);

        mContainer = view.findViewById(R.id.location_add_content_layout);
        // The container takes clicks only so that they can collapse an expanded filter.
        mContainer.setOnClickListener(mOnClickListener);

        mLocationFilterView = (LocationFilterView) view.findViewById(R.id.location_search_filter_view);

        mListView = (ListView) view.findViewById(R.id.location_search_list_view);
        mListFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        // The footer makes the adapter position count past mList.size(), so the item click handler
        // filters those positions out.
        mListView.addFooterView(mListFooterView);
        mListEmptyView = (TextView) view.findViewById(R.id.location_search_list_emptyview);
        mListEmptyView.setOnClickListener(mOnClickListener);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mNetErrorTipTv = (TextView) view.findViewById(R.id.location_list_net_error_tip);
        mNetErrorTipTv.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) view.findViewById(R.id.location_list_progressbar);

        return view;
    }

    /**
     * Only valid after initData has created mAdapter, which happens only when the plan id is
     * positive.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both steps need a positive plan id; otherwise no adapter is set and no search runs.
        if (mPlanId > 0) {
            // Must run before initData, which passes mPlanDestinationList to the filter view and
            // searches with mPlanDestination.
            loadDataFromDB();
            initData();
        }
    }

    private void loadDataFromDB() {
        mPlanDestinationList = new PlanDestinationService().getPlanDestinationList(mPlanId);
        // An empty or null list leaves mPlanDestination null, which makes the first search show
        // the no-destination toast.
        if (mPlanDestinationList != null && mPlanDestinationList.size() > 0) {
            mPlanDestination = mPlanDestinationList.get(0);
        }
    }

    @SuppressLint("UseSparseArrays")
    private void initData() {
        if (BrinenexApplication.getMapLocationManager() != null) {
            PositionVO positionVO = BrinenexApplication.getMapLocationManager().getLocation();
            if (positionVO != null) {
                // Copies only the latitude and longitude into a new PositionVO; the position stays
                // null when there is no location manager or no fix.
                mCurPosition = new PositionVO();
                mCurPosition.latitude = positionVO.latitude;
                mCurPosition.longitude = positionVO.longitude;
            }
        }
        mLocationFilterView.setData(mPlanDestinationList, mCategory, mDistance);
        mLocationFilterView.setFilterCallback(mFitlerCallback);
        // The adapter shares mList, so notifyDataChanged fills that same list and then refreshes.
        mAdapter = new LocationSearchListAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        notifyDataChanged(false);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_add_content_layout:
                case R.id.location_search_list_emptyview:
                case R.id.location_search_list_view:
                    // Clicks here do nothing beyond collapsing an expanded filter.
                    isEventBlock();
                    break;

                case R.id.location_list_net_error_tip:
                    // Retries the search, but the first tap only collapses the filter if it is
                    // open.
                    if (!isEventBlock()) {
                        notifyDataChanged(false);
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!isEventBlock()) {
                // Ignores header and footer positions. With no headers and 5 results, positions 0
                // to 4 open a detail screen and position 5 (the footer) is skipped.
                if (position >= mListView.getHeaderViewsCount() && position < mList.size() + mListView.getHeaderViewsCount()) {
                    Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
                    intent.putExtra("location_position", position - mListView.getHeaderViewsCount());
                    intent.putExtra("location_entity", mList.get(position - mListView.getHeaderViewsCount()).location);
                    intent.putExtra("location_mode_type", LocationDetailActivity.MODE_CHECK);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Returns true when the click was used up collapsing the filter panel, so callers skip their
     * normal action.
     */
    public boolean isEventBlock() {
        if (mLocationFilterView != null && mLocationFilterView.isExpanded()) {
            mLocationFilterView.collapse();
            return true;
        }
        return false;
    }

    private LocationFilterView.FitlerCallback mFitlerCallback = new LocationFilterView.FitlerCallback() {
        @Override
        public void search(PlanDestination destination, String category, String orderBy) {
            mPlanDestination = destination;
            mCategory = category;
            // True for any order other than the default string. For example, choosing the default
            // ordering sends false, and any other choice sends true.
            boolean isDistanceOrder = !mDistance.equals(orderBy);
            notifyDataChanged(isDistanceOrder);
        }
    };

    @SuppressLint("UseSparseArrays")
    private void notifyDataChanged(boolean isDistanceOrder) {
        Logger.d(tag, "notifyDataChanged: isOrderByDistance = " + isDistanceOrder);
        // Hides the list and error tip and shows the progress bar before each attempt; each
        // outcome below then restores one visible state.
        mNetErrorTipTv.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        if (NetWork.isAvailable()) {
            if (mPlanDestination != null) {
                LocationConnectionManager.findByCondition(getActivity(), mCategory, mPlanDestination, mCurPosition, isDistanceOrder, new HttpResponseHandler<List<LocationVO>>() {
                    @Override
                    public void onSuccess(int statusCode, List<LocationVO> response) {
                        mNetErrorTipTv.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // A null response leaves the old results in place but still shows the
                        // list.
                        if (response != null) {
                            mList.clear();
                            mList.addAll(response);
                            // The empty view is toggled here rather than through
                            // ListView.setEmptyView.
                            if (response.size() == 0) {
                                mListEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                mListEmptyView.setVisibility(View.GONE);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        mNetErrorTipTv.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                    }
                });
            } else {
                // With no destination, no request is made; a toast appears and the error tip is
                // left as the retry target.
                Toast.makeText(getActivity(), getString(R.string.error_no_destination), Toast.LENGTH_SHORT).show();
                mNetErrorTipTv.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
            }
        } else {
            mNetErrorTipTv.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the plan id so that onCreate can recover it if the arguments give 0.
        outState.putInt(PLAN_ID, mPlanId);
    }
}

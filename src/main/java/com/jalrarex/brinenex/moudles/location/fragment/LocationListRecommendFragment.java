/*
 * Fragment that lists recommended routes, journals, themes and places for a travel plan. It is
 * built through newInstance with a plan id, and it restores that id from saved state when the
 * arguments give 0. After the activity is created, it loads the plan's destinations from the local
 * database and binds a FavouriteAllAdapter to a shared item list. It then requests all
 * recommendations for those destinations from the server. A tap on an item opens the detail screen
 * that matches the item's type and passes the plan id along. Tapping the error tip retries the
 * request.
 */
package com.jalrarex.brinenex.moudles.location.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.connection.RecommendConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.service.PlanDestinationService;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.common.adapter.favourite.FavouriteAllAdapter;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LocationListRecommendFragment extends BaseFragment {
    public static final String tag = LocationListRecommendFragment.class.getName();

    /**
     * Argument and saved-state key, derived from the class name so it stays distinct from other
     * fragments' keys.
     */
    public static final String PLAN_ID = tag + "_plan_id";

    private StickyListHeadersListView mListView;
    private TextView mNoContentTip;
    private FavouriteAllAdapter mRecommendAdapter;
    private List<IFindItemVO> mItemList = new ArrayList<>();
    private List<PlanDestination> mDestinationlist = null;
    /**
     * Handed to the adapter as an empty map; nothing in this class writes to it.
     */
    private Map<Integer, Integer> mCurSelectedMap = new HashMap<>();
    private TextView mNetErrorTipTv;
    private ProgressBar mProgressBar;
    private int mPlanId;

    public static LocationListRecommendFragment newInstance(int planId) {
        LocationListRecommendFragment fragment = new LocationListRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PLAN_ID, planId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey(PLAN_ID)) {
            mPlanId = getArguments().getInt(PLAN_ID);
        }
        // Falls back to the saved-state id only when the arguments gave 0.
        if (mPlanId == 0 && savedInstanceState != null && savedInstanceState.containsKey(PLAN_ID)) {
            mPlanId = savedInstanceState.getInt(PLAN_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.location_list_recommend_layout, null);

        mListView = (StickyListHeadersListView) view.findViewById(R.id.location_list_recommend_fragment_listview);
        // Headers scroll with the list instead of pinning to the top.
        mListView.setAreHeadersSticky(false);
        mNoContentTip = (TextView) view.findViewById(R.id.location_list_recommend_fragment_no_content_tip);

        mNetErrorTipTv = (TextView) view.findViewById(R.id.location_list_net_error_tip);
        mNetErrorTipTv.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) view.findViewById(R.id.location_list_progressbar);

        // Adds the footer here, before initData sets the adapter in onActivityCreated.
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPlanId > 0) {
            // Must run before loadData, which sends mDestinationlist and depends on
            // mRecommendAdapter through notifyDataChange.
            initData();
            loadData();
        }
    }

    private void initData() {
        mDestinationlist = new PlanDestinationService().getPlanDestinationList(mPlanId);
        // The adapter shares mItemList, so notifyDataChange refills that same list and then
        // refreshes.
        mRecommendAdapter = new FavouriteAllAdapter(getActivity(), mItemList, mCurSelectedMap);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mRecommendAdapter);
    }

    private void loadData() {
        if (NetWork.isAvailable()) {
            // The error tip is not hidden before the request; it is cleared only on success.
            mProgressBar.setVisibility(View.VISIBLE);
            RecommendConnectionManager.getAllRecommends(getActivity(), mDestinationlist, new HttpResponseHandler<List<DiscoveryItemVO>>() {
                @Override
                public void onSuccess(int statusCode, List<DiscoveryItemVO> response) {
                    mProgressBar.setVisibility(View.GONE);
                    mNetErrorTipTv.setVisibility(View.GONE);
                    // On success, the results go through notifyDataChange, which handles both an
                    // empty and a null response.
                    notifyDataChange(response);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mProgressBar.setVisibility(View.GONE);
                    mNetErrorTipTv.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // With no network, no request is sent and the tip serves as the retry button.
            mNetErrorTipTv.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the shared footer view, so list positions can run past mItemList.size().
     */
    private void initView() {
        mListView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null));
    }

    public void notifyDataChange(List<DiscoveryItemVO> data) {
        // Skips everything when the view has not been created. The null check guards only
        // mNoContentTip, not the list or the adapter.
        if (mNoContentTip != null) {
            if (data != null && data.size() != 0) {
                mNoContentTip.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mItemList.clear();
                // DiscoveryItemVO elements fit in the IFindItemVO list, so they are stored as that
                // interface.
                mItemList.addAll(data);
                mRecommendAdapter.notifyDataSetChanged();
            } else {
                // An empty or null result hides the list but leaves the earlier items in
                // mItemList.
                mNoContentTip.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores header and footer positions. Each branch below keys on the item's type
            // value, and an item of any other type opens nothing.
            if (position >= mListView.getHeaderViewsCount() && position < mItemList.size() + mListView.getHeaderViewsCount()) {
                IFindItemVO item = mItemList.get(position - mListView.getHeaderViewsCount());
                if (item.getType() == FavoriteType.ROUTE.value()) {
                    Logger.d("TAG", "FavouriteType.Route");
                    Intent intent = new Intent(getActivity(), RoutesDetailActivity.class);
                    intent.putExtra("find_item", item);
                    intent.putExtra(RoutesDetailActivity.EXTRA_SELECT_LOCATION_MODE, true);
                    intent.putExtra("plan_id", mPlanId);
                    getActivity().startActivity(intent);
                } else if (item.getType() == FavoriteType.JOURNAL.value()) {
                    Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
                    // Journals are opened by URL, not by passing the item itself.
                    intent.putExtra("journal_url", item.getUrl());
                    intent.putExtra("plan_id", mPlanId);
                    getActivity().startActivity(intent);
                } else if (item.getType() == FavoriteType.THEME.value()) {
                    Intent intent = new Intent(getActivity(), ThemesDetailActivity.class);
                    intent.putExtra("find_item", item);
                    intent.putExtra("plan_id", mPlanId);
                    getActivity().startActivity(intent);
                } else if (item.getType() == FavoriteType.LOCATION.value()) {
                    Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
                    // For a place, the item's URL is sent as the location id, along with its index
                    // in the data list.
                    intent.putExtra("location_position", position - mListView.getHeaderViewsCount());
                    intent.putExtra("location_id", item.getUrl());
                    intent.putExtra("plan_id", mPlanId);
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_list_net_error_tip:
                    loadData();
                    break;

            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the plan id so that onCreate can fall back to it.
        outState.putInt(PLAN_ID, mPlanId);
    }
}

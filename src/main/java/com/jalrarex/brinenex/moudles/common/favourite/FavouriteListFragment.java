/*
 * Shows favourite items for one plan in a sticky-header list and opens the matching detail screen
 * when a row is tapped. The plan ID comes from the arguments set by newInstance, falls back to the
 * saved state, and is saved again in onSaveInstanceState. Once the activity is created, and only
 * for a positive plan ID, initData loads the plan's destinations and binds a FavouriteAllAdapter
 * to mItemList and mCurSelectedMap. loadData then requests location favourites for those
 * destinations, and notifyDataChange refills the list on success. Tapping the network-error tip
 * calls loadData again.
 */
package com.jalrarex.brinenex.moudles.common.favourite;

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
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.FavouriteConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.IFavouriteVO;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.service.PlanDestinationService;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.common.adapter.favourite.FavouriteAllAdapter;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FavouriteListFragment extends BaseFragment {
    public static final String tag = FavouriteListFragment.class.getName();

    /**
     * Key used in both the arguments bundle and the saved-state bundle.
     */
    public static final String PLAN_ID = FavouriteListFragment.class.getName() + "_plan_id";

    /**
     * Stays 0 when neither bundle supplies it, which turns off binding and loading in
     * onActivityCreated.
     */
    private int mPlanId;

    private TextView mNoContentTip;

    private TextView mNetErrorTipTv;

    private ProgressBar mProgressBar;

    /**
     * Given to the adapter by reference; notifyDataChange clears and refills this same instance so
     * the adapter keeps seeing it.
     */
    private List<IFindItemVO> mItemList = new ArrayList<>();

    private StickyListHeadersListView mListView;

    private FavouriteAllAdapter mRecommendAdapter;

    /**
     * Null until initData fills it with the plan's destinations, which loadData sends with the
     * request.
     */
    private List<PlanDestination> mDestinationlist = null;

    public static FavouriteListFragment newInstance(int planId){
        FavouriteListFragment fragment = new FavouriteListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PLAN_ID, planId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Selection map shared with the adapter, which writes location row positions into it on
     * checkbox taps.
     */
    private Map<Integer, Integer> mCurSelectedMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments to be set, as newInstance does.
        if (getArguments().containsKey(PLAN_ID)) {
            mPlanId = getArguments().getInt(PLAN_ID);
        }
        // Saved state is used only when the arguments gave 0 or lacked the key.
        if (mPlanId == 0 && savedInstanceState != null && savedInstanceState.containsKey(PLAN_ID)) {
            mPlanId = savedInstanceState.getInt(PLAN_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.location_list_recommend_layout, null);
        mListView = (StickyListHeadersListView) rootView.findViewById(R.id.location_list_recommend_fragment_listview);
        // Headers scroll with the list instead of staying pinned at the top.
        mListView.setAreHeadersSticky(false);
        mNoContentTip = (TextView) rootView.findViewById(R.id.location_list_recommend_fragment_no_content_tip);
        mNoContentTip.setText("暂无收藏");

        mNetErrorTipTv = (TextView) rootView.findViewById(R.id.location_list_net_error_tip);
        mNetErrorTipTv.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.location_list_progressbar);

        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // For a plan ID of 0 or below nothing is bound or loaded, so the list has no adapter.
        if (mPlanId > 0) {
            initData();
            // initData must run first: loadData sends the destinations it loads, and a successful
            // response reaches the adapter it creates.
            loadData();
        }
    }

    private void initData() {
        PlanDestinationService service = new PlanDestinationService();
        mDestinationlist = service.getPlanDestinationList(mPlanId);
        mRecommendAdapter = new FavouriteAllAdapter(getActivity(), mItemList, mCurSelectedMap);

        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mRecommendAdapter);
    }

    private void loadData() {
        // Three outcomes: no user hides both the spinner and the error tip; a user with no network
        // shows the error tip; otherwise the spinner shows until the request calls back.
        if (BrinenexApplication.getUser_2() != null) {
            if (NetWork.isAvailable()) {
                mProgressBar.setVisibility(View.VISIBLE);
                FavouriteConnectionManager.getLocationFavorites(getActivity(), mDestinationlist, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<List<IFavouriteVO>>() {

                    @Override
                    public void onSuccess(int statusCode, List<IFavouriteVO> data) {
                        // Both callbacks hide the spinner; only failure shows the error tip, which
                        // the user can tap to retry.
                        mProgressBar.setVisibility(View.GONE);
                        mNetErrorTipTv.setVisibility(View.GONE);
                        notifyDataChange(data);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        mProgressBar.setVisibility(View.GONE);
                        mNetErrorTipTv.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                mNetErrorTipTv.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            mNetErrorTipTv.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // The footer is added in onCreateView, before initData sets the adapter.
        mListView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null));
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions count header views first, so their count is subtracted to index
            // mItemList; taps on headers or on the footer past the last item are ignored. Example:
            // with one header view, position 1 maps to item 0.
            if (position >= mListView.getHeaderViewsCount() && position < mItemList.size() + mListView.getHeaderViewsCount()) {
                IFindItemVO vo = mItemList.get(position - mListView.getHeaderViewsCount());
                // Each favourite type opens its own detail activity with the plan ID; route and
                // theme pass the item itself, journal and location pass its URL string.
                if (vo.getType() == FavoriteType.ROUTE.value()) {
                    Intent intent = new Intent(getActivity(), RoutesDetailActivity.class);
                    intent.putExtra("find_item", vo);
                    intent.putExtra(RoutesDetailActivity.EXTRA_SELECT_LOCATION_MODE, true);
                    intent.putExtra("plan_id", mPlanId);
                    getActivity().startActivity(intent);
                } else if (vo.getType() == FavoriteType.JOURNAL.value()) {
                    Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
                    intent.putExtra("journal_url", vo.getUrl());
                    intent.putExtra("plan_id", mPlanId);
                    getActivity().startActivity(intent);
                } else if (vo.getType() == FavoriteType.THEME.value()) {
                    Intent intent = new Intent(getActivity(), ThemesDetailActivity.class);
                    intent.putExtra("find_item", vo);
                    intent.putExtra("plan_id", mPlanId);
                    getActivity().startActivity(intent);
                } else if (vo.getType() == FavoriteType.LOCATION.value()) {
                    Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
                    // Location rows also pass their index in mItemList.
                    intent.putExtra("location_position", position - mListView.getHeaderViewsCount());
                    intent.putExtra("location_id", vo.getUrl());
                    intent.putExtra("plan_id", mPlanId);
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    /**
     * A null or empty result shows the no-content tip and hides the list but leaves mItemList
     * untouched, so earlier items stay in the adapter. Nothing happens before onCreateView has set
     * the tip view, and the non-empty branch needs the adapter that initData creates.
     */
    public void notifyDataChange(List<IFavouriteVO> result) {

        if (mNoContentTip != null) {
            if (result == null || result.size() == 0) {
                mNoContentTip.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mNoContentTip.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mItemList.clear();
                mItemList.addAll(result);
                mRecommendAdapter.notifyDataSetChanged();
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the network-error tip uses this listener, so a tap on it retries the request.
            if(view.getId() == R.id.location_list_net_error_tip){
                loadData();
            }
        }
    };


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the plan ID when the arguments give 0 or lack the key.
        outState.putInt(PLAN_ID, mPlanId);
    }
}

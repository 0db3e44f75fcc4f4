/*
 * Shows recommended routes in a sticky-header list with one header view, or a no-content tip when
 * there are none, and opens a route's detail screen when a row is tapped. Views are found in
 * onCreateView and the adapter is built in initView from onActivityCreated, so the list works only
 * once both have run. The host pushes data in through notifyDataChange. A tapped route starts
 * RoutesDetailActivity for a result, in select-location mode, with the host activity's plan id.
 */
package com.jalrarex.brinenex.moudles.recommend.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.location.LocationRecommendActivity;
import com.jalrarex.brinenex.moudles.location.adapter.RecommendRoutesAdapter;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RecommendRoutesFragment extends BaseFragment {

    private final String tag = RecommendRoutesFragment.class.getSimpleName();

    private StickyListHeadersListView mListView;
    private TextView mNoContentTip;
    private RecommendRoutesAdapter mRecommendRoutesAdapter;
    /**
     * Passed to the adapter once and refilled in place by notifyDataChange rather than replaced.
     */
    private List<DiscoveryItemVO> mRoutes = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_recommend_routes_fragment, null);
        mListView = (StickyListHeadersListView) view.findViewById(R.id.location_recommend_routes_fragment_listview);
        mNoContentTip = (TextView) view.findViewById(R.id.location_recommend_routes_fragment_no_content_tip);
        return view;
    }

    private void initView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_header, null);
        // The header is added before setAdapter, and it shifts every list position by one, which
        // the click listener undoes.
        mListView.addHeaderView(headerView);
        mListView.setStickyHeaderTopOffset(ViewUtils.getPixels(44.33f));
        mRecommendRoutesAdapter = new RecommendRoutesAdapter(getActivity(), mRoutes);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mRecommendRoutesAdapter);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.d(tag, "onItemClick: position = " + position);
            // Positions count header views, so with one header a raw position of 1 maps to route
            // 0. The header itself, raw 0, becomes -1 and is ignored, as is any position past the
            // last route.
            position = position - mListView.getHeaderViewsCount();
            if (position >= 0 && position < mRoutes.size()) {
                Intent intent = new Intent(getActivity(), RoutesDetailActivity.class);
                // The host must be a LocationRecommendActivity, since its mPlanID is read through
                // a cast; the route goes into the intent as a Parcelable.
                intent.putExtra("plan_id", ((LocationRecommendActivity) getActivity()).mPlanID);
                intent.putExtra("find_item", (Parcelable) mRoutes.get(position));
                intent.putExtra(RoutesDetailActivity.EXTRA_SELECT_LOCATION_MODE, true);
                startActivityForResult(intent, 1);
            }
        }
    };

    public void notifyDataChange(List<DiscoveryItemVO> items) {
        // A null tip means onCreateView has not run yet, and data passed at that point is dropped,
        // not stored.
        if (mNoContentTip == null) {
            return;
        }
        // An empty or null list only swaps visibility and leaves the previous routes in mRoutes
        // and in the adapter.
        if (items == null || items.size() == 0) {
            mNoContentTip.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mNoContentTip.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mRoutes.clear();
            mRoutes.addAll(items);
            mRecommendRoutesAdapter.notifyDataSetChanged();
        }
    }
}

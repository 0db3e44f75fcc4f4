/*
 * Shows recommended themes in a sticky-header list with one header view, falling back to a
 * no-content tip, and opens ThemesDetailActivity with the host's plan id for a tapped theme. It
 * follows the same order as the routes fragment: views come from onCreateView and the adapter from
 * initView in onActivityCreated. Data is pushed in later through notifyDataChange, which refills
 * mThemes in place and notifies the adapter.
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
import com.jalrarex.brinenex.moudles.location.adapter.RecommendThemesAdapter;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RecommendThemeFragment extends BaseFragment {

    private StickyListHeadersListView mListView;

    /**
     * Passed to the adapter once; later data is copied into this list rather than replacing the
     * reference.
     */
    private List<DiscoveryItemVO> mThemes = new ArrayList<DiscoveryItemVO>();
    private RecommendThemesAdapter mThemesAdapter;
    private TextView mNoContentTip;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_recommend_themes_fragment, null);
        mListView = (StickyListHeadersListView) view.findViewById(R.id.location_recommend_themes_fragment_listview);
        mNoContentTip = (TextView) view.findViewById(R.id.location_recommend_themes_fragment_no_content_tip);
        return view;
    }

    private void initView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_header, null);
        mListView.addHeaderView(headerView);
        mListView.setStickyHeaderTopOffset(ViewUtils.getPixels(44.33f));
        mThemesAdapter = new RecommendThemesAdapter(getActivity(), mThemes);
        mListView.setAdapter(mThemesAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracting the header count maps raw list positions to theme indices: with one
            // header, raw 3 becomes theme 2, and the header row becomes -1 and is skipped.
            position = position - mListView.getHeaderViewsCount();
            if (position >= 0 && position < mThemes.size()) {
                Intent intent = new Intent(getActivity(), ThemesDetailActivity.class);
                // Casting getActivity requires a LocationRecommendActivity host; unlike the routes
                // screen, no select-location flag is sent.
                intent.putExtra("plan_id", ((LocationRecommendActivity) getActivity()).mPlanID);
                intent.putExtra("find_item", (Parcelable) mThemes.get(position));
                startActivityForResult(intent, 1);
            }
        }
    };

    public void notifyDataChange(List<DiscoveryItemVO> items) {
        // Before onCreateView has run there is no tip view, so the call returns and the items are
        // not kept.
        if (mNoContentTip == null) {
            return;
        }
        // Empty or null input hides the list but keeps the old themes in mThemes.
        if (items == null || items.size() == 0) {
            mNoContentTip.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mNoContentTip.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mThemes.clear();
            mThemes.addAll(items);
            mThemesAdapter.notifyDataSetChanged();
        }
    }

}

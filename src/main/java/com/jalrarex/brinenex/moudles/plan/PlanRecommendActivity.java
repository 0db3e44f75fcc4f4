/*
 * Screen that shows recommendations for the destinations already added to a plan. When the
 * inherited mPlanID is positive, it reads those destinations locally, requests all recommendations
 * from RecommendConnectionManager and shows them in a StickyListHeadersListView. It also turns on
 * LocationAddManager's add mode while it lives, turning it off in onDestroy. Tapping a row opens
 * the detail screen that matches the item type, always passing plan_id. The network error tip acts
 * as a retry button.
 */
package com.jalrarex.brinenex.moudles.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.RecommendConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.service.PlanDestinationService;
import com.jalrarex.brinenex.moudles.base.CollectBaseActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.plan.adapter.PlanDetailRecommendAdapter;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PlanRecommendActivity extends CollectBaseActivity {
    public static final String tag = "com.jalrarex.brinenex.moudles.plan.PlanRecommendActivity";

    private StickyListHeadersListView mListView;
    private PlanDetailRecommendAdapter mRecommendAdapter;

    private TextView txtBottom;
    private TextView mNoContentTip;
    private TextView mNetErrorTipTv;
    private ProgressBar mProgressBar;

    /**
     * Handed to the adapter in initData and changed only in place by notifyDataChange.
     */
    private List<DiscoveryItemVO> mItemList = new ArrayList<>();
    private List<PlanDestination> mDestinationlist = null; //已经加入的目的地列表

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_detail_recommend_layout);
        setTitle("看看推荐");
        initView();
        Logger.d("TAG", "PlanRecommendActivity.create");

        // With a non-positive id no adapter is created, no request is sent and add mode is not
        // opened.
        if (mPlanID > 0) {
            initData();
            loadData();
            // Paired with closeAddMode in onDestroy.
            LocationAddManager.getInstance().openAddMode();
            addLocationAddedResultView();
            showAddLocationView();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, and whatever the value of mPlanID.
        addLocationAddedResultView();
    }

    /**
     * Must run before loadData, because notifyDataChange calls mRecommendAdapter, which is only
     * created here.
     */
    private void initData() {
        mDestinationlist = new PlanDestinationService().getPlanDestinationList(mPlanID);
        mRecommendAdapter = new PlanDetailRecommendAdapter(this, mItemList);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mRecommendAdapter);
    }

    private void loadData() {
        if (NetWork.isAvailable()) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Sends the destinations already in the plan; any reply, including null, goes through
            // notifyDataChange.
            RecommendConnectionManager.getAllRecommends(this, mDestinationlist, new HttpResponseHandler<List<DiscoveryItemVO>>() {
                @Override
                public void onSuccess(int statusCode, List<DiscoveryItemVO> response) {
                    mProgressBar.setVisibility(View.GONE);
                    mNetErrorTipTv.setVisibility(View.GONE);
                    notifyDataChange(response);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mProgressBar.setVisibility(View.GONE);
                    // Shows the clickable retry tip; the list keeps whatever it showed before.
                    mNetErrorTipTv.setVisibility(View.VISIBLE);
                }
            });
        } else {
            mNetErrorTipTv.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void initView() {
        txtBottom = (TextView) findViewById(R.id.plan_detail_recommend_fragment_text);
        mListView = (StickyListHeadersListView) findViewById(R.id.plan_detail_recommend_fragment_listview);
        // Headers scroll with the list instead of staying pinned at the top.
        mListView.setAreHeadersSticky(false);
        mNoContentTip = (TextView) findViewById(R.id.plan_detail_recommend_fragment_no_content_tip);
        mNetErrorTipTv = (TextView)findViewById(R.id.plan_detail_net_error_tip);
        mNetErrorTipTv.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) findViewById(R.id.plan_detail_progressbar);
    }

    /**
     * Returns silently if the views are not yet found. A null or empty list shows the no-content
     * tip and hides the list but leaves mItemList unchanged; for example, an empty reply after one
     * with 5 items hides the list while mItemList still holds those 5. Otherwise the items are
     * replaced in place and the adapter refreshed.
     */
    public void notifyDataChange(List<DiscoveryItemVO> list) {
        if (mNoContentTip == null) {
            return;
        }
        if (list == null || list.size() == 0) {
            mNoContentTip.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mNoContentTip.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mItemList.clear();
            mItemList.addAll(list);
            mRecommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled and add mode closed before the superclass teardown runs;
        // closeAddMode is called even when add mode was never opened.
        ConnectionManager.cancel(PlanRecommendActivity.this);
        LocationAddManager.getInstance().closeAddMode();
        super.onDestroy();
    }


    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Logger.d("TAG", "onItemClick");
            // 刚好是列表中的item
            if (position >= mListView.getHeaderViewsCount() && position < mItemList.size() + mListView.getHeaderViewsCount()) {

                // Positions count header views, so with one header, position 1 maps to
                // mItemList.get(0), while position 0 and anything past the last item open nothing.
                IFindItemVO item = mItemList.get(position - mListView.getHeaderViewsCount());
                // Types are compared with FavoriteType values in order; an item of any other type
                // opens nothing.
                if (item.getType() == FavoriteType.ROUTE.value()) {
                    Logger.d("TAG", "FavouriteType.Route.value");
                    Intent intent = new Intent(PlanRecommendActivity.this, RoutesDetailActivity.class);
                    intent.putExtra("find_item", item);
                    // Routes are opened in select-location mode, with the whole item passed as
                    // find_item.
                    intent.putExtra(RoutesDetailActivity.EXTRA_SELECT_LOCATION_MODE, true);
                    intent.putExtra("plan_id", mPlanID);
                    startActivity(intent);

                } else if (item.getType() == FavoriteType.JOURNAL.value()) {
                    Intent intent = new Intent(PlanRecommendActivity.this, JournalDetailActivity.class);
                    // Journals pass only the item's url rather than the item itself.
                    intent.putExtra("journal_url", item.getUrl());
                    intent.putExtra("plan_id", mPlanID);
                    startActivity(intent);
                } else if (item.getType() == FavoriteType.THEME.value()) {
                    Intent intent = new Intent(PlanRecommendActivity.this, ThemesDetailActivity.class);
                    intent.putExtra("find_item", item);
                    intent.putExtra("plan_id", mPlanID);
                    startActivity(intent);

                } else if (item.getType() == FavoriteType.LOCATION.value()) {
                    Intent intent = new Intent(PlanRecommendActivity.this, LocationDetailActivity.class);
                    // Passes the header-adjusted index into mItemList, and the item's url serves
                    // as the location id.
                    intent.putExtra("location_position", position - mListView.getHeaderViewsCount());
                    intent.putExtra("location_id", item.getUrl());
                    intent.putExtra("plan_id", mPlanID);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Only the error tip is handled; it retries loadData.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.plan_detail_net_error_tip:
                    loadData();
                    break;
            }

        }
    };

}

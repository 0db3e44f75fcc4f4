/*
 * Shows recommended discovery items for the plan's destinations in a list with section headers.
 * onCreate finds the views. Then, only for a positive destinationId, it reads the destinations,
 * creates and attaches the adapter and item click listener, and requests recommendations through
 * RecommendLoadCallback. showItems refills the shared discoveryItems list in place and switches
 * between the list and an empty-state tip. On destroy, pending requests are cancelled and
 * AppDataManager is cleared.
 */
package com.jalrarex.brinenex.activity.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.plan.RecommendAdapter;
import com.jalrarex.brinenex.application.AppDataManager;
import com.jalrarex.brinenex.connection.DiscoveryApi;
import com.jalrarex.brinenex.connection.RequestManager;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.service.DestinationService;
import com.jalrarex.brinenex.util.NetworkUtil2;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PlanRecommendActivity extends BaseActivity {
    public static final String CLASS_NAME = PlanRecommendActivity.class.getName();

    /**
     * Handed to RecommendAdapter at construction. showItems refills it in place instead of
     * replacing it, then notifies the adapter.
     */
    List<DiscoveryItemVO> discoveryItems = new ArrayList<DiscoveryItemVO>();

    private RecommendAdapter adapter;

    private TextView emptyTip;

    StickyListHeadersListView listView;

    TextView netErrorTip;

    ProgressBar progressBar;

    private List<PlanDestination> destinations = null;

    private AdapterView.OnItemClickListener itemClickListener = new RecommendItemClickListener(this);

    private View.OnClickListener clickListener = new RecommendClickListener(this);


    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.plan_detail_recommend_layout);
        setTitle("看看推荐");
        initViews();
        // The adapter and item click listener are attached only on this path, inside
        // loadDestinations.
        if (destinationId > 0) {
            loadDestinations();
            requestRecommend();
        }

    }

    private void loadDestinations() {
        DestinationService ds = new DestinationService();
        destinations = ds.getDestinations(destinationId);
        // The adapter is built here rather than in initViews, so it exists only after destinations
        // have been read.
        adapter = new RecommendAdapter(PlanRecommendActivity.this, discoveryItems);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }

    /**
     * 请求网络
     */
    final void requestRecommend() {
        if (NetworkUtil2.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // The destinations may be null if none were stored locally. They are passed through
            // unchanged.
            DiscoveryApi.loadRecommend(PlanRecommendActivity.this, destinations, new RecommendLoadCallback(this));
        } else {
            // When offline, the error tip replaces the spinner. Its taps go to clickListener.
            netErrorTip.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // 设置Recommend中的ListView
        listView = (StickyListHeadersListView) findViewById(R.id.plan_detail_recommend_fragment_listview);
        // Headers scroll away with their rows instead of pinning to the top.
        listView.setAreHeadersSticky(false);
        emptyTip = (TextView) findViewById(R.id.plan_detail_recommend_fragment_no_content_tip);

        netErrorTip = (TextView) findViewById(R.id.plan_detail_net_error_tip);
        netErrorTip.setOnClickListener(clickListener);

        progressBar = (ProgressBar) findViewById(R.id.plan_detail_progressbar);

    }

    /**
     * Does nothing until initViews has found emptyTip. A list of three items hides the tip, shows
     * the list, copies the three items in and refreshes. A null or empty list shows the tip and
     * hides the list, leaving the old items in discoveryItems.
     */
    public void showItems(List<DiscoveryItemVO> discoveryItems) {
        if (emptyTip != null) {
            if (discoveryItems != null && discoveryItems.size() != 0) {
                emptyTip.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                this.discoveryItems.clear();
                this.discoveryItems.addAll(discoveryItems);
                adapter.notifyDataSetChanged();
            } else {
                emptyTip.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled first and the app-wide data manager is cleared, both before the
        // base class teardown.
        RequestManager.cancel(this);
        AppDataManager.getInstance().clear();
        super.onDestroy();
    }
}

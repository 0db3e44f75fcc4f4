/*
 * Shows a swipe-to-refresh, paged list of items for one destination id, fetched as JSON from a
 * themes endpoint. onCreateView wires the list and adapter to mData and starts loading at offset
 * 0. Pulling down runs onRefresh, which empties the list and reloads from 0, while the load-more
 * callback asks for the next page starting at the current item count. Each response reaches
 * onSuccess, which parses the items, appends them to mData and notifies the adapter in the way
 * mIsRefresh selects.
 */
package com.jalrarex.brinenex.moudles.destination.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.common.adapter.discovery.DiscoveryAdapter;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceMoreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View mView;
    private BaseRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True while the pending request is a first load or a refresh, false for a load-more;
     * onSuccess uses it to choose a full redraw or a range insert.
     */
    private boolean mIsRefresh = true;
    /**
     * The adapter is built over this list, so it is changed in place and never reassigned.
     */
    private List<IFindItemVO> mData = new ArrayList<>();
    private DiscoveryAdapter mDiscoveryAdapter;
    private int mId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_place_more, container, false);
        mId = getArguments().getInt(DestinationMoreActivity.DESTINATION_ID);
        recyclerView = (BaseRecyclerView) mView.findViewById(R.id.fragment_place_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.fragment_place_refresh);
        // Posted so the spinner is switched on after the view is attached and laid out.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        mDiscoveryAdapter = new DiscoveryAdapter(getActivity(), mData);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLoadMoreCallback(mLoadMoreCallback);
        // Paging stays off until a response returns at least five items.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setAdapter(mDiscoveryAdapter);

        loadData(0);
        return mView;
    }

    BaseRecyclerView.LoadMoreCallback mLoadMoreCallback = new BaseRecyclerView.LoadMoreCallback() {
        @Override
        public void loadMore() {
            mIsRefresh = false;
            recyclerView.setLoadingMore(true);
            // The offset is the number of items already held; for example, 10 loaded rows request
            // offset=10.
            loadData(mData.size());
        }
    };

    private void loadData(int offset) {
        // Id and offset go in the query string; offset 0 asks for the first page.
        String url = "https://api.travelapp.example/v2/guides/themes" + "?id=" + mId + "&offset=" + offset;
        HttpTask httpTask = HttpTask.optTask(100, "httpGet", String.class, taskListener,
                url);
        BrinenexApplication.app.addTask(httpTask);
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        // Both indicators are stopped before parsing, so they also stop when the body is not valid
        // JSON or the status is not ok.
        refreshLayout.setRefreshing(false);
        recyclerView.setLoadingMore(false);
        String data = result.toString();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Any status other than ok leaves the list unchanged.
            if (jsonObject.optString("status").equals("ok")) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    // Items are collected in a separate list first, so a JSONException on any
                    // element adds none of the batch.
                    List<IFindItemVO> discoveryItemVOs = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        discoveryItemVOs.add(JsonUtil.getDiscoveryByJson(dataArray.getJSONObject(i)));
                    }
                    // Only onCreateView turns paging off, so a short or empty later page leaves it
                    // enabled.
                    if (discoveryItemVOs.size() >= 5) {
                        recyclerView.setLoadMoreEnabled(true);
                    }
                    // On a refresh or first load mData starts empty, so a full redraw is used. On
                    // load-more with, say, 10 rows held and 5 received, rows 10 to 14 are reported
                    // as inserted.
                    if (mIsRefresh) {
                        mData.addAll(discoveryItemVOs);
                        mDiscoveryAdapter.notifyDataSetChanged();
                    } else {
                        int length = mData.size();
                        mData.addAll(discoveryItemVOs);
                        mDiscoveryAdapter.notifyItemRangeInserted(length, discoveryItemVOs.size());
                    }
                } else {
                    // A missing or empty data array shows a toast and adds nothing.
                    Toast.show("暂无更多结果");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        // A failure only stops the indicators; mData and mIsRefresh keep their values.
        refreshLayout.setRefreshing(false);
        recyclerView.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
        // Clearing and notifying before the request removes the old rows at once, not when the
        // reply arrives.
        mData.clear();
        mDiscoveryAdapter.notifyDataSetChanged();
        loadData(0);
    }
}

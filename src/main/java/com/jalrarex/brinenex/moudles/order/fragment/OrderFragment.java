/*
 * Shows one tab of the user's orders in a RecyclerView backed by OrdersAdapter, filtered by the
 * status argument. It starts from the order list passed in its arguments and fetches the first
 * page itself when that list is missing or empty. Pull to refresh and load-more both go through
 * loadData, which queues an HttpTask on the application. onSuccess and onFail reset the loading
 * indicators, and onSuccess either appends the page or, after a refresh, replaces the rows with
 * it.
 */
package com.jalrarex.brinenex.moudles.order.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.FeedFragmentSwipeRefreshLayout;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.model.myOrders.MyOrders;
import com.jalrarex.brinenex.model.orderDetail.Order;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.order.adapter.OrdersAdapter;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.utils.ListUtils;

import java.util.List;

public class OrderFragment extends BaseFragment {

    /**
     * Request code 1024, handed to the task that loads a page of orders.
     */
    private static final int GET_ORDERS = 1 << 10;
    private List<Order> orders;
    private BaseRecyclerView recyclerView;
    private OrdersAdapter adapter;
    private FeedFragmentSwipeRefreshLayout refreshLayout;
    private int status = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When this list is non-null, the adapter holds this same object, so rows added by addList
        // land in it too.
        orders = getArguments().getParcelableArrayList("MyOrdersActivityorder");
        status = getArguments().getInt("status", 0);
        recyclerView = (BaseRecyclerView) getViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OrdersAdapter(getActivity(), orders);
        recyclerView.setAdapter(adapter);

        refreshLayout = (FeedFragmentSwipeRefreshLayout) getViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                loadData(0);
            }
        });
        recyclerView.setLoadMoreEnabled(true);


        recyclerView.setLoadMoreCallback(new BaseRecyclerView.LoadMoreCallback() {
            @Override
            public void loadMore() {
                recyclerView.setLoadingMore(true);
                // With no rows there is no cursor, so no request is made and the indicator is
                // hidden again.
                if (!ListUtils.isEmpty(adapter.getList())) {
                    // The last row's order id is sent as the cursor for the next page.
                    loadData((int) adapter.getItemId(adapter.getList().size() - 1));
                } else {
                    recyclerView.setLoadingMore(false);
                }
            }
        });

        if (orders == null || orders.size() == 0) {
            loadData(0);
        }
    }

    private void loadData(int id) {
        // Each request asks for 10 orders. A positive id is added as the cursor, while 0 requests
        // the first page.
        String uri = "https://api.orders-app.example/v2/orders?limit=10";
        if (id > 0) {
            uri = "https://api.orders-app.example/v2/orders?limit=10&id=" + id;
        }
        // Status 1 and 2 both query status=1, status 3 queries status=3, and 0 or any other value
        // adds no filter. For example, status 2 with id 57 gives limit=10&id=57&status=1.
        switch (status) {
            case 3:
                uri += "&status=3";
                break;
            case 2:
            case 1:
                uri += "&status=1";
                break;
            case 0:
                break;
        }
        HttpTask task = HttpTask.optTask(GET_ORDERS, "httpGet", MyOrders.class, taskListener, uri);
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        // Both indicators are cleared because a failure can follow either a refresh or a
        // load-more.
        recyclerView.setLoadingMore(false);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        recyclerView.setLoadingMore(false);
        // This is read before setRefreshing(false), so it still tells whether this response
        // answers a pull to refresh.
        boolean refreshed = refreshLayout.isRefreshing();
        refreshLayout.setRefreshing(false);
        if (result instanceof MyOrders) {
            MyOrders myOrders = (MyOrders) result;
            // A null or empty page adds nothing. A non-empty page is appended with addList, after
            // a pull to refresh in place of the rows shown.
            if (myOrders.getOrders() != null && myOrders.getOrders().size() > 0) {
                if (refreshed && !ListUtils.isEmpty(adapter.getList())) {
                    adapter.getList().clear();
                }
                adapter.addList(myOrders.getOrders());
            }
        }
    }
}

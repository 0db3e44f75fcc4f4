/*
 * Shows the user's orders in three tabs: all, completed and cancelled. onResume requests the order
 * list each time the screen comes back. onSuccess stores the MyOrders result, and initData
 * rebuilds one OrderFragment per tab, passing each its list under the shared key. Before the
 * split, an order with status 0 that is at least 30 minutes old is set to status 2 locally, so it
 * lands in the cancelled tab. On failure a toast and a retry button appear, and the button
 * reloads.
 */
package com.jalrarex.brinenex.moudles.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.model.myOrders.MyOrders;
import com.jalrarex.brinenex.model.orderDetail.Order;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.order.fragment.OrderFragment;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.wiget.SlidingTabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 我的订单
 */
public class MyOrdersActivity extends BaseActivity {

    /**
     * Bundle key under which every tab fragment receives its order list.
     */
    public static final String key = MyOrdersActivity.class.getSimpleName() + "order";
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Indexed by page position, so the order must match the order in which initData adds
     * fragments: all, completed, cancelled.
     */
    private static final String[] TITLES = new String[]{"全部", "已完成", "已取消"};
    private List<Fragment> list;
    private FragmentStatePagerAdapter adapter;

    /**
     * Task id of the order request (1 << 16 = 65536).
     */
    private static final int GET_ORDERS = 1<< 16;
    private MyOrders myOrders;
    private SlideUpMenuDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_product);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen; 0 means no id filter, because loadData only adds
        // id when it is positive.
        loadData(0);
    }

    private void initData() {

        // Empties the old pages and tells the current adapter, before new fragments are built for
        // the fresh result.
        list.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        onDismissProgressBar();
        OrderFragment fragment = new OrderFragment();
        Bundle bundle = new Bundle();
        // The all tab gets the full list and, unlike the other two tabs, no "status" argument.
        bundle.putParcelableArrayList(key, myOrders.getOrders());
        fragment.setArguments(bundle);
        list.add(fragment);

        ArrayList<Order> completedList = new ArrayList<Order>();
        ArrayList<Order> cancelList = new ArrayList<Order>();
        for (Order order : myOrders.getOrders()) {
            try{
                // createdAt is read as "yyyy-MM-dd HH:mm:ss" in the device's time zone; an
                // unparsable date is logged and the order keeps its status.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                TimeZone tz = TimeZone.getDefault();
                sdf.setTimeZone(tz);
                Date createDate = sdf.parse(order.getCreatedAt());
                // 30 minutes = 1,800,000 ms. An order created at 10:00:00 and checked at 10:30:00
                // gives exactly 1,800,000, which counts as expired.
                long timeOffset = 60 * 1000L * 30;
                boolean isOutDuration = System.currentTimeMillis() - createDate.getTime() >= timeOffset;
                if (order.getStatus() == 0 && isOutDuration) {
                    order.setStatus(2);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Status 3 goes to completed and statuses 1 and 2 go to cancelled; any other status,
            // such as a fresh status 0, appears only in the all tab.
            if (order.getStatus() == 3) {
                completedList.add(order);
            } else if (order.getStatus() == 1 || order.getStatus() == 2) {
                cancelList.add(order);
            }
        }
        OrderFragment completedFragment = new OrderFragment();
        Bundle completedBundle = new Bundle();
        completedBundle.putParcelableArrayList(key, completedList);
        completedBundle.putInt("status", 3);
        completedFragment.setArguments(completedBundle);
        list.add(completedFragment);
        OrderFragment cancelFragment = new OrderFragment();
        Bundle cancelBundle = new Bundle();
        cancelBundle.putParcelableArrayList(key, cancelList);
        // The cancelled tab is tagged with status 1 even though it also holds orders with status
        // 2.
        cancelBundle.putInt("status", 1);
        cancelFragment.setArguments(cancelBundle);
        list.add(cancelFragment);
        // A new adapter is created on each load, and setting it resets the pager and tabs to the
        // rebuilt fragments.
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        };
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // Hides the retry button and repeats the unfiltered request.
        if (v.getId() == R.id.retry_btn) {
            findViewById(R.id.retry_btn).setVisibility(View.GONE);
            loadData(0);
        }
    }

    private void init() {

        setTitle("我的订单");
        list = new ArrayList<Fragment>();
        viewPager = getViewById(R.id.mview_pager);
        tabLayout = getViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.common_green));
        tabLayout.setDistributeEvenly(true);

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        LayoutInflater inflater = getLayoutInflater();
        View customOrderView = inflater.inflate(R.layout.znm_custom_order, null);
        customOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyOrdersActivity.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL, "http://m.zhinanmao.com/order/#/order");
                intent.putExtra(WebViewActivity.TITLE, "指南猫订单");
                intent.putExtra(WebViewActivity.EXTRA_NO_NAVIGATION_BAR, true);
                startActivity(intent);
            }
        });
        getSupportActionBar().setCustomView(customOrderView, layoutParams);
    }

    private void loadData(int orderId) {

        onShowProgressBar();
        Class<MyOrders> clazz = MyOrders.class;
        String urlForMore = "https://api.tripapp.example/v2/orders" + "?limit=10";
        if (orderId > 0) {
            urlForMore += ("&id=" + orderId);
        }
        HttpTask task = HttpTask.optTask(GET_ORDERS, "httpGet", clazz, taskListener, urlForMore);
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onFail(BaseTask task, Exception e) {

        super.onFail(task, e);
        onDismissProgressBar();
        Toast.show("网络似乎出了点小问题，请点击屏幕重新加载界面！");
        // Makes the retry button visible; onClick hides it again and reloads.
        findViewById(R.id.retry_btn).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {

        super.onSuccess(task, result);
        onDismissProgressBar();
        findViewById(R.id.retry_btn).setVisibility(View.GONE);
        // Results of any other type are ignored, but the progress bar and retry button are still
        // dismissed above.
        if (result != null && result instanceof MyOrders) {
            myOrders = (MyOrders) result;
            initData();
        }
    }
}

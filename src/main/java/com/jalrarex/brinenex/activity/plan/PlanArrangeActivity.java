/*
 * Shows a list of plan cities that the user can reorder by dragging, and submits that arrangement.
 * onCreate builds the views first. Then, only when the inherited destinationId is positive, it
 * reads the local destinations and asks the server for an arrangement, using the plan's day count.
 * The cities list is handed to ArrangeAdapter when the adapter is built, and submitCities later
 * sends that list's contents with the plan detail. A result of OK for request code 6 closes this
 * screen with OK, and pending requests are cancelled on destroy.
 */
package com.jalrarex.brinenex.activity.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.plan.ArrangeAdapter;
import com.jalrarex.brinenex.activity.plan.helper.ArrangeDragCallback;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.connection.DiscoveryApi;
import com.jalrarex.brinenex.connection.RequestManager;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.plan.PlanCityVO;
import com.jalrarex.brinenex.model.service.DestinationService;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.view.recyclerview.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PlanArrangeActivity extends BaseActivity {
    public static final String CLASS_NAME = PlanArrangeActivity.class.getName();

    ArrangeAdapter adapter;

    private BaseRecyclerView recyclerView;

    private ItemTouchHelper itemTouchHelper;

    private TextView startButton;

    TextView netErrorTip;

    ProgressBar progressBar;

    private TextView headerTip;


    /**
     * Backing list for ArrangeAdapter and the payload of submitCities. It starts empty and is not
     * reassigned in this class.
     */
    List<PlanCityVO> cities = new ArrayList<PlanCityVO>();

    /**
     * Stays null unless loadDestinations runs, which happens only for a positive destinationId.
     * requestArrange passes it on as is.
     */
    private List<PlanDestination> destinations = null;

    /**
     * One listener instance, shared by the start button and the network error tip.
     */
    private View.OnClickListener clickListener = new ArrangeClickListener(this);

    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.plan_detail_arrange_layout);
        setTitle("帮我安排");
        initViews();
        // With no positive id, nothing is loaded or requested, so the list stays empty.
        if (destinationId > 0) {
            // Must run before requestArrange, because that method sends the destinations read
            // here.
            loadDestinations();
            requestArrange();
        }

    }

    private void loadDestinations() {
        DestinationService ds = new DestinationService();
        destinations = ds.getDestinations(destinationId);
    }

    /**
     * 请求网络
     */
    final void requestArrange() {
        if (NetworkUtil2.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            if (BrinenexApplication.instance != null) {
                BrinenexApplication.instance.loadPlan(destinationId);
            }
            if (BrinenexApplication.instance != null && BrinenexApplication.instance.getPlanDetail() != null) {
                int duration = BrinenexApplication.instance.getPlanDetail().duration;  // 天数
                // The destinations and the plan's day count go to the server together, and the
                // reply is handled by ArrangeLoadCallback.
                DiscoveryApi.loadArrange(PlanArrangeActivity.this, destinations, duration, new ArrangeLoadCallback(this));

            }
        } else {
            // When offline, the error tip replaces the spinner. Tapping the tip goes to the shared
            // click listener.
            netErrorTip.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 提交城市
     */
    final void submitCities() {
        // Does nothing when offline or when cities is null, and unlike requestArrange it shows no
        // error tip.
        if (cities != null && NetworkUtil2.isNetworkAvailable()) {
            if (BrinenexApplication.instance != null) {
                BrinenexApplication.instance.loadPlan(destinationId);
            }
            if (BrinenexApplication.instance != null && BrinenexApplication.instance.getPlanDetail() != null) {
                // The spinner is shown only when a submit is actually sent.
                progressBar.setVisibility(View.VISIBLE);
                DiscoveryApi.submitArrange(PlanArrangeActivity.this, BrinenexApplication.instance.getPlanDetail(), cities, new ArrangeSubmitCallback(this));
            }
        }
    }

    private void initViews() {
        recyclerView = (BaseRecyclerView) findViewById(R.id.plan_detail_arrange_fragment_listview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Must run before addFooterView, because it creates the headerTip view that is added here.
        createHeaderTip();
        // The tip is attached as a footer, so it appears below the city rows.
        recyclerView.addFooterView(headerTip);
        adapter = new ArrangeAdapter(this, cities);
        recyclerView.setAdapter(adapter);
        // The drag callback wraps the adapter, and attaching the touch helper to the list enables
        // drag reordering.
        ArrangeDragCallback callback = new ArrangeDragCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        startButton = (TextView) findViewById(R.id.plan_detail_arrange_start);
        startButton.setOnClickListener(clickListener);

        netErrorTip = (TextView) findViewById(R.id.plan_detail_net_error_tip);
        netErrorTip.setOnClickListener(clickListener);

        progressBar = (ProgressBar) findViewById(R.id.plan_detail_progressbar);
    }

    private void createHeaderTip() {
        headerTip = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 32 dp to pixels so the gap above the tip matches across screen densities.
        params.topMargin = DensityUtil.dp2px(32);
        params.gravity = Gravity.CENTER;
        headerTip.setGravity(Gravity.CENTER);  // 居中显示
        headerTip.setText("已为你推荐了最佳游玩天数，你也可以自行调整。");
        headerTip.setTextSize(12);
        headerTip.setTextColor(getResources().getColor(R.color.common_gray));
        headerTip.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled. Request code 6 passes success back to this screen's caller
        // and closes it; every other code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests that RequestManager holds for this activity once the screen is
        // gone.
        RequestManager.cancel(this);
    }

}

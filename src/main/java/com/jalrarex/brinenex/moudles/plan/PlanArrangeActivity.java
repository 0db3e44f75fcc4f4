/*
 * Screen that builds a plan arrangement in two server round trips. On creation with a positive
 * inherited mPlanID, it reads the plan's destinations from PlanDestinationService. It then asks
 * RecommendConnectionManager for a per-city duration list, using the plan's duration from the
 * app-wide mPlanCache, and shows the result in a RecyclerView with drag support. Pressing the
 * start view sends the cached plan and that city list back for a full item list, which opens
 * PlanDetailActivity for result. Both requests first re-initialise mPlanCache when it holds
 * another plan id. An OK result from that screen closes this one with OK too.
 */
package com.jalrarex.brinenex.moudles.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.RecommendConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.plan.PlanCityVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.service.PlanDestinationService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.plan.adapter.PlanDetailArrangeAdapter;
import com.jalrarex.brinenex.moudles.plan.callback.PlanArrangeTouchCallback;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PlanArrangeActivity extends BaseActivity {
    public static final String tag = "com.jalrarex.brinenex.moudles.plan.PlanArrangeActivity";

    private BaseRecyclerView mRecyclerView;
    private PlanDetailArrangeAdapter mPlanDetailAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private TextView mNetErrorTipTv;
    private TextView mStartArrangView;
    private ProgressBar mProgressBar;
    private TextView mFooterView;

    /**
     * Filled in place by loadData; the same list object is handed to the adapter in initView and
     * later sent to the server in loadAllPlan.
     */
    private List<PlanCityVO> mPlanCityVOList = new ArrayList<>();
    /**
     * Stays null unless onCreate sees a positive mPlanID and runs initData.
     */
    private List<PlanDestination> mDestinationlist = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_detail_arrange_layout);
        setTitle("帮我安排");
        initView();
        // With a non-positive id nothing is read or requested, so the list shows only its footer.
        if (mPlanID > 0) {
            initData();
            loadData();
        }
    }

    private void initData() {
        mDestinationlist = new PlanDestinationService().getPlanDestinationList(mPlanID);
    }

    private void loadData() {
        if (NetWork.isAvailable()) {
            mProgressBar.setVisibility(View.VISIBLE);
            // mPlanCache is shared across the app, so it is re-initialised whenever it holds a
            // different plan, before the duration is read from it.
            if (BrinenexApplication.mPlanCache.getPlanId() != mPlanID) {
                BrinenexApplication.mPlanCache.init(mPlanID);
            }
            // With no plan in the cache for this id, no request is sent.
            if (BrinenexApplication.mPlanCache.getPlan() == null) {
                return;
            }
            int duration = BrinenexApplication.mPlanCache.getPlan().duration;
            // Sends this plan's destinations and total duration; the reply is the list of
            // PlanCityVO shown by the adapter.
            RecommendConnectionManager.getDurationForCitiesByPlan(this, mDestinationlist, duration, new HttpResponseHandler<List<PlanCityVO>>() {
                @Override
                public void onSuccess(int statusCode, List<PlanCityVO> response) {
                    mProgressBar.setVisibility(View.GONE);
                    mNetErrorTipTv.setVisibility(View.GONE);
                    // A null response hides the error tip but keeps the previous rows; otherwise
                    // the rows are replaced in place and the adapter is notified.
                    if (response != null) {
                        mPlanCityVOList.clear();
                        mPlanCityVOList.addAll(response);
                        mPlanDetailAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mProgressBar.setVisibility(View.GONE);
                    // The error tip is clickable and calls loadData again as a retry.
                    mNetErrorTipTv.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Offline, no request is made and the retry tip is shown at once.
            mNetErrorTipTv.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void loadAllPlan() {
        if (mPlanCityVOList == null) return;
        // When the network is unavailable this method returns without any message or request.
        if (NetWork.isAvailable()) {
            if (BrinenexApplication.mPlanCache.getPlanId() != mPlanID) {
                BrinenexApplication.mPlanCache.init(mPlanID);
            }
            if (BrinenexApplication.mPlanCache.getPlan() == null) {
                return;
            }
            mProgressBar.setVisibility(View.VISIBLE);
            // Sends the cached plan together with the city list as it is now held, not a fresh
            // copy from the server.
            RecommendConnectionManager.getPlanForCities(this, BrinenexApplication.mPlanCache.getPlan(), mPlanCityVOList, new HttpResponseHandler<ArrayList<IPlanDetailItem>>() {
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    Toast.show("安排失败，请重试");
                }

                @Override
                public void onSuccess(int statusCode, ArrayList<IPlanDetailItem> response) {
                    // If the views are gone the callback ends here. A null response hides the
                    // progress bar and is told like a failure; the detail screen is not opened.
                    if (mProgressBar == null) {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    if (response == null) {
                        Toast.show("安排失败，请重试");
                        return;
                    }
                    Intent intent = new Intent(PlanArrangeActivity.this, PlanDetailActivity.class);
                    // The ArrayList goes in as a Serializable extra, so each IPlanDetailItem in it
                    // must serialize at runtime.
                    intent.putExtra("plan_item_list_entity", response);
                    // Request code 6 is the one onActivityResult checks before closing this
                    // screen.
                    startActivityForResult(intent, 6);
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests that were started with this activity as their first
        // argument.
        ConnectionManager.cancel(PlanArrangeActivity.this);
    }

    private void initView() {
        mRecyclerView = (BaseRecyclerView) findViewById(R.id.plan_detail_arrange_fragment_listview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The footer must be built before addFooterView, which otherwise would get a null view.
        initFooterView();
        mRecyclerView.addFooterView(mFooterView);

        mPlanDetailAdapter = new PlanDetailArrangeAdapter(this, mPlanCityVOList);
        mRecyclerView.setAdapter(mPlanDetailAdapter);
        // The touch callback wraps the adapter, so gestures handled by ItemTouchHelper are passed
        // on to the adapter holding mPlanCityVOList.
        ItemTouchHelper.Callback callback = new PlanArrangeTouchCallback(mPlanDetailAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mStartArrangView = (TextView) findViewById(R.id.plan_detail_arrange_start);
        mStartArrangView.setOnClickListener(mOnClickListener);
        mNetErrorTipTv = (TextView)findViewById(R.id.plan_detail_net_error_tip);
        // The error tip doubles as a retry button through the shared click listener.
        mNetErrorTipTv.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) findViewById(R.id.plan_detail_progressbar);
    }


    /**
     * 初始化底部视图
     */
    private void initFooterView() {
        mFooterView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top margin of 32 converted by ViewUtils.getPixels; the footer text is centred both in
        // its box and by gravity.
        params.topMargin = ViewUtils.getPixels(32);
        params.gravity = Gravity.CENTER;
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setText("已为你推荐了最佳游玩天数，你也可以自行调整。");
        mFooterView.setTextSize(12);
        mFooterView.setTextColor(getResources().getColor(R.color.common_gray));
        mFooterView.setLayoutParams(params);
    }

    /**
     * Routes the start view to loadAllPlan and the error tip to loadData; other ids do nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.plan_detail_arrange_start:
                    loadAllPlan();
                    break;
                case R.id.plan_detail_net_error_tip:
                    loadData();
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 6 passes through: this screen then finishes with RESULT_OK,
        // and any other result leaves it open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 6) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }


}

/*
 * Lets the user tick one or more days of the plan in memory and adds a single Location to each
 * ticked day. The rows come from LocationAddCheckAdapter. The confirm button checks that something
 * is ticked and that a location exists, and otherwise shows a toast. onDaySelected matches the
 * adapter's LocationHotel list to the day entries of BrinenexApplication.mPlanCache by index. For
 * each ticked day it stores the location through PlanService when a plan is cached, and adds it to
 * that day's list in the cache. After all days it opens PlanDetailActivity for the plan, clears
 * LocationAddManager and shows a confirmation toast.
 */
package com.jalrarex.brinenex.moudles.location;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.LocationHotel;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.util.LocationUtil;
import com.jalrarex.brinenex.moudles.location.adapter.LocationAddCheckAdapter;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

public class LocationCheckDialog extends Dialog {


    /**
     * This object is changed in place for each ticked day. After confirming, it holds the fields
     * set for the last ticked day.
     */
    private Location mLocation;
    private LocationAddCheckAdapter mLocationAddCheckAdapter;
    /**
     * Created only the first time a day is saved for a cached plan.
     */
    private PlanService mPlanService = null;

    private Context mContext;

    public LocationCheckDialog(Context context, Location location) {
        super(context, R.style.SlideUpDialog);
        mContext = context;
        mLocation = location;
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow(); // 得到对话框窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        wl.height = (int) (0.6 * ViewUtils.getScreenHeight());
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_hotel_check);
        initCheckView();
    }

    private void initCheckView() {
        ListView list = (ListView) findViewById(R.id.location_add_day_list);
        // The confirm button is made visible here, and it starts the add flow.
        findViewById(R.id.location_add_day_check_dialog).setVisibility(View.VISIBLE);
        findViewById(R.id.location_add_day_check_dialog).setOnClickListener(mCheckListener);
        findViewById(R.id.location_cancel_day_check_dialog).setOnClickListener(mCloseClickListener);

        mLocationAddCheckAdapter = new LocationAddCheckAdapter(mContext);
        list.setAdapter(mLocationAddCheckAdapter);
    }


    /**
     * The adapter's getIsCheck() decides whether anything was ticked. Position i in its
     * LocationHotel list is treated as day i of the plan.
     */
    private View.OnClickListener mCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLocationAddCheckAdapter != null) {
                List<LocationHotel> list = mLocationAddCheckAdapter.getLocationHotel();
                list.size();
                if (!mLocationAddCheckAdapter.getIsCheck() || mLocation == null) {
                    Toast.show("请至少选择一天");
                } else {
                    onDaySelected(list);
                }
            }
        }
    };

    private void onDaySelected(List<LocationHotel> list) {
        // If the cache has no location map, nothing is added, no activity is started and no toast
        // is shown.
        if (BrinenexApplication.mPlanCache.getLocationMap() != null) {

            int length = list.size();
            Plan plan = BrinenexApplication.mPlanCache.getPlan();
            for (int i = 0; i < length; i++) {
                if (list.get(i).isCheck()) {
                    // For example, ticking day index 1 when that day already holds 3 locations
                    // gives seqofday 1 + 3 = 4 and whichday 1. There must be an entry in the map
                    // for each ticked index.
                    int size = BrinenexApplication.mPlanCache.getLocationMap().get(i).size();
                    //在地图中对应的位置坐标，如第一天，这里就是0，第二天就是1
                    mLocation.seqofday = i + size;
                    mLocation.whichday = i;

                    // The same Location object is reused for every checked day; uuid and id are
                    // cleared before each save, so each day gets its own stored row.
                    mLocation.uuid = null;
                    mLocation.id = null;
                    // Without a cached plan, nothing is saved and no plan_id is set. The location
                    // is still added to the in-memory day list below.
                    if (plan != null) {
                        mLocation.plan_id = plan.id;
                        if (mPlanService == null) {
                            mPlanService = new PlanService();
                        }
                        mPlanService.addLocation(plan, mLocation, mLocation.uuid);
                    }
                    // The in-memory list for day i is updated right after the save, so the next
                    // ticked day reads its own size.
                    BrinenexApplication.mPlanCache.getLocationMap().get(i).add(LocationUtil.toPlanDetailItem(mLocation));
                }
            }

            if (plan != null) {
                // Runs once after the loop, not once per day, and always passes 0 as the day,
                // whichever days were ticked.
                addDayFinishMode(0, plan.id);
            }
            // Runs even when no plan was cached, after all ticked days are handled.
            LocationAddManager.getInstance().clearAll();

            Toast.show("添加成功");
        }
    }


    /**
     * Opens the plan detail screen for planId. CLEAR_TOP together with SINGLE_TOP brings an
     * existing PlanDetailActivity to the front and closes activities above it. If that activity is
     * already on top, it receives the intent itself instead of a new copy being created.
     */
    protected void addDayFinishMode(int addLocationToDay, int planId) {
        Intent intent = new Intent(mContext, PlanDetailActivity.class);
        intent.putExtra("add_location_to_day", addLocationToDay);
        intent.putExtra("plan_id", planId);
        // The plan is read again through a new PlanService, so the plan handed to the next screen
        // is loaded after the saves above.
        intent.putExtra("plan_entity", new PlanService().getPlan(planId));

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        mContext.startActivity(intent);
    }


    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}

/*
 * Shows a bottom sheet that lists plans together with a name for a new plan. show(callback, name,
 * plans) calls Dialog.show() first so onCreate has built mListView. On the first call it creates
 * the adapter, then swaps its data on every call. A row tap always closes the sheet. Only a row
 * with an Integer tag is passed to the callback as a plan id.
 */
package com.jalrarex.brinenex.moudles.location;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.moudles.location.adapter.LocationCopyRouteDialogAdapter;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

/**
 * Bottom sheet listing plans, shown with the name for a new plan. A tapped row's Integer tag is
 * reported as the chosen plan id.
 */
public class LocationCopyRouteDialog extends Dialog {

    private ListView mListView;

    private LocationCopyRouteDialogAdapter mAdapter;

    private OnPlanSelectedCallback mPlanSelectedCallback;

    /**
     * The sheet closes on any row tap. The callback runs only when the tag is an Integer and a
     * callback is set.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            Object obj = v.getTag();
            if (obj != null && obj instanceof Integer && mPlanSelectedCallback != null) {
                mPlanSelectedCallback.onSelected((Integer) obj);
            }

        }
    };

    /**
     * No context is kept here. The adapter is built later from getContext().
     */
    public LocationCopyRouteDialog(Context context) {
        super(context, R.style.SlideUpDialog);
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow(); // 得到对话框窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        // The height is 60% of the screen. For example, a 1600 px screen gives a 960 px sheet.
        wl.height = (int)(0.6 * ViewUtils.getScreenHeight());
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_copy_route_dialog);
        initView();
    }

    private void initView() {
        // This stays null until onCreate runs on the first show().
        mListView = (ListView) findViewById(R.id.location_copy_route_dialog_list);
        findViewById(R.id.location_copy_route_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(OnPlanSelectedCallback planSelectedCallback, String newPlanName, List<Plan> plans) {
        // Must come first: the first show() runs onCreate, and mListView is not set before that.
        show();
        if (mAdapter == null) {
            mAdapter = new LocationCopyRouteDialogAdapter(getContext(), mItemClickListener);
            mListView.setAdapter(mAdapter);
        }
        // The new plan name and the plan list replace the previous data on every call, and the
        // list is then redrawn.
        mAdapter.setData(newPlanName, plans);
        mAdapter.notifyDataSetChanged();

        // Each call replaces the callback that later row taps report to.
        mPlanSelectedCallback = planSelectedCallback;
    }

    public interface OnPlanSelectedCallback {
        public void onSelected(int planId);
    }
}

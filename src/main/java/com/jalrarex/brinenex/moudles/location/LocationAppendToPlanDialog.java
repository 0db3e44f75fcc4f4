/*
 * Shows a bottom sheet that lists plans, with a reminder view that appears when there are none.
 * show(callback, plans) calls Dialog.show() first so onCreate has run and mListView exists. On the
 * first call it creates the adapter, then replaces the adapter's data on every call. The cancel
 * row and any row tap close the sheet. Only a row with an Integer tag reaches the stored callback.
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
import com.jalrarex.brinenex.moudles.location.adapter.LocationAppendToPlanDialogAdapter;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

/**
 * Bottom sheet listing plans. A tapped row's Integer tag is reported to the callback as the chosen
 * plan id.
 */
public class LocationAppendToPlanDialog extends Dialog {

    private Context mContext;

    private ListView mListView;

    /**
     * Created lazily on the first show(callback, plans) and reused after that. Each later call
     * only swaps its data.
     */
    private LocationAppendToPlanDialogAdapter mAdapter;

    private OnPlanSelectedCallback mPlanSelectedCallback;

    /**
     * The sheet is closed on every row tap, even when the tag is not an Integer or no callback is
     * set. In those cases nothing is reported.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            Object obj = v.getTag();
            if (obj != null && obj instanceof Integer && mPlanSelectedCallback != null) {
                dismiss();
                mPlanSelectedCallback.onSelected((Integer) obj);
            }

        }
    };

    public LocationAppendToPlanDialog(Context context) {
        super(context, R.style.SlideUpDialog);
        mContext = context;
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow(); // 得到对话框窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        // The height is 60% of the screen height. For example, a 2000 px screen gives a 1200 px
        // sheet.
        wl.height = (int) (0.6 * ViewUtils.getScreenHeight());
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_append_to_route_dialog);
        initView();
    }

    private void initView() {
        // mListView stays null until onCreate runs. That happens on the first show(), which is why
        // show(callback, plans) calls show() before touching it.
        mListView = (ListView) findViewById(R.id.location_copy_route_dialog_list);
        findViewById(R.id.location_add_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(OnPlanSelectedCallback planSelectedCallback, List<Plan> plans) {
        // Must come first: the first Dialog.show() triggers onCreate, which sets the content view
        // and mListView. Without it, the adapter setup and the findViewById calls below would run
        // against a view that was never built.
        show();
        if (mAdapter == null) {
            mAdapter = new LocationAppendToPlanDialogAdapter(getContext(), mItemClickListener);
            mListView.setAdapter(mAdapter);
        }
        // plans must not be null, because its size() is read just below.
        mAdapter.setData(plans);
        mAdapter.notifyDataSetChanged();

        // With 0 plans the reminder is shown. With 3 plans it is hidden, and the list alone is
        // visible.
        if (plans.size() <= 0) {
            findViewById(R.id.location_copy_route_dialog_remind).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.location_copy_route_dialog_remind).setVisibility(View.GONE);
        }

        // Each call replaces the callback used for the next row tap.
        mPlanSelectedCallback = planSelectedCallback;
    }

    public interface OnPlanSelectedCallback {
        void onSelected(int planId);
    }
}

/*
 * Shows a bottom sheet, 60% of the screen tall, that lists days and reports which one the user
 * taps. The constructor sizes the window, and onCreate inflates the layout and builds a
 * LocationAddDayAdapter that is handed mItemClickListener to use for its rows. A tap on a row
 * whose tag is an Integer closes the sheet and passes that number to the listener given to
 * show(listener). If the sheet is opened with the plain show(), no listener is set and row taps do
 * nothing.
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
import com.jalrarex.brinenex.moudles.location.adapter.LocationAddDayAdapter;
import com.jalrarex.brinenex.util.ViewUtils;

public class LocationAddDayDialog extends Dialog {

    private Context mContext;
    private OnDaySelectedListener mOnDaySelectedListener;
    private LocationAddDayAdapter mLocationAddDayAdapter;

    /**
     * Used by the cancel row. It only closes the sheet and reports nothing to the listener.
     */
    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * A tap is acted on only when the row's tag is an Integer and a listener is set. Otherwise the
     * sheet stays open and nothing is reported.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof Integer && mOnDaySelectedListener != null) {
                // The sheet is closed before the listener runs, so anything the listener opens is
                // not covered by this sheet.
                dismiss();
                mOnDaySelectedListener.onDaySelected((Integer) obj);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * init runs here, before the first show, so the window size and gravity are already set when
     * the sheet appears.
     */
    public LocationAddDayDialog(Context context) {
        super(context, R.style.SlideUpDialog);
        mContext = context;
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow(); // 得到对话框窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        // Height is a fraction of the screen height, not of the content. For example, a 1920 px
        // screen gives (int)(0.6 * 1920) = 1152 px.
        wl.height = (int) (0.6 * ViewUtils.getScreenHeight());
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_add_day_dialog);
        initView();
    }

    private void initView() {
        ListView list = (ListView) findViewById(R.id.location_add_day_list);
        findViewById(R.id.location_add_cancel_layout).setOnClickListener(mCloseClickListener);

        // The adapter gets the item listener so its rows can report their Integer tag through this
        // dialog.
        mLocationAddDayAdapter = new LocationAddDayAdapter(mContext, mItemClickListener);
        list.setAdapter(mLocationAddDayAdapter);
    }

    /**
     * The listener is replaced on every call. If the sheet is already showing, show() is skipped,
     * so a repeated call only swaps the listener.
     */
    public void show(OnDaySelectedListener listener) {
        mOnDaySelectedListener = listener;
        if (!isShowing()) {
            show();
        }
    }

    public interface OnDayCheckListener {
        void onDayCheck(int[] list);
    }

    /**
     * which is the Integer tag of the tapped row.
     */
    public interface OnDaySelectedListener {
        void onDaySelected(int which);
    }
}

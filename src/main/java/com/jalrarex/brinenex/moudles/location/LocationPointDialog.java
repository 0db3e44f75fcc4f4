/*
 * Shows a bottom sheet, 60% of the screen high, that lists the choices built by
 * LocationAddPointAdapter. Tapping a row whose view tag is an Integer dismisses the sheet and
 * passes that Integer to the OnDaySelectedListener given to show(listener). The cancel area only
 * dismisses. The sheet reuses the layout and listener type of LocationAddDayDialog.
 */
package com.jalrarex.brinenex.moudles.location;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.location.adapter.LocationAddPointAdapter;
import com.jalrarex.brinenex.util.ViewUtils;

public class LocationPointDialog extends Dialog {

    private Context mContext;
    private LocationAddPointAdapter mLocationAddPointAdapter;

    private LocationAddDayDialog.OnDaySelectedListener mOnDaySelectedListener;

    public LocationPointDialog(Context context) {
        super(context, R.style.SlideUpDialog);
        mContext = context;
        init();
    }

    /**
     * Window attributes are set in the constructor, before the first show, so the dialog spans the
     * full width and is pinned to the bottom.
     */
    private void init() {
        setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        Window window = getWindow(); // 得到对话框的窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is a fraction of the screen height; for example, 2000 px gives (int)(2000 *
        // 0.6) = 1200 px.
        wl.height = (int)(ViewUtils.getScreenHeight() * 0.6);
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_add_day_dialog); // 设置窗口的内容页面

        initView();
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.location_add_day_list);
        findViewById(R.id.location_add_cancel_layout).setOnClickListener(mCloseClickListener);
        // The adapter receives mItemClickListener, so row clicks reach this dialog and are read
        // through each view's tag.
        mLocationAddPointAdapter = new LocationAddPointAdapter(mContext, mItemClickListener);
        listView.setAdapter(mLocationAddPointAdapter);
    }

    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Object position = view.getTag();
            // Clicks whose tag is missing or is not an Integer are ignored.
            if (position != null && position instanceof Integer) {
                if (mOnDaySelectedListener != null) {
                    // Without a listener, a row click does nothing and the sheet stays open; with
                    // one, the sheet closes before the callback runs.
                    dismiss();
                    mOnDaySelectedListener.onDaySelected((Integer) position);
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public void show(LocationAddDayDialog.OnDaySelectedListener listener) {
        // Each call replaces the listener; if the sheet is already showing, only the listener
        // changes.
        mOnDaySelectedListener = listener;
        if (!isShowing()) {
            show();
        }
    }
}

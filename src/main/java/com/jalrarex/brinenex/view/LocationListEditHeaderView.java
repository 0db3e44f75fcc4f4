/*
 * Inflates a day-header layout and fills its two text fields with a "DAY n" label and a
 * destination name. The view itself draws nothing; callers attach the root returned by getView.
 * bind can be called again to refresh the same header.
 */
package com.jalrarex.brinenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.util.StringUtil;

/**
 * 行程编辑行程列表的一级目录（Header）
 */
public class LocationListEditHeaderView extends View {
    private Context context;
    private View rootView;
    private TextView dayText;
    private TextView destText;

    public LocationListEditHeaderView(Context context) {
        super(context, null);
        this.context = context;
        initViews();
    }

    public LocationListEditHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // With a null parent the inflated layout stays detached, and its root layout params are
        // not applied until a caller attaches it.
        rootView = LayoutInflater.from(context).inflate(R.layout.location_list_edit_header, null);
        dayText = (TextView) rootView.findViewById(R.id.location_list_edit_header_day);
        destText = (TextView) rootView.findViewById(R.id.location_list_edit_header_dest);
    }

    public View getView() {
        return rootView;
    }

    public void bind(int dayIndex, String destName) {
        // dayIndex is zero-based, so index 0 shows "DAY 1".
        String day = "DAY " + (dayIndex + 1);
        dayText.setText(day);
        // The leading space separates the name from the day label, and an empty name sets "" so a
        // reused header shows no earlier destination.
        if (!StringUtil.isEmpty(destName))
            destText.setText(" " + destName);
        else
            destText.setText("");
    }
}

/*
 * Binds a LocationTransport to a row: a title with an alarm icon, start and destination stops and
 * times, sub-stops for flights, and a day-span tag. initViews looks up the views once. setData
 * rewrites every field it binds on each call, so a reused row keeps no stale text, and the
 * listener setters tag their views with a caller object so that one listener can serve many rows.
 */
package com.jalrarex.brinenex.view.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.enums.TransportType;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.view.SwipeScrollView;

public class LocationTransportView extends LinearLayout {

    private Context context;

    public LocationTransportView(Context context) {
        this(context, null);
    }

    public LocationTransportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationTransportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private TextView titleView;
    SwipeScrollView scrollLayout;
    private TextView startStopView;
    private TextView startSubStopView;
    private TextView startTimeView;
    private TextView toStopView;
    private TextView toSubStopView;
    private TextView toTimeView;
    private TextView daySpanView;

    private RelativeLayout contentLayout;
    private View deleteView;

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.location_list_item_transport, this, true);
        titleView = (TextView) findViewById(R.id.location_list_item_transport_title);
        startStopView = (TextView) findViewById(R.id.location_list_item_start_stop);
        startSubStopView = (TextView) findViewById(R.id.location_list_item_start_sub_stop);
        startTimeView = (TextView) findViewById(R.id.location_list_item_start_time);
        scrollLayout = (SwipeScrollView) findViewById(R.id.scroll_layout);
        toStopView = (TextView) findViewById(R.id.location_list_item_to_stop);
        toSubStopView = (TextView) findViewById(R.id.location_list_item_to_sub_stop);
        toTimeView = (TextView) findViewById(R.id.location_list_item_to_time);
        daySpanView = (TextView) findViewById(R.id.location_list_item_day_span);

        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // Content width comes from the screen, not the parent: the screen width minus 32 dp in
        // pixels, for example 1080 - 96 = 984 when dip2px(32) is 96.
        params.width = DensityUtil.getScreenWidth() - DensityUtil.dip2px(32.0F);
        contentLayout.setLayoutParams(params);

        deleteView = findViewById(R.id.item_delete);
    }

    public void setData(LocationTransport locationTransport) {
        // A null transport leaves the row exactly as it was last bound.
        if (locationTransport != null) {
            titleView.setText(locationTransport.getTitle());
            // A non-empty alarm time adds the clock drawable to the title; otherwise any drawable
            // left from an earlier binding is cleared.
            if (!StringUtils.isEmpty(locationTransport.alarmTime)) {
                ListUtils.setTextViewDrawable(context, titleView, R.drawable.transport_clock_card_active);
            } else {
                ListUtils.clearTextViewDrawable(context, titleView);
            }
            // Empty stops are written as empty text rather than skipped, for the same reuse
            // reason.
            if (!StringUtils.isEmpty(locationTransport.startStop)) {
                startStopView.setText(locationTransport.startStop);
            } else {
                startStopView.setText("");
            }
            if (!StringUtils.isEmpty(locationTransport.toStop)) {
                toStopView.setText(locationTransport.toStop);
            } else {
                toStopView.setText("");
            }
            startTimeView.setText(locationTransport.getStartTimeText());
            toTimeView.setText(locationTransport.getToTimeText());
            // Only flights show the sub-stop lines. Other types hide them, and their text keeps
            // whatever was last set.
            if (locationTransport.transportType == TransportType.FLIGHT) {
                startSubStopView.setVisibility(VISIBLE);
                toSubStopView.setVisibility(VISIBLE);
                if (!StringUtils.isEmpty(locationTransport.startSubStop)) {
                    startSubStopView.setText(locationTransport.startSubStop);
                } else {
                    startSubStopView.setText("");
                }
                if (!StringUtils.isEmpty(locationTransport.toSubStop)) {
                    toSubStopView.setText(locationTransport.toSubStop);
                } else {
                    toSubStopView.setText("");
                }
            } else {
                startSubStopView.setVisibility(GONE);
                toSubStopView.setVisibility(GONE);
            }
            // Touch is disabled for a read-only transport and enabled otherwise, so a rebound
            // view takes the state of its current transport.
            if (locationTransport.isReadOnly()) {
                scrollLayout.setTouchDisabled(true);
            } else {
                scrollLayout.setTouchDisabled(false);
            }
            int span = locationTransport.getDaySpan();
            // A span of 1 shows "[+1]"; a zero or negative span hides the tag.
            if (span > 0) {
                daySpanView.setText("[+" + span + "]");
                daySpanView.setVisibility(VISIBLE);
            } else {
                daySpanView.setVisibility(GONE);
            }
            // Runs after the span check, so a missing start or end time hides the tag even when
            // the span is positive.
            if (LocationTransport.NO_TIME.equals(locationTransport.getStartTimeText()) || LocationTransport.NO_TIME.equals(locationTransport.getToTimeText())) {
                daySpanView.setVisibility(GONE);
            }
        }
    }

    public void setDeleteListener(Object obj, View.OnClickListener listener) {
        // The caller's object rides on the clicked view's tag and can be read back with getTag.
        deleteView.setTag(obj);
        deleteView.setOnClickListener(listener);
    }

    public void setContentListener(Object obj, View.OnClickListener listener) {
        contentLayout.setTag(obj);
        contentLayout.setOnClickListener(listener);
    }

}

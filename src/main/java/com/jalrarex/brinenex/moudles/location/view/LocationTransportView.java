/*
 * Displays one transport leg inside a swipeable row with a delete control. The leg shows a title,
 * departure and arrival stops and times, a day offset and, for flights, sub-stops and a compact
 * route of intermediate cities. init inflates the layout once and fixes the content width. setData
 * fills the views from a LocationTransport and can be called again to show another item. Callers
 * attach click handlers for the content and delete areas through the two setters, passing an
 * object that is stored as the view's tag so a shared listener can tell rows apart.
 */
package com.jalrarex.brinenex.moudles.location.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.SwipeScrollView;
import com.jalrarex.brinenex.model.enumType.TransportType;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.utils.ListUtils;

import java.util.List;

public class LocationTransportView extends LinearLayout {

    private RelativeLayout mItemContentLayout;

    SwipeScrollView mItemScrollLayout;

    private TextView mTitleTv;

    private TextView mStartTv;

    private TextView mStartSubTv;

    private TextView mStopSubTv;

    private TextView mStartTimeTv;

    private TextView mStopTv;

    private TextView mStopTimeTv;

    private TextView mDaySpanTv;

    private TextView txtStationInfo;

    private View mDelView;

    private Context mContext;

    public LocationTransportView(Context context) {
        this(context, null);
    }

    public LocationTransportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationTransportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.location_list_item_transport, this, true);
        mTitleTv = (TextView) this.findViewById(R.id.location_list_item_transport_title);
        mStartTv = (TextView) this.findViewById(R.id.location_list_item_start_stop);
        mStartSubTv = (TextView) this.findViewById(R.id.location_list_item_start_sub_stop);
        mStartTimeTv = (TextView) this.findViewById(R.id.location_list_item_start_time);
        mItemScrollLayout = (SwipeScrollView) this.findViewById(R.id.scroll_layout);

        mStopTv = (TextView) this.findViewById(R.id.location_list_item_to_stop);
        mStopSubTv = (TextView) this.findViewById(R.id.location_list_item_to_sub_stop);
        mStopTimeTv = (TextView) this.findViewById(R.id.location_list_item_to_time);
        mDaySpanTv = (TextView) this.findViewById(R.id.location_list_item_day_span);
        txtStationInfo = (TextView) this.findViewById(R.id.location_list_item_station);

        // The content area gets a fixed width of the screen width minus getPixels(32), instead of
        // following the parent's width.
        mItemContentLayout = (RelativeLayout) this.findViewById(cn.wildfirechat.push.R.id.content_layout);
        ViewGroup.LayoutParams layoutParams = mItemContentLayout.getLayoutParams();
        layoutParams.width = ViewUtils.getScreenWidth() - ViewUtils.getPixels(32);
        mItemContentLayout.setLayoutParams(layoutParams);
        mDelView = this.findViewById(R.id.item_delete);

    }


    /**
     * Null data leaves the views as they were.
     */
    public void setData(LocationTransport data) {
        if (data != null) {
            mTitleTv.setText(data.getTitle());
            // A clock icon marks legs that have an alarm time. Otherwise the title's drawables are
            // cleared, so a reused view does not keep an old icon.
            if (!StrUtils.isEmpty(data.alarmTime)) {
                Utils.setLeftDrawable(mContext, mTitleTv, R.drawable.transport_clock_card_active);
            } else {
                Utils.setDrawableNull(mContext, mTitleTv);
            }
            // The main stop falls back to the sub-stop and then to an empty string, so a reused
            // view never keeps the previous item's text; the arrival stop below follows the same
            // rule.
            if (!StrUtils.isEmpty(data.fromStop)) {
                mStartTv.setText(data.fromStop);
            } else if (!StrUtils.isEmpty(data.fromSubStop)) {
                mStartTv.setText(data.fromSubStop);
            } else {
                mStartTv.setText("");
            }

            if (!StrUtils.isEmpty(data.toStop)) {
                mStopTv.setText(data.toStop);
            } else if (!StrUtils.isEmpty(data.toSubStop)) {
                mStopTv.setText(data.toSubStop);
            } else {
                mStopTv.setText("");
            }

            mStartTimeTv.setText(data.getFromTime());
            mStopTimeTv.setText(data.getToTime());
            // Sub-stop lines and the route text are filled only for flights; for every other type
            // the sub-stop lines are hidden.
            if (data.transportType == TransportType.FLIGHT) {
                txtStationInfo.setText(getStationInfo(data.nodes));
                mStartSubTv.setVisibility(VISIBLE);
                mStopSubTv.setVisibility(VISIBLE);
                if (!StrUtils.isEmpty(data.fromSubStop)) {
                    mStartSubTv.setText(data.fromSubStop);
                } else {
                    mStartSubTv.setText("");
                }
                if (!StrUtils.isEmpty(data.toSubStop)) {
                    mStopSubTv.setText(data.toSubStop);
                } else {
                    mStopSubTv.setText("");
                }
            } else {
                mStartSubTv.setVisibility(GONE);
                mStopSubTv.setVisibility(GONE);
            }

            // Swiping is turned off for read-only items.
            mItemScrollLayout.disableScroll(data.isReadOnly());
            int daySpan = data.getDaySpan();
            // A positive day span such as 1 is shown as "[+1]"; a span of zero or less hides the
            // offset.
            if (daySpan > 0) {
                mDaySpanTv.setText("[+" + daySpan + "]");
                mDaySpanTv.setVisibility(VISIBLE);
            } else {
                mDaySpanTv.setVisibility(GONE);
            }
            // Runs after the day-span check, so it takes priority: if either time equals the
            // empty-time hint, the offset is hidden even when daySpan is positive.
            if (LocationTransport.TIME_EMPTY_HINT.equals(data.getFromTime()) || LocationTransport.TIME_EMPTY_HINT.equals(data.getToTime())) {
                mDaySpanTv.setVisibility(GONE);
            }
        }
    }


    /**
     * clickData becomes the delete view's tag, so the listener can read back which item was
     * tapped.
     */
    public void setOnDelClickListener(Object clickData, OnClickListener onClickListener) {
        mDelView.setTag(clickData);
        mDelView.setOnClickListener(onClickListener);
    }

    public void setClickListener(Object clickData, OnClickListener onClickListener) {
        mItemContentLayout.setTag(clickData);
        mItemContentLayout.setOnClickListener(onClickListener);
    }


    /**
     * Joins each node's city with "-", shortening each city through formatStation. For example,
     * the cities "Rio" and "Paris" give "Rio-P...s". A null or empty list gives "".
     */
    private String getStationInfo(List<LocationTransport.StationNodes> stationNodes) {

        if (ListUtils.isEmpty(stationNodes)) {
            return "";
        }

        String ret = "";
        for (int i = 0; i < stationNodes.size(); i++) {
            if (i == 0) {
                ret = ret + formatStation(stationNodes.get(i).city);
            } else {
                ret = ret + "-" + formatStation(stationNodes.get(i).city);
            }
        }

        return ret;
    }

    /**
     * Names longer than three characters keep only their first and last characters around "...",
     * so "Berlin" becomes "B...n". Names of three or fewer characters are kept as they are.
     */
    private String formatStation(String s) {
        StringBuilder stringBuilder = new StringBuilder();
        if (s.length() > 3) {
            stringBuilder.append(s.charAt(0) + "..." + s.charAt(s.length()-1));
        } else {
            stringBuilder.append(s);
        }
        return stringBuilder.toString();
    }
}

/*
 * Feeds a sticky-header list in the copy-route dialog: position 0 is a fixed row offering to
 * create a new plan named after mNewPlanName, and each later position shows one existing plan with
 * its title and a dash-joined list of its destinations. Data arrives through setData, and getView
 * reads it and looks destinations up in the database once per plan, caching the result. Each row's
 * clickable layout carries the plan id as its tag, -1 for the create row, and forwards clicks to
 * the listener given at construction, which tells the choices apart by that tag.
 */
package com.jalrarex.brinenex.moudles.location.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 复制行程弹出框适配器
 */
public class LocationCopyRouteDialogAdapter extends BaseAdapter implements
        StickyListHeadersAdapter {

    private Context mContext;
    /**
     * Queries PlanDestination rows by plan id; only getDestinationsFromDb uses it.
     */
    private DBHelper<PlanDestination> mDbHelper = new DBHelper<PlanDestination>();
    /**
     * Joined destination text keyed by plan id. An empty string marks a plan already queried that
     * has no named destinations, so the database is not asked again; entries are kept across
     * setData calls.
     */
    private SparseArray<String> mDestinations = new SparseArray<String>();
    /**
     * Set as the click listener on every row's layout; the clicked view's tag is the Integer plan
     * id, or -1 for the create row.
     */
    private View.OnClickListener mItemOnClickListener;

    private String mNewPlanName;
    private List<Plan> mPlanList;

    public LocationCopyRouteDialogAdapter(Context context, View.OnClickListener listener) {
        mContext = context;
        mItemOnClickListener = listener;
    }

    @Override
    public int getCount() {
        if (mPlanList != null && mPlanList.size() > 0) {
            return mPlanList.size() + 1;
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int i) {
        // Shifts by one past the create row: position 2 returns the plan at index 1, and position
        // 0 returns null.
        if (mPlanList != null && mPlanList.size() > 0 && i > 0) {
            return mPlanList.get(i - 1);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Plan plan = null;

        // Position 0 has no plan. Because getCount is 1 when the list is null or empty, a later
        // position is only asked for when mPlanList holds plans.
        if (i > 0) {
            plan = mPlanList.get(i - 1);
        }

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.location_copy_route_dialog_item, null);
            holder = new ViewHolder();
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.copy_route_dialog_item_layout);

            holder.title = (TextView) view.findViewById(R.id.copy_route_dialog_title);
            holder.destinations = (TextView) view.findViewById(R.id.copy_route_dialog_destinations);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A recycled view may come from either kind of row, so the line limit and both
        // visibilities are reset before each bind.
        holder.title.setMaxLines(1);
        holder.title.setVisibility(View.VISIBLE);
        holder.destinations.setVisibility(View.VISIBLE);

        if (i == 0) {
            // The create row puts the new plan name into a format string and allows the title two
            // lines while hiding the destination line.
            String text = String.format(mContext.getResources().getString(R.string.location_copy_route_dialog_create_plan), mNewPlanName);
            holder.destinations.setVisibility(View.GONE);
            holder.title.setMaxLines(2);
            holder.title.setText(text);
        } else {
            String title = plan.title;
            // Goes through the per-plan cache, so the query runs only the first time a plan is
            // bound.
            String destinations = getDestinationsFromDb(plan.id);
            if (!StrUtils.isEmpty(title)) {
                holder.title.setText(title);
            } else {
                holder.title.setVisibility(View.GONE);
            }

            if (!StrUtils.isEmpty(destinations)) {
                holder.destinations.setText(destinations);
            } else {
                holder.destinations.setVisibility(View.GONE);
            }
        }

        if (plan == null) {
            holder.planId = -1;
        } else {
            holder.planId = plan.id;
        }
        // The tag on the clickable layout is how the listener learns which plan was picked; -1
        // means create a new plan.
        holder.itemLayout.setTag(holder.planId);
        holder.itemLayout.setOnClickListener(mItemOnClickListener);

        return view;
    }

    /**
     * Builds the destination line by appending each non-empty name followed by "-" and dropping
     * the trailing dash: names A, empty, B give "A-B-" and then "A-B". The result is cached under
     * the plan id; when no name is present an empty string is cached instead.
     */
    private String getDestinationsFromDb(int planId) {

        String destinationStr = mDestinations.get(planId);

        if (destinationStr == null) {
            List<PlanDestination> destinations = mDbHelper.queryForAll(PlanDestination.class, "plan_id", planId);

            boolean isEmpty = true;
            if (destinations != null && destinations.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (PlanDestination dest : destinations) {
                    if (!StrUtils.isEmpty(dest.name)) {
                        sb.append(dest.name).append("-");
                    }
                }
                // True only when at least one name was appended; the last character is then the
                // extra dash.
                if (sb.length() > 0) {
                    sb.delete(sb.length() - 1, sb.length());
                    destinationStr = sb.toString();
                    isEmpty = false;
                }

            }

            if (!isEmpty) {
                mDestinations.put(planId, destinationStr);
            } else {
                mDestinations.put(planId, "");
            }
        }

        return destinationStr;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.location_copy_route_dialog_item_header, null);
        }

        if (i == 0) {
            ((TextView) view.findViewById(R.id.location_copy_route_dialog_item_header_tv)).setText(
                    mContext.getResources().getString(R.string.location_copy_route_dialog_header_create_new));
        } else {
            ((TextView) view.findViewById(R.id.location_copy_route_dialog_item_header_tv)).setText(
                    mContext.getResources().getString(R.string.location_copy_route_dialog_header_add_to_old));
        }

        return view;
    }

    @Override
    public long getHeaderId(int i) {
        // Two header ids split the list into two sticky sections: the create row alone, and all
        // existing plans under one header.
        if (i == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Only stores the references; the list shows the new data after notifyDataSetChanged or a
     * fresh layout.
     */
    public void setData(String newPlanName, List<Plan> planList) {
        mNewPlanName = newPlanName;
        mPlanList = planList;
    }

    /**
     * Holds a row's views and the plan id bound to it; planId stays -1 for the create row.
     */
    private class ViewHolder {
        private LinearLayout itemLayout;
        private TextView title;
        private TextView destinations;
        private int planId = -1;
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN && view.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.itemLayout.setBackgroundResource(R.drawable.route_detail_activity_header_add_route_btn_bg_pressed);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.common_white));
                holder.destinations.setTextColor(mContext.getResources().getColor(R.color.common_white));
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && view.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) view.getTag();

                holder.itemLayout.setBackgroundResource(R.drawable.route_detail_activity_header_add_route_btn_bg);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.common_green));
                holder.destinations.setTextColor(mContext.getResources().getColor(R.color.common_green));

                if (action == MotionEvent.ACTION_UP && mItemOnClickListener != null) {

                    View v = new View(mContext);
                    v.setTag(holder.planId);

                    mItemOnClickListener.onClick(v);
                }
            }

            return true;
        }
    };
}

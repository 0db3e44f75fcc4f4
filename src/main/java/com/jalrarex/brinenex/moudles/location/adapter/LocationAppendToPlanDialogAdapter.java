/*
 * Backs the list of a dialog that offers existing plans; each row shows a plan's title and its
 * destination names. The names come from PlanDestination rows queried from the database and are
 * joined by dashes. The destination text is cached per plan id in a SparseArray, so each plan is
 * queried once for the life of the adapter. Row taps are handled by a touch listener: on release
 * it hands the caller's OnClickListener a new detached View whose tag is the plan id. getCount is
 * 0 until setData supplies a list.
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

public class LocationAppendToPlanDialogAdapter extends BaseAdapter {
    private String mNewPlanName;
    private List<Plan> mPlanList;
    private DBHelper<PlanDestination> mDbHelper = new DBHelper<PlanDestination>();
    /**
     * Cache of joined destination text keyed by plan id; an empty string records a plan that has
     * no names.
     */
    private SparseArray<String> mDestinations = new SparseArray<String>();
    private Context mContext;
    private View.OnClickListener mItemOnClickListener;
    /**
     * Gets the holder from the touched layout's tag, which getView sets. Returning true consumes
     * every event, so the layout's own press and click handling does not run.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                // only the release of a press triggers the click
            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                if (v.getTag() instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // Only ACTION_UP reaches the listener; ACTION_CANCEL passes through without a
                    // call.
                    if (action == MotionEvent.ACTION_UP) {
                        if (mItemOnClickListener != null) {
                            // A new View carries the plan id as its tag, so the listener reads the
                            // id with getTag instead of a row position.
                            View itemView = new View(mContext);
                            itemView.setTag(holder.planId);
                            mItemOnClickListener.onClick(itemView);
                        }
                    }
                }
            }

            return true;
        }
    };

    public LocationAppendToPlanDialogAdapter(Context context, View.OnClickListener listener) {
        this.mContext = context;
        this.mItemOnClickListener = listener;
    }

    /**
     * Keeps the caller's list reference; call notifyDataSetChanged afterwards so that a list
     * already on screen redraws.
     */
    public void setData(List<Plan> planList) {
        this.mPlanList = planList;
    }

    @Override
    public int getCount() {
        if (mPlanList == null || mPlanList.size() <= 0) {
            return 0;
        }
        return mPlanList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mPlanList == null || mPlanList.size() <= 0) {
            return null;
        }
        return mPlanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Plan plan = mPlanList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.location_copy_route_dialog_item, null);
            holder = new ViewHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.copy_route_dialog_item_layout);
            holder.title = (TextView) convertView.findViewById(R.id.copy_route_dialog_title);
            holder.destinations = (TextView) convertView.findViewById(R.id.copy_route_dialog_destinations);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both lines are made visible on every bind because a recycled row may have hidden one of
        // them.
        holder.title.setMaxLines(1);
        holder.title.setVisibility(View.VISIBLE);
        holder.destinations.setVisibility(View.VISIBLE);
        String title = plan.title;
        String destination = getDestinationsFromDb(plan.id);

        if (!StrUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        if (!StrUtils.isEmpty(destination)) {
            holder.destinations.setText(destination);
        } else {
            holder.destinations.setVisibility(View.GONE);
        }

        holder.itemLayout.setOnTouchListener(mOnTouchListener);
        if (plan == null) {
            holder.planId = -1;
        } else {
            holder.planId = plan.id;
        }
        // The holder goes on the layout's tag so the touch listener can read planId; the root
        // view's tag holds the same holder for reuse.
        holder.itemLayout.setTag(holder);

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout itemLayout;
        private TextView title;
        private TextView destinations;
        private int planId = -1;
    }

    /**
     * Returns the cached text when there is one. Otherwise it joins the non-empty names of the
     * plan's destination rows, queried by plan_id, with "-"; for example, Paris, an empty name and
     * Lyon give "Paris-Lyon". When no name is found the cache stores "", so later calls skip the
     * query, but this first call returns null.
     */
    private String getDestinationsFromDb(int planId) {
        String dest = mDestinations.get(planId);

        if (dest == null) {
            List<PlanDestination> destinations = mDbHelper.queryForAll(PlanDestination.class, "plan_id", planId);
            boolean isDataAvialble = false;

            if (destinations != null && destinations.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (PlanDestination element : destinations) {
                    if (!StrUtils.isEmpty(element.name)) {
                        sb.append(element.name);
                        sb.append("-");
                    }
                }

                if (sb.length() > 0) {
                    // Removes the trailing dash left after the last name.
                    sb.delete(sb.length() - 1, sb.length());
                    isDataAvialble = true;
                    dest = sb.toString();
                }
            }

            if (isDataAvialble) {
                mDestinations.put(planId, dest);
            } else {
                mDestinations.put(planId, "");
            }
        }

        return dest;
    }
}

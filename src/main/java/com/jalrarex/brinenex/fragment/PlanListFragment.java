/*
 * Lists the plans stored for the signed-in user, or for account 0 when no one is signed in. It
 * reloads them from PlanDao on every resume and on refresh. A swipe dismissal removes the plan
 * from the shared list and deletes it from PlanDao. RouteManager.deletePlan then runs in a later
 * message on the main thread. Tapping a plan row opens PlanActivity, and taps on the footer are
 * ignored.
 */
package com.jalrarex.brinenex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.plan.PlanListAdapter;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.dao.PlanDao;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.view.CustomSwipeListView;

import java.util.ArrayList;
import java.util.List;

public class PlanListFragment extends BaseFragment {
    CustomSwipeListView listView;
    PlanListAdapter adapter;
    List<Plan> plans = new ArrayList<Plan>();

    private View rootView;
    private View footerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.plan_list_fragment, container, false);
        footerView = inflater.inflate(R.layout.view_footer, null);

        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listView != null) {
            // Puts the swipe list back to its starting state before the data is reloaded, so no
            // row is left half-dismissed when the fragment comes back.
            listView.reset();
        }
        loadPlans();
    }

    private void initViews() {
        listView = (CustomSwipeListView) rootView.findViewById(R.id.plan_activity_listview);
        listView.addFooterView(footerView);

        adapter = new PlanListAdapter(this, plans);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnDismissCallback(dismissCallback);
    }

    private void loadPlans() {
        plans.clear();

        List plans2;
        if (BrinenexApplication.currentUser != null) {
            plans2 = new PlanDao().getPlans(BrinenexApplication.currentUser.main_account);
        } else {
            // With no signed-in user the query uses account 0 instead of skipping the read.
            plans2 = new PlanDao().getPlans(0);
        }
        if (plans2 != null) {
            plans.addAll(plans2);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        loadPlans();
    }

    /**
     * 计划列表是否为空
     */
    public boolean isEmpty() {
        // True only for a list with zero plans; the list is created with the field and only
        // cleared or refilled, so it is not null here.
        return plans != null && plans.size() == 0;
    }

    /**
     * 删除某个计划
     */
    public void dismissItem(int index) {
        listView.dismiss(index);
    }

    private CustomSwipeListView.OnDismissCallback dismissCallback = new CustomSwipeListView.OnDismissCallback() {
        @Override
        public void onDismiss(ListView view, int[] reverseSortedPositions) {
            // Positions arrive highest first, so removing a plan never shifts the rows at the
            // lower positions still to be looked up.
            for (int position : reverseSortedPositions) {
                Plan plan = (Plan) view.getAdapter().getItem(position);
                // The database delete and the follow-up action run only when the plan was actually
                // in the list, so a repeated position does not delete twice.
                if (plans.remove(plan)) {
                    new PlanDao().delete(plan);
                    adapter.notifyDataSetChanged();
                    postPlanAction(plan);
                }
            }
        }
    };

    private void postPlanAction(final Plan plan) {
        // Posting to a Handler on the calling thread runs deletePlan after this dismiss callback
        // has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                RouteManager.deletePlan(plan);
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The last position is the footer; there is no header, so the other positions index
            // plans directly.
            if (position == adapterView.getAdapter().getCount() - 1) {
                return;
            }

            Object obj = plans.get(position);
            if (obj instanceof Plan) {
                Plan plan = (Plan) obj;
                PlanActivity.start(getActivity(), plan.flight, plan);
            }
        }
    };
}

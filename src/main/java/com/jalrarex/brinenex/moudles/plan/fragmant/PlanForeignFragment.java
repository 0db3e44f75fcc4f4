package com.jalrarex.brinenex.moudles.plan.fragmant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.controller.EventHandler;
import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.model.VO.DestinationListVO;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.plan.adapter.PlanAddListAdapter;
import com.jalrarex.brinenex.moudles.plan.fragmant.views.PlanChooseCountryView;

/**
 * Shows the foreign destination catalog (category, country, city) of PlanAddActivity. Picks go
 * straight into the shared PlanAddListAdapter; FOREIGN_DESTINATION_CHANGED redraws the list.
 */
public class PlanForeignFragment extends BaseFragment {

    private DestinationListVO plan;

    private PlanAddListAdapter mPlanAddListAdapter;

    private PlanChooseCountryView mChooseCountryView;

    ListView listView;

    public PlanForeignFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plan_fragement_foreign_layout, container, false);
        listView = (ListView) view.findViewById(R.id.plan_fragment_foreign_listview);
        View floatHeader = view.findViewById(R.id.plan_fragment_foreign_float_header);
        TextView headerName = (TextView) floatHeader.findViewById(R.id.plan_search_country_item_header_name);
        floatHeader.setVisibility(View.GONE);

        mChooseCountryView = new PlanChooseCountryView(listView, getActivity(), floatHeader, headerName);
        mChooseCountryView.setPlanAddListAdapter(mPlanAddListAdapter);
        // The catalog may have arrived before the view existed.
        if (plan != null) {
            mChooseCountryView.setForeignPlanVO(plan);
        }

        // Paired with removeEventHandler in onDestroyView.
        MainContext.sController.addEventHandler(foreignDestinationListener);

        return view;
    }

    public void setPlanAddListAdapter(PlanAddListAdapter adapter) {
        this.mPlanAddListAdapter = adapter;
        if (mChooseCountryView != null) {
            mChooseCountryView.setPlanAddListAdapter(adapter);
        }
    }

    /**
     * Keeps the catalog and shows it at once when the view exists, otherwise in onCreateView.
     */
    public void notifyDataChanged(DestinationListVO plan) {
        this.plan = plan;
        if (mChooseCountryView != null && plan != null) {
            mChooseCountryView.setForeignPlanVO(plan);
        }
    }

    @Override
    public void onDestroyView() {
        MainContext.sController.removeEventHandler(foreignDestinationListener);
        if (mChooseCountryView != null) {
            mChooseCountryView.destroy();
            mChooseCountryView = null;
        }
        super.onDestroyView();
    }

    /**
     * A destination was added or removed elsewhere (search, the top strip). The redraw is posted
     * so that it runs after the activity has updated the shared list.
     */
    public EventHandler foreignDestinationListener = new EventHandler(MainContext.MainEvent.FOREIGN_DESTINATION_CHANGED, "foreign_destination_changed") {
        @Override
        public void handle(Object... args) {
            if (listView != null) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mChooseCountryView != null && plan != null) {
                            mChooseCountryView.setForeignPlanVO(plan);
                        }
                    }
                });
            }
        }
    };
}

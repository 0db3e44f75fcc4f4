/*
 * Lists domestic destination guides in a three-column grid. When the view is created it shows a
 * progress bar and queues one HTTP request with the fragment's taskListener. The response is
 * handled in onSuccess, which fills the shared guides list and refreshes the adapter.
 */
package com.jalrarex.brinenex.moudles.destination;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.Destination.Guide;
import com.jalrarex.brinenex.model.DetailDomestic.DetailDomestic;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.destination.adapter.DomesticAdapter;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 目的地 国内
 */
public class DomesticFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list instance, so filling it and calling notifyDataSetChanged is
     * how the grid gets new items.
     */
    private List<Guide> guides = new ArrayList<>();
    private DomesticAdapter domesticAdapter;
    private View mView;
    private final int LOAD_ID = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_domestic, container, false);
        recyclerView = (RecyclerView) mView.findViewById(R.id.domestic_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        domesticAdapter = new DomesticAdapter(getActivity(), guides);
        recyclerView.setAdapter(domesticAdapter);
        // The progress bar stays up until onSuccess dismisses it.
        showProgressBar();
        loadData();
        return mView;
    }

    private void loadData() {
        HttpTask httpTask = HttpTask.optTask(LOAD_ID, "httpGet", DetailDomestic.class, taskListener
                , "https://api.travelguide.example/v2/guides/domestic");
        BrinenexApplication.app.addTask(httpTask);
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        dismissProgressBar();
        DetailDomestic detailDomestic = (DetailDomestic) result;
        // A status other than "ok" leaves the grid unchanged but the progress bar is still
        // dismissed.
        if (detailDomestic.getStatus().equals("ok")) {
            // Replaces what the list already held, so a second load does not list a guide twice.
            guides.clear();
            guides.addAll(detailDomestic.getData().getGuides());
            domesticAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
    }
}

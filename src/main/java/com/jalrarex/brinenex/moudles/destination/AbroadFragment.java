/*
 * Shows a list of countries beside a two-column grid of guides, both filled from one HTTP
 * response. onCreateView wires each RecyclerView to an adapter over listData or detailData, then
 * loadData queues a DetailAbroad request on the application with taskListener as its callback.
 * onSuccess stores the response, refills the country list and shows the first country's guides;
 * onClick then swaps the grid to the guides of the clicked country. onClick reads detailAbroad, so
 * it depends on a load having succeeded first.
 */
package com.jalrarex.brinenex.moudles.destination;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.model.Destination.Guide;
import com.jalrarex.brinenex.model.DetailAbroad.Country;
import com.jalrarex.brinenex.model.DetailAbroad.DetailAbroad;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.destination.adapter.DomesticAdapter;
import com.jalrarex.brinenex.moudles.destination.adapter.ListAdapter;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.ArrayList;
import java.util.List;

public class AbroadFragment extends BaseFragment implements
		SlideUpMenuDialog.OnItemClickListener {
	private View mView;
	private final int LOAD_DATA = 110;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_abroad, container, false);
		listRecycler = (RecyclerView) mView
				.findViewById(R.id.abroad_recycler_list);
		listRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
		listAdapter = new ListAdapter(getActivity(), listData);
		listAdapter.setOnItemClickListener(this);
		listRecycler.setAdapter(listAdapter);

		detailRecycler = (RecyclerView) mView
				.findViewById(R.id.abroad_recycler_detail);
		detailRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		// The grid adapter shares detailData, which onSuccess and onClick refill.
		domesticAdapter = new DomesticAdapter(getActivity(),
				DomesticAdapter.ABROAD_STATE, detailData);
		detailRecycler.setAdapter(domesticAdapter);

		// Runs on every view creation, so recreating the view issues a fresh request.
		loadData();
		return mView;
	}

	/**
	 * Each adapter keeps a reference to one of these lists, so they are cleared and refilled in
	 * place and never reassigned.
	 */
	private List<Country> listData = new ArrayList<Country>();
	private List<Guide> detailData = new ArrayList<Guide>();
	private DetailAbroad detailAbroad;
	private RecyclerView listRecycler;
	private RecyclerView detailRecycler;
	private ListAdapter listAdapter;
	private DomesticAdapter domesticAdapter;

	private void loadData() {
		HttpTask task = HttpTask.optTask(LOAD_DATA, "httpGet",
				DetailAbroad.class, taskListener,
				"https://api.tripplanner.example/v2/guides/abroad");
		BrinenexApplication.app.addTask(task);
	}

	@Override
	public void onSuccess(BaseTask task, Object result) {
		super.onSuccess(task, result);
		detailAbroad = (DetailAbroad) result;
		// Replaces what is already listed, so a second successful load does not list a country
		// twice.
		listData.clear();
		listData.addAll(detailAbroad.getData().getCountries());
		listAdapter.notifyDataSetChanged();

		// Show the guides of the first country by default
		detailData.clear();
		// get(0) needs at least one country; an empty countries list throws
		// IndexOutOfBoundsException here.
		detailData.addAll(detailAbroad.getData().getCountries().get(0)
				.getGuides());
		domesticAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(int position) {
		// position indexes the same countries list that fed listData, so clicking the third row
		// (position 2) shows the guides of get(2).
		detailData.clear();
		detailData.addAll(detailAbroad.getData().getCountries().get(position)
				.getGuides());
		domesticAdapter.notifyDataSetChanged();
	}

}

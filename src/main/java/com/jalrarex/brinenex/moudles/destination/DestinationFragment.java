/*
 * Shows a travel destination screen: a list whose header holds the user's recent destination
 * searches, and two rows of popular guides fetched from a remote endpoint. The guide request
 * starts when the view is created, and its Destination result is stored only when its status is
 * "ok". The adapter then always draws two DestinationView rows from that stored result. onClick
 * handles both history entries and each row's more button, opening a destination page or a detail
 * page. The history header is rebuilt in onResume.
 */
package com.jalrarex.brinenex.moudles.destination;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.DestinationView;
import com.jalrarex.brinenex.common.view.HistoryLinearLayout;
import com.jalrarex.brinenex.model.Destination.Destination;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.ArrayList;
import java.util.List;

public class DestinationFragment extends BaseFragment implements android.view.View.OnClickListener {
    private static final int DOMESTIC = 0;
    private static final int ABROAD = 1;

    private final int HTTP_DATA = 100;

    private ProgressBar progressBar;
    private ListView listDestination;

    private HistoryLinearLayout linHistoryGroup;

    /**
     * Skips the rebuild until onCreateView has inflated the header.
     */
    private void refreshHistoryView() {
        if (linHistoryGroup != null) {
            initHistoryView();
        }
    }

    private Destination data;

    private View mView;
    private View mHeadView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_destination, container, false);

        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.head_destination, null);

        progressBar = (ProgressBar) mView.findViewById(R.id.destination_progress);
        linHistoryGroup = (HistoryLinearLayout) mHeadView.findViewById(R.id.destination_linear_history);
        listDestination = (ListView) mView.findViewById(R.id.destination_list);
        listDestination.addHeaderView(mHeadView);

        initHistoryView();
        initData();
        return mView;
    }

    private void initData() {
        HttpTask httpTask = HttpTask.optTask(HTTP_DATA, "httpGet", Destination.class, taskListener, "https://api.tripplanner.example/v2/guides/hot");
        BrinenexApplication.app.addTask(httpTask);
    }

    /**
     * Calls onBackPressed for the home button and returns true for every menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHistoryView();
    }

    @Override
    public void onSuccess(BaseTask baseTask, Object result) {
        super.onSuccess(baseTask, result);
        // The progress bar is hidden for any finished task, including a response that is not "ok".
        progressBar.setVisibility(View.GONE);

        Destination tempData;
        switch (baseTask.id) {
            case HTTP_DATA:
                tempData = (Destination) result;
                if (tempData.getStatus().equals("ok")) {
                    data = tempData;

                    // The list stays empty; getCount in the adapter fixes the row count at two no
                    // matter what the list holds.
                    List<String> listTag = new ArrayList<>();
                    if (listDestination != null) {
                        listDestination.setAdapter(new DestinationAdapter(mContext, R.layout.view_destination, listTag));
                    }
                }
                break;
        }
    }

    @Override
    public void onFail(BaseTask baseTask, Exception e) {
        super.onFail(baseTask, e);
        progressBar.setVisibility(View.GONE);
        // Hides the progress bar and shows a toast saying the request failed and asking the user
        // to check the network.
        Toast.show("请求失败，请检查网络");
    }

    private void initHistoryView() {
        // Shows whatever list saveAndGetDestinationHistory returns; null or empty hides the header
        // row.
        List<String> listHistory = BrinenexApplication.saveAndGetDestinationHistory("");
        if (listHistory == null || listHistory.size() < 1) {
            linHistoryGroup.setVisibility(View.GONE);
            return;
        }

        linHistoryGroup.setVisibility(View.VISIBLE);
        linHistoryGroup.setOrientation(LinearLayout.HORIZONTAL);
        int childCount = linHistoryGroup.getChildCount();
        // Keeps the first child and removes index 1 once per other child: with 4 children, index 1
        // is removed 3 times and one view remains.
        for (int i = 0; i < childCount; i++) {
            if (i != 0) {
                linHistoryGroup.removeViewAt(1);
            }
        }

        int size = listHistory.size();
        // Shows at most the first 10 history entries.
        if (size >= 10) {
            size = 10;
        }

        for (int i = 0; i < size; i++) {
            TextView tv = new TextView(getActivity());
            // The "、" separator is added here and stripped again in onClick before the name is
            // sent on.
            tv.setText(listHistory.get(i) + "、");
            tv.setTextColor(getResources().getColor(R.color.card_link));
            tv.setPadding(8, ViewUtils.getPixels(16), 8, ViewUtils.getPixels(16));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            tv.setOnClickListener(this);
            linHistoryGroup.addView(tv);
        }
    }

    @Override
    public void onClick(View v) {
        TextView tv;
        Intent intent;
        // Any view except the more button is cast to TextView, so only TextViews should be
        // registered with this listener.
        if (v.getId() != R.id.view_destination_rela_more) {
            tv = (TextView) v;
            intent = new Intent(getActivity(), DestinationInfoActivity.class);
            String name = tv.getText().toString();
            // A history entry shown as "Tokyo、" is sent as "Tokyo"; text from other views is left
            // as it is.
            if (tv.getParent() == linHistoryGroup && name.endsWith("、")) {
                name = name.substring(0, name.length() - 1);
            }
            intent.putExtra(DestinationInfoActivity.DESTINATION_NAME, name);
            startActivity(intent);
        } else {
            intent = new Intent(getActivity(), DetinationDetailActivity.class);
            // Expects the more button's tag to hold an Integer table index.
            intent.putExtra(DetinationDetailActivity.TABLE_INDEX, (int) v.getTag());
            startActivity(intent);
        }
    }

    class DestinationAdapter extends ArrayAdapter<String> {

        public DestinationAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {
            // Always two rows, independent of the list passed to the constructor.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DestinationView destinationView = new DestinationView(getActivity());
            destinationView.setIndex(position);
            // Position 0 (DOMESTIC) is filled from the abroad guides with flag false, and position
            // 1 from the domestic guides with flag true; this needs data set by onSuccess first.
            if (position == DOMESTIC) {
                destinationView.setData(data.getData().getAbroad().getGuides(), data.getData().getAbroad().getTotal(), false);
            } else {
                destinationView.setData(data.getData().getDomestic().getGuides(), data.getData().getDomestic().getTotal(), true);
            }
            destinationView.setOnMoreClickListener(DestinationFragment.this);
            return destinationView;
        }
    }
}

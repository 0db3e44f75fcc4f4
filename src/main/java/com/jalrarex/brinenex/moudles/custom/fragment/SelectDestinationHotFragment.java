/*
 * Shows the hot destinations of the destination picker as a vertical list of groups, each with a
 * two-column grid of place cards that the user taps to select or unselect. initView sends one HTTP
 * request with taskListener, and onSuccess stores the returned groups in countryList and calls
 * setRvAdapter. setRvAdapter builds the adapters once and afterwards only hands them new data.
 * Selection lives in the isSelected flag of each place object in countryList; the click handler
 * and the three notifyDataSetChanged overloads write that flag and then rebind. A click also
 * reports the change to the host SelectDestinationActivity.
 */
package com.jalrarex.brinenex.moudles.custom.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.custom.activity.SelectDestinationActivity;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseQuickAdapter;
import com.jalrarex.brinenex.moudles.custom.adapter.RecyclerBaseViewHolder;
import com.jalrarex.brinenex.moudles.custom.adapter.UniversalItemDecoration;
import com.jalrarex.brinenex.moudles.custom.listener.OnRecyclerViewItemClickListener;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationHotBean;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Des: 选择目的地的热门目的地列表
 */

public class SelectDestinationHotFragment extends com.jalrarex.brinenex.moudles.base.BaseFragment {

    private View mContentView;
    /**
     * Outer list. Its view tag holds the adapter that setRvAdapter created, which is how later
     * calls find that adapter and only swap its data.
     */
    private RecyclerView hotRecyclerView;
    /**
     * Groups from the last non-empty response, and also the selection state, since each place's
     * isSelected flag lives here. It stays null until onSuccess, and the one- and three-argument
     * notify methods rebind only when it is non-empty.
     */
    private List<DestinationHotBean.DestinationHotInfoBean> countryList;
    /**
     * Host set in onAttach. The click handler calls into it to update the chosen-places bar and to
     * pass the change on.
     */
    private SelectDestinationActivity destinationActivity;
    private HttpTask httpTask;

    /**
     * Flags for notifyDataSetChanged(String, String, int). SELECT and DEFAULT both mark matching
     * places selected, and UNSELECT clears them. SelectDestinationFragment, this fragment's click
     * handler and SelectDestinationActivity each pass their own SELECT and UNSELECT through
     * SelectDestinationActivity.fragmentNotifyDataSetChanged, so these values must stay 0 and 1.
     */
    private final int SELECT = 0;
    private final int UNSELECT = 1;
    private final int DEFAULT = 2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other activity, so this fragment may only be
        // attached to SelectDestinationActivity.
        destinationActivity = (SelectDestinationActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_hot_destination_select, container, false);

        initView();
        return mContentView;
    }

    protected void initView() {
        hotRecyclerView = (RecyclerView) mContentView.findViewById(R.id.hot_recycler_view);
        hotRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The result returns through taskListener to onSuccess or onFail, and no list is shown
        // until then.
        HttpTask task = HttpTask.optTask(1010, "httpGet", DestinationHotBean.class, taskListener, "https://api.travel-app.example/v3/custom/recommendplace");
        task.setZNM(true);
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        // An empty data list leaves countryList and the views as they were, so earlier results
        // stay visible.
        if (result != null && result instanceof DestinationHotBean) {
            DestinationHotBean hotBean = ((DestinationHotBean) result);
            if (!ListUtils.isEmpty(hotBean.data)) {
                countryList = hotBean.data;
                setRvAdapter();
            }
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        // A failed request changes nothing here, so the list stays empty or keeps its earlier
        // data.
        super.onFail(task, e);

    }

    /**
     * The first call creates the outer adapter, adds a blank footer and stores the adapter in the
     * view tag. Later calls find it there and call updateItems. hotRecyclerView must already be
     * set by initView.
     */
    public void setRvAdapter() {
        int dp12 = ViewUtils.getPixels(12);
        // Each card is half of the screen width minus getPixels(60), and its height keeps the 1.56
        // ratio. If getScreenWidth is 1080 and getPixels(60) is 180, iconWidth is 450 and
        // iconHeight is (int) (450 / 1.56) = 288.
        final int iconWidth = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(60)) / 2;
        final float aspectRatio = 1.56f;
        final int iconHeight = (int) (iconWidth / aspectRatio);
        int gridOffset = (ViewUtils.getScreenWidth() - ViewUtils.getPixels(60)) / 2;
        BaseQuickAdapter mAdapter = (BaseQuickAdapter) hotRecyclerView.getTag();
        if (mAdapter == null) {
            mAdapter = new BaseQuickAdapter<DestinationHotBean.DestinationHotInfoBean>(destinationActivity, countryList) {
                @Override
                protected int attachLayoutRes() {
                    return R.layout.item_hot_country_layout;
                }

                @Override
                protected void convert(RecyclerBaseViewHolder holderHelper, final DestinationHotBean.DestinationHotInfoBean item) {
                    holderHelper.setText(R.id.hot_title, item.title);
                    // item.area must be non-null here. A group of 5 places shows "  /5".
                    holderHelper.setText(R.id.hot_total, "  /" + item.area.size());
                    if (TextUtils.isEmpty(item.desc)) {
                        holderHelper.setVisible(R.id.hot_desc, false);
                    } else {
                        holderHelper.setText(R.id.hot_desc, item.desc);
                        holderHelper.setVisible(R.id.hot_desc, true);
                    }
                    RecyclerView hotGridView = (RecyclerView) holderHelper.getView(R.id.hot_gridview);
                    // Inner grids are recycled along with their rows, so each grid's tag holds its
                    // adapter. A reused grid keeps its adapter, layout manager and decoration and
                    // only receives the new group's places.
                    BaseQuickAdapter mItemAdapter = (BaseQuickAdapter) hotGridView.getTag();
                    if (mItemAdapter == null) {
                        mItemAdapter = new BaseQuickAdapter<DestinationBean.DestinationItemBean>(mContext, item.area) {
                            @Override
                            protected int attachLayoutRes() {
                                return R.layout.item_select_destination_city;
                            }

                            @Override
                            protected void convert(RecyclerBaseViewHolder helper, DestinationBean.DestinationItemBean item) {
                                helper.displayImage(R.id.city_icon, item.place_img, iconWidth, iconHeight);
                                helper.setText(R.id.city_name_cn, item.place_name_cn);
                                helper.setText(R.id.city_desc_text, item.info);
                                helper.setVisible(R.id.city_desc_text, !TextUtils.isEmpty(item.info));
                                helper.setTextFonsApe(R.id.city_name_en, item.place_name_en);
                                NetworkImageView mAdapterIcon = (NetworkImageView) helper.getView(R.id.city_icon);
                                mAdapterIcon.setAspectRatio(aspectRatio);
                                // isSelected drives the tick icon and the background, so changing
                                // the flag and then rebinding is enough to redraw a card.
                                if (item.isSelected) {
                                    helper.setVisible(R.id.city_icon_ok, true);
                                    helper.setBackgroundRes(R.id.select_city_root_layout, R.drawable.select_city_bg);
                                } else {
                                    helper.setVisible(R.id.city_icon_ok, false);
                                    helper.setBackgroundRes(R.id.select_city_root_layout, R.drawable.item_place_unselected_bg);
                                }
                            }
                        };
                        // These are set only when the adapter is first made. Running
                        // addItemDecoration on every bind would add another decoration to a
                        // recycled grid each time.
                        hotGridView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
                        hotGridView.addItemDecoration(new UniversalItemDecoration(dp12, dp12, false));
                        hotGridView.setHasFixedSize(true);
                        hotGridView.setTag(mItemAdapter);
                        hotGridView.setAdapter(mItemAdapter);
                    } else {
                        Log.i("out", "===========");
                        mItemAdapter.updateItems(item.area);
                    }

                    // The listener is set on every bind, not only on creation, so a recycled
                    // grid's clicks act on the group now bound (item) rather than the one it first
                    // showed.
                    mItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            if (!ListUtils.isEmpty(item.area)) {
                                // The toggle happens first. flag is then SELECT if the place is now
                                // selected and UNSELECT if not.
                                item.area.get(position).isSelected = !item.area.get(position).isSelected;
                                int flag = !item.area.get(position).isSelected ? UNSELECT : SELECT;
                                // The selection in countryList changes even when the host or its
                                // chosen-places bar is null; only the reporting is skipped.
                                if (destinationActivity != null && destinationActivity.choose_destination_layout != null) {
                                    if (!ListUtils.isEmpty(item.area)) {
                                        if (item.area.get(position).isSelected) {
                                            destinationActivity.choose_destination_layout.updateSelectedPlaces(item.area.get(position), true);
                                        } else {
                                            destinationActivity.choose_destination_layout.updateSelectedPlaces(item.area.get(position), false);
                                        }
                                    }
                                    destinationActivity.fragmentNotifyDataSetChanged(null, item.area.get(position).place_id, item.area.get(position).place_name_cn, flag);
                                }
                            }

                        }
                    });
                }
            };
            // A blank strip, full width (-1 is MATCH_PARENT) and getPixels(24) high. It is added
            // only when the adapter is created, so footers do not pile up.
            TextView footerView = new TextView(destinationActivity);
            footerView.setLayoutParams(new ViewGroup.LayoutParams(-1, ViewUtils.getPixels(24)));
            mAdapter.addFooterView(footerView);
            hotRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            hotRecyclerView.setTag(mAdapter);
            hotRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.updateItems(countryList);
        }

    }

    /**
     * Clears every place's selection and rebinds. Unlike the other overloads, it calls
     * setRvAdapter even when countryList is empty.
     */
    public void notifyDataSetChanged() {
        if (!ListUtils.isEmpty(countryList)) {
            for (DestinationHotBean.DestinationHotInfoBean bean : countryList) {
                if (!ListUtils.isEmpty(bean.area)) {
                    for (DestinationBean.DestinationItemBean placeBean : bean.area) {
                        placeBean.isSelected = false;
                    }
                }
            }
        }
        setRvAdapter();

    }

    /**
     * Makes the selection match list exactly. All flags are cleared, then each entry is marked
     * through the three-argument overload, which rebinds once per entry. list must be non-null,
     * because the loop runs before the emptiness check.
     */
    public void notifyDataSetChanged(ArrayList<DestinationBean.DestinationItemBean> list) {
        if (!ListUtils.isEmpty(countryList)) {
            for (DestinationHotBean.DestinationHotInfoBean bean : countryList) {
                if (!ListUtils.isEmpty(bean.area)) {
                    for (DestinationBean.DestinationItemBean placeBean : bean.area) {
                        placeBean.isSelected = false;
                    }
                }
            }
        }

        for (DestinationBean.DestinationItemBean bean : list) {
            notifyDataSetChanged(bean.place_id, bean.place_name_cn, DEFAULT);
        }
        // With an empty list, no overload call rebinds, so the cleared state is drawn here.
        if (ListUtils.isEmpty(list) && !ListUtils.isEmpty(countryList)) {
            setRvAdapter();
        }

    }

    /**
     * Sets isSelected on every place, in any group, whose place_id and place_name_cn both equal
     * the given ones; a place listed in two groups changes in both. equals is called on the stored
     * fields, so they must be non-null. Any other flag value changes nothing but still rebinds.
     * Nothing happens while countryList is empty.
     */
    public void notifyDataSetChanged(String place_id, String place_name_cn, int flag) {
        if (!ListUtils.isEmpty(countryList)) {
            for (int i = 0; i < countryList.size(); i++) {
                if (!ListUtils.isEmpty(countryList.get(i).area)) {
                    for (int j = 0; j < countryList.get(i).area.size(); j++) {
                        if (flag == SELECT) {
                            if (countryList.get(i).area.get(j).place_id.equals(place_id) && countryList.get(i).area.get(j).place_name_cn.equals(place_name_cn)) {
                                countryList.get(i).area.get(j).isSelected = true;
                            }

                        } else if (flag == UNSELECT) {
                            if (countryList.get(i).area.get(j).place_id.equals(place_id) && countryList.get(i).area.get(j).place_name_cn.equals(place_name_cn)) {
                                countryList.get(i).area.get(j).isSelected = false;
                            }
                        } else if (flag == DEFAULT) {
                            if (countryList.get(i).area.get(j).place_id.equals(place_id) && countryList.get(i).area.get(j).place_name_cn.equals(place_name_cn)) {
                                countryList.get(i).area.get(j).isSelected = true;
                            }
                        }
                    }
                }
            }
            setRvAdapter();
        }
    }
}

/*
 * Lets the user search destinations by keyword, page through a three-column result grid and pick
 * several places, then hands the picks on. initActivity restores saved search history from
 * preferences and any prior picks and search key from the launching intent, then wires the
 * listeners. Each search goes through searchPlace, which records the keyword in history and posts
 * a paged query. Results fill resultData, whose adapter toggles entries in selectedPlaces and the
 * ChooseDestinationLayout bar. The bar's next step opens CalendarActivity, and pressing back posts
 * the selection as a sticky EventBus event.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.custom.ChooseDestinationLayout;
import com.jalrarex.brinenex.moudles.custom.ChooseDestinationLayout.OnNextStepClickListener;
import com.jalrarex.brinenex.moudles.custom.ChooseDestinationLayout.OnRemoveDestinationListener;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseCommonAdapter;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseViewHolder;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean.DestinationItemBean;
import com.jalrarex.brinenex.moudles.custom.model.SearchSortBean;
import com.jalrarex.brinenex.moudles.custom.model.WarningInfoBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery.OnQueryFinishListener;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.InputMethodUtil;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.view.CustomClearEditText;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PlaceSearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, CustomClearEditText.EditTextContentIsnull{
    private CustomClearEditText searchEdit;
    private TextView cancelText;
    private TextView clearText;
    private TextView emptyTipText;
    private LinearLayout historyTitleLayout;
    private ListView historyList;
    private ChooseDestinationLayout chooseDestinationLayout;

    private Gson gson;
    private BaseCommonAdapter<SearchSortBean> historyAdapter;
    private BaseCommonAdapter<DestinationItemBean> resultAdapter;
    /**
     * One-based page number sent with each query; pull-up raises it before the request, and an
     * empty or failed later page lowers it back.
     */
    private int currentPage = 1;
    private String searchKey;
    /**
     * Vertical spacing in pixels (24dp), applied as top margin to the first grid row and bottom
     * margin to the last.
     */
    private int margin;
    /**
     * Created on the first search and reused afterwards, so its listener serves every later page
     * and keyword.
     */
    private ZnmHttpQuery<DestinationBean> searchQuery;
    private int mResultCode;
    /**
     * Largest history index issued so far; each new search takes currentIndex + 1, so the newest
     * entry sorts first.
     */
    private int currentIndex = 0;
    /**
     * Holds SearchSortBean entries sorted by index, newest first, at most 10; the history adapter
     * keeps this same list, so it must be changed in place, not reassigned.
     */
    private List<SearchSortBean> historyData = new ArrayList<>();
    /**
     * Backing list of the result adapter, which holds this same reference; a new search clears it
     * and each page appends to it.
     */
    private List<DestinationItemBean> resultData = new ArrayList<>();
    private PullToRefreshGridView refreshGridView;
    /**
     * Side length in pixels of each square result tile.
     */
    private int imageSize;
    private DestinationBean destinationInfo;
    /**
     * Places currently picked, seeded from the intent's destinationInfo and kept in step with the
     * tiles' isSelected flags.
     */
    private ArrayList<DestinationItemBean> selectedPlaces = new ArrayList<>();

    /**
     * Preferences key under which the history list is stored as JSON.
     */
    private final String TAG_HISTORY_DATA = "historyData";

    @Override
    protected int getLayoutResId() {
        return R.layout.znm_activity_place_search_layout;
    }

    @Override
    protected void getViews() {
        searchEdit = (CustomClearEditText) findViewById(R.id.search_edit);
        cancelText = (TextView) findViewById(R.id.cancel_text);
        clearText = (TextView) findViewById(R.id.clear_text);
        emptyTipText = (TextView) findViewById(R.id.empty_tip_text);
        historyTitleLayout = (LinearLayout) findViewById(R.id.history_title_layout);
        historyList = (ListView) findViewById(R.id.history_list);
        refreshGridView = (PullToRefreshGridView) findViewById(R.id.search_result_grid);
        chooseDestinationLayout = (ChooseDestinationLayout) findViewById(R.id.choose_destination_layout);

    }

    @Override
    protected void initActivity() {
        gson = new Gson();
        margin = AndroidPlatformUtil.dpToPx(24, this);
        // Falls back to 102 when the launcher passes no resultCode extra.
        mResultCode = getIntent().getIntExtra("resultCode", 102);
        destinationInfo = (DestinationBean) getIntent().getSerializableExtra("destinationInfo");

        // Three tiles share the screen width minus 72dp of padding; on a 1080px screen at density
        // 3, 72dp is 216px, so each tile is (1080 - 216) / 3 = 288px.
        imageSize = (AndroidPlatformUtil.getDeviceScreenWidth(this) - AndroidPlatformUtil.dpToPx(72, this)) / 3;

        if (getIntent().getBooleanExtra("fromAdvisory", false)) {
            chooseDestinationLayout.showConfirmText();
        }

        // Reads the JSON saved by SaveHistoryLocal; with no stored value the parse gives null,
        // handled just below.
        historyData = gson.fromJson(PreferencesUtils.getString(TAG_HISTORY_DATA),
                new TypeToken<List<SearchSortBean>>() {}.getType());
        if (historyData == null) {
            historyData = new ArrayList<>();
        }
        // The list was saved sorted descending, so its first entry carries the highest index and
        // new searches continue from there; with three saved entries of index 9, 8 and 7, the next
        // search gets index 10.
        if (historyData.size() > 0) {
            currentIndex = historyData.get(0).index;
        } else {
            currentIndex = 0;
            historyTitleLayout.setVisibility(View.GONE);
        }
        setHistoryAdapter(historyData);

        // Restores state from the caller: earlier picks go into selectedPlaces and the bar, and a
        // saved key re-runs the search.
        if (destinationInfo != null) {
            boolean canShowRemoveAll = false;

            if (destinationInfo.data != null) {
                selectedPlaces.addAll(destinationInfo.data);
                for (DestinationItemBean place: selectedPlaces) {
                    // Set inside the loop so it becomes true only when data has at least one
                    // place.
                    canShowRemoveAll = true;
                    chooseDestinationLayout.updateSelectedPlaces(place, true);
                }
            }
            if (!TextUtils.isEmpty(destinationInfo.searchKey)) {
                searchEdit.clearFocus();
                searchEdit.setText(destinationInfo.searchKey);
                searchPlace(destinationInfo.searchKey);
                if (!ListUtils.isEmpty(destinationInfo.data)) {
                    // Only the first picked place's country is checked for a travel warning on
                    // restore.
                    requestWarningInfo(destinationInfo.data.get(0).country_id);
                }
                chooseDestinationLayout.updateViewVisible(canShowRemoveAll);
            }
        }

        refreshGridView.setShowIndicator(false);
        // Only pull-up paging is enabled, so the empty pull-down callback below never runs.
        refreshGridView.setMode(Mode.PULL_FROM_END);

        refreshGridView.getRefreshableView().setNumColumns(3);
        refreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Loads the next page for the last keyword; searchPlace lowers the page again if
                // nothing more comes back.
                currentPage++;
                searchPlace(searchKey);
            }
        });

        cancelText.setOnClickListener(this);
        clearText.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setEditTextContentIsnullListener(this);
        // 延迟弹起键盘
        searchEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 250);

        // The bar's next step stores the picks and the intent's designerLevelIndex (default -1) in
        // destinationInfo, then opens the calendar only when at least one place is picked.
        chooseDestinationLayout.setOnNextStepClickListener(new OnNextStepClickListener() {
            @Override
            public void onNextStepClick(ArrayList<DestinationItemBean> data) {
                if (destinationInfo == null) {
                    destinationInfo = new DestinationBean();
                }
                destinationInfo.data = data;
                destinationInfo.index = getIntent().getIntExtra("designerLevelIndex", -1);
                if (data.size() > 0) {
                    CalendarActivity.enter(PlaceSearchActivity.this, destinationInfo);
                } else {
                    Toast.show("请选择目的地");
                }
            }
        });

        chooseDestinationLayout.setOnRemoveDestinationListener(new OnRemoveDestinationListener() {

            @Override
            public void onRemoveDestination(String placeId, String placeName) {
                // Clears the tile matching both id and Chinese name so the grid stops showing it
                // as picked, then drops the place from selectedPlaces.
                for (DestinationItemBean item : resultData) {
                    if (item.place_id.equals(placeId) && item.place_name_cn.equals(placeName)) {
                        item.isSelected = false;
                        resultAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                removePlaceById(placeId);
            }

            @Override
            public void onRemoveDestination(String placeId, String placeName, int placeSelectedSize) {

            }
        });
    }

    private void requestWarningInfo(String countryId) {
        // Each country's warning is shown at most once, tracked by a per-country preferences flag.
        if (PreferencesUtils.getBoolean("key_warning_country_" + countryId)) {
            return;
        }
        new ZnmHttpQuery<>(this, WarningInfoBean.class, new OnQueryFinishListener<WarningInfoBean>() {
            @Override
            public void onFinish(WarningInfoBean result) {
                // The dialog needs both a level and a text; the flag is set and the event posted
                // only when it is shown, so an empty or failed reply lets a later selection ask
                // again.
                if (result.data != null && !TextUtils.isEmpty(result.data.warning_level) && !TextUtils.isEmpty(result.data.warning_text)) {
                    showWarningDialog(result.data.warning_level, result.data.warning_text);
                    PreferencesUtils.putBoolean("key_warning_country_" + result.data.country_id, true);
                    EventBus.getDefault().post(new EventBusModel.WarningCountryClickEvent(result.data.country_id));
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        }).doGetQuery(ServerConfig.urlWithSuffix(String.format("custom/warningInfo?place_id=%s", countryId)));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracks the finger from where it went down; a move that is more vertical than horizontal,
        // such as scrolling the grid, hides the keyboard.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DownX = (int) ev.getX();
                DownY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                MoveX = (int) ev.getX();
                MoveY = (int) ev.getY();
                xDistance = Math.abs(MoveX - DownX);
                yDistance = Math.abs(MoveY - DownY);
                if (yDistance > xDistance)
                    hidekeyboard();
                break;

            default:
                break;
        }
        // The event is always passed on, so this tracking never consumes touches.
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_text:
                onBackPressed();
                break;
            case R.id.clear_text:
                // Clears history in memory, hides its views, restarts index numbering at 0 and
                // writes the now-empty list to preferences.
                historyData.clear();
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
                historyList.setVisibility(View.GONE);
                historyTitleLayout.setVisibility(View.GONE);
                currentIndex = 0;
                SaveHistoryLocal();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a fresh search: page 1, results cleared and the
        // grid refreshed before the new query goes out.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 判断是否是“SEARCH”键
            currentPage = 1;
            resultData.clear();
            setResultAdapter();
            searchKey = searchEdit.getText().toString();
            hidekeyboard();
            searchPlace(searchKey);
            return true;
        }
        return false;
    }


    /**
     * Plain start without a result code; the picks come back through the sticky event posted in
     * onBackPressed.
     */
    public static void enter(Context from, int designerLevelIndex, DestinationBean destinationInfo) {
        Intent intent = new Intent(from, PlaceSearchActivity.class);
        intent.putExtra("designerLevelIndex", designerLevelIndex);
        intent.putExtra("destinationInfo", destinationInfo);
        from.startActivity(intent);
    }

    /**
     * Same as the plain start, plus fromAdvisory, which makes initActivity show the bar's confirm
     * text.
     */
    public static void enter(Context from, int designerLevelIndex, DestinationBean destinationInfo, boolean fromAdvisory) {
        Intent intent = new Intent(from, PlaceSearchActivity.class);
        intent.putExtra("designerLevelIndex", designerLevelIndex);
        intent.putExtra("destinationInfo", destinationInfo);
        intent.putExtra("fromAdvisory", fromAdvisory);
        from.startActivity(intent);
    }

    /**
     * Starts for a result and passes resultCode as an extra, which initActivity reads into
     * mResultCode.
     */
    public static void enter(Activity from, int designerLevelIndex, int requestCode, int resultCode, DestinationBean destinationInfo) {
        Intent intent = new Intent(from, PlaceSearchActivity.class);
        intent.putExtra("designerLevelIndex", designerLevelIndex);
        intent.putExtra("destinationInfo", destinationInfo);
        intent.putExtra("resultCode", resultCode);
        from.startActivityForResult(intent, requestCode);
    }

    private void searchPlace(String searchKey) {
        this.searchKey = searchKey;
        // Every call, including page loads, moves focus off the search box and hides the keyboard.
        clearFocus(true);
        if (searchQuery == null) {
            // History is hidden and the grid shown only when the query object is first built;
            // later searches rely on their own visibility changes.
            historyList.setVisibility(View.GONE);
            refreshGridView.setVisibility(View.VISIBLE);
            searchQuery = new ZnmHttpQuery<>(PlaceSearchActivity.this, DestinationBean.class,
                    new OnQueryFinishListener<DestinationBean>() {
                        @Override
                        public void onFinish(DestinationBean result) {
                            // A code other than 1, null data or an empty list all count as no
                            // results: on page 1 the empty tip replaces the grid; on later pages
                            // the page counter is rolled back and the pull-up spinner stopped.
                            if (result.code != 1 || result.data == null || result.data.size() <= 0) {
                                if (currentPage == 1) {
                                    emptyTipText.setVisibility(View.VISIBLE);
                                    refreshGridView.setVisibility(View.GONE);
                                } else {
                                    currentPage--;
                                    refreshGridView.onRefreshComplete();
                                    Toast.show("没有更多数据啦~");
                                }
                            } else {
                                clearFocus(true);
                                emptyTipText.setVisibility(View.GONE);
                                refreshGridView.setVisibility(View.VISIBLE);

                                resultData.addAll(result.data);
                                // Marks newly loaded tiles that are already in selectedPlaces, so
                                // picks survive paging and new searches.
                                prePrecessData();
                                setResultAdapter();

                                // Only later pages come from a pull-up, so only they have a
                                // spinner to stop.
                                if (currentPage != 1) {
                                    refreshGridView.onRefreshComplete();
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // Network errors are handled like an empty reply: empty tip on page 1,
                            // otherwise roll back the page and stop the spinner.
                            if (currentPage == 1) {
                                emptyTipText.setVisibility(View.VISIBLE);
                                refreshGridView.setVisibility(View.GONE);
                            } else {
                                currentPage--;
                                refreshGridView.onRefreshComplete();
                                Toast.show("没有更多数据啦~");
                            }
                        }
                    });
        }

        // Each call, including pull-up paging, re-records the keyword: the old copy is removed and
        // a new one added with the next index, so it moves to the top of history.
        if (!TextUtils.isEmpty(searchKey) && historyData != null) {
            removeRepeat(searchKey);
            currentIndex++;
            historyData.add(new SearchSortBean(currentIndex, searchKey));
            DescendingSort();
            //保存历史记录
            SaveHistoryLocal();
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
            historyTitleLayout.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);

            // A fresh DestinationBean here gives the request an empty context when the caller
            // passed none.
            if (destinationInfo == null) {
                destinationInfo = new DestinationBean();
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("place_name", searchKey);
            params.put("page", currentPage + "");
            // Pages hold 12 places, four rows of three tiles.
            params.put("size", "12");
            params.put("user_id", destinationInfo.designer_id);
            if (destinationInfo.summary != null && !TextUtils.isEmpty(destinationInfo.summary.id)) {
                // studio_id is sent only when the summary carries a non-empty id.
                params.put("studio_id", destinationInfo.summary.id);
            }
            searchQuery.doPostQuery(ServerConfig.urlWithSuffix("custom/TripPlaceCity"), params);
        } else {
            // An empty keyword sends no request and shows the history list again.
            Toast.show("搜索目的地不能为空");
            historyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The given list is the same object as historyData, so the clicks below always read the
     * current history.
     */
    private void setHistoryAdapter(final List<SearchSortBean> historyListData) {
        historyAdapter = new BaseCommonAdapter<SearchSortBean>(this, historyListData, R.layout.item_history_layout) {

            @Override
            public void convert(BaseViewHolder holder, SearchSortBean item) {
                holder.setText(R.id.item_text, item.content, true);
            }
        };
        historyList.setAdapter(historyAdapter);

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history tap fills the box with the entry, puts the cursor at its end, and runs
                // a fresh page-1 search as the search key would.
                searchEdit.setText(historyListData.get(position).content);
                searchEdit.setSelection(historyListData.get(position).content.length());
                searchKey = historyListData.get(position).content;
                currentPage = 1;
                if (!ListUtils.isEmpty(resultData)) {
                    resultData.clear();
                    setResultAdapter();
                }
                searchPlace(searchKey);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        });
    }

    /**
     * Builds the result adapter on first use bound to resultData; afterwards only notifies it,
     * since the list is changed in place.
     */
    private void setResultAdapter() {
            if (resultAdapter == null) {
                resultAdapter = new BaseCommonAdapter<DestinationItemBean>(this,
                        resultData, R.layout.item_search_result_layout) {

                    @Override
                    public void convert(BaseViewHolder holder, final DestinationItemBean item) {
                        View convertView = holder.getConvertView();
                        final RelativeLayout view = (RelativeLayout) holder.getView(R.id.item_layout);
                        NetworkImageView placeIcon = (NetworkImageView) holder.getView(R.id.place_icon);
                        placeIcon.displayImage(item.place_img, true);
                        holder.setText(R.id.place_name_text, item.place_name_cn, true);
                        holder.setText(R.id.place_name_en_text, item.place_name_en);
                        BrinenexApplication.setFontApe((TextView) holder.getView(R.id.place_name_en_text));

                        final ImageView placeCheckedIcon = (ImageView) holder.getView(R.id.place_checked_icon);
                        final View contentLayout = holder.getView(R.id.content_layout);

                        // Tiles are forced square at imageSize, creating layout params if the
                        // recycled view has none.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        if (params == null) {
                            params = new RelativeLayout.LayoutParams(imageSize, imageSize);
                        } else {
                            params.width = params.height = imageSize;
                        }
                        int position = holder.getPosition();
                        // The first row gets the top margin and the last row the bottom margin;
                        // the first test wins, so with four results positions 0 to 2 get the top
                        // margin and only position 3 gets the bottom one.
                        if (position == 0 || position == 1 || position == 2) {   //上间距
                            params.topMargin = margin;
                            params.bottomMargin = 0;
                        } else if (position == resultData.size() - 1
                                || position == resultData.size() - 2
                                || position == resultData.size() - 3) {   //下间距
                            params.topMargin = 0;
                            params.bottomMargin = margin;
                        } else {
                            params.bottomMargin = params.topMargin = 0;
                        }
                        view.setLayoutParams(params);

                        // The tile is drawn from item.isSelected, which recycled views need so an
                        // old tile's state doesn't carry over.
                        if (item.isSelected) {
                            contentLayout.setSelected(true);
                            placeCheckedIcon.setImageResource(R.drawable.place_selected_icon);
                        } else {
                            contentLayout.setSelected(false);
                            placeCheckedIcon.setImageResource(0);
                        }

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap flips the item's flag and keeps selectedPlaces, the bar
                                // and the check icon in step; picking also asks for the country's
                                // warning once.
                                item.isSelected = !item.isSelected;
                                if (item.isSelected) {
                                    selectedPlaces.add(item);
                                    contentLayout.setSelected(true);
                                    chooseDestinationLayout.updateSelectedPlaces(item, true);
                                    placeCheckedIcon.setImageResource(R.drawable.place_selected_icon);
                                    requestWarningInfo(item.country_id);
                                } else {
                                    removePlaceById(item.place_id);
                                    contentLayout.setSelected(false);
                                    chooseDestinationLayout.updateSelectedPlaces(item, false);
                                    placeCheckedIcon.setImageResource(0);
                                }
                            }
                        });
                    }
                };
                refreshGridView.setAdapter(resultAdapter);
            } else {
                resultAdapter.notifyDataSetChanged();
            }
    }

    private void showWarningDialog(String warningLevel, String warningText) {
        // Skips the dialog when the activity is finishing, since showing one on a closing window
        // fails.
        if (this.isFinishing()) {
            return;
        }

        // The suffix added to the tip depends on the level constant; an unknown level leaves it
        // empty.
        String warningHint = "";
        if (DestinationItemBean.WARNING_LEVEL_DONT_GO.equals(warningLevel)) {
            warningHint = "，不要选择";
        } else if (DestinationItemBean.WARNING_LEVEL_CAUTIONS.equals(warningLevel)) {
            warningHint = "，谨慎选择";
        } else if (DestinationItemBean.WARNING_LEVEL_CAREFUL.equals(warningLevel)) {
            warningHint = "，谨慎考虑";
        }

        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(warningText);
        dialog.setTip("您当前选择的国家安全等级为「" + warningText + "」，请查看相关政策说明" + warningHint);
        dialog.setConfirmButtonText("知道了");
        dialog.setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Object obj) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Removes only the first entry with this id; an empty id does nothing.
     */
    private void removePlaceById(String placeId) {
        if (TextUtils.isEmpty(placeId)) {
            return;
        }
        for (int i = 0; i < selectedPlaces.size(); i++) {
            if (placeId.equals(selectedPlaces.get(i).place_id)) {
                selectedPlaces.remove(i);
                break;
            }
        }
    }

    /**
     * Sets isSelected on every result whose place_id matches a picked place; it never clears a
     * flag, so deselection is handled by the tap and remove paths.
     */
    private void prePrecessData() {
        int size = resultData.size();
        for (int i = 0; i < size; i++) {
            for (DestinationItemBean item : selectedPlaces) {
                if (resultData.get(i).place_id.equals(item.place_id)) {
                    resultData.get(i).isSelected = true;
                    break;
                }
            }
        }
    }

    /**
     * Drops an existing entry with the same text, then, if ten remain, drops the last (oldest,
     * given the descending sort), so the add that follows keeps history at ten at most; with ten
     * entries and no match one is removed, with a match none more is.
     */
    public void removeRepeat(String content) {
        for (SearchSortBean searchSortBean : historyData) {
            if (searchSortBean.content.equals(content)) {
                historyData.remove(searchSortBean);
                break;
            }
        }
        if (historyData.size() == 10) {
            historyData.remove(historyData.get(historyData.size() - 1));
        }
    }

    // 按 index 降序
    public void DescendingSort() {
        // Subtracting the left index from the right one sorts high to low; indexes 3, 7 and 5 come
        // out as 7, 5, 3.
        Collections.sort(historyData, new Comparator<SearchSortBean>() {

            public int compare(SearchSortBean lhs, SearchSortBean rhs) {
                return rhs.index - lhs.index;
            }
        });
    }

    public void SaveHistoryLocal() {
        // Writes the whole list as JSON, the form initActivity parses back with a TypeToken.
        PreferencesUtils.putString(TAG_HISTORY_DATA, gson.toJson(historyData));
    }

    public void hidekeyboard() {
        // Hides the keyboard by the search box's window token, whether or not it has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Touch coordinates and distances kept between events by dispatchTouchEvent.
     */
    int DownY = 0;
    int MoveY = 0;
    int DownX = 0;
    int MoveX = 0;
    int xDistance = 0;
    int yDistance = 0;


    @Override
    public void onBackPressed() {
        // The sticky post comes before finishing, so a screen that registers with EventBus later
        // still gets the current picks.
        EventBus.getDefault().postSticky(new EventBusModel.UpdateSelectedDestination(selectedPlaces));
        super.onBackPressed();
    }

    private void clearFocus(boolean hide) {
        // Focus moves from an edit box to its parent, which is made focusable first so it can take
        // focus and the box no longer holds it.
        View view = getCurrentFocus();
        if (view != null && view instanceof EditText) {
            view.clearFocus();
            View focusView = (View) view.getParent();
            focusView.setFocusable(true);
            focusView.setFocusableInTouchMode(true);
            focusView.requestFocus();
        }
        if (hide) {
            InputMethodUtil.hideKeyboard(this);
        }
    }

    @Override
    public void result(boolean contentIsnull, int viewId) {
        if (contentIsnull && historyData.size() > 0) {
            historyTitleLayout.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.VISIBLE);
            emptyTipText.setVisibility(View.GONE);
        }
    }
}

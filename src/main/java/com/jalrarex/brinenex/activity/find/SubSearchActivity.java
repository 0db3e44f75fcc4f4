/*
 * Shows one paged list of search results whose kind comes from the type extra: 1 items, 2 themes,
 * 3 users, 4 locations; any other value finishes the activity at once. loadResults is the single
 * entry point for fetching: it picks the start index from the list for that type and hands a
 * callback built with this activity and the append flag to the matching ApiRequests search. The
 * loading flag blocks new requests until hideLoading clears it. Type 1 can switch its adapter
 * between the hot, latest and all lists through selectTab, while types 3 and 4 share
 * defaultAdapter.
 */
package com.jalrarex.brinenex.activity.find;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.find.SubSearchResultAdapter;
import com.jalrarex.brinenex.adapter.find.ThemeListAdapter;
import com.jalrarex.brinenex.connection.ApiRequests;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.view.TitleSearchView;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SubSearchActivity extends BaseActivity {

    /**
     * Intent extra keys, prefixed with the class name so they cannot clash with other extras.
     */
    public static final String typeExtra = SubSearchActivity.class.getName() + "_type";
    public static final String keywordExtra = SubSearchActivity.class.getName() + "_keyword";
    public static final String maxExtra = SubSearchActivity.class.getName() + "_max";
    public static final String modeExtra = SubSearchActivity.class.getName() + "_mode";

    private ProgressBar footerProgress;

    Context context;

    ListView listView;
    int listType;
    String keyword;
    int maxCount;
    /**
     * While true, loadResults returns without sending anything; only hideLoading sets it back to
     * false.
     */
    boolean loading;
    BaseAdapter resultAdapter;
    TypeSpinnerAdapter typeAdapter;

    private View emptyView, progressView;

    /**
     * The lists are final and cleared in place by resetResults, so adapters given these lists keep
     * working on the same objects.
     */
    final List<DiscoveryItemVO> allItems = new ArrayList<>();
    final List<DiscoveryItemVO> hotItems = new ArrayList<>();
    final List<DiscoveryItemVO> latestItems = new ArrayList<>();
    final List<UserVO> users = new ArrayList<>();
    final List<LocationVO> locations = new ArrayList<>();
    final List<String> imageUrls = new ArrayList<>();

    /**
     * -1 means no tab chosen yet, so the first selectTab call always applies.
     */
    int selectedTab = -1;
    // 102 shows the title search view
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = getIntent().getIntExtra(typeExtra, -1);

        // Defaults to 101 when absent; only 102 changes behaviour.
        mode = getIntent().getIntExtra(modeExtra, 101);
        // For example type 0, 5 or a missing extra (-1) finishes here, before setContentView, so
        // no view fields are set.
        if (listType < 1 || listType > 4)  {
            finish();
            return;
        }
        keyword = getIntent().getStringExtra(keywordExtra);
        maxCount = getIntent().getIntExtra(maxExtra, 0);

        context = this;
        setContentView(R.layout.subsearch_activity_layout);
        initViews();

        // The first load is not an append, so it starts at index 0 and uses the full-screen
        // progress view.
        loadResults(false);
    }

    private void initViews() {

        // Mode 102 shows the title search view instead of a typed title, and type 1 then gets no
        // type spinner, so typeAdapter stays null.
        if (mode == 102) {
            TitleSearchView titleSearchView = (TitleSearchView) findViewById(R.id.title_search);
            titleSearchView.setVisibility(View.VISIBLE);
            titleSearchView.setSearchCallBack(new KeywordSearchCallback(this));
        } else {
            findViewById(R.id.title_search).setVisibility(View.GONE);
            // This title is replaced for every type below; type 1 empties it and puts the type
            // spinner into the action bar instead.
            setTitle(R.string.discovery_index_journals);
            if (listType == 1) {
                setTitle("");
                initTypeData();
                initTypeSpinner();
            } else if (listType == 2) {
                setTitle(getString(R.string.common_theme));
            } else if (listType == 3) {
                setTitle(getString(R.string.common_user));
            } else {
                setTitle(getString(R.string.common_location));
            }
        }

        listView = (ListView) findViewById(R.id.subsearch_list_view);
        progressView = findViewById(R.id.sub_search_activity_progress);
        emptyView = findViewById(R.id.sub_search_result_empty_view);
        View footerContainer = View.inflate(this, R.layout.view_footer, null);
        footerProgress = (ProgressBar) footerContainer.findViewById(R.id.loading_more_view);
        footerProgress.setVisibility(View.GONE);
        // Added as not selectable, so tapping the footer sends no item click; its progress bar is
        // shown only during appends.
        listView.addFooterView(footerContainer, null, false);

        // Types 1 and 2 both start on allItems; types 3 and 4 use defaultAdapter.
        if (listType == 1) {
            resultAdapter = new SubSearchResultAdapter(this, allItems);
            listView.setAdapter(resultAdapter);
        } else if (listType == 2) {
            resultAdapter = new ThemeListAdapter(this, allItems);
            listView.setAdapter(resultAdapter);
        } else {
            listView.setAdapter(defaultAdapter);
        }
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
    }

    private void initTypeData() {
        typeAdapter = new TypeSpinnerAdapter(getLayoutInflater(), getResources().getStringArray(R.array.routes_type_name));
    }

    private void initTypeSpinner() {
        ActionBar ab = getSupportActionBar();
        ab.a(R.layout.action_bar_custom_spinner);

        Spinner spinner = (Spinner) ab.getCustomView().findViewById(R.id.spinner);
        spinner.setAdapter(typeAdapter);

        spinner.setOnItemSelectedListener(new SearchTypeSelectedListener(this));
    }

    /**
     * Acts only for type 1 and only when the tab changes; tab 0 shows hot, 1 latest and anything
     * else all, then scrolls to the top. The cast holds because type 1 always gets a
     * SubSearchResultAdapter in initViews.
     */
    public void selectTab(int tab) {
        if (listType == 1 && tab != selectedTab) {
            SubSearchResultAdapter adapter = (SubSearchResultAdapter) resultAdapter;
            selectedTab = tab;
            if (tab == 0) {
                adapter.setData(hotItems);
            } else if (tab == 1) {
                adapter.setData(latestItems);
            } else {
                adapter.setData(allItems);
            }
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
        }
    }

    /**
     * Clears the keyword, maxCount and every list in place. With showEmptyHint true the empty view
     * is attached so the list shows it while empty; with false it is hidden and detached.
     * resultAdapter is null for types 3 and 4, hence the check.
     */
    final void resetResults(boolean showEmptyHint) {
        maxCount = 0;
        keyword = "";
        users.clear();
        allItems.clear();
        hotItems.clear();
        latestItems.clear();
        locations.clear();
        imageUrls.clear();
        if (showEmptyHint) {
            listView.setEmptyView(emptyView);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setEmptyView(null);
        }
        defaultAdapter.notifyDataSetChanged();
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The start index is 0 for a fresh load and the current list size for an append. Example: type
     * 3 holding 20 users appends from 20. Types 1 and 2 count allItems even when type 1 shows the
     * hot or latest tab.
     */
    final void loadResults(final boolean append) {
        if (!loading) {
            loading = true;
            if (append) {
                footerProgress.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
            int loadIndex = 0;
            if (listType == 3) {
                if (append) {
                    loadIndex = users.size();
                }
            } else if (listType == 4) {
                if (append) {
                    loadIndex = locations.size();
                }
            } else if (append) {
                loadIndex = allItems.size();
            }

            if (listType == 3) { // 用户
                ApiRequests.searchUsers(this, keyword, -1, loadIndex, new UserSearchCallback(this, append));
            } else if (listType == 1) {
                ApiRequests.searchItems(this, keyword, loadIndex, new ItemSearchCallback(this, append));
            } else if (listType == 2) {
                ApiRequests.searchThemes(this, keyword, loadIndex, new ThemeSearchCallback(this, append));
            } else {
                ApiRequests.searchLocations(this, keyword, loadIndex, new LocationSearchCallback(this, append));
            }
        }
    }

    private List<String> collectImageUrls(List<LocationVO> list) {
        List<String> urls = new ArrayList<>();
        for (LocationVO vo : list) {
            String url = null;
            if (vo != null && vo.location != null) {
                try {
                    JSONArray array = new JSONArray(vo.location.images);
                    if (array.length() > 0) {
                        url = array.optString(0);
                    }
                } catch (JSONException e) {
                    // do nothing
                }
            }
            imageUrls.add(url);
        }
        return urls;
    }

    /**
     * Created as the activity is constructed, before onCreate, and used for types 3 and 4;
     * resetResults notifies it for every type.
     */
    BaseAdapter defaultAdapter = new UserLocationResultAdapter(this);

    private AdapterView.OnItemClickListener itemClickListener = new SubSearchItemClickListener(this);

    private AbsListView.OnScrollListener scrollListener = new SubSearchScrollListener(this);

    /**
     * Must run when a request ends, otherwise the loading flag stays set and every later
     * loadResults call is ignored.
     */
    final void hideLoading() {
        loading = false;
        footerProgress.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Uses the same routes_type_name array and row layouts as the route spinner, and getItem
     * returns the position.
     */
    class TypeSpinnerAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] typeNames;
        int selectedIndex = 0;

        public TypeSpinnerAdapter(LayoutInflater inflater, String[] data) {
            this.inflater = inflater;
            this.typeNames = data;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        public int getCount() {
            return typeNames.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.spinner_layout_head, parent, false);
            } else {
                view = convertView;
            }
            TextView textView = ((TextView) view);
            textView.setText(typeNames[position]);

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.spinner_layout_item, parent, false);
            } else {
                view = convertView;
            }

            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText(typeNames[position]);

            // The divider is hidden only on the last row and set visible again on others, because
            // recycled views may come from the last row.
            if (position == typeNames.length - 1) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    class ResultViewHolder {
        BaseSimpleDraweeView coverImage;
        ImageView iconImage, arrowIcon;
        TextView titleView, subtitleView;
    }

}

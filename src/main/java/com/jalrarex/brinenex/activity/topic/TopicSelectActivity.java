/*
 * Lets the user pick a topic from a paged list or search topics by name, swapping the action bar
 * between the title view and a search field. The list loads by cursor, first with 0 and then with
 * the last shown topic's id, and topics is the list the adapter displays. searchMode decides what
 * the action bar, options menu, finish and back press do. Entering search clears the shown list.
 * Leaving search cancels any pending search, clears the keyword and refills topics from allTopics.
 */
package com.jalrarex.brinenex.activity.topic;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.topic.TopicSearchAdapter;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.connection.RequestManager;
import com.jalrarex.brinenex.connection.TopicConnection;
import com.jalrarex.brinenex.callback.AdapterItemCallback;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.view.TitleSearchView;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

public class TopicSelectActivity extends BaseActivity {

    public final static String extraTopicName = TopicSelectActivity.class.getName() + "_extra_topic_name";
    /**
     * UI
     */
    private TitleSearchView searchView;
    private RecyclerView recyclerView;
    private TextView netErrorTip;
    private TextView noMoreDataTip;
    private RelativeLayout createLayout;
    private TextView createButton;
    /**
     * Adapter
     */
    LinearLayoutManager layoutManager;
    TopicSearchAdapter topicAdapter;
    /**
     * 数据
     */
    private boolean searchMode = false;
    boolean loading;
    List<TopicVO> topics = new ArrayList<TopicVO>();
    List<TopicVO> allTopics = new ArrayList<TopicVO>();
    List<TopicVO> searchResults = new ArrayList<TopicVO>();
    boolean hasMore = true;
    /**
     * Starts empty and is reset on leaving search. searchTopics ignores a keyword equal to it, so
     * the same query twice sends only one request.
     */
    String searchKeyword = "";
    /**
     * Handle to the latest search, kept so that a newer keyword, leaving search, or destruction
     * can drop it.
     */
    private RequestHandle searchRequest;
    /**
     * 监听&回调器
     */
    private TitleSearchView.SearchCallback searchCallback = new TopicSearchCallback(this);
    private View.OnClickListener createClickListener = new CreateClickListener(this);
    private AdapterItemCallback topicItemListener = new TopicItemListener(this);
    private RecyclerView.OnScrollListener scrollListener = new SelectScrollListener(this);
    private View.OnClickListener netErrorClickListener = new NetErrorClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_list_view_layout);
        setTitle(R.string.topic_select_title);

        bindViews();
        loadTopics();
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.topic_last_list_recycler_view);
        netErrorTip = (TextView) findViewById(R.id.topic_last_list_net_error_tip);
        noMoreDataTip = (TextView) findViewById(R.id.topic_last_list_no_more_data);
        netErrorTip.setOnClickListener(netErrorClickListener);
        searchView = new TitleSearchView(this);
        searchView.setHintColor(this.getResources().getColor(R.color.common_gray));
        searchView.setHintText("\u8bdd\u9898\u540d\u79f0");
        searchView.setSearchCallBack(searchCallback);
        createLayout = (RelativeLayout) findViewById(R.id.topic_create_layout);
        createButton = (TextView) findViewById(R.id.topic_create_view);
        createButton.setOnClickListener(createClickListener);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        topicAdapter = new TopicSearchAdapter(topics);
        topicAdapter.setItemCallback(topicItemListener);
        recyclerView.setAdapter(topicAdapter);
        recyclerView.setOnScrollListener(scrollListener);
    }

    final void loadTopics() {
        if (NetworkUtil2.isNetworkAvailable()) {
            loading = true;
            showLoading();
            TopicConnection.getSelectTopics(this, 0, new TopicLoadCallback(this));
        } else {
            showNetError();
        }
    }

    private void updateSearchBar() {
        // While browsing, the title view takes its natural width against the right edge. In search
        // mode the search field fills the whole bar.
        if (!searchMode) {
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
            getSupportActionBar().setCustomView(titleView, params);
        } else {
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
            getSupportActionBar().setCustomView(searchView.getView(), params);
        }
    }

    public void showNetError() {
        netErrorTip.setVisibility(View.VISIBLE);
    }

    public void hideNetError() {
        netErrorTip.setVisibility(View.GONE);
    }

    public void showNoMoreData() {
        noMoreDataTip.setVisibility(View.VISIBLE);
    }

    public void hideNoMoreData() {
        noMoreDataTip.setVisibility(View.GONE);
    }

    final void loadMoreTopics() {
        // Works like the first load, but continues from the last shown topic's id; an empty list
        // or a non-positive id sends nothing.
        if (NetworkUtil2.isNetworkAvailable()) {
            loading = true;
            int lastId = 0;
            if (topics != null && topics.size() > 0) {
                lastId = topics.get(topics.size() - 1).id;
            }
            if (lastId > 0) {
                TopicConnection.getSelectTopics(this, lastId, new TopicMoreCallback(this));
            }
        }
    }

    /**
     * 界面控件
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare, so the search item exists only outside search
        // mode. Both mode switches call invalidateOptionsMenu to trigger this.
        menu.clear();
        if (!searchMode) {
            getMenuInflater().inflate(R.menu.search_menu, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_search:
                enterSearchMode();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void searchTopics(String keyword) {
        // Empty keywords and a repeat of the current keyword are ignored. Otherwise the earlier
        // request is cancelled before the new one is sent, so typing "ab" after "a" drops the "a"
        // search.
        if (!StringUtils.isEmpty(keyword) && !searchKeyword.equals(keyword)) {
            if (searchRequest != null) {
                RequestManager.cancel(searchRequest);
            }
            searchKeyword = keyword;
            hideNetError();
            if (NetworkUtil2.isNetworkAvailable()) {
                searchRequest = TopicConnection.searchTopics(this, searchKeyword, new TopicSearchRequestCallback(this));
            } else {
                showNetError();
            }
        }
    }

    final void showSearchHeader() {
        createLayout.setVisibility(View.VISIBLE);
        // A 48 dp top padding, converted to pixels, is added while the create row is visible;
        // hideSearchHeader removes it along with the row.
        recyclerView.setPadding(0, DensityUtil.dpToPx(48.0F), 0, 0);
    }

    final void hideSearchHeader() {
        createLayout.setVisibility(View.GONE);
        recyclerView.setPadding(0, 0, 0, 0);
    }

    final void resetTopics() {
        topics.clear();
        topicAdapter.notifyDataSetChanged();
    }

    private void enterSearchMode() {
        // Only the shown list is cleared; allTopics is left as is, so exitSearchMode can restore
        // the browse list from it.
        searchMode = true;
        updateSearchBar();
        invalidateOptionsMenu();
        searchView.getFocus();
        topics.clear();
        topicAdapter.notifyDataSetChanged();
    }

    private void exitSearchMode() {
        // Any pending search is cancelled before the browse list is restored. Resetting the
        // keyword means the same text typed later will be searched again.
        if (searchRequest != null) {
            RequestManager.cancel(searchRequest);
        }
        searchView.clearSearchText();
        searchView.hideKeyboard();
        searchMode = false;
        updateSearchBar();
        searchKeyword = "";
        hideSearchHeader();
        invalidateOptionsMenu();
        topics.clear();
        topics.addAll(allTopics);
        topicAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        // While searching, finish only leaves search mode, so anything that calls finish returns
        // to the browse list. closeActivity calls the base finish and closes the screen in either
        // mode.
        if (searchMode) {
            exitSearchMode();
        } else {
            super.finish();
        }
    }

    public void closeActivity() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back in search mode leaves search instead of closing the screen.
        if (searchMode) {
            exitSearchMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The search handle is dropped, and the requests registered under this activity are
        // cancelled through RequestManager.
        searchRequest = null;
        RequestManager.cancel(this);
    }
}

/*
 * Shows a paged list of the latest topics, with a search mode that swaps the action bar for a
 * search field and lists matching topics. loadData(0) or loadSerchData sends an HTTP task whose
 * result comes back through onSuccess, where the task id decides whether the adapter's list is
 * replaced or extended. Scrolling near the end calls loadMore, which uses the id of the last
 * listed topic as a cursor for the next page. The flag mIsLoadingData is set before a request is
 * started and cleared in onSuccess or onFail, so scroll and search events don't stack up requests.
 * Tapping a topic opens TopicDetailActivity.
 */
package com.jalrarex.brinenex.moudles.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.listener.OnRecyclerViewListener;
import com.jalrarex.brinenex.common.view.TitleSearchView;
import com.jalrarex.brinenex.model.SerchTopics.SerchTopics;
import com.jalrarex.brinenex.model.SerchTopics.Topic;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.topic.adapter.TopicLastListAdapter;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TopicLastActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private TopicLastListAdapter mTopicLastListAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * True while a request is outstanding; the scroll listener and the search callback check it
     * before starting another request.
     */
    private boolean mIsLoadingData;
    private boolean mHasMoreData = true;

    private boolean isSearchMode = false;
    private TitleSearchView mTitleSearchView;
    private String serchText = "";
    /**
     * Receives events from the title search field and turns text changes into reloads of the list.
     */
    private TitleSearchView.SearchCallBack mSeachCallBack = new TitleSearchView.SearchCallBack() {

        @Override
        public void searchSubmit(String query) {
            if (!StrUtils.isEmpty(query)) {
            }
        }

        @Override
        public void searchValueChanged(String query) {
            // The text is stored even when no request starts, so the scroll check in loadMore and
            // a later load see the current query.
            serchText = query;
            // While a load is running the change starts no request, so a keystroke made during a
            // request is not searched until the next change.
            if (!mIsLoadingData) {
                if (!StrUtils.isEmpty(query)) {
                    // loadSerchData does not set the loading flag itself, so it is set here.
                    mIsLoadingData = true;
                    loadSerchData();
                } else {
                    // An emptied query falls back to the first page of the latest list.
                    loadData(0);
                }
            }
        }

        @Override
        public void searchClose() {

        }

        @Override
        public void searchValueClear() {
            closeSearchMode();
        }
    };


    private TextView mNetErrorTextView;
    private TextView mNoDataView;

    /**
     * Task ids that onSuccess switches on: SERCH_DATA replaces the list (search results and the
     * first page of the latest list), LOAD_MORE appends a page.
     */
    private static final int SERCH_DATA = 1000;
    private static final int LOAD_MORE = 1001;

    /**
     * Intent extra keys; a caller that sets SERCH_MODEL to true also passes the starting query
     * under SERCH_TXT.
     */
    public static final String SERCH_MODEL = "TopicLastActivity_SERCH_MODEL";
    public static final String SERCH_TXT = "TopicLastActivity_SERCH_TXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_list_view_layout);
        // In search mode the initial query comes from SERCH_TXT, and search results load instead
        // of the latest list (initView starts either load).
        isSearchMode = getIntent().getBooleanExtra(SERCH_MODEL, false);
        setTitle(R.string.topic_last_title);
        // Runs after setContentView because it looks up views in that layout.
        initView();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // invalidateOptionsMenu in openSearchMode and closeSearchMode re-runs this, so the search
        // item appears only outside search mode.
        menu.clear();
        if (!isSearchMode) {
            getMenuInflater().inflate(R.menu.search_menu, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_search) {
            openSearchMode();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Outside search mode the base title view sits right-aligned at its own width; in search mode
     * the search field fills the whole bar.
     */
    private void setActionBar() {
        if (!isSearchMode) {
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
            getSupportActionBar().setCustomView(mTitleView, params);
        } else {
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
            getSupportActionBar().setCustomView(mTitleSearchView.getView(), params);
        }
    }

    /**
     * Hides the keyboard, empties the field, restores the plain title and menu, then reloads the
     * first page of the latest list.
     */
    private void closeSearchMode() {
        mTitleSearchView.hideInputMethod();
        mTitleSearchView.clearText();
        isSearchMode = false;
        setActionBar();
        invalidateOptionsMenu();
        loadData(0);
    }

    private void openSearchMode() {
        isSearchMode = true;
        setActionBar();
        invalidateOptionsMenu();
        mTitleSearchView.getFocus();
    }

    private void initView() {
        mTitleSearchView = new TitleSearchView(this);
        mTitleSearchView.setSearchCallBack(mSeachCallBack);
        mTitleSearchView.setHintText("搜索话题");
        mRecyclerView = (RecyclerView) findViewById(R.id.topic_last_list_recycler_view);
        mNetErrorTextView = (TextView) findViewById(R.id.topic_last_list_net_error_tip);
        mNoDataView = (TextView) findViewById(R.id.topic_last_list_no_more_data);
        mNetErrorTextView.setOnClickListener(mOnLoadAgainListener);

        // The confirm button in the shared layout has no use on this screen.
        getViewById(R.id.topic_list_view_txt_confirm).setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(false);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter starts with no list; onSuccess supplies the first data.
        mTopicLastListAdapter = new TopicLastListAdapter(null);
        mTopicLastListAdapter.setOnRecyclerViewListener(mOnRecyclerViewListener);
        mRecyclerView.setAdapter(mTopicLastListAdapter);
        // The scroll listener both hides the keyboard and triggers paging.
        mRecyclerView.setOnScrollListener(mOnScrollListener);

        if (isSearchMode) {
            setActionBar();
            serchText = getIntent().getStringExtra(SERCH_TXT);
            mTitleSearchView.setQueryText(serchText);
            loadSerchData();
        } else {
            loadData(0);
        }
    }

    private void loadSerchData() {
        try {
            // Spaces and non-ASCII characters are percent-encoded into the query parameter, for
            // example "a b" becomes "a+b".
            final String text = URLEncoder.encode(serchText, "utf-8");
            final String url = "https://api.travel-app.example/v2/search/topic?name=" + text;
            HttpTask task = HttpTask.optTask(SERCH_DATA, "httpGet", SerchTopics.class, taskListener, url);
            BrinenexApplication.app.addTask(task);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        mIsLoadingData = false;
        // Both outcomes clear the loading bar and any network error tip before the list is
        // updated.
        hideLoadingBar();
        hideLoadError();
        switch (task.id) {
            case SERCH_DATA : {
                SerchTopics topics = (SerchTopics) result;
                // The response has two lists; the topics list is used unless it is null or empty,
                // in which case the data list is used instead.
                mTopicLastListAdapter.setmTopicList(topics.getTopics() == null || topics.getTopics().size() == 0 ? topics.getData() : topics.getTopics());
                break;
            }
            case LOAD_MORE : {
                SerchTopics topics = (SerchTopics) result;
                // Same choice of list as above, but the page is appended after the existing items.
                mTopicLastListAdapter.addMore(topics.getTopics() == null || topics.getTopics().size() == 0 ? topics.getData() : topics.getTopics());
                break;
            }
        }
    }

    @Override
    public void onFail(BaseTask task, Exception ex) {
        // The flag is cleared before the base handler runs so later scrolls can retry.
        mIsLoadingData = false;
        super.onFail(task, ex);
    }

    /**
     * lastId 0 asks for the first page and reuses the SERCH_DATA id so the list is replaced;
     * lastId 57 requests ".../topic/last/57.json" under LOAD_MORE and is appended.
     */
    private void loadData(int lastId) {
        if (NetWork.isAvailable()) {
            mIsLoadingData = true;
            showLoadingBar();
            final String url = String.format("https://api.travel-app.example//topic/last/%s.json", "" + lastId);
            HttpTask task = HttpTask.optTask(lastId > 0 ? LOAD_MORE : SERCH_DATA, "httpGet", SerchTopics.class, taskListener, url);
            BrinenexApplication.app.addTask(task);
        } else {
            // With no network nothing is requested and a tappable error tip is shown; tapping it
            // calls loadData(0).
            showLoadError();
        }
    }

    public void showLoadError() {
        mNetErrorTextView.setVisibility(View.VISIBLE);
    }

    public void hideLoadError() {
        mNetErrorTextView.setVisibility(View.GONE);
    }

    public void showNoData() {
        mNoDataView.setVisibility(View.VISIBLE);
    }

    public void hideNoData() {
        mNoDataView.setVisibility(View.GONE);
    }

    private void loadMore() {
        // Paging is skipped while a non-empty search is shown, since search results have no next
        // page here.
        if (NetWork.isAvailable() && !(isSearchMode && !StrUtils.isEmpty(serchText))) {
            mIsLoadingData = true;
            int lastId = 0;
            if (null != mTopicLastListAdapter && mTopicLastListAdapter.getItemCount() > 0) {
                // The cursor is the id of the last topic currently in the adapter.
                lastId = mTopicLastListAdapter.getItem(mTopicLastListAdapter.getItemCount() - 1).getId();
            }
            if (lastId > 0) {
                loadData(lastId);
            }
        }
    }

    /**
     * Retry handler for the network error tip; it always reloads from the first page.
     */
    private View.OnClickListener mOnLoadAgainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(0);
        }
    };

    private OnRecyclerViewListener mOnRecyclerViewListener = new OnRecyclerViewListener() {
        @Override
        public void onItemClick(int position) {
            if (position >= 0 && position < mTopicLastListAdapter.getItemCount()) {
                final Topic topic = mTopicLastListAdapter.getItem(position);
                if (null != topic) {
                    Intent intent = new Intent(TopicLastActivity.this, TopicDetailActivity.class);
                    intent.putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, topic.getName());
                    // Names containing this marker are opened as city topics, so their URL and a
                    // city flag are passed along.
                    if (topic.getName().indexOf("印象@") >= 0) {
                        intent.putExtra(TopicDetailActivity.EXTRA_TOPIC_URL, topic.getUrl());
                        intent.putExtra(TopicDetailActivity.EXTRA_CITY_TOPIC, true);
                    }
                    startActivity(intent);
                }
            }
        }

        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (null != mTitleSearchView) {
                mTitleSearchView.hideInputMethod();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            int itemCount = mLinearLayoutManager.getItemCount();
            int totalItemCount = mTopicLastListAdapter.getItemCount();
            Logger.w("onscroll", "position:" + lastVisibleItem + " count:" + itemCount + " currentDataCount:" + totalItemCount);
            // Loads only when idle and when the item count is a multiple of 10; a count that
            // isn't, such as 23, stops further paging.
            if (!mIsLoadingData && mHasMoreData && ((totalItemCount % 10) == 0)) {
                // Only downward scrolls count; for example 30 items with the last visible at
                // position 27 gives 30 < 32, so the next page loads.
                if (dy > 0) {
                    if (itemCount < lastVisibleItem + 5) {
                        loadMore();
                        Logger.w("onscroll", "loadMore>>>>>>>>>>>>>>>>>>>>");
                    }
                }
            }
        }
    };
}

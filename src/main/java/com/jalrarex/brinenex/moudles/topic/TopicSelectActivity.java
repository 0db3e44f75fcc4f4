/*
 * Lets the user pick topics for a comment, either one topic by tapping it, several by checking
 * them and confirming, or a new one typed into search. The activity loads topics page by page from
 * the server and restores earlier choices, which arrive as one space-separated string. A search
 * mode in the action bar swaps in server search results. mTopicList is the one list the adapter
 * shows; it is cleared and refilled from the browse list (mOriginTopicList) or the search list,
 * while mTopics holds the checked names across both modes. Every exit path returns the chosen name
 * or names in EXTRA_TOPIC_NAME.
 */
package com.jalrarex.brinenex.moudles.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.listener.OnRecyclerViewListener;
import com.jalrarex.brinenex.common.listener.OnTopicSelectListener;
import com.jalrarex.brinenex.common.view.TitleSearchView;
import com.jalrarex.brinenex.connection.ConnectionManager;
import com.jalrarex.brinenex.connection.TopicConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.moudles.topic.adapter.TopicSelectListAdapter;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTopicSelectListener so the adapter can report check and uncheck events, which
 * update mTopics.
 */
public class TopicSelectActivity extends BaseActivity implements OnTopicSelectListener {
    /**
     * The key is built from the class name. Its value is either one topic name or several names
     * joined by single spaces, depending on how the screen closes.
     */
    public final static String EXTRA_TOPIC_NAME = TopicSelectActivity.class.getName() + "_extra_topic_name";

    private RecyclerView mRecyclerView;
    private RelativeLayout mTopicCreateLayout;
    private TextView mTopicCreateTv;
    private TextView txtConfirm;
    private TextView mNetErrorTextView;
    private TextView mNoDataView;
    private LinearLayoutManager mLinearLayoutManager;
    private TopicSelectListAdapter mTopicSelectListAdapter;
    private TitleSearchView mTitleSearchView;
    private boolean isSearchMode = false;
    /**
     * True while a browse-mode page request is in flight; the scroll listener checks it so it
     * won't start a second page request.
     */
    private boolean mIsLoadingData;

    /**
     * The adapter keeps this exact list instance, so it is never reassigned, only cleared and
     * refilled before notifyDataSetChanged.
     */
    private List<TopicVO> mTopicList = new ArrayList<>();
    /**
     * Every browse-mode page loaded so far, plus any appended selected names. closeSearchMode
     * copies it back into mTopicList.
     */
    private List<TopicVO> mOriginTopicList = new ArrayList<>();
    private List<TopicVO> mSearchTopicList = new ArrayList<>();
    /**
     * Set to false once a page's size is not a non-zero multiple of ten; it is never set back to
     * true.
     */
    private boolean mHasMoreData = true;
    /**
     * The last search key sent, already stripped of spaces and '#'. It stops a repeat search and
     * is the name used when creating a topic.
     */
    private String mCurSearchKey = "";
    private RequestHandle mSearchRequestHandle;
    /**
     * Checked topic names in the order they were added; the confirm button joins them into the
     * result.
     */
    private ArrayList<String> mTopics = new ArrayList<>();
    /**
     * Raw space-separated topic string from the caller's intent, kept for traverseTopic.
     */
    private String mImpressTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_list_view_layout);
        // Without extras, mImpressTopic stays null and mTopics stays empty, so nothing starts
        // checked.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mImpressTopic = getIntent().getExtras().getString(PoiCommentEditActivity.EXTRA_POI_WRITE_TOPIC);
            // Must run before initView, because the adapter is built with mTopics.size() as it
            // stands at that moment.
            initTopics();
        }
        setTitle(R.string.topic_select_title);
        initView();
        loadData();
    }


    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.topic_last_list_recycler_view);
        mNetErrorTextView = (TextView) findViewById(R.id.topic_last_list_net_error_tip);
        mNoDataView = (TextView) findViewById(R.id.topic_last_list_no_more_data);
        mNetErrorTextView.setOnClickListener(mOnLoadAgainListener);

        mTitleSearchView = new TitleSearchView(this);
        mTitleSearchView.setHintColor(getResources().getColor(R.color.common_gray));
        mTitleSearchView.setHintText("话题名称");
        mTitleSearchView.setSearchCallBack(mSeachCallBack);
        mTopicCreateLayout = (RelativeLayout) findViewById(R.id.topic_create_layout);
        mTopicCreateTv = (TextView) findViewById(R.id.topic_create_view);
        mTopicCreateTv.setOnClickListener(mOnClickListener);
        txtConfirm = (TextView) findViewById(R.id.topic_list_view_txt_confirm);
        txtConfirm.setOnClickListener(mOnClickListener);
        mRecyclerView.setHasFixedSize(true);

        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter gets the count of preselected topics only once, when it is built. Later
        // checks and unchecks do not change that argument.
        mTopicSelectListAdapter = new TopicSelectListAdapter(mTopicList, mTopics.size   ());
        mTopicSelectListAdapter.setOnTopicListener(this);
        mTopicSelectListAdapter.setOnRecyclerViewListener(mOnRecyclerViewListener);
        mRecyclerView.setAdapter(mTopicSelectListAdapter);
        mRecyclerView.setOnScrollListener(mOnScrollListener);
    }


    private void initTopics() {
        if (!StrUtils.isEmpty(mImpressTopic)) {
            // Splits on single spaces, e.g. "travel food" gives the two entries "travel" and
            // "food".
            String[] topics = mImpressTopic.split(" ");
            for (String topic : topics) {
                mTopics.add(topic);
            }
        }
    }

    /**
     * Loads the first page with cursor 0 and replaces the browse data. It also runs when the
     * network-error tip is tapped.
     */
    private void loadData() {
        if (NetWork.isAvailable()) {
            mIsLoadingData = true;
            showLoadingBar();
            TopicConnectionManager.getTopicSelectList(this, 0, new HttpResponseHandler<List<TopicVO>>() {
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mIsLoadingData = false;
                    hideLoadingBar();
                    showLoadError();
                }

                @Override
                public void onSuccess(int statusCode, List<TopicVO> response) {
                    mIsLoadingData = false;
                    hideLoadingBar();
                    hideLoadError();
                    if (response != null) {
                        // A full page hints that more may follow. For example, 10 or 20 items keep
                        // paging on, while 7 or 0 items mark the last page.
                        if (response.size() == 0 || response.size() % 10 != 0) {
                            mHasMoreData = false;
                        }
                        if (response.size() > 0) {
                            hideNoData();
                        } else {
                            showNoData();
                        }
                        // Both lists are replaced rather than added to, so a retry after an error
                        // does not duplicate items.
                        mOriginTopicList.clear();
                        mOriginTopicList.addAll(response);
                        mTopicList.clear();
                        mTopicList.addAll(response);
                        traverseTopic();
                        mTopicSelectListAdapter.notifyDataSetChanged();
                        // Selected names missing from the server list are appended only after the
                        // last page. Appending them earlier would put them in the middle of later
                        // pages.
                        if (!mHasMoreData) {
                            existTopic();
                        }
                    } else {
                        showNoData();
                    }
                }
            });
        } else {
            showLoadError();
        }
    }

    /**
     * Outside search mode the custom title view sits at the right at its natural width; in search
     * mode the search view fills the bar.
     */
    private void setActionBar() {
        if (!isSearchMode) {
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.RIGHT;
            getSupportActionBar().setCustomView(mTitleView, layoutParams);
        } else {
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.RIGHT;
            getSupportActionBar().setCustomView(mTitleSearchView.getView(), layoutParams);
        }
    }

    /**
     * Marks each item in the given list whose name is in mTopics. It only sets flags to true and
     * never clears them, so run it on fresh server items.
     */
    private void initSearchResult(List<TopicVO> topics) {
        for (int i = 0; i < mTopics.size(); i++) {
            for (int j = 0; j < topics.size(); j++) {
                if (topics.get(j).getName().equals(mTopics.get(i))) {
                    topics.get(j).setHasCheck(true);
                }
            }
        }
    }

    /**
     * Resets every browse-mode item to unchecked so searchByTopicList can rebuild the flags from
     * mTopics.
     */
    private void clearCheckState() {
        for (int i = 0; i < mOriginTopicList.size(); i++) {
            mOriginTopicList.get(i).setHasCheck(false);
        }

    }

    /**
     * Rebuilds the browse-list flags from mTopics, since checks may have changed during search. A
     * name with no match is appended as a new checked item only when every page is loaded.
     * Otherwise a later page may still contain it.
     */
    private void searchByTopicList() {
        clearCheckState();
        for (int i = 0; i < mTopics.size(); i++) {
            boolean noTopic = true;
            for (int j = 0; j < mOriginTopicList.size(); j++) {
                if (mOriginTopicList.get(j).getName().equals(mTopics.get(i))) {
                    noTopic = false;
                    mOriginTopicList.get(j).setHasCheck(true);
                }
            }
            if (noTopic && !mHasMoreData) {
                TopicVO topicVo = new TopicVO();
                topicVo.mName = mTopics.get(i);
                topicVo.setHasCheck(true);
                mOriginTopicList.add(topicVo);
            }
        }


    }

    /**
     * Uses the original intent string, not mTopics, so it marks only the topics passed in by the
     * caller.
     */
    private void traverseTopic() {
        if (!StrUtils.isEmpty(mImpressTopic)) {
            String[] topics = mImpressTopic.split(" ");
            for (int i = 0; i < topics.length; i++) {
                for (int j = 0; j < mTopicList.size(); j++) {
                    if (mTopicList.get(j).getName().equals(topics[i])) {
                        mTopicList.get(j).setHasCheck(true);
                    }
                }
            }
        }
    }

    /**
     * Checks items in mTopicList that match a selected name, and appends a checked placeholder
     * TopicVO for each selected name not found. The adapter is notified after each append.
     */
    private void existTopic() {
        for (int i = 0; i < mTopics.size(); i++) {
            boolean noTopic = true;
            for (int j = 0; j < mTopicList.size(); j++) {
                if (mTopicList.get(j).getName().equals(mTopics.get(i))) {
                    noTopic = false;
                    mTopicList.get(j).setHasCheck(true);
                }
            }
            if (noTopic) {
                TopicVO topicVo = new TopicVO();
                topicVo.mName = mTopics.get(i);
                topicVo.setHasCheck(true);
                mTopicList.add(topicVo);
                mTopicSelectListAdapter.notifyDataSetChanged();

            }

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

    /**
     * Requests the page after the last shown item, using that item's mId as the cursor. A cursor
     * of zero or less sends no request.
     */
    private void loadMore() {
        if (NetWork.isAvailable()) {
            mIsLoadingData = true;
            int lastCursor = 0;
            if (mTopicList != null && mTopicList.size() > 0) {
                lastCursor = mTopicList.get(mTopicList.size() - 1).mId;
            }
            if (lastCursor > 0) {
                TopicConnectionManager.getTopicSelectList(this, lastCursor, new HttpResponseHandler<List<TopicVO>>() {
                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        mIsLoadingData = false;
                    }

                    @Override
                    public void onSuccess(int statusCode, List<TopicVO> response) {
                        mIsLoadingData = false;
                        if (response != null) {
                            if (response.size() == 0 || response.size() % 10 != 0) {
                                mHasMoreData = false;
                            }
                            // New items are checked against mTopics, the current selection, before
                            // they join both lists.
                            initSearchResult(response);
                            mOriginTopicList.addAll(response);
                            mTopicList.addAll(response);
                            mTopicSelectListAdapter.notifyDataSetChanged();
                            if (!mHasMoreData) {
                                existTopic();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The menu is rebuilt on each invalidateOptionsMenu call, so the search item is shown only
     * outside search mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (!isSearchMode) {
            getMenuInflater().inflate(R.menu.search_menu, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItem = item.getItemId();
        switch (menuItem) {
            case R.id.menu_item_search:
                openSearchMode();
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    private TitleSearchView.SearchCallBack mSeachCallBack = new TitleSearchView.SearchCallBack() {

        @Override
        public void searchValueClear() {
            clearSearchData();
            hideCreateTopicView();
        }

        @Override
        public void searchValueChanged(String newValue) {
            // Strips spaces and '#', e.g. "# new york" becomes "newyork".
            String discardBlankValue = newValue.replaceAll(" ", "");
            String filterValue = discardBlankValue.replaceAll("#", "");
            if (!StrUtils.isEmpty(filterValue)) {
                searchTopicFromServer(filterValue);
            } else {
                mCurSearchKey = "";
                clearSearchData();
                hideCreateTopicView();
            }

        }

        @Override
        public void searchSubmit(String query) {
        }

        @Override
        public void searchClose() {
            closeSearchMode();
        }
    };

    private void searchTopicFromServer(String filterValue) {
        // The same key is not searched twice in a row, since text changes can repeat without
        // changing the stripped value.
        if (StrUtils.isEmpty(filterValue) || mCurSearchKey.equals(filterValue)) {
            return;
        }
        // Cancels the previous search so that an older response cannot replace newer results.
        if (mSearchRequestHandle != null) {
            ConnectionManager.cancel(mSearchRequestHandle);
        }
        // The key is stored before the request so the create button and the match check both use
        // it.
        mCurSearchKey = filterValue;
        hideLoadError();
        if (NetWork.isAvailable()) {
            mSearchRequestHandle = TopicConnectionManager.searchTopics(this, mCurSearchKey, new HttpResponseHandler<List<TopicVO>>() {
                @Override
                public void onSuccess(int statusCode, List<TopicVO> response) {
                    hideLoadError();
                    if (response != null && response.size() > 0) {
                        // Only the first result is tested. For key "cat", a first result
                        // "category" hides the create row, while "dog" shows it.
                        TopicVO matchTopic = response.get(0);
                        if (matchTopic != null && matchTopic.getName().contains(mCurSearchKey)) {
                            hideCreateTopicView();
                        } else {
                            showCreateTopicView();
                        }
                        initSearchResult(response);
                        mSearchTopicList.clear();
                        mSearchTopicList.addAll(response);
                        // Search results replace the shown list; mOriginTopicList is left as it
                        // was for closeSearchMode.
                        mTopicList.clear();
                        mTopicList.addAll(mSearchTopicList);
                        mTopicSelectListAdapter.notifyDataSetChanged();
                    } else {
                        mSearchTopicList.clear();
                        mTopicList.clear();
                        mTopicSelectListAdapter.notifyDataSetChanged();
                        showCreateTopicView();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    showLoadError();
                }
            });
        } else {
            showLoadError();
        }
    }

    private void showCreateTopicView() {
        mTopicCreateLayout.setVisibility(View.VISIBLE);
        // The top padding is added only while the create layout is shown, and hideCreateTopicView
        // sets it back to zero.
        mRecyclerView.setPadding(0, ViewUtils.getPixels(48), 0, 0);
    }

    private void hideCreateTopicView() {
        mTopicCreateLayout.setVisibility(View.GONE);
        mRecyclerView.setPadding(0, 0, 0, 0);
    }

    private void clearSearchData() {
        mTopicList.clear();
        mTopicSelectListAdapter.notifyDataSetChanged();
    }

    /**
     * The list is emptied so no browse items show until the first search result arrives.
     */
    private void openSearchMode() {
        txtConfirm.setVisibility(View.GONE);
        isSearchMode = true;
        setActionBar();
        invalidateOptionsMenu();
        mTitleSearchView.getFocus();
        mTopicList.clear();
        mTopicSelectListAdapter.notifyDataSetChanged();

    }

    /**
     * Order matters here. The pending search is cancelled first, then the key is cleared and the
     * flags are rebuilt on the browse list before it is copied back into mTopicList.
     */
    private void closeSearchMode() {
        if (mSearchRequestHandle != null) {
            ConnectionManager.cancel(mSearchRequestHandle);
        }
        txtConfirm.setVisibility(View.VISIBLE);
        mTitleSearchView.clearText();
        mTitleSearchView.hideInputMethod();
        isSearchMode = false;
        setActionBar();
        mCurSearchKey = "";
        hideCreateTopicView();
        invalidateOptionsMenu();
        searchByTopicList();
        mTopicList.clear();
        mTopicList.addAll(mOriginTopicList);
        mTopicSelectListAdapter.notifyDataSetChanged();
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topic_create_view:
                    // Needs a non-empty search key. The create request is sent only when a user is
                    // present and its response is not awaited; the key is returned as the chosen
                    // topic either way.
                    if (!StrUtils.isEmpty(mCurSearchKey)) {
                        if (BrinenexApplication.getUser_2() != null) {
                            TopicConnectionManager.createTopic(BrinenexApplication.getContext(), mCurSearchKey, BrinenexApplication.getUser_2().auth_token, null);
                        }
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_TOPIC_NAME, mCurSearchKey);
                        setResult(RESULT_OK, intent);
                        superFinish();
                    }
                    break;
                case R.id.topic_list_view_txt_confirm:
                    // Joins selections with single spaces, e.g. ["a", "b"] gives "a b", the format
                    // initTopics splits. With no selection it returns "".
                    String returnTopics = "";
                    for (int i = 0; i < mTopics.size(); i++) {
                        if (i == 0) {
                            returnTopics += mTopics.get(i);
                        } else {
                            returnTopics += " " + mTopics.get(i);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_TOPIC_NAME, returnTopics);
                    setResult(RESULT_OK, intent);
                    superFinish();
                    break;
            }
        }
    };

    /**
     * In search mode this closes search and keeps the screen open, so the paths that return a
     * result call superFinish.
     */
    @Override
    public void finish() {
        if (mTitleSearchView != null) {
            mTitleSearchView.hideInputMethod();
        }
        if (isSearchMode) {
            closeSearchMode();
            return;
        }
        super.finish();
    }

    /**
     * Calls the base finish directly, skipping the search-mode check in finish.
     */
    public void superFinish() {
        super.finish();

    }

    /**
     * Back leaves search mode first; pressing it again goes through the base behaviour.
     */
    @Override
    public void onBackPressed() {
        if (isSearchMode) {
            closeSearchMode();
            return;
        }
        super.onBackPressed();
    }


    private OnRecyclerViewListener mOnRecyclerViewListener = new OnRecyclerViewListener() {

        // A tap returns only the tapped topic's name and ignores the checked selection in mTopics.
        @Override
        public void onItemClick(int position) {
            if (position >= 0 && position < mTopicList.size()) {
                TopicVO topicVO = mTopicList.get(position);
                if (topicVO != null) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_TOPIC_NAME, topicVO.mName);
                    setResult(RESULT_OK, intent);
                    superFinish();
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
            if (mTitleSearchView != null) {
                mTitleSearchView.hideInputMethod();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The next page loads when the last visible item is within five of the end. For
            // example, with 10 items and lastItem 6, 10 < 11 triggers loadMore.
            int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
            int itemCount = mLinearLayoutManager.getItemCount();
            int itemNum = mTopicList.size();
            // Paging is off in search mode, and stops whenever the list size is not a multiple of
            // ten. This covers a short page and appended selected topics.
            if (!isSearchMode && !mIsLoadingData && mHasMoreData && itemNum % 10 == 0 && dy > 0) {
                if (itemCount < (lastItem + 5)) {
                    loadMore();
                }
            }
        }
    };

    private View.OnClickListener mOnLoadAgainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };

    /**
     * Cancels every request made with this activity as context, including a pending search.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSearchRequestHandle = null;
        ConnectionManager.cancel(this);
    }

    /**
     * Adds the name without checking whether it is already in the list.
     */
    @Override
    public void onCheckTopicVO(String topicName) {
        mTopics.add(topicName);

    }

    @Override
    public void onRemoveTopicVO(String topicName) {
        // Removes only the first matching entry.
        mTopics.remove(topicName);
    }
}

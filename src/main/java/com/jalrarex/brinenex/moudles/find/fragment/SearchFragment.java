/*
 * Drives a search screen with three states sharing one layout: a history list topped by hot
 * keywords, a live suggestion list, and a scrolling panel of grouped results. Text changes from
 * the TitleSearchView callback are debounced through SearchMessageFilterHandler, which calls
 * doSearch to start either a suggestion request or a full search request. Each response handler
 * then switches which of the list, suggestion list, result panel, spinner and tip view is visible.
 * Result rows carry their section type and list index as view tags, and one click listener turns
 * those tags into the right detail or "see more" screen.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.CustomScrollView;
import com.jalrarex.brinenex.common.view.StrategyView;
import com.jalrarex.brinenex.common.view.TitleSearchView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.connection.http.TaggedHttpResponseHandler;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.VO.HomeSearchResultVO;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.suggest.Suggest;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.find.SearchActivity;
import com.jalrarex.brinenex.moudles.find.SubSearchActivity;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.loopj.android.http.RequestHandle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * SearchFragment is the fragment for display search result List and Suggestion list
 */
public class SearchFragment extends BaseFragment implements TitleSearchView.SearchCallBack {

    /**
     * Section type codes, set as the R.id.result_type tag on result rows and passed to
     * SubSearchActivity; the "see more" dispatch also reads SEARCH_TYPE_PRODUCT.
     */
    public static final int SEARCH_TYPE_JOURNAL = 1;
    public static final int SEARCH_TYPE_THEME = 2;
    public static final int SEARCH_TYPE_USER = 3;
    public static final int SEARCH_TYPE_POI = 4;
    public static final int SEARCH_TYPE_PRODUCT = 6;

    /**
     * Set in initView when hosted by SearchActivity, or from outside through setTitleSearchView;
     * nulled in onDestroyView, which is why every use is null-checked.
     */
    private TitleSearchView mTitleSearchView;

    private Activity mActivity;
    private Toolbar mToolBar;

    /**
     * Message "what" codes for the debounce handler; doSearch sends SEARCH_SUGGEST to the
     * suggestion endpoint unless isHistoryItemClick is set, and any other code to the full search.
     */
    private static final int SEARCH_SUGGEST = 1;
    private static final int SEARCH_RESULT = 2;

    /**
     * Holds rows of three hot keyword views and is itself returned as the row view for position 0
     * of mListView.
     */
    private LinearLayout mHotKeywordsContainer;
    private final List<String> mHotKeywords = new ArrayList<>();
    /**
     * Created at field init, so its Handler binds to the looper of the thread that builds the
     * fragment.
     */
    private final SearchMessageFilterHandler mSearchMessageFilterHandler = new SearchMessageFilterHandler(this);
    /**
     * Replaced, not mutated, by saveSearchTextAsHistory; MyAdapter reads the field on each call,
     * so it always sees the latest list.
     */
    private List<String> mHistories = new ArrayList<>();
    /**
     * The text that doSearch searches for; the empty string means "no query" and brings back the
     * history list.
     */
    private String mCurSearchValue = "";
    private CustomScrollView mSearchResultScrollView;
    private TextView mEmptyResultTipView;
    private ProgressBar mProgressBar;
    private LinearLayout mSearchResultContainer;
    /**
     * Last full search response; row click handling indexes into its lists by the position tag, so
     * it must be the response the rows were built from.
     */
    private HomeSearchResultVO mSearchResultVO;
    private StickyListHeadersListView mListView;

    private StickyListHeadersAdapter mListViewAdapter;


    private ListView listSuggestView;
    private SuggestionAdapter mSuggestAdapter;

    /**
     * Hides the keyboard as soon as the result panel scrolls.
     */
    CustomScrollView.OnScrollListener listener = new CustomScrollView.OnScrollListener() {
        @Override
        public void onScroll(int scrollY) {
            if (mTitleSearchView != null) {
                mTitleSearchView.hideInputMethod();
            }
        }
    };

    /**
     * Handle of the request in flight, cancelled by doSearch before a new one starts and cleared
     * when the search handler returns.
     */
    private RequestHandle mRequestHandle;
    /**
     * Debounce delay in milliseconds for the next search message: doSearch sets it to 300, and
     * clicks, submit, close, retry and back reset it to 0 so the next search fires at once.
     */
    private long mSearchMessageDelayed = 0;
    private String serchSuggestKeyWord;
    /**
     * One-shot flag read by doSearch: while set, a SEARCH_SUGGEST message runs a full search
     * instead. It is cleared only when doSearch sees non-empty text.
     */
    private boolean isHistoryItemClick;

    /**
     * Hot keyword taps copy the tapped text into the search box with zero delay and record the
     * current query in history.
     */
    private View.OnClickListener mHotKeywordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the keyword TextViews registered in bindData use this listener, so the cast
            // below holds.
            if (v instanceof TextView) {
                mSearchMessageDelayed = 0;
                CharSequence query = ((TextView) v).getText();
                if (mTitleSearchView != null) {
                    isHistoryItemClick = true;//run a full search instead of suggestions
                    mTitleSearchView.setQueryText(query);
                    mTitleSearchView.hideInputMethod();
                }
                saveSearchTextAsHistory();
            }
        }
    };

    /**
     * History rows reach the search box the same way as hot keywords; the tag check skips the hot
     * keyword row at position 0, whose view carries no ItemViewHolder.
     */
    private AdapterView.OnItemClickListener mOnHistoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof ItemViewHolder) {
                mSearchMessageDelayed = 0;
                CharSequence query = ((ItemViewHolder) tag).mTextView.getText();
                if (mTitleSearchView != null) {
                    isHistoryItemClick = true;//run a full search instead of suggestions
                    mTitleSearchView.setQueryText(query);
                    mTitleSearchView.hideInputMethod();
                }
                saveSearchTextAsHistory();
            }
        }
    };

    /**
     * Runs a full search for the tapped suggestion directly, without changing mCurSearchValue or
     * going through the debounce handler.
     */
    private AdapterView.OnItemClickListener mOnSuggestItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mTitleSearchView != null) {
                mTitleSearchView.hideInputMethod();
            }
            mProgressBar.setVisibility(View.VISIBLE);
            // Read from the adapter's shared list, so position matches the row that was drawn.
            String query = mSuggestAdapter.getItemText(position);
            // The tag is the current query, so a failure is shown unless the query has changed
            // since.
            mSearchResponseHandler.setTag(mCurSearchValue);
            serchSuggestKeyWord = query;
            mRequestHandle = FindConnectionManager.homeSearch(getActivity(), query, mSearchResponseHandler);
        }
    };

    /**
     * Hides the keyboard whenever the suggestion list changes scroll state.
     */
    private AbsListView.OnScrollListener mOnSuggestScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mTitleSearchView != null) {
                mTitleSearchView.hideInputMethod();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Every clickable result row carries two tags set in showSearchResult: the section type and
     * either the row's index in that section's list or -11 for the "see more" row.
     */
    private View.OnClickListener mSearchResultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d("TAG", "mSearchResultClickListener");
            saveSearchTextAsHistory();
            int resultType = (int) v.getTag(R.id.result_type);
            int resultPosition = (int) v.getTag(R.id.result_position);
            // -11 marks a "see more" row: it opens SubSearchActivity with the section type, the
            // current keyword and the section's total. For example, journalCount 12 gives a row
            // reading 12 and EXTRA_MAX 12.
            if (resultPosition == -11) {
                Intent intent = new Intent(getActivity(), SubSearchActivity.class);
                intent.putExtra(SubSearchActivity.EXTRA_SEARCH_TYPE, resultType);
                intent.putExtra(SubSearchActivity.EXTRA_KEYWORD, mCurSearchValue);
                int max = 0;
                if (resultType == SEARCH_TYPE_JOURNAL) {
                    max = mSearchResultVO.journalCount;
                } else if (resultType == SEARCH_TYPE_THEME) {
                    max = mSearchResultVO.themeCount;
                } else if (resultType == SEARCH_TYPE_USER) {
                    max = mSearchResultVO.userCount;
                } else if (resultType == SEARCH_TYPE_PRODUCT) {
                    max = mSearchResultVO.serchProducts.getTotal();
                } else {
                    // SEARCH_TYPE_POI reaches this branch, so it takes poiCount.
                    max = mSearchResultVO.poiCount;
                }
                intent.putExtra(SubSearchActivity.EXTRA_MAX, max);
                startActivity(intent);
                return;
            }
            // resultPosition counts null entries too, so list.get(resultPosition) lands on the
            // same element the row was drawn from.
            if (resultType == SEARCH_TYPE_JOURNAL) {
                DiscoveryItemVO searchHomeJournalVO = mSearchResultVO.journalList.get(resultPosition);
                if (searchHomeJournalVO == null) {
                    return;
                }
                // Journals with type 2 open a web detail page by URL; every other journal type
                // opens the route detail with the whole item.
                if (searchHomeJournalVO.type == 2) {//h5js
                    Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
                    intent.putExtra("journal_url", searchHomeJournalVO.getUrl());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), RoutesDetailActivity.class);
                    intent.putExtra("find_item", searchHomeJournalVO);
                    startActivity(intent);
                }
            } else if (resultType == SEARCH_TYPE_THEME) {
                DiscoveryItemVO findItem = mSearchResultVO.themeList.get(resultPosition);
                if (findItem == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ThemesDetailActivity.class);
                intent.putExtra("find_item", findItem);
                startActivity(intent);
            } else if (resultType == SEARCH_TYPE_USER) {
                UserVO userVO = mSearchResultVO.userList.get(resultPosition);
                if (userVO == null) {
                    return;
                }

                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_UID, userVO.id);
                startActivity(intent);
            } else if (resultType == SEARCH_TYPE_POI) {
                Location location = mSearchResultVO.poiList.get(resultPosition);
                if (location == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
                intent.putExtra("location_entity", location);
                // -1 is passed through unchanged as the location mode for LocationDetailActivity.
                intent.putExtra("location_mode_type", -1);

                startActivity(intent);
            }
        }
    };

    /**
     * Shown on the tip view only after a network failure (error code 0); it re-runs a full search
     * for mCurSearchValue at once.
     */
    private View.OnClickListener mRetrySearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSearchMessageDelayed = 0;
            sendSearchMessage(SEARCH_RESULT);
        }
    };

    /**
     * The tag holds the query text a request was sent for; doSearch and the suggestion click set
     * it before each request.
     */
    private TaggedHttpResponseHandler<HomeSearchResultVO, String> mSearchResponseHandler = new TaggedHttpResponseHandler<HomeSearchResultVO, String>("") {
        @Override
        public void onFailure(String tag, int errorCode, Throwable e) {
            // A failure for an older query is dropped so it cannot overwrite the state of the
            // current one; success has no such check.
            if (!mCurSearchValue.equals(tag)) {
                return;
            }
            mRequestHandle = null;
            mListView.setVisibility(View.GONE);
            showFailureTip(errorCode);
        }

        @Override
        public void onSuccess(String tag, int status, HomeSearchResultVO response) {
            mRequestHandle = null;
            mSearchResultVO = response;
            // Rebuilds the result panel from mSearchResultVO, which the line above has just
            // replaced.
            showSearchResult(tag);

        }
    };

    /**
     * Ends the spinner and shows the tip. Error code 0 is treated as no network: the tip becomes
     * tappable to retry. Any other code shows the empty-result text with no click action.
     */
    private void showFailureTip(int errorCode) {
        mProgressBar.setVisibility(View.GONE);
        mEmptyResultTipView.setVisibility(View.VISIBLE);
        if (errorCode == 0) {
            mEmptyResultTipView.setText(mContext.getString(R.string.error_network_unavailable_tip));
            mEmptyResultTipView.setOnClickListener(mRetrySearchClickListener);
        } else {
            mEmptyResultTipView.setText(mContext.getString(R.string.error_search_empty));
            mEmptyResultTipView.setOnClickListener(null);
        }
    }

    /**
     * Suggestion responses land here. A failure shows the same tip as a failed search, with the
     * status code picking the message.
     */
    private HttpResponseHandler<Suggest> mSuggestionResponseHandler = new HttpResponseHandler<Suggest>() {
        @Override
        public void onFailure(int statusCode, Throwable e) {
            showFailureTip(statusCode);
        }

        @Override
        public void onSuccess(int status, Suggest response) {
            showSuggestResult();
            // The first response's keyword list becomes the adapter's backing list; later
            // responses clear and refill that same list in place, so getView and getItemText read
            // the new keywords.
            if (mSuggestAdapter == null) {
                mSuggestAdapter = new SuggestionAdapter(getActivity(), R.layout.search_fragment_history_list_item_view, response.getKeywords());
            } else {

                mSuggestAdapter.clear();
                mSuggestAdapter.addAll(response.getKeywords());
                mSuggestAdapter.notifyDataSetChanged();
            }
            // Setting the adapter each time also covers the first response, when the list had
            // none.
            listSuggestView.setAdapter(mSuggestAdapter);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        final View view = inflater.inflate(
                R.layout.search_fragment, container, false);
        // initView must run first: showInputMethod below needs mTitleSearchView, which initView
        // may create.
        initView(view);
        showInputMethod();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a fallback context for bindData, which can run from a network callback after
        // getActivity() returns null.
        mActivity = activity;
    }

    /**
     * Wires the search box, builds the hot keyword container, finds the three content views and
     * starts in the history state with the result panel, tip and spinner hidden.
     */
    private void initView(View view) {

        // Under SearchActivity the fragment owns its search box and puts it in the action bar;
        // under HomeActivity it only subscribes to a box that setTitleSearchView must have set
        // before this runs.
        if (getActivity() instanceof SearchActivity) {
            mTitleSearchView = new TitleSearchView(getActivity());
            mTitleSearchView.setSearchCallBack(this);
            mTitleSearchView.setHintText(mContext.getString(R.string.home_search_title_query_hint));
            //set tool bar
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, baseActivity.getActionBarSize());
            baseActivity.getSupportActionBar().setCustomView(mTitleSearchView, layoutParams);
        } else if (getActivity() instanceof HomeActivity) {//首页直接embed进来
            if (mTitleSearchView != null) {
                mTitleSearchView.setSearchCallBack(this);
            }
        }

        // The container is built in code rather than inflated, because MyAdapter hands it out as
        // the row view for position 0.
        mHotKeywordsContainer = new LinearLayout(getActivity());
        mHotKeywordsContainer.setOrientation(LinearLayout.VERTICAL);
        Drawable divider = getResources().getDrawable(R.drawable.common_divider_8dp);
        int padding = ViewUtils.getPixels(16);
        mHotKeywordsContainer.setPadding(padding, padding, padding, padding);
        mHotKeywordsContainer.setDividerDrawable(divider);
        mHotKeywordsContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        listSuggestView=(ListView) view.findViewById(R.id.search_suggest_list_view);
        listSuggestView.setOnItemClickListener(mOnSuggestItemClickListener);
        listSuggestView.setOnScrollListener(mOnSuggestScrollListener);

        mListView = (StickyListHeadersListView) view.findViewById(R.id.list_view);
        // Taps on history rows go to mOnHistoryItemClickListener; the hot keyword row at position
        // 0 is ignored there.
        mListView.setOnItemClickListener(mOnHistoryItemClickListener);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mTitleSearchView != null) {
                    mTitleSearchView.hideInputMethod();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // MyAdapter serves both the rows and the two sticky headers of this list.
        mListViewAdapter = new MyAdapter();
        mListView.setAdapter(mListViewAdapter);


        mSearchResultContainer = (LinearLayout) view.findViewById(R.id.search_result_container);
        mSearchResultScrollView = (CustomScrollView) view.findViewById(R.id.search_result_scroll_view);
        mSearchResultScrollView.setOnScrollListener(listener);

        mEmptyResultTipView = (TextView) view.findViewById(R.id.search_empty_result_tip_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.search_progress_bar);

        //reset view visibility
        mSearchResultScrollView.setVisibility(View.GONE);
        mEmptyResultTipView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // Fills the hot keyword container now, or when the keyword request returns.
        searchHotWordsFromServer();
    }


    /**
     * Must be called before onCreateView when the host is HomeActivity; otherwise the fragment has
     * no search box.
     */
    public void setTitleSearchView(TitleSearchView titleSearchView) {
        this.mTitleSearchView = titleSearchView;
    }

    public void showInputMethod() {
        if (mTitleSearchView != null) {
            mTitleSearchView.showInputMethod();
        }
    }

    /**
     * Requests keywords only when none are held yet, for example when setHotKeywords gave none;
     * otherwise it binds the held list at once. A failed request leaves the container empty.
     */
    private void searchHotWordsFromServer() {
        if (mHotKeywords.size() == 0) {
            FindConnectionManager.discoveryKeywords(getActivity(), new HttpResponseHandler<List<String>>() {
                @Override
                public void onFailure(int statusCode, Throwable error) {

                }

                @Override
                public void onSuccess(int status, List<String> response) {
                    // A null or empty response keeps whatever keywords are already held.
                    if (response != null && response.size() > 0) {
                        mHotKeywords.clear();
                        mHotKeywords.addAll(response);
                        bindData();
                    }
                }
            });
        } else {
            bindData();
        }
    }

    /**
     * 显示热门关键字
     */
    private void bindData() {
        // Prefers the live activity, then the one saved in onAttach, then the application context,
        // since this can run from a network callback after the fragment has detached.
        Context context = null;
        if (getActivity() != null) {
            context = getActivity();
        } else if (mActivity != null) {
            context = mActivity;
        } else if (BrinenexApplication.getContext() != null) {
            context = BrinenexApplication.getContext();
        }
        // Lays out keywords three per row. Index i fills slot i % 3, and slot 2 resets currentRow
        // so the next keyword inflates a new row; 7 keywords give rows of 3, 3 and 1, with the
        // last row's second and third slots left as inflated.
        int count = mHotKeywords.size();
        LinearLayout currentRow = null;
        for (int i = 0; i < count; ++i) {
            if (currentRow == null) {
                currentRow = (LinearLayout) View.inflate(context, R.layout.search_fragment_hot_key_words_row_layout, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Rows are appended; nothing here removes rows added by an earlier call.
                mHotKeywordsContainer.addView(currentRow, layoutParams);
            }

            int mod = i % 3;
            TextView textView = null;
            if (mod == 0) {
                textView = (TextView) currentRow.findViewById(R.id.text0);
            } else if (mod == 1) {
                textView = (TextView) currentRow.findViewById(R.id.text1);
            } else {
                textView = (TextView) currentRow.findViewById(R.id.text2);
                currentRow = null;
            }
            textView.setText(mHotKeywords.get(i));
            textView.setBackgroundResource(R.drawable.shape_round_corner_black_10_border);
            textView.setOnClickListener(mHotKeywordClickListener);
        }

    }

    /**
     * Stores mCurSearchValue through the application and takes back the updated history list,
     * which then replaces mHistories.
     */
    private void saveSearchTextAsHistory() {
        mHistories = BrinenexApplication.saveAndGetSearchHistory(mCurSearchValue);
        if (mTitleSearchView != null) {
            // The list refresh is posted on the search box with a 300 ms delay and is skipped when
            // there is no search box.
            mTitleSearchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BaseAdapter) mListViewAdapter).notifyDataSetChanged();
                }
            }, 300);
        }

    }

    /**
     * Appends rather than replaces; supplying keywords before initView lets
     * searchHotWordsFromServer skip its request.
     */
    public void setHotKeywords(List<String> keywords) {
        if (keywords != null) {
            mHotKeywords.addAll(keywords);
        }
    }

    /**
     * Loads history before the views exist, so MyAdapter has rows on its first bind.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSearchHistories();
    }

    private void getSearchHistories() {
        // Copies whatever list the application returns into mHistories, skipping null or empty
        // results.
        List<String> histories = BrinenexApplication.saveAndGetSearchHistory("");
        if (histories == null || histories.size() < 1) {
            return;
        }
        this.mHistories.addAll(histories);
    }

    /**
     * Asks for confirmation first; only the confirm button clears both the stored history and the
     * local list and refreshes the view.
     */
    private void clearAllSearchHistories() {
        new CommonDialog(getActivity()).setHasTitleBar(false)
                .setTip("清除所有搜索记录？")
                .setCancelButtonText("取消")
                .setConfirmButtonText("清除")
                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object obj) {
                        BrinenexApplication.clearAllHistories();
                        mHistories.clear();
                        ((BaseAdapter) mListViewAdapter).notifyDataSetChanged();
                    }
                })
                .show();
    }

    /**
     * Tag on history row views; mOnHistoryItemClickListener reads its text view to get the tapped
     * query.
     */
    private static class ItemViewHolder {
        private TextView mTextView;
    }

    /**
     * Position 0 is the hot keyword container with header id 0; positions 1..n are history entries
     * with header id 1, so mHistories.get(position - 1) is the entry. The list therefore shows two
     * sticky headers, and getCount is at least 1 even with no history.
     */
    private class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        /**
         * Header 0 shows the hot search title with the clear button hidden; header 1 shows the
         * history title with its clear button visible, which opens the clear dialog.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.search_fragment_sticky_header, null);
                holder = new HeaderViewHolder();
                holder.mText1 = (TextView) convertView.findViewById(R.id.text1);
                holder.mText2 = (TextView) convertView.findViewById(R.id.text2);
                holder.mText2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearAllSearchHistories();
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            long type = getHeaderId(position);
            if (type == 0) {
                holder.mText1.setText("热门搜索");
                holder.mText2.setVisibility(View.GONE);
            } else {
                holder.mText1.setText("搜索记录");
                holder.mText2.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mHistories.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return "";
            }
            return mHistories.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Two view types keep recycled history row views from being handed to position 0, and the
         * shared container from being handed to a history row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    // The same container instance is returned for position 0 every time, so it is
                    // never inflated per bind.
                    convertView = mHotKeywordsContainer;
                }
            } else {
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.search_fragment_history_list_item_view, null);
                    holder = new ItemViewHolder();
                    holder.mTextView = (TextView) convertView.findViewById(R.id.search_frag_history_text);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
                holder.mTextView.setText(mHistories.get(position - 1));
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }
    }

    private static class HeaderViewHolder {
        private TextView mText1;
        private TextView mText2;
    }

    /**
     * Dropping every pending message before posting the new one means only the last request within
     * the delay runs. For example, with the delay at 300, two keystrokes 100 ms apart trigger one
     * search, 300 ms after the second.
     */
    private void sendSearchMessage(int what) {
        mSearchMessageFilterHandler.removeCallbacksAndMessages(null);
        mSearchMessageFilterHandler.sendEmptyMessageDelayed(what, mSearchMessageDelayed);
    }

    /**
     * Clears the query without scheduling a search, so the screen stays as it is until the next
     * message.
     */
    @Override
    public void searchValueClear() {
        mCurSearchValue = "";
    }

    @Override
    public void searchValueChanged(String searchValue) {
        Logger.d("TAG", "searchValueChanged");
        mCurSearchValue = searchValue;
        sendSearchMessage(SEARCH_SUGGEST);
    }

    /**
     * Submit skips both the debounce and the suggestion step and runs a full search at once.
     */
    @Override
    public void searchSubmit(String searchValue) {
        Logger.d("TAG", "searchSubmit");
        mCurSearchValue = searchValue;
        mSearchMessageDelayed = 0;
        sendSearchMessage(SEARCH_RESULT);
    }

    /**
     * With an empty query, closing finishes the host activity; otherwise it clears the query and
     * sets the delay to 0, so the clear takes effect at once.
     */
    @Override
    public void searchClose() {
        if (TextUtils.isEmpty(mCurSearchValue)) {
            getActivity().finish();
        } else {
            mCurSearchValue = "";
            mSearchMessageDelayed = 0;
            if (mTitleSearchView != null) {
                mTitleSearchView.setQueryText("");
            }
        }
    }

    /**
     * Called by the handler after the debounce delay. It cancels any request in flight, then
     * either goes back to the history state for empty text or starts a request for
     * mCurSearchValue.
     */
    private void doSearch(int what) {
        // Setting 300 here means the first message after a reset fires at once and later ones are
        // debounced.
        mSearchMessageDelayed = 300;
        if (mRequestHandle != null) {
            // The cancel runs on a new thread rather than the handler's thread, and the handle is
            // dropped at once so no later code reuses it.
            new CancelSearchThread(mRequestHandle).start();
            mRequestHandle = null;
        }
        if (TextUtils.isEmpty(mCurSearchValue)) {
            clearSearchResult();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mEmptyResultTipView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            String searchValue = mCurSearchValue;
            // Tagging the handler before the request lets a late failure for an older query be
            // ignored.
            mSearchResponseHandler.setTag(searchValue);
            if (what==SEARCH_SUGGEST&&isHistoryItemClick==false) {
                //search suggestion
                mRequestHandle = FindConnectionManager.homeSuggestionSearch(getActivity(), searchValue, mSuggestionResponseHandler);
            }else {
                //search result
                mRequestHandle = FindConnectionManager.homeSearch(getActivity(), searchValue, mSearchResponseHandler);
            }
            // Reset here so that only the one search after a keyword or history tap skips
            // suggestions.
            isHistoryItemClick=false;
        }
    }

    /**
     * Returns to the history state: empties and hides the result panel, hides the tip, spinner and
     * suggestion list, and drops the last response.
     */
    private void clearSearchResult() {
        mSearchResultContainer.removeAllViews();
        mSearchResultScrollView.setVisibility(View.GONE);
        mEmptyResultTipView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        listSuggestView.setVisibility(View.GONE);
        mSearchResultVO = null;
        mListView.setVisibility(View.VISIBLE);
        if (mTitleSearchView != null) {
            mTitleSearchView.hideInputMethod();
        }
    }

    /**
     * Shows only the suggestion list; the history list, result panel, tip and spinner are hidden.
     */
    private void showSuggestResult(){
        mEmptyResultTipView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mSearchResultScrollView.setVisibility(View.GONE);
        listSuggestView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early once the fragment is detached, since inflation below needs the activity.
     */
    private void showSearchResult(String searchValue) {
        if (getActivity() == null) {
            return;
        }

        // The local copy shadows the field, so the whole build works on one response.
        HomeSearchResultVO mSearchResultVO = this.mSearchResultVO;
        mSearchResultContainer.removeAllViews();
        mListView.setVisibility(View.GONE);
        listSuggestView.setVisibility(View.GONE);
        // A null response, or all four counts below 1, shows the empty tip instead of the panel.
        if (mSearchResultVO == null || (mSearchResultVO.journalCount < 1
                && mSearchResultVO.themeCount < 1 && mSearchResultVO.userCount < 1 && mSearchResultVO.poiCount < 1)) {
            mEmptyResultTipView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mSearchResultScrollView.setVisibility(View.GONE);
        } else {
            mEmptyResultTipView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mSearchResultScrollView.setVisibility(View.VISIBLE);
            mSearchResultContainer.removeAllViews();
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            int size;
            //目的地优先显示
            size= mSearchResultVO.guideList.size();
            // Sections are added in a fixed order: destinations, journals, themes, places, users.
            // Each has a header, its rows and a trailing "see more" row; the destination section's
            // "see more" row is always hidden.
            if(0!=size){
                View headerView = layoutInflater.inflate(R.layout.routes_item_header, null, false);
                TextView nameView = (TextView) headerView.findViewById(R.id.location_recommend_route_header_name);
                nameView.setText("目的地");
                mSearchResultContainer.addView(headerView);
                for (int i = 0; i < size; i++) {
                    StrategyView strategyView = new StrategyView(getActivity());
                    strategyView.searchMode();
                    strategyView.setData(mSearchResultVO.guideList.get(i));
                    mSearchResultContainer.addView(strategyView);
                }

                View itemView = layoutInflater.inflate(R.layout.home_search_result_more_layout, null, false);

                itemView.findViewById(R.id.home_search_result_more_layout).setVisibility(View.GONE);
                mSearchResultContainer.addView(itemView);
            }

            //旅行指南显示
            if (mSearchResultVO.journalList.size() != 0) {
                View headerView = layoutInflater.inflate(R.layout.routes_item_header, null, false);
                TextView nameView = (TextView) headerView.findViewById(R.id.location_recommend_route_header_name);
                nameView.setText("行程");
                mSearchResultContainer.addView(headerView);
                // pos counts every entry, null ones included, so the tag matches the index that
                // the click listener reads back.
                int pos = -1;
                for (DiscoveryItemVO journal : mSearchResultVO.journalList) {
                    ++pos;
                    if (journal == null) {
                        continue;
                    }
                    View itemView = layoutInflater.inflate(R.layout.home_search_result_journal_item, null, false);
                    ImageUtil.displayImage(journal.background_image, (BaseSimpleDraweeView) itemView.findViewById(R.id.favourite_list_item_category_image));
                    TextView titleTextView = (TextView) itemView.findViewById(R.id.favourite_list_item_title);
                    titleTextView.setText(String.valueOf(journal.title));
                    TextView subtitleTextView = (TextView) itemView.findViewById(R.id.favourite_list_item_subtitle);
                    subtitleTextView.setText(String.valueOf(journal.highlights));
                    itemView.setTag(R.id.result_type, SEARCH_TYPE_JOURNAL);
                    itemView.setTag(R.id.result_position, pos);
                    itemView.setOnClickListener(mSearchResultClickListener);
                    mSearchResultContainer.addView(itemView);
                }

                View itemView = layoutInflater.inflate(R.layout.home_search_result_more_layout, null, false);
                // The "see more" row is active only when the total exceeds 3; otherwise it is
                // inflated and hidden. For example, journalCount 3 shows no link, and journalCount
                // 4 shows the link with 4 and the -11 tag.
                if (mSearchResultVO.journalCount > 3) {
                    TextView titleTextView = (TextView) itemView.findViewById(R.id.home_search_result_more);
                    titleTextView.setText("查看更多行程 (" + mSearchResultVO.journalCount + ")");
                    itemView.setTag(R.id.result_type, SEARCH_TYPE_JOURNAL);
                    itemView.setTag(R.id.result_position, -11);
                    itemView.setOnClickListener(mSearchResultClickListener);
                } else {
                    itemView.findViewById(R.id.home_search_result_more_layout).setVisibility(View.GONE);
                }
                mSearchResultContainer.addView(itemView);
            }

            //主题划分到这边
            if (mSearchResultVO.themeList.size() != 0) {
                View headerView = layoutInflater.inflate(R.layout.routes_item_header, null, false);
                TextView nameView = (TextView) headerView.findViewById(R.id.location_recommend_route_header_name);
                nameView.setText(mContext.getString(R.string.common_theme));
                mSearchResultContainer.addView(headerView);
                int pos = -1;
                for (DiscoveryItemVO theme : mSearchResultVO.themeList) {
                    ++pos;
                    if (theme == null) {
                        continue;
                    }
                    View itemView = layoutInflater.inflate(R.layout.home_search_result_journal_item, null, false);
                    ImageUtil.displayImage(theme.background_image, (BaseSimpleDraweeView) itemView.findViewById(R.id.favourite_list_item_category_image));
                    TextView titleTextView = (TextView) itemView.findViewById(R.id.favourite_list_item_title);
                    titleTextView.setText(String.valueOf(theme.title));
                    TextView subtitleTextView = (TextView) itemView.findViewById(R.id.favourite_list_item_subtitle);
                    subtitleTextView.setText(String.valueOf(theme.highlights));
                    itemView.setTag(R.id.result_type, SEARCH_TYPE_THEME);
                    itemView.setTag(R.id.result_position, pos);
                    itemView.setOnClickListener(mSearchResultClickListener);
                    mSearchResultContainer.addView(itemView);
                }

                View itemView = layoutInflater.inflate(R.layout.home_search_result_more_layout, null, false);
                if (mSearchResultVO.themeCount > 3) {
                    TextView titleTextView = (TextView) itemView.findViewById(R.id.home_search_result_more);
                    titleTextView.setText("查看更多去处 (" + mSearchResultVO.themeCount + ")");
                    itemView.setTag(R.id.result_type, SEARCH_TYPE_THEME);
                    itemView.setTag(R.id.result_position, -11);
                    itemView.setOnClickListener(mSearchResultClickListener);
                } else {
                    itemView.findViewById(R.id.home_search_result_more_layout).setVisibility(View.GONE);
                }
                mSearchResultContainer.addView(itemView);
            }

            //地点划分到这边
            if (mSearchResultVO.poiList.size() != 0) {
                View headerView = layoutInflater.inflate(R.layout.routes_item_header, null, false);
                TextView nameView = (TextView) headerView.findViewById(R.id.location_recommend_route_header_name);
                nameView.setText(R.string.common_location);
                mSearchResultContainer.addView(headerView);
                int pos = -1;
                for (Location location : mSearchResultVO.poiList) {
                    ++pos;
                    if (location == null) {
                        continue;
                    }
                    View itemView = layoutInflater.inflate(R.layout.home_search_result_journal_item, null, false);
                    TextView titleTextView = (TextView) itemView.findViewById(R.id.favourite_list_item_title);
                    titleTextView.setText(location.getName());
                    TextView subtitleTextView = (TextView) itemView.findViewById(R.id.favourite_list_item_subtitle);
                    subtitleTextView.setText(location.city + " " + location.country);

                    // poiImage is read at the same index as poiList, so the two lists must line
                    // up. An empty URL falls back to a placeholder chosen by the location's
                    // category text.
                    String url = mSearchResultVO.poiImage.get(pos);
                    if (!TextUtils.isEmpty(url)) {
                        ImageUtil.displayImage(url, (BaseSimpleDraweeView) itemView.findViewById(R.id.favourite_list_item_category_image));
                    } else {
                        int placeHolder = "景点".equals(location.category) ? R.drawable.location_category_sight_rec_v2 :
                                "住宿".equals(location.category) ? R.drawable.location_category_hotel_rec_v2 :
                                        "美食".equals(location.category) ? R.drawable.location_category_food_rec_v2 : R.drawable.location_category_more_rec_v2;
                        ImageUtil.displayImage(placeHolder, (BaseSimpleDraweeView) itemView.findViewById(R.id.favourite_list_item_category_image));
                    }
                    itemView.setTag(R.id.result_type, SEARCH_TYPE_POI);
                    itemView.setTag(R.id.result_position, pos);
                    itemView.setOnClickListener(mSearchResultClickListener);
                    mSearchResultContainer.addView(itemView);
                }

                View itemView = layoutInflater.inflate(R.layout.home_search_result_more_layout, null, false);
                if (mSearchResultVO.poiCount > 3) {
                    TextView titleTextView = (TextView) itemView.findViewById(R.id.home_search_result_more);
                    titleTextView.setText("查看更多地点 (" + mSearchResultVO.poiCount + ")");
                    itemView.setTag(R.id.result_type, SEARCH_TYPE_POI);
                    itemView.setTag(R.id.result_position, -11);
                    itemView.setOnClickListener(mSearchResultClickListener);
                } else {
                    itemView.findViewById(R.id.home_search_result_more_layout).setVisibility(View.GONE);
                }
                mSearchResultContainer.addView(itemView);
            }

            //用户划分到这边
            if (mSearchResultVO.userList.size() != 0) {
                View headerView = layoutInflater.inflate(R.layout.routes_item_header, null, false);
                TextView nameView = (TextView) headerView.findViewById(R.id.location_recommend_route_header_name);
                nameView.setText(R.string.common_user);
                mSearchResultContainer.addView(headerView);
                int pos = -1;
                for (UserVO user : mSearchResultVO.userList) {
                    ++pos;
                    if (user == null) {
                        continue;
                    }
                    View itemView = layoutInflater.inflate(R.layout.user_list_item_layout, null, false);
                    BaseSimpleDraweeView avatarView = (BaseSimpleDraweeView) itemView.findViewById(R.id.following_item_avatar);
                    ImageUtil.displayAvatar(user.avatar, avatarView);
                    View followBut = itemView.findViewById(R.id.following_item_follow_layout);
                    followBut.setVisibility(View.GONE);
                    TextView nickname = (TextView) itemView.findViewById(R.id.following_item_name);
                    nickname.setText(String.valueOf(user.name));
                    TextView desc = (TextView) itemView.findViewById(R.id.following_item_user_desc);
                    desc.setText(user.journals + "篇行程，" + user.poi_comments + "篇印象");
                    ImageView gender = (ImageView) itemView.findViewById(R.id.following_item_gender);
                    // Gender 2 shows the female icon and 1 the male icon; any other value hides
                    // the icon.
                    if (user.gender == 2) {
                        gender.setImageResource(R.drawable.female);
                    } else if (user.gender == 1) {
                        gender.setImageResource(R.drawable.male);
                    } else {
                        gender.setVisibility(View.GONE);
                    }
                    if (user.vip) {
                        itemView.findViewById(R.id.user_list_item_vip_tag).setVisibility(View.VISIBLE);
                    } else {
                        itemView.findViewById(R.id.user_list_item_vip_tag).setVisibility(View.GONE);
                    }
                    itemView.setTag(R.id.result_type, SEARCH_TYPE_USER);
                    itemView.setTag(R.id.result_position, pos);
                    itemView.setOnClickListener(mSearchResultClickListener);
                    mSearchResultContainer.addView(itemView);
                }

                View itemView = layoutInflater.inflate(R.layout.home_search_result_more_layout, null, false);
                if (mSearchResultVO.userCount > 3) {
                    TextView titleTextView = (TextView) itemView.findViewById(R.id.home_search_result_more);
                    titleTextView.setText("查看更多用户 (" + mSearchResultVO.userCount + ")");
                    itemView.setTag(R.id.result_type, SEARCH_TYPE_USER);
                    itemView.setTag(R.id.result_position, -11);
                    itemView.setOnClickListener(mSearchResultClickListener);
                } else {
                    itemView.findViewById(R.id.home_search_result_more_layout).setVisibility(View.GONE);
                }
                mSearchResultContainer.addView(itemView);
            }
        }
    }

    /**
     * Looks up and keeps the views of one item layout by id.
     */
    static  class Hoder {
        View itemView;
        BaseSimpleDraweeView img;
        TextView title;
        TextView price;
        TextView unit;
        TextView destination;
        TextView sub_price;

        public Hoder(View itemView) {
            this.itemView = itemView;
            img = getViewById(R.id.item_img, itemView);
            title = getViewById(R.id.item_title, itemView);
            price = getViewById(R.id.item_price, itemView);
            unit = getViewById(R.id.unit, itemView);
            sub_price = getViewById(R.id.sub_price, itemView);
            destination = getViewById(R.id.destination, itemView);
        }

        <T> T getViewById(int id, View view) {
            // The unchecked cast takes the type of the field it is assigned to, so a field of the
            // wrong view type fails with ClassCastException in the constructor.
            return (T) view.findViewById(id);
        }
    }

    /**
     * With a query present, Back clears it and consumes the event, so a second Back is needed to
     * leave; with no query it defers to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (mTitleSearchView != null) {
            mTitleSearchView.hideInputMethod();
        }
        if (!TextUtils.isEmpty(mCurSearchValue)) {
            mSearchMessageDelayed = 0;
            mTitleSearchView.setQueryText("");
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        if (mTitleSearchView != null) {
            mTitleSearchView.hideInputMethod();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mTitleSearchView != null) {
            mTitleSearchView.hideInputMethod();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (mTitleSearchView != null) {
            mTitleSearchView.hideInputMethod();
        }
        super.onDestroyView();
        // Nulled after super so later callbacks and posted work skip the search box.
        mTitleSearchView = null;
    }

    /**
     * Static with a weak reference, so pending delayed messages do not keep the fragment alive; a
     * message that arrives after the fragment is collected is dropped.
     */
    private static class SearchMessageFilterHandler extends Handler {
        private WeakReference<SearchFragment> mSearchFragmentRef;

        private SearchMessageFilterHandler(SearchFragment searchFragment) {
            mSearchFragmentRef = new WeakReference<SearchFragment>(searchFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchFragment fragment = mSearchFragmentRef.get();
            if (fragment != null) {
                fragment.doSearch(msg.what);
            }
        }
    }

    /**
     * Cancels one request handle on its own thread. cancel(true) allows the request's running
     * thread to be interrupted.
     */
    private static class CancelSearchThread extends Thread {
        private RequestHandle mHandle;

        private CancelSearchThread(RequestHandle handle) {
            super("CancelSearchThread");
            mHandle = handle;
        }

        @Override
        public void run() {
            if (mHandle != null) {
                mHandle.cancel(true);
            }
        }
    }

    //自动补全
    private class SuggestionAdapter extends ArrayAdapter<String> {
        /**
         * Keeps the same list given to ArrayAdapter, so the adapter's clear and addAll change what
         * getView and getItemText read here.
         */
        private List<String> data = null;

        public SuggestionAdapter(Context context, int textViewResourceId, List<String> data) {
            super(context, textViewResourceId, data);
            this.data = data;
        }

        /**
         * Reuses the row view and its holder when one is recycled, and sets the text from the
         * shared list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_fragment_history_list_item_view, null);
                holder.txtSuggestion = (TextView) convertView.findViewById(R.id.search_frag_history_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtSuggestion.setText(data.get(position));
            return convertView;
        }

        /**
         * Used by the suggestion click listener to get the tapped keyword by position.
         */
        public String getItemText(int position) {
            return data.get(position);
        }

        class ViewHolder {
            TextView txtSuggestion;
        }

    }

}

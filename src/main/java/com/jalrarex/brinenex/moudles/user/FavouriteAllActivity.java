/*
 * Shows the signed-in user's favourites in a paged list that can be filtered by plan destination
 * (first tab) and by favourite type (second tab). onCreate builds the views, wires the listeners
 * and requests the first page. Scrolling to the end appends the next page. Picking a filter in a
 * dropdown popup sets mPlanDestination or mType, and notifyDataChange relabels the tabs and
 * reloads from position 0, raising mListGeneration so late load-more replies are ignored.
 * mFavouritesList and mCurSelectedMap are shared by reference with the adapter, and a tapped row
 * opens the detail screen for its favourite type.
 */
package com.jalrarex.brinenex.moudles.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.connection.FavouriteConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.IFavouriteVO;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.moudles.base.CollectBaseActivity;
import com.jalrarex.brinenex.moudles.common.adapter.favourite.FavouriteAllAdapter;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in the fields below and is shared by every listener and network callback;
 * each successful fetch edits these fields in place and then refreshes the single adapter.
 */
public class FavouriteAllActivity extends CollectBaseActivity {

    /**
     * Row height for the filter popups, always converted through ViewUtils.getPixels before use.
     * The destination popup is a whole number of these rows tall; the type popup is one row plus
     * one pixel.
     */
    public static final int SEARCH_POPUP_ITEM_HEIGHT = 48;

    /**
     * This same list instance is handed to the adapter in initListener, so it is only ever cleared
     * and refilled. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<IFindItemVO> mFavouritesList = new ArrayList<>();

    private RelativeLayout mSearchTabTwoLayout;
    private ImageView mSearchTabExpandOne;
    private View mSearchTabBottomOne;
    private View mSearchTabDividerOne;
    private TextView mSearchTabOne;
    private RelativeLayout mSearchTabOneLayout;
    private ImageView mSearchTabExpandTwo;
    private TextView mSearchTabTwO;
    private View mSearchTabBottomTwo;

    private TextView mListEmptyView;
    private TextView mNetErrorTipTv;
    private ListView mListView;
    private FavouriteAllAdapter mFavouriteAllAdapter;
    private LinearLayout mAnchorLayout;
    private PlanDestination mPlanDestination;
    private List<PlanDestination> mPlanDestinationList = new ArrayList<>();
    /**
     * Favourite type filter sent with each request: 0 means all, 1 journal, 2 theme, 4 location,
     * matching the second tab's popup and getFavoriteTypeString; starts at 0.
     */
    private int mType;

    private View mSearchShadeView;
    private String mCity;
    /**
     * List positions of Location items that appear in LocationAddManager's checked list, stored
     * with key equal to value. The adapter holds this map, so it is rebuilt in place by
     * updateListData.
     */
    private Map<Integer, Integer> mCurSelectedMap = new HashMap<>();
    /**
     * At most one of the two tab flags is true at a time; chooseTabOne and chooseTabTwo each set
     * one and clear the other.
     */
    private boolean mSearchTabOneChoosed;
    private boolean mSearchTabTwoChoosed;
    private ProgressBar mProgressBar;
    /**
     * Only one filter popup exists at a time; opening a tab or applying a filter dismisses the
     * previous popup first.
     */
    private PopupWindow mPopupWindow;
    private View mFooterView;
    private ProgressBar mLoadingProgressBar;
    /**
     * Guards against a second load-more starting while one is in flight; showLoading mirrors it
     * into the footer spinner.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Cleared when a load-more page comes back empty and set again by a full reload, so paging
     * stops until the filter changes or a retry happens.
     */
    private boolean mHaveMoreData = true;
    /**
     * Increased on every reload from the first page; load-more results from an older value are
     * dropped.
     */
    private int mListGeneration = 0;

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Paging only triggers when the loaded count is a multiple of 10, so a short last page
            // stops further requests: 20 items may load more, 17 will not. An empty list passes
            // this test, but the firstVisibleItem check below then returns, as it does for any
            // list that fits on screen without scrolling.
            int totalCount = mFavouritesList.size();
            if (totalCount % 10 == 0) {
                if (!mHaveMoreData) return;
                if (firstVisibleItem == 0 || totalItemCount <= 0) return;
                if (firstVisibleItem + visibleItemCount == totalItemCount && !mIsLoadingMore) {
                    // totalItemCount counts the footer and any headers, so they are subtracted
                    // before comparing with the data size; for example, 20 items plus 1 footer
                    // give 21, and 21 - 1 - 0 = 20 matches, so the fetch starts.
                    if (firstVisibleItem + visibleItemCount == totalItemCount
                            && totalItemCount - mListView.getFooterViewsCount() - mListView.getHeaderViewsCount() == totalCount) {
                        //最后一个item显示时才开始加载
                        getMoreFavouritesFromServer();
                    }
                }

            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes clicks from the two tab layouts, the shade behind the popups and the network
            // error tip.
            switch (v.getId()) {
                case R.id.search_tab_one_layout:
                    clickTabOne();
                    break;
                case R.id.search_tab_two_layout:
                    clickTabTwo();
                    break;
                case R.id.favourite_all_shade_bg:
                    resetSearchTab();
                    mSearchShadeView.setVisibility(View.GONE);
                    break;
                case R.id.favourite_net_error_tip:
                    // Tapping the error tip retries by running the same full reload used when a
                    // filter changes.
                    notifyDataChange();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setCollected() {

    }

    @Override
    public void setUnCollected() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favourite_all_activity);
        setTitle(R.string.common_collect);
        // initView must run before initListener, because the listeners and adapter are attached to
        // the views it looks up.
        initView();
        initListener();
        initData();
        addLocationAddedResultView();
        // Fills the destination list that the first tab's popup reads; the popup is only built
        // when the tab is clicked, which happens after this.
        loadDestinationFromDB();
    }

    private void initView() {
        // The footer is inflated with no parent and holds the load-more spinner, which showLoading
        // toggles.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        mLoadingProgressBar = (ProgressBar) mFooterView.findViewById(R.id.loading_more_view);
        mSearchTabBottomOne = findViewById(R.id.search_tab_one_bottom);
        mSearchTabBottomTwo = findViewById(R.id.search_tab_two_bottom);
        mSearchTabDividerOne = findViewById(R.id.search_tab_divider_one);
        mSearchTabExpandOne = (ImageView) findViewById(R.id.search_tab_one_expand_icon);
        mSearchTabExpandTwo = (ImageView) findViewById(R.id.search_tab_two_expand_icon);
        mSearchTabOneLayout = (RelativeLayout) findViewById(R.id.search_tab_one_layout);
        mSearchTabTwoLayout = (RelativeLayout) findViewById(R.id.search_tab_two_layout);
        mSearchTabOne = (TextView) findViewById(R.id.search_tab_one);
        mSearchTabTwO = (TextView) findViewById(R.id.search_tab_two);
        mAnchorLayout = (LinearLayout) findViewById(R.id.favourite_all_anchor_view);
        mListView = (ListView) findViewById(R.id.favourite_all_list_view);
        // The footer is added before initListener calls setAdapter; on older Android releases,
        // ListView only accepts footers added before an adapter is set.
        mListView.addFooterView(mFooterView);
        mListEmptyView = (TextView) findViewById(R.id.favourite_all_list_emptyview);
        mNetErrorTipTv = (TextView) findViewById(R.id.favourite_net_error_tip);
        mNetErrorTipTv.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) findViewById(R.id.favourite_all_list_progressbar);
        mSearchShadeView = findViewById(R.id.favourite_all_shade_bg);
    }

    private void initListener() {
        // The adapter receives the list and map objects themselves, which is why later updates
        // mutate them rather than replace them.
        mFavouriteAllAdapter = new FavouriteAllAdapter(this, mFavouritesList, mCurSelectedMap);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(mOnScrollListener);
        // The empty view replaces the list whenever the adapter reports no rows, including before
        // the first response.
        mListView.setEmptyView(mListEmptyView);
        mListView.setAdapter(mFavouriteAllAdapter);

        mSearchShadeView.setOnClickListener(mOnClickListener);
        mSearchTabOneLayout.setOnClickListener(mOnClickListener);
        mSearchTabTwoLayout.setOnClickListener(mOnClickListener);
        mNetErrorTipTv.setOnClickListener(mOnClickListener);
    }

    private void initData() {
        // The first page is requested only when the network is available and a user is signed in.
        // With no user, nothing is requested and the progress bar and error tip keep their initial
        // state.
        if (NetWork.isAvailable()) {
            if (BrinenexApplication.getUser_2() != null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mNetErrorTipTv.setVisibility(View.GONE);
                if (mPlanDestination != null) {
                    mCity = mPlanDestination.name;
                } else {
                    mCity = "";
                }
                // The current list size is passed as the start position, which is 0 on first load;
                // the destination string comes from getDestination and the type from mType.
                FavouriteConnectionManager.getFavourites(this, mFavouritesList.size(), BrinenexApplication.getUser_2().auth_token, mType, getDestination(), new HttpResponseHandler<List<IFavouriteVO>>() {
                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        mProgressBar.setVisibility(View.GONE);
                        mNetErrorTipTv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, List<IFavouriteVO> responseData) {
                        mProgressBar.setVisibility(View.GONE);
                        mNetErrorTipTv.setVisibility(View.GONE);
                        // The list is cleared before adding the response, so a null response
                        // leaves an empty list and shows the empty view.
                        mFavouritesList.clear();
                        if (responseData != null) {
                            mFavouritesList.addAll(responseData);
                        }
                        // The checked-position map is rebuilt before notifying the adapter, so the
                        // redrawn rows see selections that match the new positions.
                        updateListData();
                        mFavouriteAllAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            mNetErrorTipTv.setVisibility(View.VISIBLE);
        }
    }

    private void loadDestinationFromDB() {
        DBHelper<PlanDestination> destination_dbHelper = new DBHelper<>();
        // Loads every PlanDestination row whose plan_id column equals the plan id held by the base
        // activity; the result becomes the options in the first tab's popup.
        mPlanDestinationList = destination_dbHelper.queryForAll(PlanDestination.class, "plan_id", mPlanID);
    }

    /**
     * Appends the next page, starting from the current list size. The loading flag is set before
     * the request so the scroll listener cannot start a duplicate while it runs.
     */
    private void getMoreFavouritesFromServer() {
        if (NetWork.isAvailable()) {
            mIsLoadingMore = true;
            showLoading();
            // The generation is captured here so a reply can be matched to the list it was
            // requested for.
            final int generation = mListGeneration;
            FavouriteConnectionManager.getFavourites(this, mFavouritesList.size(), BrinenexApplication.getUser_2().auth_token, mType, getDestination(), new HttpResponseHandler<List<IFavouriteVO>>() {
                @Override
                public void onFailure(int statusCode, Throwable error) {
                    mIsLoadingMore = false;
                    showLoading();
                }

                @Override
                public void onSuccess(int statusCode, List<IFavouriteVO> responseData) {
                    mProgressBar.setVisibility(View.GONE);
                    mNetErrorTipTv.setVisibility(View.GONE);
                    // Loading flags are cleared before the generation test, so a discarded stale
                    // reply still unblocks later paging.
                    mIsLoadingMore = false;
                    showLoading();
                    // For example, a load-more starts at generation 3, then the user changes a
                    // filter and the reload raises it to 4. The reply arrives with 3 != 4, so its
                    // page is dropped instead of being appended to the new list.
                    if (generation != mListGeneration) return;
                    if (responseData != null) {
                        // An empty page marks the end of the data. A null response changes
                        // nothing, so the next scroll to the end may ask again.
                        if (responseData.size() == 0) {
                            mHaveMoreData = false;
                        }
                        mFavouritesList.addAll(responseData);
                        updateListData();
                        mFavouriteAllAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            // When offline, the loading flag is never set, so scrolling to the end again retries
            // the request.
            Toast.show(getString(R.string.error_network_is_unavaible));
        }

    }

    /**
     * Called after every change to mIsLoadingMore, to keep the footer spinner in step with it.
     */
    private void showLoading() {
        if (mIsLoadingMore) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the selected destination's destinations string, or an empty string when no
     * destination is chosen, which is the "all" filter.
     */
    private String getDestination() {
        if (mPlanDestination != null) {
            return mPlanDestination.destinations;
        }
        return "";
    }

    /**
     * Full reload from position 0 with the current filters. The generation is raised before the
     * request, so any load-more still in flight is ignored when it returns. Unlike initData, this
     * runs without a network check and relies on onFailure to show the error tip.
     */
    private void getFavouritesItemFromServer() {
        mListGeneration++;
        FavouriteConnectionManager.getFavourites(this, 0, BrinenexApplication.getUser_2().auth_token, mType, getDestination(), new HttpResponseHandler<List<IFavouriteVO>>() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                mProgressBar.setVisibility(View.GONE);
                mNetErrorTipTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, List<IFavouriteVO> responseData) {
                mProgressBar.setVisibility(View.GONE);
                mNetErrorTipTv.setVisibility(View.GONE);
                // Paging is re-enabled here, because the new filter may have more pages than the
                // old one.
                mHaveMoreData = true;
                mFavouritesList.clear();
                if (responseData != null) {
                    mFavouritesList.addAll(responseData);
                }
                updateListData();
                mFavouriteAllAdapter.notifyDataSetChanged();
                // Hides the dim shade that was shown while a filter popup was open.
                mSearchShadeView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the shared map in place, since the adapter keeps a reference to this exact map.
     */
    private void updateListData() {
        mCurSelectedMap.clear();
        mCurSelectedMap.putAll(getCheckedMap(mFavouritesList));
    }

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> getCheckedMap(List<IFindItemVO> list) {
        Map<Integer, Integer> result = new HashMap<>();
        // Matches each Location in the list against the manager's checked list through contains,
        // which relies on Location equality. For example, the list [route, locA, locB] with locB
        // checked gives {2=2}.
        List<Location> locationList = LocationAddManager.getInstance().getCheckedList();
        for (int i = 0; i < list.size(); i++) {
            IFindItemVO location = list.get(i);
            if (location != null && location instanceof Location) {
                if (locationList.contains(list.get(i))) {
                    result.put(i, i);
                }
            }
        }
        return result;
    }

    private void notifyDataChange() {
        // Dismisses any open popup, shows the current destination and type on the tab labels, then
        // reloads from the first item.
        if (mPopupWindow != null) mPopupWindow.dismiss();
        if (mPlanDestination != null) {
            mSearchTabOne.setText(mPlanDestination.name);
        } else {
            mSearchTabOne.setText(getString(R.string.favourite_all_city_all));
        }
        mSearchTabTwO.setText(getFavoriteTypeString(mType));
        getFavouritesItemFromServer();
    }

    @Override
    public void locationCheckedChanged(Location location, int locationListPosition, boolean checked) {

        // The base class runs first. The list is only re-marked when the position is not -1, so a
        // change reported with -1 does not redraw this list.
        super.locationCheckedChanged(location, locationListPosition, checked);

        if (locationListPosition > -1) {
            updateListData();
            mFavouriteAllAdapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps on headers and the footer; with 0 headers and 20 items, the footer sits
            // at position 20 and is rejected by the upper bound.
            if (position < mListView.getHeaderViewsCount() || position >= mFavouritesList.size() + mListView.getHeaderViewsCount()) return;
            IFindItemVO findItemVO = mFavouritesList.get(position - mListView.getHeaderViewsCount());
            // Opens the detail screen for the row's favourite type, passing the plan id to each. A
            // location passes its index without headers and uses getUrl as its id, and a journal
            // passes its url. Types not listed here do nothing.
            if (findItemVO.getType() == FavoriteType.ROUTE.value()) {
                Intent intent = new Intent(FavouriteAllActivity.this, RoutesDetailActivity.class);
                intent.putExtra("find_item", findItemVO);
                intent.putExtra(RoutesDetailActivity.EXTRA_SELECT_LOCATION_MODE, true);
                intent.putExtra("plan_id", mPlanID);
                startActivity(intent);
            } else if (findItemVO.getType() == FavoriteType.JOURNAL.value()) {
                Intent intent = new Intent(FavouriteAllActivity.this, JournalDetailActivity.class);
                intent.putExtra("journal_url", findItemVO.getUrl());
                intent.putExtra("plan_id", mPlanID);
                startActivity(intent);
            } else if (findItemVO.getType() == FavoriteType.THEME.value()) {
                Intent intent = new Intent(FavouriteAllActivity.this, ThemesDetailActivity.class);
                intent.putExtra("find_item", findItemVO);
                intent.putExtra("plan_id", mPlanID);
                startActivity(intent);
            } else if (findItemVO.getType() == FavoriteType.LOCATION.value()) {
                Intent intent = new Intent(FavouriteAllActivity.this, LocationDetailActivity.class);
                intent.putExtra("location_position", position-mListView.getHeaderViewsCount());
                intent.putExtra("location_id", findItemVO.getUrl());
                intent.putExtra("plan_id", mPlanID);
                startActivity(intent);
            }
        }
    };

    /**
     * Toggles the destination popup: it opens when closed, and when already open it closes and the
     * tab state resets.
     */
    private void clickTabOne() {
        if (!mSearchTabOneChoosed) {
            if (mPopupWindow != null) mPopupWindow.dismiss();
            // Height is ceil((size + 1) / 3) rows of SEARCH_POPUP_ITEM_HEIGHT, counting the "All"
            // cell; for example, 7 destinations give 8 cells, 2 + 1 = 3 rows.
            int numRows = (mPlanDestinationList.size() + 1) / 3;
            if ((mPlanDestinationList.size() + 1) % 3 > 0) {
                numRows++;
            }
            // The popup spans the full screen width, and its height is the row count times the
            // converted row height.
            mPopupWindow = new PopupWindow(getTabOnePopUpView(), getResources().getDisplayMetrics().widthPixels, numRows * ViewUtils.getPixels(SEARCH_POPUP_ITEM_HEIGHT));
            mPopupWindow.setBackgroundDrawable(null);
            mPopupWindow.showAsDropDown(mAnchorLayout, 0, 0);
            chooseTabOne();
            // The shade covers the screen behind the popup, so a tap outside the popup hits
            // favourite_all_shade_bg and resets both tabs.
            mSearchShadeView.setVisibility(View.VISIBLE);
        } else {
            unChooseTabOne();
            mSearchShadeView.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the type popup the same way as clickTabOne, with a fixed single-row height.
     */
    private void clickTabTwo() {
        if (!mSearchTabTwoChoosed) {
            if (mPopupWindow != null) mPopupWindow.dismiss();
            mPopupWindow = new PopupWindow(getTabTwoPopUpView(), getResources().getDisplayMetrics().widthPixels, ViewUtils.getPixels(SEARCH_POPUP_ITEM_HEIGHT) + 1);
            mPopupWindow.setBackgroundDrawable(null);
            mPopupWindow.showAsDropDown(mAnchorLayout, 0, 0);
            chooseTabTwo();
            mSearchShadeView.setVisibility(View.VISIBLE);
        } else {
            unChooseTabTwo();
            mSearchShadeView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks tab one as active: its bottom line is hidden while tab two's stays, and the divider
     * becomes full height and green.
     */
    private void chooseTabOne() {
        expandTabOne();
        mSearchTabBottomOne.setVisibility(View.INVISIBLE);
        mSearchTabBottomTwo.setVisibility(View.VISIBLE);

        mSearchTabDividerOne.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        mSearchTabDividerOne.setBackgroundColor(getResources().getColor(R.color.common_green));

        LinearLayout.LayoutParams dividerOneParams = new LinearLayout.LayoutParams(1, ViewUtils.getPixels(36));
        dividerOneParams.gravity = Gravity.CENTER_VERTICAL;

        mSearchTabOneChoosed = true;
        mSearchTabTwoChoosed = false;
    }

    /**
     * Collapses tab two first, so only one arrow is ever rotated up, then turns tab one's arrow
     * 180 degrees.
     */
    private void expandTabOne() {
        if (mSearchTabTwoChoosed) {
            clopseTabTwo();
        }

        mSearchTabExpandOne.setRotation(180);
    }

    private void unChooseTabOne() {
        clopseTabOne();
        resetSearchTab();
    }

    /**
     * Turns the arrow to 360 degrees, which looks the same as unrotated; it only acts while the
     * tab is marked as chosen.
     */
    private void clopseTabOne() {
        if (mSearchTabOneChoosed) {
            mSearchTabExpandOne.setRotation(360);
            mSearchTabOneChoosed = false;
        }
    }

    private void chooseTabTwo() {
        expandTabTwo();
        mSearchTabBottomOne.setVisibility(View.VISIBLE);
        mSearchTabBottomTwo.setVisibility(View.INVISIBLE);
        mSearchTabDividerOne.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        mSearchTabDividerOne.setBackgroundColor(getResources().getColor(R.color.common_green));
        mSearchTabOneChoosed = false;
        mSearchTabTwoChoosed = true;
    }

    private void expandTabTwo() {
        if (mSearchTabOneChoosed) {
            clopseTabOne();
        }
        mSearchTabExpandTwo.setRotation(180);
    }

    private void unChooseTabTwo() {
        clopseTabTwo();
        resetSearchTab();
    }

    private void clopseTabTwo() {
        if (mSearchTabTwoChoosed) {
            mSearchTabExpandTwo.setRotation(360);
            mSearchTabTwoChoosed = false;
        }
    }

    /**
     * Returns both tabs to their idle look: both bottom lines visible, both arrows down, the
     * divider back to 1 by 36 pixels, centred and in the divider colour, and the popup dismissed.
     * Every filter choice and every shade tap ends here.
     */
    private void resetSearchTab() {
        mSearchTabBottomOne.setVisibility(View.VISIBLE);
        mSearchTabBottomTwo.setVisibility(View.VISIBLE);
        clopseTabOne();
        clopseTabTwo();
        LinearLayout.LayoutParams dividerOneParams = new LinearLayout.LayoutParams(1, ViewUtils.getPixels(36));
        dividerOneParams.gravity = Gravity.CENTER_VERTICAL;
        mSearchTabDividerOne.setLayoutParams(dividerOneParams);
        mSearchTabDividerOne.setBackgroundColor(getResources().getColor(R.color.common_divider));
        if (mPopupWindow != null) mPopupWindow.dismiss();
    }

    /**
     * Builds the destination grid in rows of three. The loop index starts at -1, so the first row
     * holds "All" followed by destinations 0 and 1. For 4 destinations, i = -1 gives All, d0 and
     * d1, i = 2 gives d2 and d3, and i = 5 ends the loop, giving 2 rows, the same count
     * clickTabOne uses for the height.
     */
    private View getTabOnePopUpView() {
        LinearLayout container = new LinearLayout(this);
        container.setBackgroundColor(getResources().getColor(R.color.common_white));
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        if (mPlanDestinationList != null) {
            // 每行三项，第一行首项为“全部”
            for (int i = -1; i < mPlanDestinationList.size(); i = i + 3) {
                LinearLayout row = new LinearLayout(this);
                row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.getPixels(SEARCH_POPUP_ITEM_HEIGHT)));
                row.setOrientation(LinearLayout.HORIZONTAL);

                if (i == -1) {
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    textView.setGravity(Gravity.CENTER);
                    if (mPlanDestination == null) {
                        textView.setTextColor(getResources().getColor(R.color.common_green));
                    } else if (mPlanDestination != null && mPlanDestination.equals(getString(R.string.favourite_all_city_all))) {
                        textView.setTextColor(getResources().getColor(R.color.common_green));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.common_text_selector));
                    }
                    textView.setText(getString(R.string.favourite_all_city_all));
                    textView.setTag(-1);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The "All" cell is tagged -1; choosing it clears the destination, so
                            // getDestination returns an empty string for the reload.
                            if (Integer.valueOf(v.getTag().toString()) == -1) {
                                mPlanDestination = null;
                                mCity = getString(R.string.favourite_all_city_all);
                                notifyDataChange();
                                resetSearchTab();
                            }
                        }
                    });
                    row.addView(textView);
                } else {
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    textView.setGravity(Gravity.CENTER);
                    // A destination cell is highlighted when its name equals the selected
                    // destination's name.
                    if (mPlanDestination != null && mPlanDestination.name.equals(mPlanDestinationList.get(i).name)) {
                        textView.setTextColor(getResources().getColor(R.color.common_green));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.common_text_selector));
                    }
                    textView.setText(mPlanDestinationList.get(i).name);
                    // Each cell's tag holds its index in mPlanDestinationList, and the click
                    // handler parses that index back to pick the destination.
                    textView.setTag(i);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPlanDestination = mPlanDestinationList.get(Integer.valueOf(v.getTag().toString()));
                            notifyDataChange();
                            resetSearchTab();
                        }
                    });
                    row.addView(textView);
                }

                if (i + 1 < mPlanDestinationList.size()) {
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(mPlanDestinationList.get(i + 1).name);
                    if (mPlanDestination != null && mPlanDestination.name.equals(mPlanDestinationList.get(i + 1).name)) {
                        textView.setTextColor(getResources().getColor(R.color.common_green));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.common_text_selector));
                    }
                    textView.setTag(i + 1);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPlanDestination = mPlanDestinationList.get(Integer.valueOf(v.getTag().toString()));
                            notifyDataChange();
                            resetSearchTab();
                        }
                    });
                    row.addView(textView);
                }

                if (i + 2 < mPlanDestinationList.size()) {
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    textView.setGravity(Gravity.CENTER);
                    if (mPlanDestination != null && mPlanDestination.name.equals(mPlanDestinationList.get(i + 2).name)) {
                        textView.setTextColor(getResources().getColor(R.color.common_green));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.common_text_selector));
                    }
                    textView.setText(mPlanDestinationList.get(i + 2).name);
                    textView.setTag(i + 2);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPlanDestination = mPlanDestinationList.get(Integer.valueOf(v.getTag().toString()));
                            notifyDataChange();
                            resetSearchTab();
                        }
                    });
                    row.addView(textView);
                }

                container.addView(row);
            }
        }

        // A one-pixel green line closes the grid; it is added after the rows and is not counted in
        // the popup height.
        View bottomGreenLine = new View(this);
        bottomGreenLine.setBackgroundColor(getResources().getColor(R.color.common_green));
        bottomGreenLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        container.addView(bottomGreenLine);
        return container;
    }

    /**
     * Inflates the four type options and highlights the one matching mType. Each option sets its
     * type code (0, 1, 2 or 4), reloads the list and resets the tabs.
     */
    private View getTabTwoPopUpView() {
        View view = LayoutInflater.from(this).inflate(R.layout.favourite_tab_two_view, null);
        TextView all_tv = (TextView) view.findViewById(R.id.favourite_tab_two_all);
        if (mType == 0) {
            all_tv.setTextColor(getResources().getColor(R.color.common_green));
        }
        all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 0;
                notifyDataChange();
                resetSearchTab();
            }
        });

        TextView journal_tv = (TextView) view.findViewById(R.id.favourite_tab_two_journal);
        if (mType == 1) {
            journal_tv.setTextColor(getResources().getColor(R.color.common_green));
        }
        journal_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 1;
                notifyDataChange();
                resetSearchTab();
            }
        });

        TextView theme_tv = (TextView) view.findViewById(R.id.favourite_tab_two_theme);
        if (mType == 2) {
            theme_tv.setTextColor(getResources().getColor(R.color.common_green));
        }
        theme_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 2;
                notifyDataChange();
                resetSearchTab();
            }
        });

        TextView location_tv = (TextView) view.findViewById(R.id.favourite_tab_two_location);
        if (mType == 4) {
            location_tv.setTextColor(getResources().getColor(R.color.common_green));
        }
        location_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 4;
                notifyDataChange();
                resetSearchTab();
            }
        });
        return view;
    }

    /**
     * Maps a type code to its tab label; any code other than 1, 2 or 4 shows the "all" label, the
     * same as 0.
     */
    private String getFavoriteTypeString(int type) {
        if (type == 0) {
            return getString(R.string.favourite_all_type_all);
        } else if (type == 1) {
            return getString(R.string.favourite_all_type_journal);
        } else if (type == 2) {
            return getString(R.string.favourite_all_type_theme);
        } else if (type == 4) {
            return getString(R.string.favourite_all_type_location);
        } else {
            return getString(R.string.favourite_all_type_all);
        }
    }
}

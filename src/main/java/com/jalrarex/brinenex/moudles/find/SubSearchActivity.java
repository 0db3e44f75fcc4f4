/*
 * Shows one category of search results for a keyword passed in the Intent, and pages in more
 * results as the list is scrolled to its end. onCreate checks the type and builds an inline
 * adapter for user and place results. initView then picks the list adapter and title, and loadData
 * fetches the first page through FindConnectionManager. Each response handler stores the server's
 * total in mMax and either replaces or appends rows in the list for the current type; mIsLoading
 * holds off new requests until loadOver clears it on success or failure. For the journal type,
 * results are also split into route and journal lists so that filter can switch the adapter
 * between all, route-only and journal-only rows without a new request.
 */
package com.jalrarex.brinenex.moudles.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.TitleSearchView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.IFindItemVO;
import com.jalrarex.brinenex.model.VO.LocationVO;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.find.adapter.FindRoutesAdapter;
import com.jalrarex.brinenex.moudles.find.adapter.FindThemesAdapter;
import com.jalrarex.brinenex.moudles.find.fragment.SearchFragment;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SubSearchActivity extends BaseActivity {
    /**
     * Intent extra keys are prefixed with the class name to keep them apart from keys other
     * screens put in the same Intent.
     */
    public static final String EXTRA_SEARCH_TYPE = SubSearchActivity.class.getName() + "_type";
    public static final String EXTRA_KEYWORD = SubSearchActivity.class.getName() + "_keyword";
    /**
     * The total passed in here serves as the paging limit until the first response replaces it.
     */
    public static final String EXTRA_MAX = SubSearchActivity.class.getName() + "_max";

    /**
     * MODE_INPUT shows the title search box; any other value, including the default
     * MODE_RESULT_ONLY, hides it and sets a title by type.
     */
    public static final String EXTRA_MODE = SubSearchActivity.class.getName() + "_mode";
    public static final int MODE_RESULT_ONLY = 101;  // 仅显示搜索结果
    public static final int MODE_INPUT = 102;        // 搜索输入模式 显示顶部搜索框

    private Context mContext;
    /**
     * The keyword is sent with every request. clearAllData resets it to an empty string, and every
     * success handler treats an empty keyword as nothing to show.
     */
    private String mKeyword;
    private int mMode;

    private TitleSearchView searchView;
    private ProgressBar mFootLoadingProgressBar;
    private View mLoadingProgressLayout;
    private View mListEmptyView;
    private ListView mListView;

    /**
     * Holds all journal or theme results in server order. For the journal type, mRouteList and
     * mJournalList hold the same objects split by item type, so filter can switch subsets without
     * a new request.
     */
    private final List<DiscoveryItemVO> mFindItemList = new ArrayList<>();
    private final List<DiscoveryItemVO> mRouteList = new ArrayList<>();
    private final List<DiscoveryItemVO> mJournalList = new ArrayList<>();

    private final List<UserVO> mUserList = new ArrayList<>();

    private final List<LocationVO> mLocationList = new ArrayList<>();
    /**
     * Holds the first image URL of each place, index-aligned with mLocationList. An entry is null
     * when the place has no usable image list.
     */
    private final List<String> mLocationImages = new ArrayList<>();

    /**
     * mFindAdapter serves the journal and theme types, and mAdapter serves the user and place
     * types; initView attaches exactly one of them to the list.
     */
    private BaseAdapter mFindAdapter;
    private BaseAdapter mAdapter;

    /**
     * Total result count reported by the server; onScroll stops asking for pages once the number
     * of items held reaches it.
     */
    private int mMax;
    /**
     * True while a request is in flight. loadData sets it and loadOver clears it.
     */
    private boolean mIsLoading;


    private ImageView mMenuImage;//menu icon
    private PopupWindow mSelectTypePopupWindow;//选择类型弹出窗口
    private MySpinnerAdapter mSpinnerAdapter;

    /**
     * -1 shows all journal-type results, 0 only routes and 1 only journals. It starts at -1 to
     * match the adapter, which is built over the full mFindItemList.
     */
    private int mCurrentType = -1;//过滤类型
    private int mType;/*1:攻略 2：主题 3：用户 4：POI*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type is read first because an out-of-range value finishes the activity and returns
        // before any adapter or view is built.
        mType = getIntent().getIntExtra(EXTRA_SEARCH_TYPE, -1);
        mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_RESULT_ONLY);
        if (mType < 1 || mType > 4) {
            finish();
            return;
        }

        mKeyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        mMax = getIntent().getIntExtra(EXTRA_MAX, 0);
        mContext = this;

        // Inline adapter for user and place results that branches on mType. mType stays fixed for
        // the activity's life, so a recycled convertView always carries a ViewHolder built for the
        // same layout.
        mAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                if (mType == SearchFragment.SEARCH_TYPE_USER) {
                    return mUserList.size();
                } else {
                    return mLocationList.size();
                }
            }

            @Override
            public Object getItem(int position) {
                if (mType == SearchFragment.SEARCH_TYPE_USER) {
                    return mUserList.get(position);
                } else {
                    return mLocationList.get(position);
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    if (mType == SearchFragment.SEARCH_TYPE_USER) {
                        convertView = View.inflate(mContext, R.layout.user_list_item_layout, null);
                        holder.image = (BaseSimpleDraweeView) convertView.findViewById(R.id.following_item_avatar);
                        holder.vipUserTag = (ImageView) convertView.findViewById(R.id.user_list_item_vip_tag);

                        holder.title = (TextView) convertView.findViewById(R.id.following_item_name);
                        holder.subtitle = (TextView)  convertView.findViewById(R.id.following_item_user_desc);

                        // The follow control in the shared user row layout is hidden, since these
                        // rows only open profiles.
                        convertView.findViewById(R.id.following_item_follow_layout).setVisibility(View.GONE);
                        holder.gender = (ImageView) convertView.findViewById(R.id.following_item_gender);
                    } else {
                        convertView = View.inflate(mContext, R.layout.home_search_result_journal_item, null);
                        holder.image = (BaseSimpleDraweeView)convertView.findViewById(R.id.favourite_list_item_category_image);
                        holder.title = (TextView)convertView.findViewById(R.id.favourite_list_item_title);
                        holder.subtitle = (TextView)convertView.findViewById(R.id.favourite_list_item_subtitle);
                    }

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Binding branches on mType again because this one adapter serves two layouts.
                if (mType == SearchFragment.SEARCH_TYPE_USER) {
                    UserVO vo = mUserList.get(position);
                    if (vo != null) {
                        ImageUtil.displayAvatar(vo.avatar, holder.image);
                        if (vo.name != null) {
                            holder.title.setText(vo.name);
                        }
                        // The subtitle combines the user's journal count and place-comment count;
                        // for example, 3 and 5 give "3篇行程，5篇印象".
                        holder.subtitle.setText(vo.journals + "篇行程，" + vo.poi_comments + "篇印象");
                        // The icon is made visible before the gender check because a recycled row
                        // may still have it hidden from an earlier user.
                        holder.gender.setVisibility(View.VISIBLE);
                        // Gender 2 shows the female icon and 1 the male icon; any other value
                        // hides the icon.
                        if (vo.gender == 2) {
                            holder.gender.setImageResource(R.drawable.female);
                        } else if (vo.gender == 1) {
                            holder.gender.setImageResource(R.drawable.male);
                        } else {
                            holder.gender.setVisibility(View.GONE);
                        }
                        // The VIP tag is set both ways for the same recycling reason.
                        if (vo.vip) {
                            holder.vipUserTag.setVisibility(View.VISIBLE);
                        } else {
                            holder.vipUserTag.setVisibility(View.GONE);
                        }
                    }
                } else if (mType == SearchFragment.SEARCH_TYPE_POI) {
                    LocationVO vo = mLocationList.get(position);
                    holder.title.setText(vo.location.getName());
                    // The image URL is read at the same position as the place, which relies on the
                    // place load handler keeping mLocationImages index-aligned.
                    String imageUrl = mLocationImages.get(position);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        ImageUtil.displayImage(imageUrl, holder.image);
                    } else {
                        // Without an image URL, a local drawable is chosen by the place's category
                        // string. Any other category, including null, gets the generic drawable.
                        int resId;
                        if ("景点".equals(vo.location.category)) {
                            resId = R.drawable.location_category_sight_rec_v2;
                        } else if ("住宿".equals(vo.location.category)) {
                            resId = R.drawable.location_category_hotel_rec_v2;
                        } else if ("美食".equals(vo.location.category)) {
                            resId = R.drawable.location_category_food_rec_v2;
                        } else {
                            resId = R.drawable.location_category_more_rec_v2;
                        }
                        ImageUtil.displayImage(resId, holder.image);
                    }
                    holder.subtitle.setText(vo.location.city + " " + vo.location.country);
                } else {
                    IFindItemVO vo = mFindItemList.get(position);
                    if (vo != null) {
                        ImageUtil.displayImage(vo.getImage(), holder.image);
                        if (vo.getTitle() != null) {
                            holder.title.setText(vo.getTitle());
                        } else {
                            holder.title.setText("");
                        }
                        if (vo.getSubTitle() != null) {
                            holder.subtitle.setText(vo.getSubTitle());
                        }
                    }
                }
                return convertView;
            }
        };
        // The layout is set after the adapter exists and before initView looks up its views;
        // loadData(false) then fetches the first page.
        setContentView(R.layout.subsearch_activity_layout);
        initView();
        loadData(false);
    }

    @Override
    public void finish() {
        // searchView is only assigned in MODE_INPUT, hence the null check. Hiding the input method
        // before finishing closes any soft keyboard the search box opened.
        if (searchView != null) {
            searchView.hideInputMethod();
        }
        super.finish();
    }

    private void initView() {
        // In input mode only the search box is set up; the type title and the journal filter
        // spinner are configured only in the other mode.
        if (mMode == MODE_INPUT) {
            searchView = (TitleSearchView) findViewById(R.id.title_search);
            searchView.setVisibility(View.VISIBLE);
            searchView.setSearchCallBack(new TitleSearchView.SearchCallBack() {
                @Override
                public void searchValueChanged(String text) {

                }

                @Override
                public void searchValueClear() {

                }

                @Override
                public void searchSubmit(String text) {

                }

                @Override
                public void searchClose() {

                }
            });
        } else {
            findViewById(R.id.title_search).setVisibility(View.GONE);
            setTitle(R.string.discovery_index_journals);
            // The journal type replaces the title with a spinner in the action bar. initData must
            // run first because setSpinnerView hands mSpinnerAdapter to the spinner.
            if (mType == SearchFragment.SEARCH_TYPE_JOURNAL) {
                setTitle("");
                initData();
                setSpinnerView();
            } else if (mType == SearchFragment.SEARCH_TYPE_THEME) {
                setTitle(getString(R.string.common_theme));
            } else if (mType == SearchFragment.SEARCH_TYPE_USER) {
                setTitle(getString(R.string.common_user));
            } else {
                setTitle(getString(R.string.common_location));
            }
        }

        mListView = (ListView) findViewById(R.id.subsearch_list_view);
        mListEmptyView = findViewById(R.id.sub_search_result_empty_view);
        // The footer holds the load-more progress bar. It is added as not selectable so clicks on
        // it never reach mItemClickListener, and it is added before setAdapter, which older
        // ListView versions require.
        View view = View.inflate(this, R.layout.view_footer, null);
        mFootLoadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_more_view);
        mFootLoadingProgressBar.setVisibility(View.GONE);
        mListView.addFooterView(view, null, false);
        // Journal and theme results use their dedicated adapters over mFindItemList; user and
        // place results use the inline mAdapter.
        if (mType == SearchFragment.SEARCH_TYPE_JOURNAL) {
            // 攻略
            mFindAdapter = new FindRoutesAdapter(this, mFindItemList);
            mListView.setAdapter(mFindAdapter);
        } else if (mType == SearchFragment.SEARCH_TYPE_THEME) {
            // 主题
            mFindAdapter = new FindThemesAdapter(this, mFindItemList);
            mListView.setAdapter(mFindAdapter);
        } else {
            mListView.setAdapter(mAdapter);
        }
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(mOnScrollListener);
        // This is the full-screen progress view for a fresh load; the footer bar covers load-more.
        mLoadingProgressLayout = findViewById(R.id.sub_search_activity_progress);
    }


    /**
     * The spinner titles come from a string array resource, and their order must match the
     * position-to-filter mapping in setSpinnerView.
     */
    private void initData() {
        mSpinnerAdapter = new MySpinnerAdapter(getLayoutInflater(),
                this.getResources().getStringArray(R.array.routes_type_name));
    }

    private void setSpinnerView() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.action_bar_custom_spinner);
        Spinner spinner = (Spinner) actionBar.getCustomView().findViewById(R.id.spinner);

        spinner.setAdapter(mSpinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 maps to filter(0) for routes, position 2 to filter(1) for journals,
                // and any other position to filter(-1) for all. Position 0 gives -1, which equals
                // the starting mCurrentType, so filter returns without work.
                mSpinnerAdapter.setCheckPos(position);
                switch (position) {
                    case 1:
                        filter(0);
                        break;
                    case 2:
                        filter(1);
                        break;
                    default:
                        filter(-1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Adapter for the filter spinner: getView draws the collapsed header text, and getDropDownView
     * draws each row of the open list.
     */
    class MySpinnerAdapter extends BaseAdapter {
        private String[] titles;
        private LayoutInflater inflater;
        int checkPos = 0;

        public MySpinnerAdapter(LayoutInflater mInflater, String[] titles) {
            this.inflater = mInflater;
            this.titles = titles;
        }

        public void setCheckPos(int pos) {
            checkPos = pos;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is just its position, because the titles are only displayed and never read
            // back.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_layout_head, parent, false);
            }
            ((TextView) convertView).setText(titles[position]);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_layout_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(titles[position]);
            // Only the last drop-down row hides its divider. The divider is set both ways because
            // drop-down rows are recycled between positions.
            if (position == titles.length - 1) {
                convertView.findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }


    /**
     * Builds the all/official/user popup on the first call and reuses it afterwards. Each option
     * dismisses the window, calls filter with -1, 0 or 1, and swaps the menu icon to match.
     */
    private void showSelectShowTypeWindow() {
        if (mSelectTypePopupWindow == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.routes_activity_menu_popup_window_content_view_layout, null);
            layout.findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectTypePopupWindow.dismiss();
                    filter(-1);
                    mMenuImage.setImageResource(R.drawable.journal_type_all);
                }
            });
            layout.findViewById(R.id.official).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectTypePopupWindow.dismiss();
                    filter(0);
                    mMenuImage.setImageResource(R.drawable.journal_type_official);
                }
            });
            layout.findViewById(R.id.user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectTypePopupWindow.dismiss();
                    filter(1);
                    mMenuImage.setImageResource(R.drawable.journal_type_user);
                }
            });
            // The window is focusable and touchable outside, so a tap outside it dismisses it.
            mSelectTypePopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mSelectTypePopupWindow.setOutsideTouchable(true);
            mSelectTypePopupWindow.setFocusable(true);
            mSelectTypePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00));
        }
        mSelectTypePopupWindow.showAsDropDown(mMenuImage, ViewUtils.getScreenWidth() - mSelectTypePopupWindow.getWidth(), 0);
    }


    /**
     * Maps a clicked row to the item in the list currently shown and opens that item's detail
     * screen.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracting the header count turns a ListView position into a data index. No headers
            // are added here, so the count is 0, and the footer cannot be clicked.
            position -= mListView.getHeaderViewsCount();
            if (mType == SearchFragment.SEARCH_TYPE_JOURNAL) {
                IFindItemVO vo;
                // The journal type reads from the list matching the current filter, because the
                // adapter shows only that subset. For example, with filter 0, row 2 is the third
                // route, not the third result overall.
                if (mCurrentType == -1) {
                    vo = mFindItemList.get(position);
                } else if (mCurrentType == 0) {
                    vo = mRouteList.get(position);
                } else {
                    vo = mJournalList.get(position);
                }
                // Journal items open by URL in JournalDetailActivity; every other item is passed
                // whole to RoutesDetailActivity.
                if (vo.getType() == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
                    Intent intent = new Intent(mContext, JournalDetailActivity.class);
                    intent.putExtra("journal_url", vo.getUrl());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, RoutesDetailActivity.class);
                    intent.putExtra("find_item", vo);
                    startActivity(intent);
                }
            } else if (mType == SearchFragment.SEARCH_TYPE_THEME) {
                IFindItemVO vo = mFindItemList.get(position);
                if (vo == null) {
                    return;
                }
                Intent intent = new Intent(mContext, ThemesDetailActivity.class);
                intent.putExtra("find_item", vo);
                startActivity(intent);
            } else if (mType == SearchFragment.SEARCH_TYPE_USER) {
                UserVO vo = mUserList.get(position);
                if (vo == null) {
                    return;
                }
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra(ProfileActivity.EXTRA_UID, vo.id);
                startActivity(intent);
            } else if (mType == SearchFragment.SEARCH_TYPE_POI) {
                LocationVO vo = mLocationList.get(position);
                if (vo == null) {
                    return;
                }
                Intent intent = new Intent(mContext, LocationDetailActivity.class);
                intent.putExtra("location_mode_type", -1);
                intent.putExtra("location_entity", vo.location);
                startActivity(intent);
            }
        }
    };

    /**
     * Requests the next page when the last row comes into view.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // This is the number of items held for the current type, compared against mMax. For
            // journals it counts the unfiltered mFindItemList even when a filter shows fewer rows.
            int size;
            if (mType == SearchFragment.SEARCH_TYPE_USER) {
                size = mUserList.size();
            } else if (mType == SearchFragment.SEARCH_TYPE_POI) {
                size = mLocationList.size();
            } else {
                size = mFindItemList.size();
            }
            // Loads more only when the list is non-empty, the last row is visible (totalItemCount
            // includes the footer), no request is pending, and the server has more. For example,
            // 20 users plus the footer give totalItemCount 21; with firstVisibleItem 15 and 6 rows
            // visible, 15+6=21, so if mMax is 45, loadData(true) asks for offset 20.
            if (totalItemCount > 0 &&
                    (firstVisibleItem + visibleItemCount) == totalItemCount &&
                    !mIsLoading && size < mMax) {
                loadData(true);
            }
        }
    };

    /**
     * Holds the row views for mAdapter. gender and vipUserTag are only looked up in the user
     * layout and stay null for place rows.
     */
    private static class ViewHolder {
        private BaseSimpleDraweeView image;
        private TextView title;
        private TextView subtitle;
        private ImageView gender, vipUserTag;
    }

    /**
     * Switches the journal list between all (-1), routes (0) and journals (1) using the lists
     * already loaded, so no request is made. Other search types and repeating the current choice
     * are ignored.
     */
    public void filter(int type) {
        if (mType != SearchFragment.SEARCH_TYPE_JOURNAL) {
            return;
        }
        if (type == mCurrentType) {
            return;
        }
        // The cast matches initView, which attaches a FindRoutesAdapter whenever mType is the
        // journal type, the only type that gets past the first check.
        FindRoutesAdapter adapter = (FindRoutesAdapter) mFindAdapter;
        mCurrentType = type;
        if (type == 0) {
            adapter.resetData(mRouteList);
        } else if (type == 1) {
            adapter.resetData(mJournalList);
        } else {
            adapter.resetData(mFindItemList);
        }
        adapter.notifyDataSetChanged();
        // Scrolls back to the top because row positions in the new subset have no relation to the
        // old ones.
        mListView.setSelection(0);
    }


    /**
     * Empties every result list and resets mMax and mKeyword. With showEmpty, the empty view is
     * attached so the ListView shows it; otherwise the empty view is hidden and detached.
     */
    private void clearAllData(boolean showEmpty) {
        mMax = 0;
        mKeyword = "";
        mUserList.clear();
        mFindItemList.clear();
        mRouteList.clear();
        mJournalList.clear();
        mLocationList.clear();
        mLocationImages.clear();
        if (showEmpty) {
            mListView.setEmptyView(mListEmptyView);
        } else {
            mListEmptyView.setVisibility(View.GONE);
            mListView.setEmptyView(null);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches one page for mType. With loadMore it appends from an offset equal to the items held;
     * without it, it starts at 0 and replaces the list. A call made while a request is pending
     * does nothing.
     */
    private void loadData(final boolean loadMore) {
        if (mIsLoading) {
            return;
        }

        mIsLoading = true;
        // Paging shows the footer bar and a fresh load shows the full-screen progress; loadOver
        // hides both.
        if (loadMore) {
            mFootLoadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgressLayout.setVisibility(View.VISIBLE);
        }

        // The paging offset is the number of items already held. A fresh load always starts at 0
        // and replaces the list.
        int offset = 0;
        if (mType == SearchFragment.SEARCH_TYPE_USER) {
            if (loadMore) {
                offset = mUserList.size();
            }
        } else if (mType == SearchFragment.SEARCH_TYPE_POI) {
            if (loadMore) {
                offset = mLocationList.size();
            }
        } else {
            if (loadMore) {
                offset = mFindItemList.size();
            }
        }

        if (mType == SearchFragment.SEARCH_TYPE_USER) {
            FindConnectionManager.searchUser(this, mKeyword, -1, offset, new HttpResponseHandler<SparseArray<List<UserVO>>>() {
                @Override
                public void onSuccess(int statusCode, SparseArray<List<UserVO>> response) {
                    // Each handler calls loadOver first, so mIsLoading is cleared even when the
                    // handler returns early.
                    loadOver();
                    // An empty keyword, as left by clearAllData, ends with an empty list and no
                    // empty view.
                    if (TextUtils.isEmpty(mKeyword)) {
                        clearAllData(false);
                        return;
                    }
                    boolean none = true;
                    // The response is a SparseArray whose first key is the total result count and
                    // whose first value is this page. For example, key 45 holding 20 users sets
                    // mMax to 45 and adds those 20.
                    if (response != null && response.size() >= 1) {
                        mMax = response.keyAt(0);
                        List<UserVO> userList = response.valueAt(0);
                        if (!Utils.emptyCollection(userList)) {
                            none = false;
                            // A fresh load clears the old rows only once a non-empty page has
                            // arrived; an empty first page is handled by clearAllData below.
                            if (!loadMore) {
                                mUserList.clear();
                            }
                            mUserList.addAll(userList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // An empty first page shows the empty view, while an empty load-more page
                    // leaves the rows already held untouched.
                    if (none && !loadMore) {
                        clearAllData(true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // Failure only clears the loading state. The held rows stay, and scrolling to
                    // the end again can retry, since the count is still below mMax.
                    loadOver();
                }
            });
        } else if (mType == SearchFragment.SEARCH_TYPE_POI) {
            FindConnectionManager.searchPoi(this, mKeyword, offset, new HttpResponseHandler<SparseArray<List<LocationVO>>>() {
                @Override
                public void onSuccess(int statusCode, SparseArray<List<LocationVO>> response) {
                    loadOver();
                    if (TextUtils.isEmpty(mKeyword)) {
                        clearAllData(false);
                        return;
                    }
                    boolean none = true;
                    if (response != null && response.size() >= 1) {
                        mMax = response.keyAt(0);
                        List<LocationVO> locationList = response.valueAt(0);
                        if (!Utils.emptyCollection(locationList)) {
                            none = false;
                            // The place and image lists are cleared and refilled together so that
                            // one position indexes both.
                            if (!loadMore) {
                                mLocationList.clear();
                                mLocationImages.clear();
                            }
                            mLocationList.addAll(locationList);
                            // Image entries are added in the same order as the places, so getView
                            // can read both with one position.
                            mLocationImages.addAll(getLocationImages(locationList));
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    if (none && !loadMore) {
                        clearAllData(true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    loadOver();
                }


            });
        } else if (mType == SearchFragment.SEARCH_TYPE_JOURNAL) {
            //攻略
            FindConnectionManager.searchJournal(this, mKeyword, offset, new HttpResponseHandler<SparseArray<List<DiscoveryItemVO>>>() {
                @Override
                public void onSuccess(int statusCode, SparseArray<List<DiscoveryItemVO>> response) {
                    loadOver();
                    if (TextUtils.isEmpty(mKeyword)) {
                        clearAllData(false);
                        return;
                    }
                    boolean none = true;
                    if (response != null && response.size() >= 1) {
                        mMax = response.keyAt(0);
                        List<DiscoveryItemVO> findItemList = response.valueAt(0);
                        if (!Utils.emptyCollection(findItemList)) {
                            none = false;
                            // The cast matches the adapter that initView sets for this type.
                            FindRoutesAdapter adapter = (FindRoutesAdapter) mFindAdapter;
                            // A fresh load empties all three lists and the adapter's data before
                            // refilling them.
                            if (!loadMore) {
                                mFindItemList.clear();
                                mRouteList.clear();
                                mJournalList.clear();
                                adapter.resetData(null);
                            }

                            // Each non-null result goes into mFindItemList and, by item type, into
                            // mRouteList or mJournalList; the adapter only receives it when it
                            // matches the current filter. For example, with mCurrentType 0, a page
                            // of 3 routes and 2 journals adds 5 to mFindItemList but only the 3
                            // routes to the adapter. Items of any other type stay only in
                            // mFindItemList.
                            for (DiscoveryItemVO vo : findItemList) {
                                if (vo == null) {
                                    continue;
                                }
                                mFindItemList.add(vo);
                                if (mCurrentType == 0 || mCurrentType == 1) {
                                } else {
                                    adapter.appendData(vo);
                                }
                                if (vo.getType() == DiscoveryItemVO.ITEM_TYPE_ROUTE) {
                                    mRouteList.add(vo);
                                    if (mCurrentType == 0) {
                                        adapter.appendData(vo);
                                    }
                                } else if (vo.getType() == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
                                    mJournalList.add(vo);
                                    if (mCurrentType == 1) {
                                        adapter.appendData(vo);
                                    }
                                }
                            }

                            // The adapter is notified once after the whole page has been added.
                            mFindAdapter.notifyDataSetChanged();
                        }
                    }
                    if (none && !loadMore) {
                        clearAllData(true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    loadOver();
                }


            });

        } else if (mType == SearchFragment.SEARCH_TYPE_THEME) {
            //主题
            FindConnectionManager.searchTheme(this, mKeyword, offset, new HttpResponseHandler<SparseArray<List<DiscoveryItemVO>>>() {
                @Override
                public void onSuccess(int statusCode, SparseArray<List<DiscoveryItemVO>> response) {
                    loadOver();
                    if (TextUtils.isEmpty(mKeyword)) {
                        clearAllData(false);
                        return;
                    }
                    boolean none = true;
                    if (response != null && response.size() >= 1) {
                        mMax = response.keyAt(0);
                        List<DiscoveryItemVO> findItemList = response.valueAt(0);
                        if (!Utils.emptyCollection(findItemList)) {
                            none = false;
                            if (!loadMore) {
                                mFindItemList.clear();
                            }
                            // Theme results are kept unsplit because filter ignores this type.
                            mFindItemList.addAll(findItemList);
                            mFindAdapter.notifyDataSetChanged();
                        }
                    }
                    if (none && !loadMore) {
                        clearAllData(true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    loadOver();
                }


            });
        }
    }

    /**
     * Parses each place's images field as a JSON array and takes its first element as the display
     * URL. A null place or location, an empty array, or text that fails to parse as JSON leaves
     * the entry null.
     */
    private List<String> getLocationImages(List<LocationVO> locationVOs) {
        List<String> images = new ArrayList<String>();
        String images_content_string;
        JSONArray display_url_json_array;
        for (LocationVO locationVO : locationVOs) {
            images_content_string = null;
            if (locationVO != null && locationVO.location != null) {
                try {
                    display_url_json_array = new JSONArray(locationVO.location.images);
                    if (display_url_json_array.length() > 0) {
                        images_content_string = display_url_json_array.optString(0);
                    }
                } catch (JSONException e) {
                    images_content_string = null;
                }
            }
            // An entry is added for every input, including null places, so mLocationImages stays
            // index-aligned with mLocationList.
            mLocationImages.add(images_content_string);
        }
        return images;
    }

    /**
     * Ends a request: clearing mIsLoading lets onScroll and loadData start another one, and both
     * progress indicators are hidden.
     */
    private void loadOver() {
        mIsLoading = false;
        mFootLoadingProgressBar.setVisibility(View.GONE);
        mLoadingProgressLayout.setVisibility(View.GONE);
    }
}

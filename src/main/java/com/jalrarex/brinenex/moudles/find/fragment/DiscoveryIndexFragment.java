/*
 * Builds the discovery home screen from a single DiscoveryIndexVO fetched from the server and held
 * in mDiscoveryIndexVO. The screen has an auto-scrolling event banner, hot tags, a shortcut group
 * with a new-feed badge, a pager of daily place comments, three collection slots, and route and
 * theme rows placed under their section titles. initView wires views and adapters each time the
 * view is created; loadFromCache or loadFromServer then decide whether a request is needed, and
 * bindData pushes the held data into every section. The adapters and click listeners read
 * mDiscoveryIndexVO when they run, so they follow whatever data is held at that moment. A local
 * broadcast receiver, registered with the view and removed with it, zeroes the new-feed badge, and
 * mIsLoading keeps at most one request in flight.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.discovery.ShortCutViewGroup;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.viewpager.ViewPagerCircleIndicator;
import com.jalrarex.brinenex.common.view.viewpager.loop.AutoScrollLoopViewPager;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryCollectionsVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryIndexVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.model.service.IEvent;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.comment.DailyPoiCommentsActivity;
import com.jalrarex.brinenex.moudles.find.FindEventActivity;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.find.FindRoutesActivity;
import com.jalrarex.brinenex.moudles.find.FindThemesActivity;
import com.jalrarex.brinenex.moudles.find.TrendsActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationNearMoreActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.tag.view.TagWithTitleViewGroup;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment instance can outlive its view, so fields such as mDiscoveryIndexVO and the
 * collection view lists persist across view recreation, while the view references are reassigned
 * by each initView call.
 */
public class DiscoveryIndexFragment extends BaseFragment {

    private LinearLayout mContentViewContainer;
    private ProgressBar mProgressBar;
    private TextView mErrorTipView;
    /**
     * Single source of data for the whole screen; null until the first successful load, and
     * afterwards replaced only by a later successful, non-null response.
     */
    private DiscoveryIndexVO mDiscoveryIndexVO;

    private AutoScrollLoopViewPager mEventViewPager;
    private TagWithTitleViewGroup mTagGroup;
    private ShortCutViewGroup mShortViewGroup;
    private ViewPager mPcViewPager;

    /**
     * The four collection lists each hold exactly three slots after initView, and index i in every
     * list refers to the same collection item i.
     */
    private final List<TextView> mCollectionTitles = new ArrayList<>(3);
    private final List<TextView> mCollectionSubtitles = new ArrayList<>(3);
    private final List<BaseSimpleDraweeView> mCollectionImages = new ArrayList<>(3);
    private final List<ImageView> mCollectionTypeIcons = new ArrayList<>(3);

    /**
     * Clears the new-feed badge both in the view and in the held data, so a later bindData from
     * cache does not bring the old count back.
     */
    private BroadcastReceiver mNewFeedsClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Contants.INTENT_ACTION_NEW_FEEDS_HAVE_BEEN_READ.equals(intent.getAction())) {
                // Removes itself after the first matching broadcast, so further broadcasts are
                // ignored until onCreateView registers it again.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
                if (mDiscoveryIndexVO != null) {
                    // Zeroing the stored count also makes the trends shortcut pass 0 as its extra
                    // from now on.
                    mDiscoveryIndexVO.mNewFeedCount = 0;
                }
                mShortViewGroup.setNewFeedCount(0);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the framework attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.discovery_index_fragment, container, false);
        initView(view);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewFeedsClearReceiver, new IntentFilter(Contants.INTENT_ACTION_NEW_FEEDS_HAVE_BEEN_READ));
        // A restored instance fetches from the server. A fresh one goes through loadFromCache,
        // which binds what mDiscoveryIndexVO already holds or else fetches it.
        if (savedInstanceState != null)
            loadFromServer();
        else
            loadFromCache();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each created view holds at most one
        // registration of this receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewFeedsClearReceiver);
        super.onDestroyView();
    }

    private void initView(View view) {
        mProgressBar = view.findViewById(R.id.progress_bar);
        mErrorTipView = view.findViewById(R.id.error_tip);
        // The error tip doubles as a retry button; loadFromServer ignores taps while a request is
        // still running.
        mErrorTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFromServer();
            }
        });
        mContentViewContainer = view.findViewById(R.id.container);

        View checkNearby = mContentViewContainer.findViewById(R.id.check_nearby);
        checkNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LocationNearMoreActivity.class));
            }
        });

        mEventViewPager = mContentViewContainer.findViewById(R.id.event_viewpager);
        // The banner is sized, given its adapter and started scrolling before any data exists; the
        // adapter reports zero pages until mDiscoveryIndexVO is set.
        mEventViewPager.setBoundaryCaching(true);
        LinearLayout.LayoutParams layoutParameters = (LinearLayout.LayoutParams) mEventViewPager.getLayoutParams();
        layoutParameters.width = ViewUtils.getScreenWidth();
        // Banner height is a fifth of the screen width; for example, a 1080 px wide screen gives a
        // 216 px high banner.
        layoutParameters.height =  (int)(layoutParameters.width * 0.2f);
        mEventViewPager.setLayoutParams(layoutParameters);
        mEventViewPager.setAdapter(mEventPagerAdapter);
        mEventViewPager.setSmoothScrollDurationRatio(3f);
        mEventViewPager.startAutoScroll();

        mTagGroup = mContentViewContainer.findViewById(R.id.hot_tags_container);

        mShortViewGroup = mContentViewContainer.findViewById(R.id.discovery_short_cut_view_group);
        mShortViewGroup.setTrendsItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the held new-feed count, or 0 when nothing is loaded yet, so the trends
                // screen receives a number in every case.
                startActivity(new Intent(getActivity(), TrendsActivity.class)
                        .putExtra(TrendsActivity.EXTRA_NEW_FEED_COUNT, (mDiscoveryIndexVO == null) ? 0 : mDiscoveryIndexVO.mNewFeedCount));
            }
        });
        mShortViewGroup.setWriteJournalListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewPlan();
            }
        });

        mPcViewPager = mContentViewContainer.findViewById(R.id.daily_pc_view_pager);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPcViewPager.getLayoutParams();
        lp.width = ViewUtils.getScreenWidth();
        // Comment pager height is 0.4 of the width; for example, 1080 px wide gives 432 px high.
        lp.height = (int) (lp.width * 0.4f);
        mPcViewPager.setLayoutParams(lp);
        // Keeps up to two pages on each side of the current one alive, so neighbouring comment
        // fragments are not rebuilt while swiping.
        mPcViewPager.setOffscreenPageLimit(2);
        // FragmentPagerAdapter keeps the fragments it creates in the child fragment manager by
        // position, so getItem normally runs once per position and later data changes do not reach
        // fragments already created.
        mPcViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createEmbeddedDailyPoiCommentFragment(position);
            }

            @Override
            public int getCount() {
                // Reporting 0 before data arrives keeps getItem, which reads poiComments without a
                // null check, from being called too early.
                if (mDiscoveryIndexVO == null) return 0;
                return mDiscoveryIndexVO.poiComments.size();
            }
        });

        final ViewPagerCircleIndicator pcViewPagerCircleIndicator = mContentViewContainer.findViewById(R.id.daily_pc_view_pager_indicator);
        pcViewPagerCircleIndicator.setViewPager(mPcViewPager);

        mContentViewContainer.findViewById(R.id.collections_title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collections header only opens the event screen when collections data with
                // its URL has been loaded; before that, taps do nothing.
                if (mDiscoveryIndexVO != null && mDiscoveryIndexVO.discoveryCollectionsVO != null) {
                    startActivity(new Intent(getActivity(), FindEventActivity.class)
                            .putExtra(FindEventActivity.EXTRA_URL, mDiscoveryIndexVO.discoveryCollectionsVO.url));
                }
            }
        });

        mCollectionTitle = mContentViewContainer.findViewById(R.id.collection_title);

        // Clearing first matters because these lists are final fields on the fragment: without it,
        // a recreated view would append three more slots after the stale views of the previous
        // view.
        mCollectionImages.clear();
        mCollectionTitles.clear();
        mCollectionTypeIcons.clear();
        mCollectionSubtitles.clear();
        mCollectionImages.add((BaseSimpleDraweeView) mContentViewContainer.findViewById(R.id.collections_drawee_0));
        mCollectionImages.add((BaseSimpleDraweeView) mContentViewContainer.findViewById(R.id.collections_drawee_1));
        mCollectionImages.add((BaseSimpleDraweeView) mContentViewContainer.findViewById(R.id.collections_drawee_2));

        mCollectionTitles.add((TextView) mContentViewContainer.findViewById(R.id.collections_title_0));
        mCollectionTitles.add((TextView) mContentViewContainer.findViewById(R.id.collections_title_1));
        mCollectionTitles.add((TextView) mContentViewContainer.findViewById(R.id.collections_title_2));

        mCollectionTypeIcons.add((ImageView) mContentViewContainer.findViewById(R.id.collections_subtitle_image_0));
        mCollectionTypeIcons.add((ImageView) mContentViewContainer.findViewById(R.id.collections_subtitle_image_1));
        mCollectionTypeIcons.add((ImageView) mContentViewContainer.findViewById(R.id.collections_subtitle_image_2));

        mCollectionSubtitles.add((TextView) mContentViewContainer.findViewById(R.id.collections_subtitle_0));
        mCollectionSubtitles.add((TextView) mContentViewContainer.findViewById(R.id.collections_subtitle_1));
        mCollectionSubtitles.add((TextView) mContentViewContainer.findViewById(R.id.collections_subtitle_2));

        mContentViewContainer.findViewById(R.id.routes_title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FindRoutesActivity.class));
            }
        });

        mContentViewContainer.findViewById(R.id.themes_title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FindThemesActivity.class));
            }
        });
    }

    private TextView mCollectionTitle;

    /**
     * Called only through the pager adapter, whose count is non-zero only when mDiscoveryIndexVO
     * is set, so the data is present when index is used.
     */
    private EmbeddedDailyPoiCommentFragment createEmbeddedDailyPoiCommentFragment(int index) {
        EmbeddedDailyPoiCommentFragment fragment = new EmbeddedDailyPoiCommentFragment();
        fragment.setPoiCommentVO(mDiscoveryIndexVO.poiComments.get(index));
        fragment.setOnItemClickListener(new EmbeddedDailyPoiCommentFragment.OnItemClickListener() {
            @Override
            public void onClick(EmbeddedDailyPoiCommentFragment fragment) {
                if (mDiscoveryIndexVO == null)
                    return;
                // Collects the URLs of all non-null comments in list order and opens the daily
                // comments screen at the page currently shown, stamping it with today's date in
                // the yyyy.MM.dd pattern.
                ArrayList<String> urlArrayList = new ArrayList<>();
                for (PoiCommentVO poiCommentVO : mDiscoveryIndexVO.poiComments) {
                    if (poiCommentVO != null)
                        urlArrayList.add(poiCommentVO.url);
                }
                // With no usable URL at all, the click does nothing rather than opening an empty
                // comments screen.
                if (urlArrayList.size() <= 0) {
                    return;
                }
                startActivity(new Intent(getActivity(), DailyPoiCommentsActivity.class)
                        .putExtra(DailyPoiCommentsActivity.EXTRA_POI_COMMENT_URL_ARRAY_LIST, urlArrayList)
                        .putExtra(DailyPoiCommentsActivity.EXTRA_DATE_STRING, Utils.getDateStr(new Date(), "yyyy.MM.dd"))
                        .putExtra(DailyPoiCommentsActivity.EXTRA_DEFAULT_PAGE, mPcViewPager.getCurrentItem()));
            }
        });
        return fragment;
    }

    /**
     * Set when a request starts and cleared in both response callbacks; while it is true,
     * loadFromCache and loadFromServer both return at once.
     */
    private boolean mIsLoading = false;

    private void loadFromCache() {
        // Loads from the server when nothing is held yet, else binds the data already held in
        // mDiscoveryIndexVO.
        if (mIsLoading) return;

        // A recreated view of a fragment that already holds data rebinds from memory without a
        // network request.
        if (mDiscoveryIndexVO == null) {
            loadFromServer();
        } else {
            // show cache
            bindData();
        }
    }

    private void loadFromServer() {
        if (mIsLoading) return;
        // Switches to the spinner before the flag is set; a call that returns early on mIsLoading
        // leaves the current visibility untouched.
        showLoadingProgress();
        mIsLoading = true;

        FindConnectionManager.discoveryIndex(getActivity(), new HttpResponseHandler<DiscoveryIndexVO>() {
            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // The flag is cleared before the UI changes in both callbacks, so a retry from the
                // error tip is accepted right away.
                mIsLoading = false;
                showLoadingError();
            }

            @Override
            public void onSuccess(int statusCode, DiscoveryIndexVO discoveryIndexVO) {
                mIsLoading = false;
                // A successful response without a body is shown as an error, and any previously
                // held data stays in mDiscoveryIndexVO.
                if (discoveryIndexVO == null) {
                    showLoadingError();
                } else {
                    mDiscoveryIndexVO = discoveryIndexVO;
                    bindData();
                }
            }
        });
    }

    /**
     * showLoadingProgress, showLoadingError and the start of bindData each leave exactly one of
     * spinner, error tip and content visible.
     */
    private void showLoadingProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorTipView.setVisibility(View.GONE);
        mContentViewContainer.setVisibility(View.GONE);
    }

    private void showLoadingError() {
        mProgressBar.setVisibility(View.GONE);
        mErrorTipView.setVisibility(View.VISIBLE);
        mContentViewContainer.setVisibility(View.GONE);
    }

    private void bindData() {

        // Any exception thrown while binding ends the method at that point; sections bound before
        // it keep their state, and the content container stays visible.
        try {
            if (mDiscoveryIndexVO == null) {
                showLoadingError();
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mErrorTipView.setVisibility(View.GONE);
            mContentViewContainer.setVisibility(View.VISIBLE);

            // 推荐事件列表
            final int eventCount = mDiscoveryIndexVO.events.size();
            if (eventCount > 0) {
                // A single event disables paging so the banner cannot be swiped; two or more
                // events enable it, and notifyDataSetChanged makes the adapter read the new count.
                if (eventCount == 1) {
                    mEventViewPager.setPagingEnabled(false);
                } else {
                    mEventViewPager.setPagingEnabled(true);
                }
                mEventViewPager.notifyDataSetChanged();
            } else {
                // With no events, the banner and the divider line below it are hidden, and they
                // stay hidden on later binds because nothing here shows them again.
                mEventViewPager.setVisibility(View.GONE);
                mContentViewContainer.findViewById(R.id.discovery_index_frag_daily_pc_top_line).setVisibility(View.GONE);
            }

            // 热门标签
            if (mDiscoveryIndexVO.tags != null && mDiscoveryIndexVO.tags.size() > 0)
                mTagGroup.setData(mDiscoveryIndexVO.tags);

            // new feed count
            mShortViewGroup.setNewFeedCount(mDiscoveryIndexVO.mNewFeedCount);

            // daily poi comments
            final int poiCommentCount = mDiscoveryIndexVO.poiComments.size();
            // With no comments, the pager, its indicator and the shared divider line are hidden;
            // otherwise the adapter is told to recount from the new data.
            if (poiCommentCount < 1) {
                mPcViewPager.setVisibility(View.GONE);
                mContentViewContainer.findViewById(R.id.daily_pc_view_pager_indicator).setVisibility(View.GONE);
                mContentViewContainer.findViewById(R.id.discovery_index_frag_daily_pc_top_line).setVisibility(View.GONE);
            } else {
                mPcViewPager.getAdapter().notifyDataSetChanged();
            }
            // 集合
            if (mDiscoveryIndexVO.discoveryCollectionsVO != null) {
                final DiscoveryCollectionsVO collectionsVO = mDiscoveryIndexVO.discoveryCollectionsVO;
                // The title is set only for a non-empty name, so an empty name leaves the text
                // that is already in the layout.
                if (!StrUtils.isEmpty(collectionsVO.name))
                    mCollectionTitle.setText(collectionsVO.name);
                final int collectionsCount = collectionsVO.discoveryCollectionItems.size();
                // Item i fills slot i of the four view lists built in initView; null items leave
                // their slot as it was.
                for (int i = 0; i < collectionsCount; i++) {
                    DiscoveryItemVO itemVO = collectionsVO.discoveryCollectionItems.get(i);
                    if (itemVO != null) {

                        // The slot index is stored as the view tag, so the click handler looks up
                        // the item again from the currently held data instead of keeping this
                        // itemVO.
                        mCollectionImages.get(i).setTag(Integer.valueOf(i));
                        mCollectionImages.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DiscoveryItemVO itemVO = mDiscoveryIndexVO.discoveryCollectionsVO.discoveryCollectionItems.get((Integer)v.getTag());
                                // Routes and themes receive the whole item as the find_item extra,
                                // journals only their URL; any other type ignores the tap.
                                if (itemVO.type == DiscoveryItemVO.ITEM_TYPE_ROUTE) {
                                    startActivity(new Intent(getActivity(), RoutesDetailActivity.class).putExtra("find_item", itemVO));
                                } else if (itemVO.type == DiscoveryItemVO.ITEM_TYPE_THEME) {
                                    startActivity(new Intent(getActivity(), ThemesDetailActivity.class).putExtra("find_item", itemVO));
                                } else if (itemVO.type == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
                                    startActivity(new Intent(getActivity(), JournalDetailActivity.class).putExtra("journal_url", itemVO.getUrl()));
                                }
                            }
                        });

                        if (!StrUtils.isEmpty(itemVO.title))
                            mCollectionTitles.get(i).setText(itemVO.title);
                        // Journals get the journal icon and every other type, themes included,
                        // gets the route icon.
                        if (itemVO.type == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
                            mCollectionTypeIcons.get(i).setImageResource(R.drawable.icon_collection_journal);
                        } else {
                            mCollectionTypeIcons.get(i).setImageResource(R.drawable.icon_collection_route);
                        }
                        if (!StrUtils.isEmpty(itemVO.destinations))
                            mCollectionSubtitles.get(i).setText(itemVO.destinations);
                        ImageUtil.displayImage(itemVO.background_image, mCollectionImages.get(i));
                    }
                }
            } // bind collection data done

            // 推荐线路列表

            int routePosition = mContentViewContainer.indexOfChild(mContentViewContainer.findViewById(R.id.routes_title_layout));
            // routePosition is -1 when routes_title_layout is not a direct child of the container,
            // and then no route rows are added.
            int routeCount = mDiscoveryIndexVO.journals.size();
            if (routePosition >= 0 && routeCount > 0) {
                for (int i = 0;i < routeCount; i++) {
                    DiscoveryItemVO itemVO = mDiscoveryIndexVO.journals.get(i);
                    if (itemVO != null) {
                        // Each row is inflated without a parent, and its own index is stored in
                        // the tag so the click can fetch the current item from
                        // mDiscoveryIndexVO.journals.
                        View view = View.inflate(getActivity(), R.layout.find_routes_fragment_item, null);
                        view.setTag(Integer.valueOf(i));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DiscoveryItemVO itemVO = mDiscoveryIndexVO.journals.get((Integer) v.getTag());
                                // Journals open by URL; every other type is treated as a route and
                                // is passed whole.
                                if (itemVO.type == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
                                    Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
                                    intent.putExtra("journal_url", itemVO.getUrl());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), RoutesDetailActivity.class);
                                    intent.putExtra("find_item", itemVO);
                                    startActivity(intent);
                                }
                            }
                        });

                        ImageUtil.displayImage(itemVO.getImage(), (BaseSimpleDraweeView) view.findViewById(R.id.find_route_recommend_background));
                        if (!StrUtils.isEmpty(itemVO.getTitle()))
                            ((TextView) view.findViewById(R.id.find_route_recommend_title)).setText(itemVO.getTitle());
                        final TextView textView = view.findViewById(R.id.find_route_recommend_highlights);

                        if (itemVO.type == DiscoveryItemVO.ITEM_TYPE_JOURNAL) {
                            // Only journal rows show the author avatar; it carries user_id in its
                            // tag, and a tap opens that user's profile.
                            BaseSimpleDraweeView userImageView = (BaseSimpleDraweeView)view.findViewById(R.id.find_route_user_image);
                            userImageView.setVisibility(View.VISIBLE);
                            userImageView.setTag(itemVO.user_id);
                            userImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                    intent.putExtra(ProfileActivity.EXTRA_UID, (Integer) v.getTag());
                                    startActivity(intent);
                                }
                            });

                            // Falls back to the bundled default avatar when the item has no avatar
                            // URL.
                            if (!StrUtils.isEmpty(itemVO.avatar)) {
                                ImageUtil.displayImage(itemVO.avatar, userImageView);
                            } else {
                                ImageUtil.displayImage(R.drawable.user_avatar_default, userImageView);
                            }

                            // journalHot bit 0: essence, bit 1: special
                            ImageView star = (ImageView)view.findViewById(R.id.find_route_recommend_essence_image);
                            // Each flag is tested on its own, so for example journalHot 3 shows
                            // both badges, 2 shows only the special badge, and 0 shows neither.
                            if ((itemVO.journalHot & 1) > 0) {
                                star.setVisibility(View.VISIBLE);
                            } else {
                                star.setVisibility(View.GONE);
                            }

                            ImageView shine = (ImageView)view.findViewById(R.id.find_route_recommend_special_image);
                            if ((itemVO.journalHot & 2) > 0) {
                                shine.setVisibility(View.VISIBLE);
                            } else {
                                shine.setVisibility(View.GONE);
                            }

                            // Builds the journal highlight line from empty: the departure date,
                            // converted by Utils.getDateStr with the two patterns given, then the
                            // duration followed by a fixed suffix, then the destinations.
                            textView.setText("");
                            if (!StrUtils.isEmpty(itemVO.departure_date)) {
                                String departureDate = Utils.getDateStr(itemVO.departure_date, "yyyy/MM/dd", "yyyy.MM.dd");
                                if (!StrUtils.isEmpty(departureDate)) {
                                    textView.append(departureDate);
                                }
                            }
                            // The separator goes in only when a date was written, so with no date
                            // and a duration of 5 the line starts with the 5 and its suffix rather
                            // than with a slash.
                            if (textView.getText().length() > 0) {
                                textView.append(" / ");
                            }
                            textView.append(String.valueOf(itemVO.duration));
                            textView.append("天");

                            textView.append(" / ");
                            textView.append(itemVO.destinations);
                        } else {
                            // Non-journal rows show only the subtitle in the highlights view.
                            textView.setText(itemVO.getSubTitle());
                        }

                        // Rows are inserted right after the section title in order: with the title
                        // at child index 4, row 0 goes to index 5 and row 1 to index 6. The first
                        // row also gets a negative top margin of ViewUtils.getPixels(5f), which
                        // pulls it up against the title.
                        if (i == 0) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.topMargin = -ViewUtils.getPixels(5f);
                            mContentViewContainer.addView(view, routePosition + i + 1, layoutParams);
                        } else {
                            mContentViewContainer.addView(view, routePosition + i + 1);
                        }
                    }
                }
            }

            // The themes title is looked up only after the route rows are inserted, because those
            // insertions move it down and an earlier index would put themes inside the routes.
            View layout = mContentViewContainer.findViewById(R.id.themes_title_layout);
            int themesPosition = mContentViewContainer.indexOfChild(layout);
            int themesCount = mDiscoveryIndexVO.themes.size();
            if (themesPosition >= 0 && themesCount > 0) {
                for (int i = 0; i < themesCount; i++){
                    DiscoveryItemVO itemVO = mDiscoveryIndexVO.themes.get(i);
                    if (itemVO != null) {
                        View view = View.inflate(getActivity(), R.layout.find_themes_fragment_item, null);
                        view.setTag(Integer.valueOf(i));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the theme by the row's stored index at click time and
                                // passes it whole as find_item.
                                int pos = (Integer) v.getTag();
                                startActivity(new Intent(getActivity(), ThemesDetailActivity.class)
                                        .putExtra("find_item", mDiscoveryIndexVO.themes.get(pos)));
                            }
                        });

                        ImageUtil.displayImage(itemVO.getImage(), (BaseSimpleDraweeView) view.findViewById(R.id.theme_recommend_theme_image));
                        if (!StrUtils.isEmpty(itemVO.getTitle()))
                            ((TextView) view.findViewById(R.id.theme_recommend_theme_title)).setText(itemVO.getTitle());
                        if (!StrUtils.isEmpty(itemVO.getSubTitle()))
                            ((TextView) view.findViewById(R.id.theme_recommend_theme_highlights)).setText("= " + itemVO.getSubTitle() + " =");

                        if (i == 0) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.topMargin = -ViewUtils.getPixels(5f);
                            mContentViewContainer.addView(view, themesPosition + i + 1, layoutParams);
                        } else {
                            mContentViewContainer.addView(view, themesPosition + i + 1);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Banner adapter whose pages are plain image views built on demand; the count follows the held
     * events, and the page view itself is the key object returned to the pager.
     */
    private PagerAdapter mEventPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            if (mDiscoveryIndexVO == null)
                return 0;
            return mDiscoveryIndexVO.events.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with the container as parent but not attached, because the view is added to
            // the container explicitly below.
            BaseSimpleDraweeView draweeView = (BaseSimpleDraweeView) LayoutInflater.from(getActivity()).inflate(R.layout.simple_drawee_view_layout, container, false);
            draweeView.setTag(Integer.valueOf(position));
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    // The event is looked up again by the tagged position, so the tap acts on the
                    // current data held for that page.
                    final IEvent event = mDiscoveryIndexVO.events.get(index);
                    if (event != null) {
                        if (event instanceof EventVO) {
                            final EventVO eventVO = (EventVO) event;
                            // EventVO type 1 opens the event screen and type 2 the event comment
                            // screen, both with the whole object; other types ignore the tap, and
                            // TopicVO opens the topic screen by name.
                            if (eventVO.type == 1) {
                                startActivity(new Intent(getActivity(), FindEventActivity.class)
                                        .putExtra("find_event_vo_object", eventVO));
                            } else if (eventVO.type == 2) {
                                startActivity(new Intent(getActivity(), FindEventCommentActivity.class)
                                        .putExtra("find_event_vo_object", eventVO));
                            }
                        } else if (event instanceof TopicVO) {
                            startActivity(new Intent(getActivity(), TopicDetailActivity.class)
                                    .putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, event.getName()));
                        }
                    }
                }
            });
            ImageUtil.displayImage(mDiscoveryIndexVO.events.get(position).getImage(), draweeView);
            container.addView(draweeView);
            return draweeView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object any) {
            // Removes the page view that instantiateItem returned for this position.
            if (any instanceof View) {
                container.removeView((View) any);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object any) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == any;
        }
    };

    private ViewPager.PageTransformer mPageTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
        }
    };

    /**
     * Returns the keywords list held in mDiscoveryIndexVO itself, not a copy, or null while
     * nothing has been loaded.
     */
    public ArrayList<String> getHotKeywords() {
        if (mDiscoveryIndexVO != null) {
            return mDiscoveryIndexVO.keywords;
        }
        return null;
    }
}

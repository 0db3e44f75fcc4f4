/*
 * Shows one topic's feed: a header with image, name and description, an optional row of three
 * similar topics, and a pager of FeedDataFragment pages that share one SwipeRefreshLayout spinner.
 * onCreate reads the arguments built by createInstance, then onViewCreated runs initView before
 * initData, because initData uses the indicator and pager that initView looks up. mTopicCity, when
 * set, decides whether the similar-topics row, the second page and the indicator appear, and it
 * supplies the header and the share content. The participate button is gated on login and opens a
 * menu that leads to creating or picking an impression. A successful create comes back through
 * onActivityResult and is shown in the publish view.
 */
package com.jalrarex.brinenex.moudles.find.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.poicomment.PoiCommentPublishView;
import com.jalrarex.brinenex.common.view.viewpager.ViewPagerIndicator;
import com.jalrarex.brinenex.model.GetTopicCity.GetTopicCity;
import com.jalrarex.brinenex.model.GetTopicCity.Similar;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.chat.model.ChatMessage;
import com.jalrarex.brinenex.moudles.impression.CreatePoiCommentSelectPoiActivity;
import com.jalrarex.brinenex.moudles.impression.MyPoiCommentsActivity;
import com.jalrarex.brinenex.moudles.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.moudles.topic.TopicLastActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Topic feed screen: a header, up to three similar topics, and a pager with a "最新" page and, when
 * the topic has one, a "精选" page. setTopicCity must be called before the view is created, because
 * showShare reads mTopicCity without a null check.
 */
public class FeedTabFragment extends BaseFragment {
    private static final String tag = FeedTabFragment.class.getSimpleName();

    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    private FeedDataFragment mFeedDataNewFragment;
    private FeedDataFragment mFeedDataHotFragment;

    private PoiCommentPublishView publishView;
    private BaseSimpleDraweeView mHeaderImageView;
    private TextView mNameView;
    private TextView mDescView;

    private TextView mErrorTip;
    private String mTopicName;
    private boolean mCityTopic;
    private GetTopicCity mTopicCity;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * A topic name containing "印象@" is also treated as a city topic.
     */
    public static FeedTabFragment createInstance(String topicName, boolean cityTopic) {
        Bundle args = new Bundle();
        args.putString("topic_name", topicName);
        // A topic name that contains the marker anywhere counts: createInstance("印象@x", false)
        // stores city_topic as true. topicName must not be null, since indexOf is called on it.
        cityTopic = cityTopic || topicName.indexOf("印象@") >= 0;
        args.putBoolean("city_topic", cityTopic);
        FeedTabFragment fragment = new FeedTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setTopicCity(GetTopicCity topicCity) {
        this.mTopicCity = topicCity;
        this.mTopicName = topicCity.getName();
    }

    /**
     * Request code for the impression editor, so that onActivityResult can tell its reply apart
     * from others.
     */
    private static final int POI_EDIT_RESULT = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If setTopicCity ran before onCreate, this replaces the name it set with the name
            // from the arguments. Without arguments, that earlier name is kept.
            mTopicName = bundle.getString("topic_name");
            mCityTopic = bundle.getBoolean("city_topic");
        }
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent and stored in the inherited layout field, which
        // onViewCreated then hands to initView.
        layout = View.inflate(getActivity(), R.layout.feed_tab_fragment, null);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(layout);
        initData();
    }

    private void initView(View layout) {
        if (mTopicCity != null) {
            // The row is filled only when there are at least three similar topics, and only the
            // first three are used. With fewer, the row's visibility is left as the layout defines
            // it.
            if (mTopicCity.getSimilar() != null && mTopicCity.getSimilar().size() >= 3) {
                getViewById(R.id.city_topic).setVisibility(View.VISIBLE);
                Similar similar1 = mTopicCity.getSimilar().get(0);
                Similar similar2 = mTopicCity.getSimilar().get(1);
                Similar similar3 = mTopicCity.getSimilar().get(2);
                ((TextView) getViewById(R.id.title1)).setText("#" + similar1.getName() + "#");
                ((TextView) getViewById(R.id.title2)).setText("#" + similar2.getName() + "#");
                ((TextView) getViewById(R.id.title3)).setText("#" + similar3.getName() + "#");
                // A null or empty image URL skips loading, so the image view keeps whatever it
                // already shows.
                if (!TextUtils.isEmpty(similar1.getImage())) {
                    ImageUtil.displayImage(similar1.getImage(), (BaseSimpleDraweeView) getViewById(R.id.image1));
                }
                if (!TextUtils.isEmpty(similar2.getImage())) {
                    ImageUtil.displayImage(similar2.getImage(), (BaseSimpleDraweeView) getViewById(R.id.image2));
                }
                if (!TextUtils.isEmpty(similar3.getImage())) {
                    ImageUtil.displayImage(similar3.getImage(), (BaseSimpleDraweeView) getViewById(R.id.image3));
                }
            }
            if (!mTopicCity.getHasHot()) {
                if (mIndicator != null) {
                    mIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            getViewById(R.id.city_topic).setVisibility(View.GONE);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        // A pull on the spinner refreshes only the page that is currently visible, through
        // mOnRefreshListener.
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        mIndicator = (ViewPagerIndicator) layout.findViewById(R.id.id_stickynavlayout_indicator);
        mIndicator.setIndicatorClickListener(mIndicatorClickListener);
        // Without a hot page there is only one tab, so the indicator is hidden
        if (mTopicCity != null && !mTopicCity.getHasHot()) {
            mIndicator.setVisibility(View.GONE);
        }
        mViewPager = (ViewPager) layout.findViewById(R.id.id_stickynavlayout_viewpager);
        publishView = (PoiCommentPublishView) layout.findViewById(R.id.topic_poi_comment_publish);

        mHeaderImageView = (BaseSimpleDraweeView) layout.findViewById(R.id.simple_drawee_view);
        mNameView = (TextView) layout.findViewById(R.id.topic_name);
        mDescView = (TextView) layout.findViewById(R.id.topic_desc);

        mErrorTip = (TextView) layout.findViewById(R.id.error_tip);
        final View participate_in_topic = layout.findViewById(R.id.participate_in_topic_layout);
        // The button is always shown; logging in is checked on each tap instead.
        participate_in_topic.setVisibility(View.VISIBLE);
        participate_in_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no user, a login dialog opens first and the menu follows only on success.
                // Cancelling does nothing.
                if (BrinenexApplication.getUser_2() == null) {
                    LoginDialog.login(getActivity(), null, new LoginDialog.LoginCallBack() {
                        @Override
                        public void success(Object obj) {
                            showSlideUpMenu();
                        }

                        @Override
                        public void cancel(Object obj) {

                        }

                        @Override
                        public void start(Object obj) {

                        }
                    });
                } else {
                    showSlideUpMenu();
                }
            }
        });
    }

    private void initData() {
        // Both labels are always set. When there is only one page, initView has already hidden the
        // indicator.
        mIndicator.setIndicatorText("最新","精选");

        // Both pages are built even when getCount returns 1. In that case the second is never
        // shown, and onRefresh never reaches it because the current item stays 0.
        mFeedDataNewFragment = FeedDataFragment.createInstance(FeedDataFragment.TYPE_FEED_NEW, mTopicName);
        mFeedDataHotFragment = FeedDataFragment.createInstance(FeedDataFragment.TYPE_FEED_HOT, mTopicName);

        // Both pages report to the same callback, so either one's loading state drives the single
        // spinner.
        mFeedDataNewFragment.setRefreshCallback(mRefreshCallback);
        mFeedDataHotFragment.setRefreshCallback(mRefreshCallback);

        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Two pages only when a topic is set and has a hot page, for example getHasHot()
                // true gives 2. A null mTopicCity or getHasHot() false gives 1.
                return mTopicCity != null && mTopicCity.getHasHot() ? 2 : 1;
            }

            @Override
            public Fragment getItem(int position) {
                // Position 0 is the latest page and every other position is the hot page; with
                // getCount at most 2, only position 1 reaches it.
                if (position == 0) {
                    return mFeedDataNewFragment;
                } else {
                    return mFeedDataHotFragment;
                }
            }
        };

        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // Called after initView has found the header views, which this method needs.
        setTopicHeaderViewForTopicDetail();
        // A topic with a hot page opens on the second page. The indicator update is posted, so it
        // runs on a later turn of the UI thread, after this setup returns.
        if (mTopicCity != null && mTopicCity.getHasHot()) {
            mIndicator.post(new Runnable() {
                @Override
                public void run() {
                    mIndicator.setPage(1);
                }
            });
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(0);
        }

    }

    private ViewPagerIndicator.IndicatorClickListener mIndicatorClickListener = new ViewPagerIndicator.IndicatorClickListener() {
        @Override
        public void onClick(int pos) {
            // Scrolls with animation. The page-change listener then moves the indicator, so a tap
            // and a swipe update it the same way.
            mViewPager.setCurrentItem(pos, true);
        }
    };


    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator in step when the user swipes instead of tapping.
            mIndicator.setPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private FeedDataFragment.RefreshCallback mRefreshCallback = new FeedDataFragment.RefreshCallback() {
        @Override
        public void startRefresh() {
            // The null checks let a page report refresh state even when initView has not yet
            // assigned the layout.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        public void endRefresh() {

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Item 0 refreshes the latest page, and any other item refreshes the hot page.
            if (mViewPager.getCurrentItem() == 0) {
                mFeedDataNewFragment.refresh();
            } else {
                mFeedDataHotFragment.refresh();
            }
        }
    };

    private void showSlideUpMenu() {
        List<String> options = new ArrayList<String>(2);
        options.add("添加新印象");
        options.add("从现有印象中选择");
        SlideUpMenuDialog.show(getActivity(), options, null, new SlideUpMenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Positions follow the order in which the options were added; any other position
                // is ignored.
                switch (position) {
                    case 0:
                        gotoCreatePoiCommentSelectPoiPage();
                        break;
                    case 1:
                        gotoPoiCommentSelectPage();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    private void gotoCreatePoiCommentSelectPoiPage() {
        Intent intent = new Intent(getActivity(), PoiCommentEditActivity.class);
        intent.putExtra(PoiCommentEditActivity.EXTRA_POI_WRITE_IMPRESSION, true);
        intent.putExtra(CreatePoiCommentSelectPoiActivity.EXTRA_TOPIC_NAME, mTopicName);
        // Started for a result so that a saved impression comes back to onActivityResult.
        startActivityForResult(intent, POI_EDIT_RESULT);
    }

    private void gotoPoiCommentSelectPage() {
        // Started from the activity without a request code, so picking an existing impression
        // never returns to this fragment.
        getActivity().startActivity(new Intent(getActivity(), MyPoiCommentsActivity.class)
                .putExtra(MyPoiCommentsActivity.EXTRA_TOPIC_NAME, mTopicName));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feed_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.more) {
            List<String> options = new ArrayList<String>(2);
            options.add("更多话题");
            options.add("分享");
            // Same menu dialog as the participate menu: position 0 opens the topic list and
            // position 1 shares.
            SlideUpMenuDialog.show(getActivity(), options, null, new SlideUpMenuDialog.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    switch (position) {
                        case 0:
                            startActivity(new Intent(getActivity(), TopicLastActivity.class));
                            break;
                        case 1:
                            showShare();
                            break;
                        default:
                            break;
                    }
                }
            });
            // Returning true marks the more item as handled, so it is not passed on to other
            // handlers.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showShare() {
        RepostDialog repostDialog = new RepostDialog(getActivity(), false, true);
        repostDialog.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                // Only completed shares are counted under the analytics event "topic_share".
                // Errors and cancels are not reported.
                MobclickAgent.onEvent(getActivity(), "topic_share");
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        repostDialog.setText("这个话题有意思：" + mTopicCity.getName());
        repostDialog.setImageUrl(mTopicCity.getImage());
        // The share link is a fixed host prefix plus the topic's relative URL, and it is used as
        // the link, the site and the site URL. The chat message below gets the relative URL
        // unchanged.
        String url = "http://travelapp.example" + mTopicCity.getUrl();
        repostDialog.setUrl(url);
        repostDialog.setSite(url);
        repostDialog.setSiteUrl(url);
        repostDialog.setTitle(mContext.getString(R.string.app_name));

        ChatMessage message = new ChatMessage();
        message.setTitle(mTopicCity.getName());
        message.setSubTitle("");
        message.setResourceType(ResourceType.TOPIC);
        message.setUrl(mTopicCity.getUrl());
        message.setImage(mTopicCity.getImage());
        repostDialog.setChatMessage(message);
        repostDialog.show();
    }

    private void setTopicHeaderViewForTopicDetail() {
        // Returns when there is no topic, or when the header image view was not found.
        if (mTopicCity == null || mHeaderImageView == null) {
            return;
        }

        if (!StrUtils.isEmpty(mTopicCity.getImage())) {
            ImageUtil.displayImage(mTopicCity.getImage(), mHeaderImageView);
        } else {
            // With no topic image, a built-in cover is chosen from the length of the name. Two
            // names of equal length therefore get the same cover.
            ImageUtil.displayImage(ImageUtil.ForUser.getCoverId(mTopicCity.getName().length()) , mHeaderImageView);
        }
        mNameView.setText(mTopicCity.getName());
        // The description view is hidden when the text is null or empty, so no blank line is left
        // in the header.
        if (!StrUtils.isEmpty(mTopicCity.getDesc())) {
            mDescView.setVisibility(View.VISIBLE);
            mDescView.setText(mTopicCity.getDesc());
        } else {
            mDescView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reply with no data, such as a cancelled editor that returned nothing, is ignored.
        if (data == null) {
            return;
        }

        if (requestCode == POI_EDIT_RESULT) {
            boolean poi_comment_result = data.getBooleanExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT_RESULT, false);
            PoiComment poiComment = data.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT);
            // The comment is shown in the publish view only when the editor flagged success. Any
            // other reply falls through without effect.
            if (poi_comment_result) {
                publishView.setPoiComment(poiComment);
                publishView.show();
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

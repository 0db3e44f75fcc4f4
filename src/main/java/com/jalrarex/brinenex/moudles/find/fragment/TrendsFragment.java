/*
 * Shows a two-page feed screen: a ViewPager holding a hot feed and a following feed, two clickable
 * tab headers kept in step with the pager, a badge on the second tab for the new-feed count passed
 * in through createInstance, and a button that opens point selection for a new comment after
 * asking the user to log in when needed. onCreateView inflates the layout, wires everything in
 * initView and registers a local broadcast receiver that hides the badge. onDestroyView
 * unregisters that receiver.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.impression.CreatePoiCommentSelectPoiActivity;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;

public class TrendsFragment extends BaseFragment {

    /**
     * Filled once and reused, because initView only adds fragments when the list is empty. A view
     * recreated while this fragment instance survives therefore gets the same two FeedFragments.
     * Index 0 is the hot feed and index 1 the following feed, matching tab0 and tab1.
     */
    private final ArrayList<FeedFragment> mFeedFragments = new ArrayList<FeedFragment>(2);
    private ViewPager mViewPager;
    private View tab0;
    private View indicator0;
    private TextView title0;
    private View tab1;
    private View indicator1;
    private TextView title1;
    private TextView noti1;

    /**
     * The count is read back under the same "feeds_count" key in initView to fill the badge on the
     * second tab.
     */
    public static TrendsFragment createInstance(int count) {
        TrendsFragment fragment = new TrendsFragment();
        Bundle args = new Bundle();
        args.putInt("feeds_count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.trends_fragment, null);
        initView(view);

        // Paired with the unregister call in onDestroyView, so the receiver is registered only
        // while this view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewFeedsClearReceiver,
                new IntentFilter(Contants.INTENT_ACTION_NEW_FEEDS_HAVE_BEEN_READ));

        return view;
    }

    private void initView(View view) {
        if (mFeedFragments.isEmpty()) {
            mFeedFragments.add(FeedFragment.createInstance(FeedFragment.TYPE_FEED_HOT, false));
            mFeedFragments.add(FeedFragment.createInstance(FeedFragment.TYPE_FEED_FOLLOWING, true));
        }
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Pages come straight from mFeedFragments, so the pager has exactly as many pages as the
        // list holds, which is two after the fill above.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFeedFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFeedFragments.size();
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showTab(position);
                FeedFragment fragment = mFeedFragments.get(position);
                // The second feed is loaded only when its page is first shown
                if (fragment.getType() == FeedFragment.TYPE_FEED_FOLLOWING) {
                    fragment.lazyLoad();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tab0 = view.findViewById(R.id.tab0);
        title0 = (TextView) view.findViewById(R.id.title0);
        indicator0 = view.findViewById(R.id.indicator0);

        tab1 = view.findViewById(R.id.tab1);
        title1 = (TextView) view.findViewById(R.id.title1);
        indicator1 = view.findViewById(R.id.indicator1);
        noti1 = (TextView) view.findViewById(R.id.noti1);
        // Starts with the first tab marked, matching the pager's initial page 0; showTab swaps
        // these on every later change.
        indicator0.setVisibility(View.VISIBLE);
        indicator1.setVisibility(View.GONE);

        tab0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header updates at once. setCurrentItem then also fires onPageSelected when
                // the page actually changes, which repeats showTab and, for tab 1, starts the
                // following feed's lazy load.
                showTab(0);
                mViewPager.setCurrentItem(0, true);
            }
        });

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
                mViewPager.setCurrentItem(1, true);
            }
        });

        // Badge text: counts from 1 to 99 are shown as they are and larger ones are capped, so 7
        // shows "7" and 150 shows "99+". A missing argument bundle, a zero count or a negative
        // count leaves hasNews false, and the badge is hidden.
        boolean hasNews = false;
        Bundle args = getArguments();
        if (args != null) {
            int count = args.getInt("feeds_count", 0);
            if (count > 0) {
                hasNews = true;
                if (count > 99) {
                    noti1.setText("99+");
                } else {
                    noti1.setText(count + "");
                }
            }
        }

        if (!hasNews) {
            noti1.setVisibility(View.GONE);
        }

        view.findViewById(R.id.create_pc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a logged-in user, the login dialog is shown first and the selection
                // screen opens only from its success callback. Start and cancel do nothing, so
                // cancelling leaves the user on this screen.
                if (BrinenexApplication.getUser_2() == null) {
                    LoginDialog.login(getActivity(), Integer.valueOf(1), new LoginDialog.LoginCallBack() {
                        @Override
                        public void start(Object obj) {

                        }

                        @Override
                        public void success(Object obj) {
                            Intent intent = new Intent(getActivity(), CreatePoiCommentSelectPoiActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void cancel(Object obj) {

                        }
                    });
                } else {
                    Intent intent = new Intent(getActivity(), CreatePoiCommentSelectPoiActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in onCreateView, so the receiver does not outlive the view it
        // updates.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewFeedsClearReceiver);
        super.onDestroyView();
    }


    /**
     * Marks the chosen tab with a visible indicator and a green title, and the other tab with a
     * hidden indicator and a black title. Positions other than 0 and 1 change nothing.
     */
    private void showTab(int pos) {
        switch (pos) {
            case 0:
                indicator1.setVisibility(View.GONE);
                indicator0.setVisibility(View.VISIBLE);
                title0.setTextColor(ViewUtils.getColor(getResources(), R.color.common_green));
                title1.setTextColor(ViewUtils.getColor(getResources(), R.color.common_black));
                break;
            case 1:
                indicator1.setVisibility(View.VISIBLE);
                indicator0.setVisibility(View.GONE);
                title0.setTextColor(ViewUtils.getColor(getResources(), R.color.common_black));
                title1.setTextColor(ViewUtils.getColor(getResources(), R.color.common_green));
                break;
        }
    }

    private BroadcastReceiver mNewFeedsClearReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself first, so one registration reacts to at most one broadcast. A new
            // registration is made only when onCreateView runs again.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);

            // Hide the new-feeds badge once the view is available
            postAfterViewCreated(new Runnable() {
                @Override
                public void run() {
                    // Skips the change if the badge is not bound yet or is already hidden.
                    if (noti1 != null && noti1.getVisibility() == View.VISIBLE) {
                        noti1.setVisibility(View.GONE);
                    }
                }
            });

        }
    };
}

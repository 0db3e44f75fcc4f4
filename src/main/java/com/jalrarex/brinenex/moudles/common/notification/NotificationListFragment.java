/*
 * Shows the user's notifications in a list: NotificationLoadTask fetches them, DBHelper stores
 * their read flag, and NotificationConnectionManager reports reads to the server. Each resume
 * reloads the first page and marks everything read. Pull-to-refresh repeats the first-page load,
 * and reaching the footer pages in more, using the id of the last loaded item as the cursor.
 * Tapping an item marks it read and opens a screen chosen by its category; categories 5 and 6
 * instead open an inline reply bar whose button posts a comment through CommentConnectionManager.
 * The adapter, callbacks and click handlers share mNotificationList, and the flags mIsLoadingMore,
 * mIsNoData and mBlockScrollToHideInputMethod coordinate paging and the reply bar with scroll
 * events.
 */
package com.jalrarex.brinenex.moudles.common.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.FeedFragmentSwipeRefreshLayout;
import com.jalrarex.brinenex.connection.CommentConnectionManager;
import com.jalrarex.brinenex.connection.NotificationConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Notification;
import com.jalrarex.brinenex.model.VO.FindItemVO;
import com.jalrarex.brinenex.model.enumType.NotificationSubType;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.comment.PcCommentActivity;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.fund.FundActivity;
import com.jalrarex.brinenex.moudles.impression.detail.ImpressionDetailActivity;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.setting.NotificationActivity;
import com.jalrarex.brinenex.moudles.setting.NotificationDetailActivity;
import com.jalrarex.brinenex.moudles.setting.NotificationListAdapter;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.task.NotificationLoadTask;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreateView must run before onResume, because onResume uses the views and the load task that
 * onCreateView creates.
 */
public class NotificationListFragment extends BaseFragment {

    private View mView;
    /**
     * Holds the loading bar and the no-more-data text. Because it is added as a list footer,
     * totalItemCount in onScroll and click positions both count it.
     */
    private View mFooterView;
    /**
     * While true, loadMoreFromServer sends nothing. An auto-triggered load sets it, and
     * hideNoMoreDataLoading clears it about 3.3 s later, after the footer text has shown for 3000
     * ms and collapsed for 300 ms.
     */
    private boolean mIsNoData = false;

    private ListView mListView;
    /**
     * Built over mNotificationList itself, so any add or clear on that list shows only after
     * notifyDataSetChanged.
     */
    private NotificationListAdapter mNotificationListAdapter;

    // notification load task
    private NotificationLoadTask mNotificationLoadTask;

    // mNotificationList list 的数据
    private List<Notification> mNotificationList = new ArrayList<>();

    private TextView mTextNoData;
    private FeedFragmentSwipeRefreshLayout refreshLayout;

    /**
     * Persists the hasread flag of Notification rows, for all rows at once or for one row by id.
     */
    private DBHelper<Notification> mDbHelper = new DBHelper<>();

    // loading layout
    private ProgressBar mProgressBar;
    private ProgressBar mLoadingMoreBar;
    private TextView mLoadingMoreNoData;

    private EditText mCommentAddText;
    private TextView mCommentAddBtn;
    private LinearLayout mCommentBottomLayout;
    /**
     * Index into mNotificationList, with headers excluded, of the item being replied to. A
     * category 5 or 6 tap sets it; the reply button and the hint read it.
     */
    private int mCommentAddPosition;

    // 是否正在加载更多的数据
    private boolean mIsLoadingMore;
    /**
     * True while showAddComment scrolls the tapped row to the top, so the scroll-state change from
     * that scroll does not close the reply bar it just opened.
     */
    private boolean mBlockScrollToHideInputMethod = false;
    /**
     * Written by mOnTouchListener: mY holds the last touch Y and mDownY the Y of the last
     * ACTION_DOWN.
     */
    private float mY;
    private float mDownY;

    public static NotificationListFragment newInstance() {
        return new NotificationListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        mView = inflater.inflate(R.layout.notification_list_fragment_layout, container, false);
        // Inflated without a parent because ListView.addFooterView inserts it later.
        mFooterView = inflater.inflate(R.layout.view_load_more_footer, null);
        // initView needs mView and mFooterView to exist, so it runs after both inflations.
        initView();
        // Built with the user current at view creation; initData and loadMoreFromServer both
        // null-check it before calling excute.
        mNotificationLoadTask = new NotificationLoadTask(getActivity(), BrinenexApplication.getUser_2());
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the first page is requested again, and all held and stored notifications
        // are marked read locally and on the server.
        initData();
        readAllNotifications();
    }

    private void initView() {

        mListView = (ListView) mView.findViewById(R.id.notification_list_listview);

        // The scroll listener drives paging and closes the reply bar.
        mListView.setOnScrollListener(mOnScrollListener);
        // The touch listener only records Y positions and returns false, so scrolling and item
        // clicks still reach the list.
        mListView.setOnTouchListener(mOnTouchListener);

        mCommentBottomLayout = (LinearLayout) mView.findViewById(R.id.comment_add_layout);

        mCommentAddText = (EditText) mView.findViewById(R.id.comment_all_add_text);
        // When the reply field loses focus, the reply bar and keyboard close.
        mCommentAddText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.w("onFocusChange  >", "onFocusChange :" + hasFocus);
                if (!hasFocus) {
                    hideAddComment();
                }
            }
        });
        mCommentAddBtn = (TextView) mView.findViewById(R.id.comment_all_add_btn);
        mCommentAddBtn.setOnClickListener(mOnClickListener);


        mLoadingMoreBar = (ProgressBar) mFooterView.findViewById(R.id.loading_more_view);
        mLoadingMoreNoData = (TextView) mFooterView.findViewById(R.id.loading_more_no_data);
        mLoadingMoreNoData.setText(getString(R.string.notification_list_no_data_more));
        // The footer is added before setAdapter, which ListView requires on platform versions
        // before API 19.
        mListView.addFooterView(mFooterView);

        mListView.setOnScrollListener(mOnScrollListener);
        mNotificationListAdapter = new NotificationListAdapter(getActivity(), mNotificationList);
        mListView.setAdapter(mNotificationListAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);


        // progress bar
        mProgressBar = (ProgressBar) mView.findViewById(R.id.notification_list_progressbar);
        mTextNoData = (TextView) mView.findViewById(R.id.notification_list_no_data);

        // 刷新
        this.refreshLayout = (FeedFragmentSwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        // A pull reruns the first-page load, which replaces the list; mInitDataCallBack turns the
        // spinner off.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                initData();
            }
        });
    }

    /**
     * Requests with cursor 0, the first-page value, unlike the last-item id that
     * loadMoreFromServer passes. The progress bar stays visible until mInitDataCallBack hides it.
     */
    private void initData() {
        if (null != mNotificationLoadTask) {
            mProgressBar.setVisibility(View.VISIBLE);
            mNotificationLoadTask.excute(0, mInitDataCallBack);
        }
    }

    /**
     * 从服务器拉到数据之后更新 list
     */
    private NotificationLoadTask.NotificationLoadTaskCallBack mInitDataCallBack = new NotificationLoadTask.NotificationLoadTaskCallBack() {
        @Override
        public void getNotifications(List<Notification> notifications) {
            mProgressBar.setVisibility(View.GONE);
            mTextNoData.setVisibility(View.GONE);

            // The unread count is refreshed only on the first load into an empty list.
            if (mNotificationList.size() == 0 && getActivity() instanceof NotificationActivity) {
                ((NotificationActivity) getActivity()).showUnReadMessageCount();
            }
            // Clearing before addAll makes a refresh replace the list rather than append to it. A
            // null result leaves the list empty.
            mNotificationList.clear();
            if (notifications != null) mNotificationList.addAll(notifications);
            mNotificationListAdapter.notifyDataSetChanged();
            // Ends the pull-to-refresh spinner for both pull and resume loads.
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * 滚动到底部之后加载更多的数据
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll-state change closes the reply bar, unless showAddComment's own scroll is
            // still running.
            if (!mBlockScrollToHideInputMethod)
                hideAddComment();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 当滑动到最底部的时候，检查是否需要继续加载
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                // The size check keeps a first page of fewer than 8 items from paging. The
                // mIsLoadingMore check stops repeated requests while onScroll keeps firing at the
                // bottom. Example: 8 items plus the footer give totalItemCount 9; with
                // firstVisibleItem 3 and 6 rows visible, 3 + 6 = 9 and a load starts.
                if (!mIsLoadingMore && mNotificationList.size() >= 8) {
                    loadMoreFromServer(true);
                }
            }
        }
    };

    /**
     * @param autoLoadIfNeed 为 true 时显示没有更多数据的提示
     */
    private void loadMoreFromServer(boolean autoLoadIfNeed) {
        if (mNotificationList.size() > 0 && !mIsNoData) {
            if (NetWork.isAvailable()) {
                mIsLoadingMore = true;
                if (autoLoadIfNeed) {
                    mIsNoData = true;
                    showNoMoreDataLoading();
                } else {
                    showLoading();
                }
                // The last item's id is the cursor for the next page. A request goes out only when
                // that id is positive, since 0 is the first-page value that initData uses.
                int lastNotificationId = 0;
                if (mNotificationList.size() > 0) {
                    lastNotificationId = mNotificationList.get(mNotificationList.size() - 1).id;
                }
                if (lastNotificationId > 0) {
                    if (mNotificationLoadTask != null) {
                        mNotificationLoadTask.excute(lastNotificationId, mLoadingMoreCallBack);
                    }
                }
            } else {
                // Offline, only a toast appears; no flags change.
                Toast.show(getString(R.string.error_network_is_unavaible));
            }

        }
        // Stops the refresh spinner on every path, including when nothing was requested.
        refreshLayout.setRefreshing(false);
    }

    /**
     * 显示没有更多数据的 loading
     */
    private void showNoMoreDataLoading() {
        // The text stays visible for 3000 ms, and then hideNoMoreDataLoading collapses it.
        mLoadingMoreBar.setVisibility(View.GONE);
        mLoadingMoreNoData.setVisibility(View.VISIBLE);
        mLoadingMoreNoData.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideNoMoreDataLoading();
            }
        }, 3000);
    }

    private void hideNoMoreDataLoading() {
        // The starting height is kept so it can be restored later. Example: a 48 px text animates
        // 48 to 0 over 300 ms, is set to GONE, and gets height 48 back, so it shows at full size
        // next time.
        final int originalHeight = mLoadingMoreNoData.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(originalHeight, 0).setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = mLoadingMoreNoData.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                mLoadingMoreNoData.setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mLoadingMoreNoData != null) {
                    // The restore is posted to run after the animation-end callback returns.
                    mLoadingMoreNoData.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingMoreNoData.setVisibility(View.GONE);
                            ViewGroup.LayoutParams params = mLoadingMoreNoData.getLayoutParams();
                            params.height = originalHeight;
                            mLoadingMoreNoData.setLayoutParams(params);
                            // Clearing the flag here lets loadMoreFromServer send requests again.
                            mIsNoData = false;
                        }
                    });
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Shows the footer bar only while mIsLoadingMore is true. mLoadingMoreCallBack calls this
     * after resetting the flag, which hides the bar.
     */
    private void showLoading() {
        if (mIsLoadingMore) {
            mLoadingMoreBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingMoreBar.setVisibility(View.GONE);
        }
    }

    /**
     * 加载更多之后的回调
     */
    private NotificationLoadTask.NotificationLoadTaskCallBack mLoadingMoreCallBack = new NotificationLoadTask.NotificationLoadTaskCallBack() {
        @Override
        public void getNotifications(List<Notification> notifications) {
            // Reset first so the next time the list reaches the bottom it can request again. A
            // null or empty result adds nothing.
            mIsLoadingMore = false;
            if (notifications != null && notifications.size() > 0) {
                // Appending keeps the newest page last, so the next cursor moves forward.
                mNotificationList.addAll(notifications);
                if (getActivity() instanceof NotificationActivity) {
                    ((NotificationActivity) getActivity()).showUnReadMessageCount();
                }
                // 更新到 view
                mNotificationListAdapter.notifyDataSetChanged();
            }
            showLoading();
        }
    };


    /**
     * 响应列表点击事件
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Removing the header count turns position into an index into mNotificationList. The
            // footer lands at index size and fails the range check, so tapping it does nothing.
            // Example: 10 items and no headers put the footer at 10, and 10 < 10 is false.
            position = position - mListView.getHeaderViewsCount();
            if (position >= 0 && position < mNotificationList.size()) {
                Notification notification = mNotificationList.get(position);
                // The item is marked read before any screen opens.
                readNotification(position);

                switch (notification.category) {
                    case 7:
                    case 10:
                        // A link that is missing or does not start with "/" opens the sender's
                        // profile; otherwise the link is passed as journal_url.
                        if (StrUtils.isEmpty(notification.link) || !notification.link.startsWith("/")) {
                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                            intent.putExtra(ProfileActivity.EXTRA_UID, notification.from_user_id);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
                            intent.putExtra("journal_url", notification.link);
                            startActivity(intent);
                        }
                        break;
                    case 5:
                    case 6:
                        // Categories 5 and 6 open the inline reply bar for this item instead of a
                        // new screen.
                        mCommentAddPosition = position;
                        showAddComment();
                        break;
                    case 8:
                        Intent intent = new Intent(getActivity(), FindEventCommentActivity.class);
                        intent.putExtra("find_event_url", notification.link);
                        startActivity(intent);
                        break;
                    case 1:
                        // With a null link nothing opens. Links containing "/events/" go to the
                        // event comment screen; others go to the detail screen, with the id and
                        // message as extras.
                        if (notification.link == null) {
                            break;
                        }
                        if (!notification.link.contains("/events/")) {
                            intent = new Intent(getActivity(), NotificationDetailActivity.class);
                            intent.putExtra("notification_url", notification.link);
                            intent.putExtra("notification_id", notification.id);
                            intent.putExtra("notification_title", notification.message);
                            startActivity(intent);
                        } else {
                            intent = new Intent(getActivity(), FindEventCommentActivity.class);
                            intent.putExtra("find_event_url", notification.link);
                            startActivity(intent);
                        }
                        break;
                    case 11:
                        if (!StrUtils.isEmpty(notification.link)) {
                            // The invitation id is the text after the last '/'. "/plans/123" gives
                            // lastIndex 6 and id "123". "/plans/" ends in '/', fails the check and
                            // opens nothing.
                            int lastIndex = notification.link.lastIndexOf('/');
                            if (lastIndex >= 0 && lastIndex < notification.link.length() - 1) {
                                String invitationId = notification.link.substring(lastIndex + 1);
                                startActivity(new Intent(getActivity(), PlanDetailActivity.class)
                                        .putExtra(PlanDetailActivity.EXTRA_PLAN_INVITATION_ID, invitationId)
                                        .putExtra(PlanDetailActivity.EXTRA_PLAN_INVITATION_FROM_USER_NAME, notification.from_user_name));
                            }
                        }
                        break;
                    case 15:
                        startActivity(new Intent(getActivity(), FundActivity.class));
                        break;
                    case 2:
                    case 3:
                        intent = new Intent(getActivity(), ProfileActivity.class);
                        intent.putExtra(ProfileActivity.EXTRA_UID, notification.from_user_id);
                        startActivity(intent);
                        break;
                    case 4:
                        if (StrUtils.isEmpty(notification.link) || !notification.link.startsWith("/")) {
                            intent = new Intent(getActivity(), ProfileActivity.class);
                            intent.putExtra(ProfileActivity.EXTRA_UID, notification.from_user_id);
                            startActivity(intent);
                        } else {
                            intent = new Intent(getActivity(), ImpressionDetailActivity.class);
                            intent.putExtra(PcCommentActivity.EXTRA_COMMENT_URL, notification.link);
                            startActivity(intent);
                        }
                        break;
                    case 9:
                        // The screen is chosen by sub_category. ROUTE and THEME both open
                        // RoutesDetailActivity with a FindItemVO that carries the link. A
                        // sub_category matching none of these opens nothing, and so does any
                        // category the switch does not list.
                        if (notification.sub_category == NotificationSubType.JOURNAL.value()) {
                            intent = new Intent(getActivity(), JournalDetailActivity.class);
                            intent.putExtra("journal_url", notification.link);
                            startActivity(intent);
                        } else if (notification.sub_category == NotificationSubType.ROUTE.value()) {
                            intent = new Intent(getActivity(), RoutesDetailActivity.class);
                            FindItemVO findItemVO = new FindItemVO();
                            findItemVO.url = notification.link;
                            intent.putExtra("find_item", findItemVO);
                            startActivity(intent);
                        } else if (notification.sub_category == NotificationSubType.THEME.value()) {
                            intent = new Intent(getActivity(), RoutesDetailActivity.class);
                            FindItemVO findItemVO = new FindItemVO();
                            findItemVO.url = notification.link;
                            intent.putExtra("find_item", findItemVO);
                            startActivity(intent);
                        } else if (notification.sub_category == NotificationSubType.EVENT.value()) {
                            intent = new Intent(getActivity(), FindEventCommentActivity.class);
                            intent.putExtra("find_event_url", notification.link);
                            startActivity(intent);
                        } else if (notification.sub_category == NotificationSubType.POI_COMMENT.value()) {
                            intent = new Intent(getActivity(), PcCommentActivity.class);
                            intent.putExtra(PcCommentActivity.EXTRA_COMMENT_URL, notification.link);
                            startActivity(intent);
                        }
                        break;
                }
            }
        }
    };


    /***********************************
     * 所有消息标记为已读
     ***********************************/
    public void readAllNotifications() {
        // Marks every stored Notification row read, then the held items, so the list matches
        // without a reload. The server is told only when a user exists, and the null handler
        // ignores the reply.
        mDbHelper.update(Notification.class, "hasread", 1);
        for (Notification notification : mNotificationList) {
            notification.hasread = 1;
        }
        mNotificationListAdapter.notifyDataSetChanged();
        if (BrinenexApplication.getUser_2() != null) {
            NotificationConnectionManager.markAllNotificationRead(getActivity(), BrinenexApplication.getUser_2().auth_token, null);
        }
    }

    /***********************************
     * 单个消息已读
     ***********************************/
    private void readNotification(int index) {
        // index must be a valid index into mNotificationList. The only shown caller passes a
        // position it has range-checked.
        Notification notification = mNotificationList.get(index);
        // An already-read item costs no database write or server call.
        if (notification != null && notification.hasread == 0) {
            mDbHelper.update(Notification.class, "hasread", 1, "id", notification.id);
            notification.hasread = 1;
            // Adding the header count back gives the ListView position. updateReadView hides the
            // dot on that row directly instead of rebinding the whole list.
            updateReadView(index + mListView.getHeaderViewsCount());
            if (BrinenexApplication.getUser_2() != null) {
                NotificationConnectionManager.markNotificationRead(getActivity(), notification.id, BrinenexApplication.getUser_2().auth_token, null);
            }
        }
    }

    private void updateReadView(int index) {
        // getChildAt counts only visible children, so the first visible position is subtracted.
        // For a row that is off screen v is null and nothing changes.
        int first_pos = index - mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(first_pos);
        if (v != null) {
            View markedView = v.findViewById(R.id.notification_item_unread_msg_indicator);
            if (markedView != null && markedView instanceof ImageView) {
                ((ImageView) markedView).setVisibility(View.INVISIBLE);
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == R.id.comment_all_add_btn) {
                // The range check guards against a refresh having replaced the list since the
                // reply bar opened. The reply text is trimmed before sending.
                if (mCommentAddPosition >= 0 && mCommentAddPosition < mNotificationList.size()) {
                    Notification notification = mNotificationList.get(mCommentAddPosition);
                    addComment(notification.link, mCommentAddText.getText().toString().trim(), notification.from_user_id);
                }
            }
        }
    };

    private void addComment(final String link, String content, final int toUserId) {
        // Text that is empty after trimming shows the length tip. Without a user, nothing is sent
        // and no message appears.
        if (content.length() >= 1) {
            if (BrinenexApplication.getUser_2() != null) {
                // The comment goes to the notification's link, addressed to its sender. Success
                // and failure each show a toast and close the bar.
                CommentConnectionManager.createComment(getActivity(), link, 0, content, toUserId, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<String>() {
                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        Toast.show(getString(R.string.comment_all_add_fail));
                        hideAddComment();
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        Toast.show(getString(R.string.comment_all_add_success));
                        hideAddComment();
                    }
                });
            }
        } else {
            Toast.show(getString(R.string.comment_all_text_length_tip));
        }
    }

    private void showAddComment() {
        // The block is set before the delayed scroll, so the scroll-state change it causes does
        // not hide the bar.
        mBlockScrollToHideInputMethod = true;
        // Captured now, so any later change to mCommentAddPosition does not move the delayed
        // scroll.
        final int finalIndex = mCommentAddPosition;
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 200 ms the tapped row is scrolled to the top. The block is lifted 250 ms
                // after that, 450 ms after the tap.
                mListView.setSelectionFromTop(finalIndex + mListView.getHeaderViewsCount(), 0);
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBlockScrollToHideInputMethod = false;
                    }
                }, 250);
            }
        }, 200);
        // The bar, its hint and the keyboard appear at once, before the delayed scroll runs.
        mCommentBottomLayout.setVisibility(View.VISIBLE);
        showCommentHint();
        Utils.showInputMethod(getActivity(), mCommentAddText);
    }

    /**
     * Called when the reply field loses focus, when the list scrolls, and after a comment request
     * finishes.
     */
    public void hideAddComment() {
        Utils.hideInputMethod(getActivity(), mCommentAddText);
        mCommentBottomLayout.setVisibility(View.GONE);
    }

    private void showCommentHint() {
        if (mCommentAddPosition >= 0 && mCommentAddPosition < mNotificationList.size()) {
            Notification notification = mNotificationList.get(mCommentAddPosition);
            if (notification != null) {
                if (!StrUtils.isEmpty(notification.from_user_name)) {
                    // The hint names the sender when a name is present; otherwise a generic
                    // comment hint is used.
                    mCommentAddText.setHint("回复" + notification.from_user_name);
                } else {
                    mCommentAddText.setHint("评论");
                }
            }
        }
    }

    /**
     * 记录触摸位置
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            mY = motionEvent.getY();
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mDownY = mY;
            }
            // Returning false leaves the event unconsumed, so the ListView still handles it.
            return false;
        }
    };
}

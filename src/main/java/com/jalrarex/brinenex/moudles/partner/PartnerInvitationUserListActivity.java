/*
 * Lists the user's friends, or the results of a search over all users, so one of them can be
 * invited to a plan. Paging, searching and sending invitations are handled by PartnerAdapter,
 * which reports its loading state back through a callback that showTip maps to the progress bar,
 * the tip text and the list's visibility. The action bar's custom view holds the mode: showing
 * TitleSearchView means search mode, and toggling switches the adapter mode, the friends header
 * and the options menu together. The back button first clears the query, then leaves search, then
 * closes the screen.
 */
package com.jalrarex.brinenex.moudles.partner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.TitleSearchView;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;

public class PartnerInvitationUserListActivity extends BaseActivity {
    /**
     * The value is built from PartnerInvitationActivity's class name, so it is the same string as
     * that screen's key and the id it passes in is found here.
     */
    public static final String EXTRA_PLAN_SERVER_ID = PartnerInvitationActivity.class.getName() + "_plan_id";
    private ListView mRecyclerView;
    private TextView mErrorTipText;
    private ProgressBar mProgressBar;
    PartnerAdapter adapter;
    private TitleSearchView mTitleSearchView;
    /**
     * Passed to the adapter once, when it is built in init().
     */
    private int mPlanServerId;
    private View mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("从出发吧添加");
        setContentView(R.layout.partner_invitation_user_list_activity);
        init();
    }

    /**
     * A saved bundle is read without a default, so a missing key gives 0; without a bundle the
     * launch intent is used.
     */
    @Override
    protected void pullExtras(Bundle extras) {
        if (extras != null) {
            mPlanServerId = extras.getInt(EXTRA_PLAN_SERVER_ID);
        } else {
            mPlanServerId = getIntent().getIntExtra(EXTRA_PLAN_SERVER_ID, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        out.putInt(EXTRA_PLAN_SERVER_ID, mPlanServerId);
        super.onSaveInstanceState(out);
    }

    private void init() {
        mErrorTipText = (TextView) findViewById(R.id.loading_error_tip);
        mProgressBar = findViewById(cn.wildfirechat.push.R.id.progress_bar);
        mRecyclerView = findViewById(R.id.base_recycler_view);
        mRecyclerView.setOnScrollListener(new ListView.OnScrollListener () {
            // Asks for the next page when the visible rows reach the adapter's count and that
            // count is a multiple of 10, i.e. the last page came back full; 20 items triggers a
            // load, 17 does not.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 滚动到底部且当前数量为整页时加载更多
                if (adapter != null && firstVisibleItem + visibleItemCount == adapter.getCount() && adapter.getCount() % 10 == 0) {
                    adapter.loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mTitleSearchView != null) {
                    mTitleSearchView.hideInputMethod();
                }
            }
        });
        // The callback decides what tapping a user does; returning true every time leaves each
        // invitation to the dialogs here, which call adapter.inviteUser only when confirmed.
        adapter = new PartnerAdapter(this, new PartnerAdapter.InvitationPartnerViewCallback() {
            @Override
            public boolean interceptInvitationForUser(UserVO userVO) {
                if (userVO == null) {
                    return false;
                }
                // subscribed 1 with a sent flag only shows a toast; 1 without it asks to invite
                // again; 2 does nothing; any other value asks to invite.
                if (userVO.subscribed == 1) {
                    if (userVO.hasAlreadySendInvitation) {
                        Toast.show("已发送邀请");
                    } else {
                        new CommonDialog(PartnerInvitationUserListActivity.this).setHasTitleBar(false)
                                .setTip("再次邀请 " + userVO.name + " ？")
                                .setCancelButtonText("取消")
                                .setConfirmButtonText("邀请")
                                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Object object) {
                                        adapter.inviteUser((UserVO) object);
                                    }
                                })
                                .show(userVO);
                    }
                } else if (userVO.subscribed != 2) {
                    // The confirm listener casts its argument back to UserVO, relying on
                    // show(userVO) to return that user to it.
                    new CommonDialog(PartnerInvitationUserListActivity.this).setHasTitleBar(false)
                            .setTip("邀请 " + userVO.name + " 加入本次同行？")
                            .setCancelButtonText("取消")
                            .setConfirmButtonText("邀请")
                            .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(Object object) {
                                    adapter.inviteUser((UserVO) object);
                                }
                            })
                            .show(userVO);
                }
                // Returned even for subscribed 2, when no dialog is shown.
                return true;
            }

            @Override
            public void onInviteFail(UserVO userVO) {
                Toast.show("网络异常，请稍后再试");
            }

            @Override
            public void onUserInvited(UserVO userVO) {
                Toast.show("邀请已发送！");
            }

            @Override
            public void onLoadingDataStatus(int status) {
                showTip(status);
            }
        }, PartnerAdapter.MODE_FRIENDS, mPlanServerId);
        // 添加好友头布局
        mHeaderView = View.inflate(this, R.layout.event_list_item_header, null);
        // The reused header layout loses its image and shows only a text label; search mode
        // removes this header.
        mHeaderView.findViewById(R.id.image).setVisibility(View.GONE);
        TextView headerTextView = (TextView) mHeaderView.findViewById(R.id.text);
        headerTextView.setText("我的好友");
        mRecyclerView.addHeaderView(mHeaderView);

        mRecyclerView.setAdapter(adapter);
        adapter.start();
    }

    /**
     * The click listener is cleared first so that only the error state, which sets it again, makes
     * the tip tappable.
     */
    private void showTip(int status) {
        mErrorTipText.setOnClickListener(null);
        switch (status) {
            // Status 0: loading, so only the progress bar shows.
            case 0:
                mErrorTipText.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                break;
            // Status 1: a load error; tapping the tip clears the adapter and loads again.
            case 1:
                mErrorTipText.setVisibility(View.VISIBLE);
                mErrorTipText.setText("出错了，点击重试");
                mErrorTipText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.clearAndReloadData();
                    }
                });
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                break;
            // Status 2: nothing to show, with a different message in search mode.
            case 2:
                mErrorTipText.setVisibility(View.VISIBLE);
                // In search mode an empty result means no matching user rather than no
                // friends.
                if (adapter.getMode() == PartnerAdapter.MODE_SEARCH) {
                    mErrorTipText.setText("暂无此用户");
                } else {
                    mErrorTipText.setText("暂无好友，你可以尝试直接搜索所有用户");
                }
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                break;
            // Statuses 3 to 5 hide the tip and spinner but leave the list's visibility unchanged.
            case 3:
            case 4:
            case 5:
                mErrorTipText.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                break;
            // Any other status shows the list; toggleSearchActionBar passes Integer.MAX_VALUE to
            // land here.
            default:
                mErrorTipText.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search icon is left out while searching; toggleSearchActionBar calls
        // invalidateOptionsMenu so this runs again after each switch.
        if (isSearchMode()) {
            menu.clear();
        } else {
            getMenuInflater().inflate(R.menu.search_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_search) {
            toggleSearchActionBar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches between the normal title and the search field, and switches the adapter between
     * friends mode and search mode.
     */
    private void toggleSearchActionBar() {
        // Leaving search restores mTitleView, returns the adapter to friends mode and puts back
        // the header.
        if (isSearchMode()) {
            getSupportActionBar().setCustomView(mTitleView,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
            adapter.switchMode(PartnerAdapter.MODE_FRIENDS);
            // The parent check keeps the header from being added while it is still attached to the
            // list.
            if (mHeaderView.getParent() == null) {
                mRecyclerView.addHeaderView(mHeaderView);
            }
            // 恢复列表显示，隐藏提示
            showTip(Integer.MAX_VALUE);
        } else {
            // The search view is created and wired on first use only and then reused; its close
            // callback leaves search mode.
            if (mTitleSearchView == null) {
                mTitleSearchView = new TitleSearchView(this);
                mTitleSearchView.setHintColor(ViewUtils.getColor(getResources(), R.color.common_gray));
                mTitleSearchView.setHintText("搜索全部用户");
                mTitleSearchView.setSearchCallBack(new TitleSearchView.SearchCallBack() {
                    @Override
                    public void searchSubmit(String queryText) {
                        adapter.searchSubmit(queryText);
                    }

                    @Override
                    public void searchValueChanged(String newText) {
                        adapter.searchValueChanged(newText);
                    }

                    @Override
                    public void searchClose() {
                        // 关闭 List 的搜索状态。
                        toggleSearchActionBar();
                    }

                    @Override
                    public void searchValueClear() {
                        adapter.searchValueClear();
                    }
                });
            }
            // Entering search fills the whole action bar with the search field, focuses it,
            // switches the adapter and removes the friends header.
            ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(mTitleSearchView, p);
            mTitleSearchView.getFocus();
            adapter.switchMode(PartnerAdapter.MODE_SEARCH);
            mRecyclerView.removeHeaderView(mHeaderView);
        }
        invalidateOptionsMenu();
    }

    /**
     * Mode is read from the action bar's custom view rather than a flag, so it cannot disagree
     * with what the bar shows.
     */
    private boolean isSearchMode() {
        return getSupportActionBar().getCustomView() == mTitleSearchView;
    }

    @Override
    public void onBackPressed() {
        // In search mode back clears a non-empty query first; with an empty query it leaves search
        // mode instead of closing the screen.
        if (isSearchMode()) {
            if (TextUtils.isEmpty(mTitleSearchView.getQueryText())) {
                toggleSearchActionBar();
            } else {
                mTitleSearchView.clearText();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter is released before the activity's own teardown runs.
        adapter.onDestroy();
        super.onDestroy();
    }
}

/*
 * Lists users who can be added to a plan, using a PartnerUserAdapter in a load-more recycler view.
 * In mode 1 the list shows the user's friends under a header; in mode 2 it searches all users
 * through a TitleSearchView placed in the action bar. toggleSearch switches modes and rebuilds the
 * menu. setViewState maps numbered states to which of the progress bar, tip and list is shown.
 * Back first clears the query, then leaves search, then closes the screen.
 */
package com.jalrarex.brinenex.activity.partner;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.partner.PartnerUserAdapter;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.view.TitleSearchView;
import com.jalrarex.brinenex.view.recyclerview.BaseRecyclerView;

public class PartnerInvitationUserListActivity extends BaseActivity {

    /**
     * The key string equals PartnerInvitationActivity.PLAN_ID_EXTRA, so an intent built with
     * either constant carries the plan id this screen reads.
     */
    public static final String PLAN_ID_EXTRA = PartnerInvitationActivity.class.getName() + "_plan_id";

    private int planId;

    PartnerUserAdapter adapter;

    private TitleSearchView searchView;

    private TextView emptyTip;

    private ProgressBar progressBar;

    private BaseRecyclerView recyclerView;

    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("从出发吧添加");
        setContentView(R.layout.partner_invitation_user_list_activity);

        initViews();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // A recreation reads the bundle, where a missing key gives 0; a fresh start reads the
        // intent with the same default.
        if (savedInstanceState != null) {
            planId = savedInstanceState.getInt(PLAN_ID_EXTRA);
        } else {
            planId = getIntent().getIntExtra(PLAN_ID_EXTRA, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(PLAN_ID_EXTRA, planId);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        emptyTip = (TextView) findViewById(R.id.loading_error_tip);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        recyclerView = (BaseRecyclerView) findViewById(R.id.base_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // planId must already be set here, since the adapter receives it once at construction.
        adapter = new PartnerUserAdapter(this, planId, new UserListCallback(this));
        recyclerView.setAdapter(adapter);

        headerView = View.inflate(this, R.layout.event_list_item_header, null);
        headerView.findViewById(R.id.image).setVisibility(View.GONE);
        ((TextView) headerView.findViewById(R.id.text)).setText("我的好友");

        recyclerView.addHeaderView(headerView);
        recyclerView.setLoadMoreEnabled(true);
        // The adapter itself answers load-more requests from the list.
        recyclerView.setLoadMoreCallback(adapter);

        // Starts the first load in the adapter's current mode.
        adapter.loadData();
    }

    private void setViewState(int state) {
        // The retry listener is cleared first so that only the error state leaves the tip
        // clickable.
        emptyTip.setOnClickListener(null);
        switch (state) {
            // State 0 shows only the progress bar, for a load in progress.
            case 0:
                emptyTip.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                break;
            // State 1 is a load error: the tip becomes a tap-to-retry message and the list is
            // hidden.
            case 1:
                emptyTip.setVisibility(View.VISIBLE);
                emptyTip.setText("出错了，点击重试");
                emptyTip.setOnClickListener(new RetryClickListener(this));
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                break;
            // State 2 means an empty result; mode 2 shows the no-such-user text, and any other
            // mode suggests searching all users.
            case 2:
                emptyTip.setVisibility(View.VISIBLE);
                if (adapter.getMode() == 2) {
                    emptyTip.setText("暂无此用户");
                } else {
                    emptyTip.setText("暂无好友，你可以尝试直接搜索所有用户");
                }
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                break;
            // State 3 hides the tip and progress bar and leaves the list's visibility as it was.
            case 3:
                emptyTip.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            // States 4 and 5 also stop the list's load-more indicator.
            case 4:
                emptyTip.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                recyclerView.setLoadingMore(false);
                break;
            case 5:
                emptyTip.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                recyclerView.setLoadingMore(false);
                break;
            // Any other state, such as the Integer.MAX_VALUE that toggleSearch passes, shows the
            // list and ends load-more.
            default:
                emptyTip.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLoadingMore(false);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While search is active, the menu is emptied so the search item does not show next to the
        // search box.
        if (isSearchActive()) {
            menu.clear();
        } else {
            getMenuInflater().inflate(R.menu.search_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_search) {
            toggleSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleSearch() {
        if (isSearchActive()) {
            // Leaving search restores titleView as the custom action bar view, returns the adapter
            // to mode 1, and puts the friends header back.
            getSupportActionBar().setCustomView(titleView,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
            adapter.setMode(1);
            // Adds the header only when it is missing, so it never appears twice.
            if (!recyclerView.containsHeaderView(headerView)) {
                recyclerView.addHeaderView(headerView);
            }
            setViewState(Integer.MAX_VALUE);
        } else {
            // Built once and then reused, so isSearchActive can tell by identity whether it is the
            // current custom view.
            if (searchView == null) {
                searchView = new TitleSearchView(this);
                searchView.setHintColor(DensityUtil.getColor(getResources(),
                        R.color.common_gray));
                searchView.setHintText("搜索全部用户");
                searchView.setSearchCallBack(new SearchCallback(this));
            }
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);

            getSupportActionBar().setCustomView(searchView, lp);
            searchView.getFocus();
            // Mode 2 drops the friends header, since results then cover all users.
            adapter.setMode(2);
            recyclerView.removeHeaderView(headerView);
        }
        // Makes onCreateOptionsMenu run again, so the search item appears or disappears to match
        // the new mode.
        invalidateOptionsMenu();
    }

    private boolean isSearchActive() {
        // Compares by identity with the one TitleSearchView this screen builds.
        return getSupportActionBar().getCustomView() == searchView;
    }

    @Override
    public void onBackPressed() {
        if (isSearchActive()) {
            // The first back press clears a non-empty query, the next one leaves search, and only
            // outside search does back close the screen.
            if (!TextUtils.isEmpty(searchView.getQueryText())) {
                searchView.clearQuery();
            } else {
                toggleSearch();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter before the activity is torn down.
        adapter.release();
        super.onDestroy();
    }
}

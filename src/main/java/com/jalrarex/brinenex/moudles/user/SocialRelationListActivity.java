/*
 * Shows two tabs over a ViewPager for one user's social relations: tab 0 lists the accounts the
 * user follows and tab 1 the followers, each a SocialRelationListFragment made with the uid and a
 * starting count from the intent. A tab title shows its count above the label when the count is
 * positive. The following fragment reports new totals back through a callback. Finishing returns
 * the sum of both fragments' follow-state change counts.
 */
package com.jalrarex.brinenex.moudles.user;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.user.fragment.SocialRelationListFragment;

public class SocialRelationListActivity extends BaseActivity {

    public static final String EXTRA_UID = SocialRelationListActivity.class.getName() + "_uid";
    public static final String EXTRA_FOLLOWING = SocialRelationListActivity.class.getName() + "_following";
    public static final String EXTRA_FOLLOWER = SocialRelationListActivity.class.getName() + "_follower";
    /**
     * Result key for the combined number of follow changes made in both lists.
     */
    public static final String RESULT_EXTRA_FOLLOW_CHANGE_COUNTER = SocialRelationListActivity.class.getName() + "_follow_change";

    private int uid;
    private int followerCount;
    int followingCount;

    SocialRelationListFragment followingFragment;
    SocialRelationListFragment followerFragment;

    ViewPager viewPager;
    private TabLayout tabLayout;

    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Selecting a tab moves the pager to the same index.
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getIntExtra(EXTRA_UID, -1);
        followerCount = getIntent().getIntExtra(EXTRA_FOLLOWER, 0);
        followingCount = getIntent().getIntExtra(EXTRA_FOLLOWING, 0);

        setContentView(R.layout.relation_activity_layout);
        setTitle(getString(R.string.profile_friend));
        initTabs();
    }

    private void initTabs() {
        // The third argument selects the list: 1 for following, 0 for followers.
        followingFragment = SocialRelationListFragment.createInstance(uid, followingCount, 1);
        followingFragment.setFollowingCountChangedCallback(new SocialRelationListFragment.FollowingCountChangedCallback() {
            @Override
            public void onFollowingCountChanged(int total) {
                // Keeps the latest total for the following tab's title.
                followingCount = total;
                onTabsSetup();
            }
        });
        // The follower fragment gets no callback, so its title keeps the count from the intent.
        followerFragment = SocialRelationListFragment.createInstance(uid, followerCount, 0);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        onTabsSetup();

        viewPager = (ViewPager) findViewById(R.id.relation_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Index 0 is following and any other index is followers, matching the two pages
                // reported by getCount.
                if (position == 0) {
                    return followingFragment;
                } else {
                    return followerFragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    // A positive count goes on its own line above the label, e.g. 12 gives 12, a
                    // newline, then 关注; zero or a missing count shows the label alone.
                    return followingCount > 0 ? followingCount + "" + "\n关注" : "关注";
                } else {
                    return followerCount > 0 ? followerCount + "" + "\n粉丝" : "粉丝";
                }
            }
        });

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(tabListener);
    }

    final void onTabsSetup() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = true;
        // The add-friend menu appears only when the signed-in user's main_account equals the shown
        // uid.
        if (BrinenexApplication.getUser_2() != null && BrinenexApplication.getUser_2().main_account == uid) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.relationship_activity_menu, menu);
        } else {
            ret = super.onCreateOptionsMenu(menu);
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.relationship_activity_menu_add_new:
                startActivity(new Intent(this, InviteFriendActivity.class));
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // Both fragments are created in initTabs, so the sum can be read at any finish.
        data.putExtra(RESULT_EXTRA_FOLLOW_CHANGE_COUNTER, followerFragment.getFollowStateChangeCount() + followingFragment.getFollowStateChangeCount());
        setResult(RESULT_OK, data);
        super.finish();
    }
}

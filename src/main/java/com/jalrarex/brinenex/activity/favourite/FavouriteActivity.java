/*
 * Shows the user's saved items by hosting a FindFragment built with 101 in the tab_content
 * container, under the dark title style. When a launched screen returns result code 101 or 102, it
 * asks the fragment to refresh routes or themes.
 */
package com.jalrarex.brinenex.activity.favourite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.fragment.FindFragment;

/**
 * Favourite activity.
 */
public class FavouriteActivity extends BaseActivity {
    private FindFragment findFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the content view; the title and its colour go to the custom title view that
        // super.onCreate created.
        applyDarkStyle();
        setContentView(R.layout.personal_favourite_activity);
        setTitle(R.string.personal_center_my_collection);
        initViews();
        initFragment();
    }

    private void initViews() {
    }

    /**
     * FindFragment is built with 101 and put into tab_content in place of one restored after
     * recreation.
     * onActivityResult later calls its refresh methods.
     */
    private void initFragment() {
        findFragment = new FindFragment(101);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.tab_content, findFragment);
        transaction.show(findFragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Dispatches on resultCode, not requestCode: 101 refreshes routes, 102 refreshes themes,
        // and any other code only reaches super.
        if (resultCode == 101) {
            findFragment.refreshRoutes();
        } else if (resultCode == 102) {
            findFragment.refreshThemes();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}

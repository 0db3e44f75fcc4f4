/*
 * Hosts a SearchFragment seeded with keywords from KEYWORDS_EXTRA and lets that fragment take back
 * presses first. The fragment is added under a class-based tag that onBackPressed uses to find it
 * again.
 */
package com.jalrarex.brinenex.activity.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.fragment.base.BackHandledFragment;
import com.jalrarex.brinenex.fragment.find.SearchFragment;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    public static final String KEYWORDS_EXTRA = SearchActivity.class.getName() + "_kws";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        // On recreation the fragment manager restores the fragment, so nothing is added and the
        // keyword extra is not read again.
        if (savedInstanceState != null) {
            return;
        }
        SearchFragment f = new SearchFragment();
        // Null when the extra is missing; it is passed to setKeywords unchanged.
        ArrayList<String> kws = getIntent().getStringArrayListExtra(KEYWORDS_EXTRA);
        f.setKeywords(kws);
        getSupportFragmentManager().beginTransaction().a(R.id.search_activity_root, f, SearchActivity.class.getName() + "_search_frag").a();
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(SearchActivity.class.getName() + "_search_frag");
        if (f == null || !(f instanceof BackHandledFragment) || !((BackHandledFragment) f).handleBackPressed()) {
            super.onBackPressed();
        }
    }
}

/*
 * Hosts the search fragment, passing it the hot-keyword list from the intent, and lets that
 * fragment handle the back key first.
 */
package com.jalrarex.brinenex.moudles.find;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.find.fragment.SearchFragment;

public class SearchActivity extends BaseActivity {

    public static final String EXTRA_HOT_KEYWORDS_ARRAY_LIST = SearchActivity.class.getName() + "_kws";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        final SearchFragment searchFragment = new SearchFragment();
        // The keyword list is handed over before the fragment is added, and it is null when the
        // intent has no such extra.
        searchFragment.setHotKeywords(getIntent().getStringArrayListExtra(EXTRA_HOT_KEYWORDS_ARRAY_LIST));
        getSupportFragmentManager().beginTransaction().
                add(R.id.search_activity_root, searchFragment, SearchActivity.class.getName() + "_search_frag").commit();
    }

    @Override
    public void onBackPressed() {
        // The lookup uses the same tag as the add in onCreate. If the fragment reports the press
        // as handled, the activity stays open; otherwise the default back behaviour runs.
        Fragment searchFragment = getSupportFragmentManager().findFragmentByTag(SearchActivity.class.getName() + "_search_frag");
        if (searchFragment != null && searchFragment instanceof BaseFragment) {
            if (((BaseFragment) searchFragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}

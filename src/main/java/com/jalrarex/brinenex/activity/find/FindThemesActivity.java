/*
 * Sets a fixed title and layout, then adds a new ThemesFragment to
 * find_themes_activity_root_layout under a class-based tag, but only on first creation; on
 * recreation the restored fragment is kept, so no duplicate is added.
 */
package com.jalrarex.brinenex.activity.find;

import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.fragment.find.ThemesFragment;

public class FindThemesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("去处");
        setContentView(R.layout.find_themes_activity);

        if (savedInstanceState == null) {
            ThemesFragment themesFragment = ThemesFragment.newInstance();
            getSupportFragmentManager().beginTransaction().a(R.id.find_themes_activity_root_layout, themesFragment, FindThemesActivity.class.getName() + "_themes_frag").a();
        }

    }


}

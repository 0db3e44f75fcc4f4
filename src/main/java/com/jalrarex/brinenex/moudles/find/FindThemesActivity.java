/*
 * Shows a themes fragment under a fixed title, adding it to the layout's root container with a tag
 * built from the activity's class name each time the activity is created.
 */
package com.jalrarex.brinenex.moudles.find;

import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.find.fragment.FindThemesFragment;

public class FindThemesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("去处");
        setContentView(R.layout.find_themes_activity);

        FindThemesFragment findThemesFragment = FindThemesFragment.newInstance();

        getSupportFragmentManager().beginTransaction().add(R.id.find_themes_activity_root_layout, findThemesFragment,
                FindThemesActivity.class.getName() + "_themes_frag").commit();
    }
}

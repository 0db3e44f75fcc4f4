/*
 * Hosts one SettingFragment in the root container of the search layout, and lets that fragment
 * handle back presses before the activity does.
 */
package com.jalrarex.brinenex.moudles.setting;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.setting.fragment.SettingFragment;

public class SettingMenuActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        setTitle("设置");
        SettingFragment fragment = new SettingFragment();
        // The tag built here must match the one looked up in onBackPressed, or back presses would
        // bypass the fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.search_activity_root, fragment, SettingMenuActivity.class.getName() + "_setting_frag").commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SettingMenuActivity.class.getName() + "_setting_frag");
        // A true return means the fragment consumed the press, so the activity stays open.
        if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}

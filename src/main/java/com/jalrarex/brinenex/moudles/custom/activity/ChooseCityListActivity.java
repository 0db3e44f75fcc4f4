/*
 * Hosts a single city-list fragment in a generic container layout and titles the screen with the
 * country name passed in, or a default label when none is given. Both enter overloads end in
 * startActivityForResult with request code 1, so the launching activity gets the result in its
 * onActivityResult.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.fragment.ChooseCityListFragment;
import com.jalrarex.brinenex.moudles.custom.view.CommonNavigationBar;

public class ChooseCityListActivity extends BaseActivity {
    private CommonNavigationBar navigationBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.common_activity_contains_fragment_layout;
    }

    @Override
    protected void getViews() {
        navigationBar = findViewById(R.id.common_navigation_bar);
    }

    @Override
    protected void initActivity() {
        // Set by enter; a null or empty value falls back to the default title.
        String countryName = getIntent().getStringExtra("countryName");
        if (!TextUtils.isEmpty(countryName)) {
            navigationBar.setTitle(countryName);
        } else {
            navigationBar.setTitle("所在城市");
        }

        // _fragmentManager comes from BaseActivity, and the fragment is placed into the
        // container_layout view of the shared layout.
        FragmentTransaction transaction = _fragmentManager.beginTransaction();
        ChooseCityListFragment chooseCityListFragment = new ChooseCityListFragment();
        transaction.add(R.id.container_layout, chooseCityListFragment);
        transaction.commit();
    }

    public static void enter(Context context, String countryId, String countryName) {
        enter(context, countryId, countryName, false);
    }

    /**
     * The cast requires context to be an Activity; any other Context throws ClassCastException.
     * countryId and fromCountryPager travel in the intent, but this class itself reads only
     * countryName.
     */
    public static void enter(Context context, String countryId, String countryName, boolean fromCountryPager) {
        Intent intent = new Intent(context, ChooseCityListActivity.class);
        intent.putExtra("countryId", countryId);
        intent.putExtra("countryName", countryName);
        intent.putExtra("fromCountryPager", fromCountryPager);
        ((Activity) context).startActivityForResult(intent, 1);
    }
}

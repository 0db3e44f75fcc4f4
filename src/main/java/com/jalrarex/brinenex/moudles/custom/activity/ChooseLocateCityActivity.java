/*
 * Two-page picker with a domestic city list and a foreign country list, under a pair of text tabs
 * and a sliding underline. Tab taps, page swipes and setSelection keep the tab colours and pager
 * position in step, while onPageScrolled moves the underline in proportion to the scroll. When a
 * screen started for a result returns data, onActivityResult copies the city and country extras
 * into a new intent and finishes.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.fragment.ChooseCityListFragment;
import com.jalrarex.brinenex.moudles.custom.fragment.ChooseCountryListFragment;
import com.jalrarex.brinenex.moudles.custom.view.CommonNavigationBar;
import com.jalrarex.common.utils.AndroidPlatformUtil;

/**
 * 意向城市选择
 */
public class ChooseLocateCityActivity extends BaseActivity {

    private CommonNavigationBar navigationBar;
    private TextView inlandCityText;
    private TextView abroadCountryText;
    private TextView indicatorLine;
    private ViewPager viewpager;

    /**
     * Must match the positions CityAdapter.getItem can build (0 and 1).
     */
    private final int PAGER_COUNT = 2;

    /**
     * Half the screen width, since each of the two tabs spans half. It is computed in initActivity
     * and reused for every scroll update.
     */
    private int tabWidth;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choose_locate_city_layout;
    }

    @Override
    protected void getViews() {
        navigationBar = findViewById(R.id.common_navigation_bar);
        inlandCityText = findViewById(R.id.inland_city_text);
        abroadCountryText = findViewById(R.id.abroad_country_text);
        indicatorLine = findViewById(R.id.indicator_line);
        viewpager = findViewById(R.id.viewpager);
    }

    @Override
    protected void initActivity() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            navigationBar.setTitle(title);
        } else {
            navigationBar.setTitle("所在城市");
        }

        navigationBar.hideBottomLine();

        CityAdapter cityAdapter = new CityAdapter();
        viewpager.setAdapter(cityAdapter);
        viewpager.setCurrentItem(0);
        setSelection(0);

        // The underline is the tab width minus 120dp, inset 60dp from the tab's left edge, which
        // centres it under the first tab. Example: on a 1080px-wide screen at density 3, tabWidth
        // is 540, the width is 540 − 360 = 180 and the left margin is 180px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
        tabWidth = AndroidPlatformUtil.getDeviceScreenWidth(this) / 2;
        params.width = tabWidth - AndroidPlatformUtil.dpToPx(120, this);
        params.leftMargin = AndroidPlatformUtil.dpToPx(60, this);
        indicatorLine.setLayoutParams(params);

        inlandCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(0);
                viewpager.setCurrentItem(0);
            }
        });

        abroadCountryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(1);
                viewpager.setCurrentItem(1);
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
                // The margin follows the scroll fraction across tabs. Example with tabWidth 540 at
                // density 3: halfway from page 0 to page 1 (offset 0.5) gives 270 + 180 = 450px.
                params.leftMargin = (int) (tabWidth * (position + positionOffset)) + AndroidPlatformUtil.dpToPx(60, ChooseLocateCityActivity.this);
                indicatorLine.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Position 0 highlights the domestic tab; any other position highlights the foreign tab.
     */
    private void setSelection(int position) {
        if (position == 0) {
            inlandCityText.setTextColor(getResources().getColor(R.color.z1));
            abroadCountryText.setTextColor(getResources().getColor(R.color.b2));
        } else {
            inlandCityText.setTextColor(getResources().getColor(R.color.b2));
            abroadCountryText.setTextColor(getResources().getColor(R.color.z1));
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any request and result code whenever data is non-null. The pick is sent back
        // with RESULT_CANCELED, so the caller must read the extras instead of testing for
        // RESULT_OK.
        if (data != null) {
            Intent intent = new Intent();
            intent.putExtra("cityId", data.getStringExtra("cityId"));
            intent.putExtra("cityName", data.getStringExtra("cityName"));
            intent.putExtra("countryId", data.getStringExtra("countryId"));
            intent.putExtra("countryName", data.getStringExtra("countryName"));
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * A non-static inner class, so its constructor can reach the activity's
     * getSupportFragmentManager. Position 0 is the city list and position 1 the country list.
     */
    private class CityAdapter extends FragmentPagerAdapter {

        public CityAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new ChooseCityListFragment();
            } else if (position == 1) {
                return new ChooseCountryListFragment();
            }

            // Not reached while getCount returns PAGER_COUNT (2).
            return null;
        }

        @Override
        public int getCount() {
            return PAGER_COUNT;
        }
    }
}

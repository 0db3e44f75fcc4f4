/*
 * Titles the past-comments screen and adds a DailyPoiCommentsListFragment into R.id.container
 * under a tag built from this class name.
 */
package com.jalrarex.brinenex.moudles.comment;

import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;

/**
 * 往期点评列表页面
 *
 */

public class DailyPoiCommentsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("往期印象");
        setContentView(R.layout.daily_poi_comments_list_activity);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new DailyPoiCommentsListFragment(), DailyPoiCommentsListActivity.class.getName()
                        + "_daily_list_frag")
                .commit();
    }
}

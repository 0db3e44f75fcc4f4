/*
 * Hosts the past-days list: it sets the title and layout and places a DailyCommentsListFragment,
 * under a class-name tag, in the container.
 */
package com.jalrarex.brinenex.activity.comment;

import android.os.Bundle;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;

/**
 * 展示往期的每日印象列表
 */
public class DailyPoiCommentsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);

        setTitle("往期印象");
        setContentView(R.layout.daily_poi_comments_list_activity);

        // Only on first creation; after recreation the fragment manager restores the tagged
        // fragment itself.
        if (savedInstancesState == null) {
            f().a()
                    .a(R.id.container, new DailyCommentsListFragment(),
                            DailyPoiCommentsListActivity.class.getName() + "_daily_list_frag").a();
        }
    }
}

/*
 * Shows the booking process and commitments page as a fixed layout with a title, binding no views
 * and loading no data.
 */
package com.jalrarex.brinenex.moudles.chat.activity;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.activity.BaseProgressActivity;

/**
 * 预订流程与预订承诺
 */
public class ReserveProcessActivity extends BaseProgressActivity {

    @Override
    protected void getViews() {
    }

    /**
     * Nothing is fetched, so loading is marked finished right after the title is set.
     */
    @Override
    protected void initData() {
        super.initData();
        navigationBar.setTitle("指南喵预订流程和预订承诺");
        notifyLoadFinish(MSG_LOAD_FINISH);
    }

    @Override
    protected void initActivity() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_reserve_process_layout;
    }
}

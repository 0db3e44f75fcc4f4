/*
 * Shows a static usage guide: getViews gives the confirm button a shadowed background and makes it
 * close the screen, and initData sets the title and reports the load as finished right away, since
 * nothing is fetched.
 */
package com.jalrarex.brinenex.moudles.advisory.activity;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.activity.BaseProgressActivity;
import com.jalrarex.brinenex.moudles.custom.view.ShadowDrawable;
import com.jalrarex.common.utils.AndroidPlatformUtil;

public class AdvisoryGuideActivity extends BaseProgressActivity {

    @Override
    protected void getViews() {
        View knownText = findViewById(R.id.known_text);
        int margin = AndroidPlatformUtil.dpToPx(3);
        // Draws a 27dp rounded shape in the z1 colour with a z1_40 shadow offset by 3dp.
        ShadowDrawable.setShadowDrawable(knownText, ContextCompat.getColor(this, R.color.z1), AndroidPlatformUtil.dpToPx(27), ContextCompat.getColor(this, R.color.z1_40), margin, 0, margin);
        knownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        navigationBar.setTitle("教你如何正确使用提问");
        notifyLoadFinish(MSG_LOAD_FINISH);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_advisory_guide_layout;
    }

    @Override
    protected void initActivity() {

    }
}

/*
 * Shows the text passed through enter as a title on a screen that closes when its content area is
 * tapped. Window transitions are turned off both on opening, from inside getLayoutResId, and in
 * finish.
 */
package com.jalrarex.brinenex.moudles.advisory.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.activity.BaseActivity;

public class AdvisoryRuleDescActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        // Cancels the opening transition as part of layout setup.
        overridePendingTransition(0, 0);
        return R.layout.activity_advisory_free_desc_layout;
    }

    @Override
    protected void getViews() {
        TextView textView = findViewById(R.id.title_text);
        textView.setText(getIntent().getStringExtra("text"));

        View contentLayout = findViewById(R.id.content_layout);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initActivity() {

    }

    public static void enter(Context context, String text) {
        Intent intent = new Intent(context, AdvisoryRuleDescActivity.class);
        intent.putExtra("text", text);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the closing transition is also suppressed, including
        // when the close comes from tapping content_layout.
        overridePendingTransition(0, 0);
    }
}

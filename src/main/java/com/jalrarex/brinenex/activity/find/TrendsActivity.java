/*
 * Puts a TrendsFragment, built from the int in trendTypeExtra (0 when absent), into a FrameLayout
 * made in code. The fragment is added only on first creation, so the one restored after recreation
 * is not duplicated.
 */
package com.jalrarex.brinenex.activity.find;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.fragment.find.TrendsFragment;

public class TrendsActivity extends BaseActivity {

    public static final String trendTypeExtra = TrendsActivity.class.getName() + "_asda";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle("动态");
        FrameLayout rootLayout = new FrameLayout(this);
        // A code-built layout has no id of its own; this one is needed so the transaction can name
        // it as the container.
        rootLayout.setId(R.id.common_id);
        setContentView(rootLayout);

        if (savedInstanceState == null) {
            TrendsFragment f = TrendsFragment.newInstance(getIntent().getIntExtra(trendTypeExtra, 0));
            getSupportFragmentManager().beginTransaction().a(rootLayout.getId(), f).a();
        }
    }

}

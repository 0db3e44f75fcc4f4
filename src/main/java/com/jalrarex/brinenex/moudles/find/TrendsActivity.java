/*
 * Shows the trends fragment inside a FrameLayout built in code, passing the new-feed count from
 * the intent or 0 when the extra is absent.
 */
package com.jalrarex.brinenex.moudles.find;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.find.fragment.TrendsFragment;

public class TrendsActivity extends BaseActivity {

	public static final String EXTRA_NEW_FEED_COUNT = TrendsActivity.class.getName() + "_asda";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("动态");
        FrameLayout layout = new FrameLayout(this);
		// The container needs an id so that the fragment transaction can target it.
		layout.setId(R.id.common_id);
		setContentView(layout);
        getSupportFragmentManager().beginTransaction().add(layout.getId(), TrendsFragment.createInstance(getIntent().getIntExtra(EXTRA_NEW_FEED_COUNT, 0))).commit();
	}
}

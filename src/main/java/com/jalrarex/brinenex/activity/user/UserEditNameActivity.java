/*
 * Lets the user edit a nickname and hands it back to the caller. The field is prefilled from the
 * EXTRA_NAME extra, and a text watcher and a 30-character length filter are attached to it. The
 * save menu item checks the text, then either shows a toast or returns the name under the same
 * extra with RESULT_OK and finishes. The helper objects for filtering, shaking, animation events
 * and text watching are each built with this activity.
 */
package com.jalrarex.brinenex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.ToastUtil;

public class UserEditNameActivity extends BaseActivity {

	/**
	 * The same key carries the incoming name to prefill and the outgoing result, so callers read
	 * the result with the key they sent.
	 */
	public static final String EXTRA_NAME = UserEditNameActivity.class.getName() + "_name";
	EditText nameEdit;
	TextView indicator;
	private InputFilter.LengthFilter lengthFilter = new NameLengthFilter(this, 30);
	Runnable shakeTask = new ShakeTask(this);
	private Animation shakeAnimation = null;
	private Animation.AnimationListener animationListener = new ShakeAnimationListener(this);
	private TextWatcher textWatcher = new NameTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("昵称");
		setContentView(R.layout.user_edit_name_activity);
		nameEdit = (EditText) findViewById(R.id.user_name_edit_name);
		indicator = (TextView) findViewById(R.id.user_name_edit_indicator);
		// The watcher is attached before setText, so it also sees the prefilled name.
		nameEdit.addTextChangedListener(textWatcher);
		String name = getIntent().getStringExtra(EXTRA_NAME);
		if (name != null) {
			nameEdit.setText(name);
		}
		// The filters are set after setText, so the prefilled name is not passed through the
		// length filter; only later edits are.
		nameEdit.setFilters(new InputFilter[]{lengthFilter});

	}

	final void shakeIndicator() {
		// The animation is loaded and given its listener once, on first use, then reused by every
		// later shake.
		if (shakeAnimation == null) {
			shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.edit_profile_shake_anim);
			shakeAnimation.setAnimationListener(animationListener);
		}
		indicator.startAnimation(shakeAnimation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.commen_menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_user_name_edit:
				Editable editable = nameEdit.getText();
				// Empty text is rejected before the format check. Only a name that passes
				// StringUtils.isValidNickname sets a result and closes the screen; otherwise the
				// screen stays open with a toast.
				if (TextUtils.isEmpty(editable)) {
					ToastUtil.show("昵称不能为空");
				} else {
					String name = editable.toString();
					if (StringUtils.isValidNickname(name)) {
						Intent data = new Intent();
						data.putExtra(EXTRA_NAME, name);
						setResult(RESULT_OK, data);
						finish();
					} else {
						ToastUtil.show("4-30个字符，支持中英文、数字、\"_\"或减号");
					}
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}

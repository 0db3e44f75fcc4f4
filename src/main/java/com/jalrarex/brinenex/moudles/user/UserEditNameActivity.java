/*
 * Lets the user edit a nickname and returns it to the caller as an activity result. A name passed
 * in the launching intent fills the field first. A 30-character length filter caps the input, and
 * after each filter pass it schedules a check that shakes the remaining-count indicator when the
 * text sits at the cap; the indicator turns red while the animation runs. A text watcher keeps the
 * indicator at 30 minus the current length. Saving rejects empty text and names that fail
 * Utils.validNickname; otherwise it returns the name under EXTRA_NAME with RESULT_OK.
 */
package com.jalrarex.brinenex.moudles.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;

/**
 * 用户昵称设置
 */
public class UserEditNameActivity extends BaseActivity {

    /**
     * The same key carries the starting nickname in the launching intent and the edited one in the
     * result intent.
     */
    public static final String EXTRA_NAME = UserEditNameActivity.class.getName() + "_name";

    private EditText mEditText;
    private TextView mIndicator;

    /**
     * The filter runs on every edit, not only on edits that overflow, so whether to shake is left
     * to mShakeRunnable, which reads the text's real length.
     */
    private InputFilter.LengthFilter mLengthFilter = new InputFilter.LengthFilter(30) {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The 100 ms delay lets the filtered edit apply before the runnable measures the text.
            mEditText.postDelayed(mShakeRunnable, 100);
            return super.filter(source, start, end, dest, dstart, dend);
        }
    };

    private Runnable mShakeRunnable = new Runnable() {
        @Override
        public void run() {
            Editable editable = mEditText.getText();
            // At 30 characters, a typed extra character is cut by the filter, the length stays 30,
            // and the indicator shakes; at 12 characters nothing happens.
            if (editable != null && editable.length() >= 30) {
                shake();
            }
        }
    };

    /**
     * The animation is loaded on the first shake and reused after that.
     */
    private Animation mShakeAnim = null;
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            mIndicator.setTextColor(getResources().getColor(R.color.common_light_red));
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mIndicator.setTextColor(getResources().getColor(R.color.common_gray));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                // With 12 characters the indicator shows "18".
                mIndicator.setText(30 - s.length() + "");
            } else {
                mIndicator.setText("30");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("昵称");

        setContentView(R.layout.user_edit_name_activity);
        mEditText = (EditText) findViewById(R.id.user_name_edit_name);
        mIndicator = (TextView) findViewById(R.id.user_name_edit_indicator);

        mEditText.addTextChangedListener(mTextWatcher);

        String name = getIntent().getStringExtra(EXTRA_NAME);
        if (name != null) {
            // setText fires mTextWatcher, so the indicator already counts the prefilled name.
            mEditText.setText(name);
        }

        // The filter is installed after the prefill, so a longer name from the intent is neither
        // trimmed nor shaken on open.
        mEditText.setFilters(new InputFilter[]{mLengthFilter});
    }

    private void shake() {
        if (mShakeAnim == null) {
            mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.edit_profile_shake_anim);
            mShakeAnim.setAnimationListener(mAnimationListener);
        }

        mIndicator.startAnimation(mShakeAnim);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commen_menu_save, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every other item goes to the base class.
        if (item.getItemId() != R.id.menu_user_name_edit) {
            return super.onOptionsItemSelected(item);
        }

        Editable editable = mEditText.getText();
        if (TextUtils.isEmpty(editable)) {
            Toast.show("昵称不能为空");
            // Returning true consumes the click and keeps the screen open so the user can correct
            // the name.
            return true;
        }

        String name = editable.toString();
        if (!Utils.validNickname(name)) {
            // The hint states the rules as 4–30 characters; the check itself is done by
            // Utils.validNickname.
            Toast.show("4-30个字符，支持中英文、数字、\"_\"或减号");
            return true;
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_NAME, name);
        setResult(RESULT_OK, intent);
        finish();

        return true;
    }
}

/*
 * Edits the user's intro with a 140-character limit and returns it under EXTRA_INTRO. A text
 * watcher keeps a remaining-count indicator current. When the length filter cuts input, the
 * indicator shakes, shows the limit message, and returns to the count two seconds after the
 * animation ends. Saving from the menu returns RESULT_OK with the text.
 */
package com.jalrarex.brinenex.moudles.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.base.BaseActivity;

public class UserEditIntroActivity extends BaseActivity {
    public static final String EXTRA_INTRO = UserEditIntroActivity.class.getName() + "_intro";

    EditText introEdit;
    TextView indicatorView;

    private final int maxLength = 140;
    private InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength) {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence result = super.filter(source, start, end, dest, dstart, dend);
            // a non-null result means the input was cut at the length limit
            if (result != null) {
                shakeIndicator();
            }
            return result;
        }
    };

    /**
     * Puts the remaining-count text back after the limit warning.
     */
    Runnable hideErrorTask = new Runnable() {
        @Override
        public void run() {
            indicatorView.setText("还可以输入" + (maxLength - introEdit.length()) + "个字");
        }
    };

    /**
     * The animation is loaded once and reused.
     */
    final void shakeIndicator() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.edit_profile_shake_anim);
            shakeAnimation.setAnimationListener(shakeListener);
        }
        indicatorView.startAnimation(shakeAnimation);
    }

    private Animation shakeAnimation = null;
    private Animation.AnimationListener shakeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // A pending restore from an earlier shake is cancelled, so the warning stays up for
            // the whole new animation.
            indicatorView.removeCallbacks(hideErrorTask);
            indicatorView.setText("已达到" + maxLength + "字限制");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The count text returns 2000 ms after the shake ends.
            indicatorView.postDelayed(hideErrorTask, 2000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("个性签名");

        setContentView(R.layout.user_edit_intro_activity);
        introEdit = (EditText) findViewById(R.id.user_intro_edit_intro);
        indicatorView = (TextView) findViewById(R.id.user_intro_edit_indicator);
        String currentValue = getIntent().getStringExtra(EXTRA_INTRO);
        currentValue = currentValue == null ? "" : currentValue;
        // The watcher is added before setText, so the first value fills the indicator; the filter
        // is added after it, so a longer first value is not cut.
        introEdit.addTextChangedListener(textWatcher);
        introEdit.setText(currentValue);
        introEdit.setFilters(new InputFilter[] {lengthFilter});
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int remain = maxLength - s.length();
            // A first value over the limit gives a negative count, shown as 0; e.g. 150 characters
            // give -10, shown as 0.
            if (remain < 0) {
                remain = 0;
            }
            indicatorView.setText("还可以输入" + remain + "个字");
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.commen_menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            // This save item returns the current text, empty when there is none, with RESULT_OK.
            case R.id.menu_user_name_edit:
                Editable introEditable = introEdit.getText();
                String intro = introEditable == null ? "" : introEditable.toString();
                Intent data = new Intent();
                data.putExtra(EXTRA_INTRO, intro);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
}

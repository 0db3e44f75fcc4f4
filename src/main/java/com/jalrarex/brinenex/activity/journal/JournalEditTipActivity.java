/*
 * Edits one piece of text in a dialog-styled screen. The summary text, title, hint text and an
 * opaque tag are read from the launching intent, or from saved instance state when the intent
 * lacks them. They are then shown in the edit field and title, and the soft keyboard is requested
 * after a short delay. Save clicks, text edits and exit confirmation go to helper listener objects
 * that are built with a reference to this activity. On back, the trimmed field text is compared
 * with the original summary, and a confirmation dialog is shown if the two differ.
 */
package com.jalrarex.brinenex.activity.journal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.dialog.ConfirmDialog;
import com.jalrarex.brinenex.util.StringUtils;

import java.io.Serializable;

public class JournalEditTipActivity extends Activity {

    private Button saveButton;
    EditText editText;
    String summaryText;
    private String tipTitle;
    private String tipContent;

    Serializable summaryTag;
    private TextView titleText;
    private ConfirmDialog exitDialog;

    /**
     * These listeners are built during field initialization, before onCreate runs, so at
     * construction time they hold only the activity reference and no views.
     */
    private ConfirmDialog.ChatListHelperListener exitDialogListener = new ExitDialogListener(this);
    private TextWatcher summaryTextWatcher = new SummaryTextWatcher(this);
    private View.OnClickListener saveClickListener = new SaveClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journal_summary_dialog);

        // Intent extras take precedence, and saved state is consulted only when the extra is null
        // or empty.
        summaryText = getIntent().getStringExtra("summary_text");
        if (StringUtils.isEmpty((CharSequence) summaryText) && savedInstanceState != null) {
            summaryText = savedInstanceState.getString("summary_text");
        }
        tipTitle = getIntent().getStringExtra("tip_title");
        if (StringUtils.isEmpty((CharSequence) tipTitle) && savedInstanceState != null && savedInstanceState.containsKey("tip_title")) {
            tipTitle = savedInstanceState.getString("tip_title");
        }
        tipContent = getIntent().getStringExtra("tip_content");
        if (StringUtils.isEmpty((CharSequence) tipContent) && savedInstanceState != null && savedInstanceState.containsKey("tip_content")) {
            tipContent = savedInstanceState.getString("tip_content");
        }

        // The tag falls back to saved state only when the extra is null, whereas the string values
        // also fall back when empty.
        summaryTag = getIntent().getSerializableExtra("summary_tag");
        if (summaryTag == null && savedInstanceState != null) {
            summaryTag = savedInstanceState.getSerializable("summary_tag");
        }

        // initViews must run first, because populateViews dereferences editText and titleText.
        initViews();
        populateViews();

        scheduleKeyboard();
    }

    private void initViews() {
        saveButton = (Button) findViewById(R.id.journal_summary_dialog_save);
        saveButton.setOnClickListener(saveClickListener);
        editText = (EditText) findViewById(R.id.journal_summary_edit_text);
        titleText = (TextView) findViewById(R.id.journal_summary_dialog_title);
    }

    private void populateViews() {
        if (!StringUtils.isEmpty((CharSequence) summaryText)) {
            editText.setText(summaryText);
            // Places the cursor after the last character so typing continues the existing text.
            editText.setSelection(summaryText.length());
        }

        if (!StringUtils.isEmpty((CharSequence) tipContent)) {
            editText.setHint(tipContent);
        }

        if (!StringUtils.isEmpty((CharSequence) tipTitle)) {
            titleText.setText(tipTitle);
        }

        // The watcher is attached after setText, so the initial fill does not trigger it.
        editText.addTextChangedListener(summaryTextWatcher);
    }

    private void scheduleKeyboard() {
        // The Handler binds to the main looper of the calling thread, so the keyboard task runs on
        // the UI thread 100 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new KeyboardShowTask(this), 100L);
    }

    @Override
    public void onBackPressed() {
        // Ask before leaving when the text was changed
        if (editText.getText() != null) {
            // With an original of "abc", a field of "abc " trims to "abc", so the screen closes
            // without a prompt, while "abd" shows the prompt.
            if (!StringUtils.isEmpty((CharSequence) summaryText) && !summaryText.equals(editText.getText().toString().trim())) {
                showExitConfirm();
            } else if (StringUtils.isEmpty((CharSequence) summaryText) && editText.getText().toString().trim().length() > 0) {
                showExitConfirm();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showExitConfirm() {
        // The dialog is created once, configured with only a confirm button, and reused on later
        // back presses.
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this);
            exitDialog.setCancelButtonVisible(false);
            exitDialog.setMessage(getString(R.string.location_detail_memo_exit_alert));
            exitDialog.setOnConfirmListener(exitDialogListener);
        }
        exitDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the summaryText field as held here; onCreate reads these keys back when the
        // intent extras are empty.
        outState.putString("summary_text", summaryText);
        outState.putSerializable("summary_tag", summaryTag);
        outState.putString("tip_title", tipTitle);
        outState.putString("tip_content", tipContent);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the dialog exit animation on every finish path, including super.onBackPressed.
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    }

}

/*
 * Lets the user edit one summary text on a dialog-styled screen and hands the text back to the
 * caller. The caller passes the starting summary, a hint, a title and an opaque tag as extras.
 * onCreate takes each value from the intent, falling back to saved state, then fills the views and
 * raises the keyboard. A text watcher caps the input length. The save button returns the trimmed
 * text with the tag only when it differs from the starting summary, and a back press asks for
 * confirmation before discarding changed text.
 */
package com.jalrarex.brinenex.moudles.journal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;

import java.io.Serializable;

public class JournalEditTipActivity extends Activity {
    /**
     * These keys name both the intent extras read in onCreate and the bundle entries written in
     * onSaveInstanceState; SUMMARY_TEXT and SUMMARY_TAG also key the result intent.
     */
    public static final String TIP_TITLE = "tip_title";
    public static final String TIP_CONTENT = "tip_content";
    public static final String SUMMARY_TEXT = "summary_text";
    public static final String SUMMARY_TAG = "summary_tag";
    public static final int WORD_COUNT_LIMIT = 1000;
    private String mTipTitle;
    private String mTipContent;
    private Button mTitleSaveBtn;
    private EditText mSummaryEditText;
    private TextView mSummaryTitleText;
    private String mSummary;
    private CommonDialog mExitDialog;
    /**
     * Never read here; it is passed back unchanged with every result.
     */
    private Serializable mTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journal_summary_dialog);
        mSummary = getIntent().getStringExtra(SUMMARY_TEXT);
        // The intent wins, and saved state is consulted only when the extra is missing or empty.
        // Saved state holds the starting summary, not text typed since.
        if (StrUtils.isEmpty(mSummary) && savedInstanceState != null) {
            mSummary = savedInstanceState.getString(SUMMARY_TEXT);
        }

        mTipTitle = getIntent().getStringExtra(TIP_TITLE);
        if (StrUtils.isEmpty(mTipTitle) && savedInstanceState != null) {
            if(savedInstanceState.containsKey(TIP_TITLE)) {
                mTipTitle = savedInstanceState.getString(TIP_TITLE);
            }
        }

        mTipContent = getIntent().getStringExtra(TIP_CONTENT);
        if (StrUtils.isEmpty(mTipContent) && savedInstanceState != null) {
            if(savedInstanceState.containsKey(TIP_CONTENT)) {
                mTipContent = savedInstanceState.getString(TIP_CONTENT);
            }
        }

        mTag = getIntent().getSerializableExtra(SUMMARY_TAG);
        if(mTag == null && savedInstanceState != null) {
            mTag = savedInstanceState.getSerializable(SUMMARY_TAG);
        }
        // initView must run before initData, which writes into the views that initView looks up.
        initView();
        initData();
        showInputMethod();
    }

    private void initView() {
        mTitleSaveBtn = (Button) findViewById(R.id.journal_summary_dialog_save);
        mTitleSaveBtn.setOnClickListener(mViewOnClickListener);
        mSummaryEditText = (EditText) findViewById(R.id.journal_summary_edit_text);
        mSummaryTitleText = (TextView) findViewById(R.id.journal_summary_dialog_title);
    }

    private void initData() {
        if (!StrUtils.isEmpty(mSummary)) {
            mSummaryEditText.setText(mSummary);
            // Placing the cursor at the end lets typing continue after the existing text.
            mSummaryEditText.setSelection(mSummary.length());
        }

        if(!StrUtils.isEmpty(mTipContent)){
           mSummaryEditText.setHint(mTipContent);
        }

        if(!StrUtils.isEmpty(mTipTitle)){
            mSummaryTitleText.setText(mTipTitle);
        }

        // Added after setText, so filling in the starting summary does not pass through the
        // watcher.
        mSummaryEditText.addTextChangedListener(mTextWatcher);
    }

    private void showInputMethod() {
        // Posted on the main thread with a 100 ms delay instead of being called directly, so the
        // request runs after onCreate has returned.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Utils.showInputMethod(JournalEditTipActivity.this, mSummaryEditText);
            }
        }, 100);
    }

    private CommonDialog.OnClickListener mDialogConfirmListener = new CommonDialog.OnClickListener() {

        @Override
        public void onClick(Object obj) {
            // Finishing without setResult discards the edit, and the caller gets the default
            // cancelled result.
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        if (mSummaryEditText.getText() != null) {
            // Leaving prompts only in two cases: an existing summary was changed (compared after
            // trimming), or new text was typed.
            if (!StrUtils.isEmpty(mSummary) && !mSummary.equals(mSummaryEditText.getText().toString().trim())) {
                // 用户修改保存之后的内容
                showSavingDialog();
            } else if (StrUtils.isEmpty(mSummary) && mSummaryEditText.getText().toString().trim().length() > 0) {
                // 用户新输入条目没有保存就退出
                showSavingDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void showSavingDialog() {
        // Built once and reused on later back presses.
        if (mExitDialog == null) {
            mExitDialog = new CommonDialog(this);
            mExitDialog.setHasTitleBar(false);
            mExitDialog.setTip(getString(R.string.location_detail_memo_exit_alert));
            mExitDialog.setConfirmButtonClickListener(mDialogConfirmListener);
        }
        mExitDialog.show();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > WORD_COUNT_LIMIT) {
                Toast.show("你输入的字数已经超过了限制！");
                // This removes all characters over the limit just before the cursor in one step. For
                // example, with 1001 characters and the cursor at 1001, the range 1000–1001 is
                // deleted, leaving 1000.
                int end = mSummaryEditText.getSelectionEnd();
                // Because s.delete changes the text, afterTextChanged fires again; by then the
                // length is normally at the limit and nothing more happens. Math.max keeps the
                // start at 0 when the cursor sits nearer the start than the number of excess
                // characters.
                s.delete(Math.max(0, end - (s.length() - WORD_COUNT_LIMIT)), end);
            }
        }
    };

    private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.journal_summary_dialog_save) {
                // 如果用户编辑了输入框中的内容则保存返回结果
                if (mSummaryEditText.getText() != null) {
                    // These are the same two cases as in onBackPressed: a changed starting
                    // summary, or new non-blank text. Clearing a starting summary counts as a
                    // change and returns an empty string. If neither case holds, no result is set,
                    // so the caller sees RESULT_CANCELED.
                    if (!StrUtils.isEmpty(mSummary) && !mSummary.equals(mSummaryEditText.getText().toString().trim())) {
                        Intent data = new Intent();
                        data.putExtra(SUMMARY_TEXT, mSummaryEditText.getText().toString().trim());
                        data.putExtra(SUMMARY_TAG, mTag);
                        setResult(Activity.RESULT_OK, data);
                    } else if (StrUtils.isEmpty(mSummary) && mSummaryEditText.getText().toString().trim().length() > 0) {
                        Intent data = new Intent();
                        data.putExtra(SUMMARY_TEXT, mSummaryEditText.getText().toString().trim());
                        data.putExtra(SUMMARY_TAG, mTag);
                        setResult(Activity.RESULT_OK, data);
                    }
                }
                // Finishes in every case, whether or not a result was set.
                finish();
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the values received at start, not the current EditText content.
        outState.putString(SUMMARY_TEXT, mSummary);
        outState.putSerializable(SUMMARY_TAG, mTag);
        outState.putString(TIP_TITLE, mTipTitle);
        outState.putString(TIP_CONTENT, mTipContent);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path, since the dialog confirm, the save button and the default back
        // handling all go through finish.
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    }
}

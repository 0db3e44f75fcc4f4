/*
 * Collects a place name and a city and posts them as feedback. An optional "queryText" extra
 * pre-fills the place field and moves focus to the city field. One TextWatcher is shared by both
 * fields, and it enables and recolours the submit button only while both are non-empty. onClick
 * checks the trimmed texts again and then sends them through FeedbackManager. Success and failure
 * each show only a toast.
 */
package com.jalrarex.brinenex.moudles.feedback;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.connection.FeedbackManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    private EditText mFeedbackLocation;
    private EditText mFeedbackCity;
    private Button submit;

    private String queryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_feedback);
        setTitle("提交反馈");
        queryText = getIntent().getStringExtra("queryText");
        // When the extra is absent this logs "null " and leaves both fields empty.
        Log.w("queryText", queryText + " ");
        mFeedbackLocation = (EditText) getViewById(R.id.feedback_location);
        mFeedbackCity = (EditText) getViewById(R.id.feedback_city);
        submit = (Button) getViewById(R.id.submit);

        submit.setEnabled(false);

        // The text is set before the watcher is attached, so the button stays disabled until the
        // user edits either field, even when the place is pre-filled.
        if (queryText != null) {
            mFeedbackLocation.setText(queryText);
            mFeedbackCity.setFocusable(true);
            mFeedbackCity.setFocusableInTouchMode(true);
            mFeedbackCity.requestFocus();
        }

        // Edits in either field re-evaluate the button. Both texts are read at that moment.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String mLocation = mFeedbackLocation.getText().toString();
                String mCity = mFeedbackCity.getText().toString();
                // Both branches set the same white text colour; only the enabled state and the
                // background drawable differ.
                if (StrUtils.isEmpty(mLocation) || StrUtils.isEmpty(mCity)) {
                    submit.setEnabled(false);
                    submit.setBackgroundResource(R.drawable.common_e6_white_selector);
                    submit.setTextColor(getResources().getColor(R.color.common_white));
                } else {
                    submit.setEnabled(true);
                    submit.setBackgroundResource(R.drawable.common_e6_green_selector);
                    submit.setTextColor(getResources().getColor(R.color.common_white));
                }
            }
        };
        mFeedbackLocation.addTextChangedListener(watcher);
        mFeedbackCity.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        // The trimmed-length test rejects whitespace-only input here with a toast, whatever the
        // watcher allowed.
        if (mFeedbackLocation.getText() == null || mFeedbackLocation.getText().length() == 0 || mFeedbackLocation.getText().toString().trim().length() == 0) {
            Toast.show("请输入地点名称");
            return;
        }
        if (mFeedbackCity.getText() == null || mFeedbackCity.getText().length() == 0 || mFeedbackCity.getText().toString().trim().length() == 0) {
            Toast.show("请输入城市名称");
            return;
        }
        // Trimmed values are sent. On either outcome the screen stays open and the fields keep
        // their text, so the user can submit again.
        FeedbackManager.postFeedback(this, mFeedbackLocation.getText().toString().trim(), mFeedbackCity.getText().toString().trim(), new HttpResponseHandler<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                Toast.show("提交反馈成功");
            }

            @Override
            public void onFailure(int error, Throwable e) {
                Toast.show("提交反馈失败");
            }
        });
    }
}

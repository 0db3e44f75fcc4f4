/*
 * Collects the complaint content and an optional contact, then checks that content is present and
 * a user is signed in. It posts both, with the user's account, to the feedback endpoint and closes
 * the screen once the server accepts them. Two hotline texts come from stored preferences and are
 * hidden when absent.
 */
package com.jalrarex.brinenex.moudles.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.util.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * 投诉与举报: a logged-in user's complaint (the settings screen asks for a login first) is sent
 * with the user's account to the feedback endpoint. The complaint and report hotlines that the
 * start-up request supplied are shown above the form.
 */
public class ComplainActivity extends BaseActivity {

    private EditText mContentEdit;
    private EditText mContactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("投诉与举报");
        setContentView(R.layout.complain_activity);

        mContentEdit = (EditText) findViewById(R.id.complain_content_edit);
        mContactEdit = (EditText) findViewById(R.id.complain_contact_edit);
        showHotline((TextView) findViewById(R.id.travel_complain_text), "key_travel_complain");
        showHotline((TextView) findViewById(R.id.report_text), "key_bad_info_report");
        findViewById(R.id.complain_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Hides the view when no text is stored under key, so no empty line is left.
     */
    private void showHotline(TextView textView, String key) {
        String text = PreferencesUtils.getString(key);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    private void submit() {
        // Trimmed, so input made only of spaces counts as empty.
        String content = mContentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.show("请填写投诉内容");
            return;
        }
        // Checked after the content, so an empty form is reported first; no request is made
        // without a user.
        User user = BrinenexApplication.getUser_2();
        if (user == null) {
            Toast.show("请先登录!");
            return;
        }
        ZnmHttpQuery<BaseProtocolBean> query = new ZnmHttpQuery<>(this, BaseProtocolBean.class, new BaseHttpQuery.OnQueryFinishListener<BaseProtocolBean>() {
            @Override
            public void onFinish(BaseProtocolBean bean) {
                // Only code 1 means success, and only then does the screen close, so failed input
                // stays for another try.
                if (bean != null && bean.code == 1) {
                    Toast.show("提交成功，我们会尽快处理");
                    finish();
                } else {
                    // Shows the server's message when there is one, and otherwise a general
                    // failure message.
                    Toast.show(bean != null && !TextUtils.isEmpty(bean.msg) ? bean.msg : "提交失败，请稍后再试");
                }
            }

            @Override
            public void onError(int code, String msg) {
                Toast.show("提交失败，请稍后再试");
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("type", "complain");
        params.put("user_id", String.valueOf(user.main_account));
        params.put("content", content);
        // The contact is optional and is sent as an empty string when left blank.
        params.put("contact", mContactEdit.getText().toString().trim());
        query.doPostQuery(ServerConfig.urlWithSuffix(ServerConfig.USER_FEEDBACK), params);
    }
}

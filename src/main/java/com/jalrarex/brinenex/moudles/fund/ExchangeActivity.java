/*
 * Lets the user type a redemption code and submit it in one GET request. A text watcher recolours
 * the commit button as the field becomes empty or non-empty. onClick checks the code and queues
 * the request with the user's auth token. onSuccess or onFail turn the reply into a toast, and on
 * an "ok" status the activity finishes with RESULT_OK.
 */
package com.jalrarex.brinenex.moudles.fund;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.baseEntity.BaseEntity;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import org.apache.commons.lang3.StringUtils;

public class ExchangeActivity extends BaseActivity {

    private EditText editText;
    private Button commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_activity);
        setTitle("兑换");

        editText = getViewById(R.id.code);
        commit = getViewById(R.id.commit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Only the background changes, with the white selector for an empty field and the
            // green one for any text, so the button stays clickable and onClick has to check for
            // emptiness again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0){
                    commit.setBackgroundResource(R.drawable.common_e6_green_selector);
                }else{
                    commit.setBackgroundResource(R.drawable.common_e6_white_selector);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.commit){
            String code = editText.getText().toString();
            if (StringUtils.isEmpty(code)){
                Toast.show("请输入兑换码");
                return;
            }
            String auth_token = BrinenexApplication.getUser_2().auth_token;
            // The code is URL-encoded so characters such as spaces or '&' cannot break the query
            // string; for example "A B" is sent as "A%20B".
            HttpTask task = HttpTask.optTask(100, "httpGet", BaseEntity.class, taskListener,
                    "https://api.travelplanner.example/v2/users/quan_code?code=" + Uri.encode(code)
                    + "&auth_token=" + auth_token);
            BrinenexApplication.app.addTask(task);
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        Toast.show("兑换失败");
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        if (result instanceof BaseEntity){
            BaseEntity entity = (BaseEntity) result;
            // Any other status shows the server's error text when there is one, while a null error
            // or a result that is not a BaseEntity leaves the screen without a message.
            if ("ok".equals(entity.getStatus())){
                Toast.show("兑换成功");
                // RESULT_OK is set before finish() so the activity that launched this one receives
                // it.
                setResult(RESULT_OK);
                finish();

            }else{
                if (entity.getError() != null){
                    Toast.show(entity.getError());
                }
            }
        }
    }
}

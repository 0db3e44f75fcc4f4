/*
 * Runs a phone-binding form. sendCode checks the number, requests an SMS code and starts a
 * 60-second resend countdown on the main-thread handler; bind checks the number and code and posts
 * them. Both requests report back through onSuccess and onFail, told apart by task id, which reset
 * the countdown or hide the loading bar. A successful bind saves the number on the local user and
 * closes with RESULT_OK. mTimeNumber doubles as the countdown state: 60 means no countdown is
 * running.
 */
package com.jalrarex.brinenex.moudles.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.constans.WRHHttpConstans;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.baseEntity.BaseEntity;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

/**
 * Binds (or changes) the signed-in user's phone: an SMS code is requested for the number, then the
 * number and code are sent to be verified. On success the number is stored on the local user and
 * RESULT_OK is returned, so callers can redraw the phone row.
 */
public class ProfilePhoneActivity extends BaseActivity {

    /**
     * Task ids that route the shared callbacks to the send-code branch or the bind branch.
     */
    private static final int SEND_CODE_ID = 1000;
    private static final int BIND_CODE_ID = 1100;

    private TextView mCurrentView;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private Button mSendCodeButton;
    /**
     * The number last sent for a code or for binding; it is saved on the user when binding
     * succeeds.
     */
    private String mPhone;

    /**
     * 60 while idle and below 60 while a countdown is running.
     */
    private int mTimeNumber = 60;
    private final Handler mHandler = new Handler();
    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            // Example: the first run, posted at once, goes from 60 to 59 and shows 59. After 59
            // more runs, one second apart, it reaches 0 and resets.
            mTimeNumber--;
            if (mTimeNumber > 0) {
                mSendCodeButton.setText(mTimeNumber + "秒后重新发送");
                mHandler.postDelayed(this, 1000);
            } else {
                resetSendCodeButton();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = BrinenexApplication.getUser_2();
        // Without a signed-in user, the screen closes before any view is set up.
        if (user == null) {
            Toast.show("请先登录!");
            finish();
            return;
        }
        setContentView(R.layout.profile_phone_activity);
        setTitle(StrUtils.isEmpty(user.bind_phone) ? "绑定手机" : "更改绑定");
        mCurrentView = (TextView) findViewById(R.id.profile_phone_current);
        mPhoneEdit = (EditText) findViewById(R.id.profile_phone_edit);
        mCodeEdit = (EditText) findViewById(R.id.profile_phone_code);
        mSendCodeButton = (Button) findViewById(R.id.profile_phone_send_code);
        // The activity itself handles clicks, and onClick tells the two buttons apart by id.
        mSendCodeButton.setOnClickListener(this);
        findViewById(R.id.profile_phone_bind).setOnClickListener(this);
        mCurrentView.setText(StrUtils.isEmpty(user.bind_phone) ? "未绑定" : "当前绑定：" + user.bind_phone);
    }

    /**
     * Exactly 11 digits, a 1 and then a digit from 3 to 9, e.g. "13812345678".
     */
    static boolean isMobile(String phone) {
        // Exactly 11 characters: a 1, one digit from 3 to 9, then nine digits.
        return phone != null && phone.matches("[1][3456789]\\d{9}");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.profile_phone_send_code) {
            sendCode();
        } else if (v.getId() == R.id.profile_phone_bind) {
            bind();
        }
    }

    private void sendCode() {
        // Ignores taps while a countdown is running.
        if (mTimeNumber < 60) {
            return;
        }
        mPhone = mPhoneEdit.getText().toString().trim();
        if (StrUtils.isEmpty(mPhone)) {
            Toast.show("手机号不能为空");
            return;
        }
        if (!isMobile(mPhone)) {
            Toast.show("请输入正确格式的手机号码");
            return;
        }
        // The signed-in user's token is added by the HTTP client.
        HttpTask task = HttpTask.optTask(SEND_CODE_ID, "httpGet", BaseEntity.class, taskListener, WRHHttpConstans.SEND_CODE);
        task.params.put("phone", mPhone);
        task.params.put("op", "bind");
        task.needSyncTask = true;
        BrinenexApplication.app.addTask(task);
        // Disabled from the moment the request is queued. A failed request re-enables it through
        // resetSendCodeButton.
        mSendCodeButton.setEnabled(false);
        mTimeNumber = 60;
        mHandler.post(mCountDown);
    }

    private void bind() {
        String phone = mPhoneEdit.getText().toString().trim();
        // A blank number fails this check too, so no separate empty check is needed.
        if (!isMobile(phone)) {
            Toast.show("请输入正确格式的手机号码");
            return;
        }
        String code = mCodeEdit.getText().toString().trim();
        if (StrUtils.isEmpty(code)) {
            Toast.show("验证码不能为空");
            return;
        }
        // Saved here so the stored number is the one sent with this bind, even if it differs from
        // the number the code was sent to.
        mPhone = phone;
        HttpTask task = HttpTask.optTask(BIND_CODE_ID, "httpPost", BaseEntity.class, taskListener, WRHHttpConstans.BIND_CODE);
        task.params.put("phone", phone);
        task.params.put("code", code);
        task.params.put("op", "bind");
        task.needSyncTask = true;
        BrinenexApplication.app.addTask(task);
        showLoadingBar();
    }

    private void resetSendCodeButton() {
        // Stops a pending countdown step so it cannot overwrite the reset text.
        mHandler.removeCallbacks(mCountDown);
        mTimeNumber = 60;
        mSendCodeButton.setEnabled(true);
        mSendCodeButton.setText("发送验证码");
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        BaseEntity entity = result instanceof BaseEntity ? (BaseEntity) result : null;
        // A result that is not a BaseEntity, or whose status is not "ok", counts as a failure.
        boolean ok = entity != null && "ok".equals(entity.getStatus());
        if (task.id == SEND_CODE_ID) {
            // A successful send needs nothing further, and the countdown keeps running.
            if (!ok) {
                resetSendCodeButton();
                Toast.show(entity != null && entity.getError() != null ? entity.getError() : "验证码发送失败");
            }
        } else if (task.id == BIND_CODE_ID) {
            hideLoadingBar();
            if (!ok) {
                Toast.show(entity != null && entity.getError() != null ? entity.getError() : "绑定失败");
                return;
            }
            User user = BrinenexApplication.getUser_2();
            // Saves the number on the local user record so other screens see it.
            if (user != null) {
                user.bind_phone = mPhone;
                new UserService().update(user);
            }
            Toast.show("绑定成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        if (task.id == SEND_CODE_ID) {
            resetSendCodeButton();
        } else {
            hideLoadingBar();
        }
        Toast.show("请求失败，请检查网络");
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown steps so none runs against the destroyed screen.
        mHandler.removeCallbacks(mCountDown);
        super.onDestroy();
    }
}

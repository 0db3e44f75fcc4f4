/*
 * Phone-number registration form inflated into a LinearLayout: one button requests an SMS code and
 * starts a one-second countdown on that same button, the other validates every field and posts the
 * registration. Both requests go through the application's task queue and come back to the shared
 * taskListener, which tells them apart by task id and routes the reply to resultSendCode or
 * resultRegister. The countdown state (timeNumber, handler, runnable) is shared by sendCode, the
 * failure paths and the attach/detach callbacks, which stop or resume it. On a successful
 * registration a User is built and handed to the OnLoginSuccess callback before the chat
 * connection is opened.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.BaseTaskListener;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.base.TaskListener;
import com.jalrarex.common.utils.BrinenexChatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignPhoneView extends LinearLayout implements View.OnClickListener {
    private Button btnSendCode;
    private Button btnRegister;
    private EditText editPhone;
    private EditText editCode;
    private EditText editNickName;
    private EditText editPassword;
    private EditText editPasswordRepeat;
    private CheckBox protocolCheck;
    private String mPhone;

    /**
     * Task ids stamped on each request so the shared listener can dispatch replies; as
     * constant-initialized finals they can serve as switch case labels.
     */
    private final int SEND_CODE_ID = 1000;
    private final int REGISTER_CODE_ID = 1100;

    public SignPhoneView(Context context) {
        super(context);
        initView(context);
    }

    public SignPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SignPhoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Optional; when null a successful registration still connects chat but no caller is told.
     */
    private OnLoginSuccess onLoginSuccess;

    public interface OnLoginSuccess {
        void onSuccess(User user);
    }

    public void setOnLoginSuccess(OnLoginSuccess onLoginSuccess) {
        this.onLoginSuccess = onLoginSuccess;
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this one, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_sign_phone, this, true);
        btnSendCode = (Button) findViewById(R.id.btn_send_code);
        btnSendCode.setOnClickListener(this);
        btnRegister = (Button) findViewById(R.id.login_sign_in_button);
        btnRegister.setOnClickListener(this);
        editPhone = (EditText) findViewById(R.id.login_sign_in_phone);
        editCode = (EditText) findViewById(R.id.login_sign_in_code);
        editNickName = (EditText) findViewById(R.id.login_sign_in_nickname);
        editPassword = (EditText) findViewById(R.id.login_sign_in_pwd);
        editPasswordRepeat = (EditText) findViewById(R.id.login_sign_in_pwd_confirm);
        protocolCheck = (CheckBox) findViewById(R.id.protocol_check);
    }

    private boolean isMobile(String prePhone) {
        // String.matches needs the whole input to match, so only 11 digits starting with 1 and a
        // second digit of 3 to 9 pass, e.g. 13812345678 passes and 12812345678 fails.
        String regExp = "[1][3456789]\\d{9}";
        return prePhone.matches(regExp);
    }


    private void sendCode() {
        mPhone = editPhone.getText().toString().trim();
        if (StrUtils.isEmpty(mPhone)) {
            Toast.show("手机号不能为空");
            return;
        }
        if (!isMobile(mPhone)) {
            Toast.show("请输入正确格式的手机号码");
            return;
        }
        // The phone has already been limited to digits by isMobile, so it is appended to the query
        // without encoding.
        String params = "?phone=" + mPhone + "&op=register";
        HttpTask sendCodeTask = HttpTask.optTask(SEND_CODE_ID, "httpGet", String.class, taskListener, "https://api.travelapp.example/v2/users/request_sms_code" + params);
        BrinenexApplication.app.addTask(sendCodeTask);
        // The button is disabled as soon as the request is queued, before any reply arrives; the
        // failure paths re-enable it through resetBtnState.
        btnSendCode.setFocusable(false);
        btnSendCode.setEnabled(false);
        // Each tick decrements before drawing, so starting at 60 the label shows 59 at once and
        // the button comes back after 60 runs, about 59 seconds later.
        timeNumber = 60;
        btnSendCode.setBackgroundResource(R.drawable.sign_phone_check_send_code);
        handler.postDelayed(runnable, 0);
    }

    private void register() {
        // Checks run in order and the first empty or mismatched field stops with a toast, so
        // nothing is sent until every field, the password match and the agreement checkbox pass.
        String phone = editPhone.getText().toString().trim();
        if (StrUtils.isEmpty(phone)) {
            Toast.show("手机号不能为空");
            return;
        }
        String code = editCode.getText().toString().trim();
        if (StrUtils.isEmpty(code)) {
            Toast.show("验证码不能为空");
            return;
        }
        String nickname = editNickName.getText().toString().trim();
        if (StrUtils.isEmpty(nickname)) {
            Toast.show("用户名不能为空");
            return;
        }
        //此次需验证password
        String password = editPassword.getText().toString().trim();
        String passwordConfirm = editPasswordRepeat.getText().toString().trim();
        if (StrUtils.isEmpty(password) || StrUtils.isEmpty(passwordConfirm)) {
            Toast.show("密码不能为空");
            return;
        }
        if (!password.equals(passwordConfirm)) {
            Toast.show("两次密码不一致");
            return;
        }
        if (!protocolCheck.isChecked()) {
            Toast.show("请先勾选用户服务协议");
            return;
        }

        // The reply is handled in resultRegister; the password and its confirmation are both sent.
        HttpTask registerTask = HttpTask.optTask(REGISTER_CODE_ID, "httpPost", String.class, taskListener, "https://api.travelapp.example/v2/users/verify_sms_code.json");
        registerTask.params.put("phone", phone);
        registerTask.params.put("code", code);
        registerTask.params.put("op", "register");
        registerTask.params.put("nickname", nickname);
        registerTask.params.put("password", password);
        registerTask.params.put("confirm", passwordConfirm);
        BrinenexApplication.app.addTask(registerTask);
    }

    /**
     * Shared by both requests: onComplate splits on whether an exception came back, and onSuccess
     * switches on task.id, ignoring any other id.
     */
    TaskListener taskListener = new BaseTaskListener() {
        @Override
        public void onComplate(BaseTask task, Exception e, Object object) {
            super.onComplate(task, e, object);
            if (e == null) {
                onSuccess(task, object);
            } else {
                onFail(task, e);
            }
            // Clearing the listener after dispatch means the finished task no longer holds a
            // reference to this listener.
            task.listener = null;
        }

        @Override
        public void onSuccess(BaseTask task, Object object) {
            super.onSuccess(task, object);
            String result = object.toString();
            switch (task.id) {
                case SEND_CODE_ID:
                    resultSendCode(result);
                    break;
                case REGISTER_CODE_ID:
                    resultRegister(result);
                    break;
            }
        }

        @Override
        public void onFail(BaseTask task, Exception e) {
            super.onFail(task, e);
            //handler 移除
            handler.removeCallbacks(runnable);
            //button 重新可点
            resetBtnState();
            Utils.hideInputMethod(getContext(), editPhone);
            Toast.show("请求失败，请检查网络");
        }
    };

    private void resultSendCode(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws when status is absent, and that JSONException, like unparsable
            // text, is only printed, leaving the countdown running.
            String status = jsonObject.getString("status");
            // On ok nothing changes: the countdown started in sendCode keeps running until it
            // ends.
            if (status.equals("ok")) {
                // sendcode success
            } else {
                // sendcode fail
                //handler 移除
                handler.removeCallbacks(runnable);
                //button 重新可点
                resetBtnState();
                Utils.hideInputMethod(getContext(), editPhone);
                // optString yields an empty string for a missing error, so no toast is shown in
                // that case.
                if (!StrUtils.isEmpty(jsonObject.optString("error"))) {
                    Toast.show(jsonObject.optString("error"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resultRegister(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if (status.equals("ok")) {
                // register success
                int id = jsonObject.optInt("id");
                String auth_token = jsonObject.optString("auth_token");
                User user = new User();
                user.main_account = id;
                user.name = editNickName.getText().toString().trim();
                user.auth_token = auth_token;
                if (onLoginSuccess != null) {
                    onLoginSuccess.onSuccess(user);
                }
                // The chat connection is opened only after the callback has received the user.
                BrinenexChatUtils.connectIM(getContext(), user);
            } else {
                // register fail
                if (!StrUtils.isEmpty(jsonObject.optString("error"))) {
                    Toast.show(jsonObject.optString("error"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full undo of the button changes that sendCode makes, used when the code request fails.
     */
    private void resetBtnState() {
        btnSendCode.setFocusable(true);
        btnSendCode.setEnabled(true);
        btnSendCode.setText("发送验证码");
        btnSendCode.setBackgroundResource(R.drawable.sign_phone_send_code);
    }

    private int timeNumber = 60;
    private Handler handler = new Handler();
    /**
     * Reschedules itself every second while timeNumber stays positive; at zero it restores the
     * button text, background and enabled state.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeNumber--;
            btnSendCode.setText(timeNumber + "秒后重新发送");
            if (timeNumber > 0) {
                handler.postDelayed(this, 1000);
            } else {
                btnSendCode.setEnabled(true);
                btnSendCode.setText("发送验证码");
                btnSendCode.setBackgroundResource(R.drawable.sign_phone_send_code);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A disabled button means a countdown was in progress when the view was detached; it
        // resumes from the kept timeNumber one second later.
        if (!btnSendCode.isEnabled()) {
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending ticks so the handler stops touching the view while detached; timeNumber
        // is kept for onAttachedToWindow.
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_code:
                sendCode();
                break;
            case R.id.login_sign_in_button:
                Logger.d("TAG", "register");
                register();
                break;
            default:
                break;
        }
    }
}

/*
 * Lets a user log in with a mobile number and an SMS code. The number is prefilled from a stored
 * preference or the launching intent. Tapping the send label requests a code and starts a
 * 60-second countdown on that label, and submit posts the number and code. Both requests go
 * through the app's task queue and come back in onSuccess or onFail, matched by task id. On a
 * successful login the user info is stored, the number is handed back through the static listener
 * set by enter() or posted on EventBus, and the screen closes.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.LoginRegBean;
import com.jalrarex.brinenex.moudles.custom.model.SimpleBean;
import com.jalrarex.brinenex.moudles.custom.utils.InputMethodUtil;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.UserManager;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.RegExUtil;
import com.jalrarex.common.utils.SpannableStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity watches both input fields itself, so one afterTextChanged decides whether submit is
 * enabled.
 */
public class SetMobileActivity extends BaseActivity implements TextWatcher {
    private EditText et_telphone_no;
    private EditText et_sms_code;
    private TextView tv_send_sms_code;
    private Button btn_submit;
    private TextView protocolText;
    private LinearLayout login_dialog_progress_layout;

    DestinationBean destinationBean = null;

    /**
     * These lists are filled in initData from the destinationBean extra, one entry per place, so
     * citys and cityIDs stay index-aligned.
     */
    List<String> citys = new ArrayList<>();
    List<String> cityIDs = new ArrayList<>();
    List<String> destinationIDs = new ArrayList<>();
    List<String> undestinationIDs = new ArrayList<>();
    SharedPreferences preferences;
    /**
     * These are task ids; onSuccess and onFail branch on task.id to tell the code request from the
     * login request.
     */
    final int GET_SMS_CODE = 100;
    final int LOG_IN = 101;

    /**
     * The field is static so enter() can set it before the activity exists. It is shared by every
     * instance and cleared in onDestroy.
     */
    private static LoginZnmListener nextListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.znm_activity_set_mobile);
        setTitle("");

        // initViews must run first, because initData and resetBtnState use the views it looks up.
        // resetBtnState also sets the start value of 60 that the countdown runnable decrements.
        initViews();
        initData();
        resetBtnState();
    }

    private void initData() {
        destinationBean = (DestinationBean) getIntent().getSerializableExtra("destinationBean");
        // Each place goes into citys (its Chinese name, or its English name when that is empty)
        // and into cityIDs. A place whose is_subject is "1" also goes into undestinationIDs, and
        // any other place into destinationIDs.
        if (destinationBean != null && !ListUtils.isEmpty(destinationBean.data)) {
            for (int i = 0; i < destinationBean.data.size(); i++) {
                cityIDs.add(destinationBean.data.get(i).place_id);
                if (!TextUtils.isEmpty(destinationBean.data.get(i).place_name_cn)) {
                    citys.add(destinationBean.data.get(i).place_name_cn);
                } else {
                    citys.add(destinationBean.data.get(i).place_name_en);
                }
                if ("1".equals(destinationBean.data.get(i).is_subject)) {
                    undestinationIDs.add(destinationBean.data.get(i).place_id);
                } else {
                    destinationIDs.add(destinationBean.data.get(i).place_id);
                }
            }
        }
        et_telphone_no.requestFocus();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // This runs after initViews, so a non-empty stored number replaces any "phone" extra set
        // there. setText fires afterTextChanged, which refreshes the submit button.
        String telphone = preferences.getString("znm_custom_telphone", "");
        if (!TextUtils.isEmpty(telphone)) {
            et_telphone_no.setText(telphone);
            et_telphone_no.setSelection(telphone.length());
        }

        // The keyboard for the number field is shown 300 ms later, after onCreate has returned.
        // ADJUST_RESIZE shrinks the window instead of letting the keyboard cover it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) BrinenexApplication.app
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                inputManager.showSoftInput(et_telphone_no, 0);
            }
        }, 300);

    }

    private void initViews() {
        login_dialog_progress_layout = (LinearLayout) getViewById(R.id.login_dialog_progress_layout);
        et_telphone_no = (EditText) getViewById(R.id.et_telphone_no);
        et_sms_code = (EditText) getViewById(R.id.et_sms_code);
        tv_send_sms_code = (TextView) getViewById(R.id.tv_send_sms_code);
        protocolText = (TextView) getViewById(R.id.protocol_text);
        btn_submit = (Button) getViewById(R.id.btn_submit);
        tv_send_sms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = et_telphone_no.getText().toString().trim();
                // Only a number accepted by matcbPhoneNum sends a request and starts the
                // countdown; any other input shows a toast and leaves the label enabled.
                if (RegExUtil.matcbPhoneNum(mobile)) {
                    HttpTask httpTask = new HttpTask(GET_SMS_CODE, "httpGet", SimpleBean.class, taskListener, "https://api.travel-app.example/v3/userapi/getVerifyCode?");
                    httpTask.setZNM(true);
                    httpTask.addParam("account", mobile);
                    httpTask.addParam("type", "1");
                    BrinenexApplication.app.addTask(httpTask);
                    et_sms_code.requestFocus();
                    //设置按钮Disable以及打开倒计时功能
                    tv_send_sms_code.setEnabled(false);
                    tv_send_sms_code.setTextColor(Color.parseColor("#cccccc"));
                    // With a delay of 0 the runnable runs at once: timeNumber goes from 60 to 59
                    // and the label shows 59, then it steps down once per second.
                    handler.postDelayed(runnable, 0);
                } else {
                    com.jalrarex.brinenex.util.Toast.show("请输入正确格式的手机号码");
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no format check here; the button is enabled only once both fields are
                // non-empty, as set in afterTextChanged. The progress layout stays visible until
                // onSuccess or onFail hides it.
                String mobile = et_telphone_no.getText().toString().trim();
                String code = et_sms_code.getText().toString().trim();
                final HttpTask httpTask = new HttpTask(LOG_IN, "httpPost",
                        LoginRegBean.class, taskListener, "https://api.travel-app.example/v3/userapi/login");
                httpTask.setZNM(true);
                httpTask.httpmodel = BaseTask.HTTPMODEL.String;
                httpTask.addParam("account", mobile);
                httpTask.addParam("type", "3");
                httpTask.addParam("code", code);
                BrinenexApplication.app.addTask(httpTask);
                InputMethodUtil.hideKeyboard(SetMobileActivity.this);
                login_dialog_progress_layout.setVisibility(View.VISIBLE);
            }
        });

        setProtocolStyle(protocolText);

        // The listeners are added before the "phone" extra is set below, so that setText already
        // updates the submit button.
        et_sms_code.addTextChangedListener(this);
        et_telphone_no.addTextChangedListener(this);

        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            et_telphone_no.setText(phone);
            et_telphone_no.setSelection(phone.length());
        }
    }

    @Override
    public void onSuccess(BaseTask task, Object object) {
        super.onSuccess(task, object);
        switch (task.id) {
            case GET_SMS_CODE:
                SimpleBean simpleBean = (SimpleBean) object;
                // A code of 0 stops the countdown and restores the send label, and the server
                // message is shown as a toast in every case.
                if (simpleBean.getCode() == 0) {
                    handler.removeCallbacks(runnable);
                    resetBtnState();
                }
                com.jalrarex.brinenex.util.Toast.show(simpleBean.getMsg());
                break;
            case LOG_IN:
                login_dialog_progress_layout.setVisibility(View.GONE);
                LoginRegBean loginRegBean = (LoginRegBean) object;
                // Any code other than 1 keeps the screen open and shows the server message; the
                // progress layout has already been hidden above.
                if (loginRegBean.code == 1) {
                    UserManager.getInstance(BrinenexApplication.getContext()).updateLoginUserInfo(loginRegBean.data);
                    // A caller that registered a listener through enter() gets the number through
                    // it; one that opened this screen without (RequirementSubmitActivity) gets it
                    // as a SubmitOrderPhoneNum event.
                    if(nextListener != null) {
                        nextListener.loginZnm(et_telphone_no.getText().toString().trim(), "");
                        finish();
                    } else {
                        EventBus.getDefault().post(new EventBusModel.SubmitOrderPhoneNum(et_telphone_no.getText().toString().trim()));
                        finish();
                    }
                } else {
                    com.jalrarex.brinenex.util.Toast.show(loginRegBean.msg);
                }
                break;
        }
    }

    /**
     * This colours and links two parts of R.string.user_protocol: 6 characters from the first "用户"
     * and 4 from the last "隐私". Each part opens WebViewActivity with a URL read from
     * PreferencesUtils. LinkMovementMethod is needed for the ClickableSpans to receive taps.
     */
    private void setProtocolStyle(TextView textView) {
        String targetString = getString(R.string.user_protocol);
        if (targetString == null) {
            return;
        }
        int color = ContextCompat.getColor(this, R.color.common_green);
        // STYLE_SPAN attaches the click span, STYLE_COLOR colours the linked text
        SpannableStringUtils.SpannableStyle spannableStyle = new SpannableStringUtils.SpannableStyle()
                .createSpan(targetString)
                .setStyle(SpannableStringUtils.STYLE_SPAN, 0, targetString.indexOf("用户"), 6, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        WebViewActivity.enter(SetMobileActivity.this, "用户协议", PreferencesUtils.getString("key_user_service_protocol"));
                    }
                })
                .setStyle(SpannableStringUtils.STYLE_COLOR, color, targetString.indexOf("用户"), 6)
                .setStyle(SpannableStringUtils.STYLE_SPAN, 0, targetString.lastIndexOf("隐私"), 4, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        WebViewActivity.enter(SetMobileActivity.this, "隐私协议", PreferencesUtils.getString("key_user_privacy_protocol"));
                    }
                })
                .setStyle(SpannableStringUtils.STYLE_COLOR, color, targetString.lastIndexOf("隐私"), 4);
        spannableStyle.apply(textView);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        // Only the code request has a countdown to stop. For either task the progress layout is
        // hidden and the same network toast is shown.
        if (task.id == GET_SMS_CODE) {
            handler.removeCallbacks(runnable);
            resetBtnState();
        }
        login_dialog_progress_layout.setVisibility(View.GONE);
        com.jalrarex.brinenex.util.Toast.show("请求失败，请检查网络");
    }

    public interface LoginZnmListener {
        void loginZnm(String phone, String email);
    }

    /**
     * The listener is stored before the activity starts. There is only one slot, so a later call
     * replaces an earlier listener.
     */
    public static void enter(Context context, String phone, LoginZnmListener listener) {
        nextListener = listener;
        Intent intent = new Intent(context, SetMobileActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This fires for edits to either field. The values are checked untrimmed, so spaces alone
        // count as filled. For example, a filled number with an empty code keeps submit disabled.
        String mobile = et_telphone_no.getText().toString();
        String num = et_sms_code.getText().toString();
        btn_submit.setTextColor(0xffffffff);
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(num)) {
            btn_submit.setBackgroundResource(R.drawable.znm_custom_submit_button_enabled);
            btn_submit.setEnabled(true);

        } else {
            btn_submit.setBackgroundResource(R.drawable.znm_custom_submit_button_unable);
            btn_submit.setEnabled(false);
        }
    }

    private int timeNumber;
    private Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Tracing from 60: the first run shows 59 and each run reposts itself after 1000 ms.
            // The run that reaches 0 calls resetBtnState, which overwrites the "0" text at once,
            // so the label visibly counts 59 down to 1.
            timeNumber--;
            tv_send_sms_code.setText(timeNumber + "秒后重新发送");
            if (timeNumber > 0) {
                handler.postDelayed(this, 1000);
            } else {
                resetBtnState();
            }
        }
    };

    /**
     * This is also used to end a countdown early, where it follows handler.removeCallbacks so that
     * a pending run cannot decrement the reset value again.
     */
    private void resetBtnState() {
        timeNumber = 60;
        tv_send_sms_code.setEnabled(true);
        tv_send_sms_code.setText("获取验证码");
        tv_send_sms_code.setTextColor(Color.parseColor("#33cccc"));
    }

    @Override
    protected void onDestroy() {
        // Clearing the static listener drops the reference to the caller, and removing the
        // runnable stops countdown updates to a destroyed view.
        nextListener = null;
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}

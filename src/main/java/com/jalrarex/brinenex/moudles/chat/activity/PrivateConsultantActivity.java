/*
 * Lets a user book a private consultant by entering a phone number, requesting a verification code
 * and then submitting an order. requestCode asks the server for a code and starts a 60-second
 * countdown on the send button, driven by messages on mHandler that handleMsg processes.
 * createOrder posts the order with the plan and adviser ids from the launch intent. On success,
 * saveOrderInfo has the chat admin API send a greeting in the consultant's name, records the
 * session against the order, and opens the chat with that consultant. Every callback path ends by
 * hiding the progress dialog that createOrder shows.
 */
package com.jalrarex.brinenex.moudles.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import com.brinenex.chatuikit.conversation.ConversationActivity;
import com.brinenex.chatuikit.net.OKHttpHelper;
import com.google.gson.Gson;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.chat.model.OrderInfoBean;
import com.jalrarex.brinenex.moudles.custom.activity.BaseProgressActivity;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;
import com.jalrarex.brinenex.moudles.custom.protocol.ProgressDialog;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.InputMethodUtil;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.VerificationUtil;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.BrinenexChatUtils;
import com.jalrarex.common.utils.SpannableStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 专属顾问
 */
public class PrivateConsultantActivity extends BaseProgressActivity {
    /**
     * The chat server's admin API, which sends the greeting in the consultant's name.
     */
    public static String IM_ADMIN_HOST = "http://203.0.113.1:18080";

    /**
     * Message `what` code for the send-button countdown; requestCode posts the first message and
     * handleMsg matches on it to post each later tick.
     */
    private final int ELLIPSE_TIME = 2304;

    private LinearLayout loginLayout;
    private TextView sendCodeText;
    private TextView nextStepText;
    private TextView protocolText, discountTipText;

    private EditText phoneEdit;
    private EditText codeEdit;

    /**
     * Tapping it hides its parent container.
     */
    private View closeIcon;

    @Override
    protected void getViews() {
        loginLayout = findViewById(R.id.login_layout);
        sendCodeText = findViewById(R.id.send_code_text);
        nextStepText = findViewById(R.id.next_step_text);
        protocolText = findViewById(R.id.protocol_text);
        phoneEdit = findViewById(R.id.phone_edit);
        codeEdit = findViewById(R.id.code_edit);
        discountTipText = findViewById(R.id.discount_tip_text);
        closeIcon = findViewById(R.id.close_icon);
    }

    /**
     * Nothing is fetched for this screen, so load completion is reported right after the title is
     * set.
     */
    @Override
    protected void initData() {
        super.initData();
        navigationBar.setTitle("专属预订顾问");
        notifyLoadFinish(MSG_LOAD_FINISH);
    }

    @Override
    protected void initActivity() {
        // The discount banner's parent is shown only when a non-empty text is stored; otherwise it
        // keeps the visibility set in the layout.
        String discountText = PreferencesUtils.getString("key_discount_text");
        if(!TextUtils.isEmpty(discountText)) {
            discountTipText.setText(discountText);
            ((View)discountTipText.getParent()).setVisibility(View.VISIBLE);
        }

        // Rounded backgrounds: the form card is white with 16dp corners and the submit button uses
        // colour z1 with 8dp corners.
        ViewBgUtils.setShapeBg(loginLayout, 0, Color.WHITE, AndroidPlatformUtil.dpToPx(16));
        ViewBgUtils.setShapeBg(nextStepText, 0, ContextCompat.getColor(this, R.color.z1), AndroidPlatformUtil.dpToPx(8));

        // The protocol text comes from the layout, so the span positions are found at runtime from
        // the first and last occurrences of the marker phrase, each minus one.
        String protocol = protocolText.getText().toString();
        SpannableStringUtils.SpannableStyle spannableStyle = new SpannableStringUtils.SpannableStyle();
        spannableStyle.createSpan(protocol)
                .setStyle(SpannableStringUtils.STYLE_SPAN, 0, protocol.indexOf("指南喵") - 1, 13, new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // The agreement URL is read from preferences on every click, so it
                        // reflects the latest stored value.
                        WebViewActivity.enter(mContext, "指南喵委托代订服务协议", PreferencesUtils.getString("key_znm_reserve_protocol"));
                    }
                }).setStyle(SpannableStringUtils.STYLE_SPAN, 0, protocol.lastIndexOf("指南喵") - 1, 9, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebViewActivity.enter(mContext, "指南喵隐私协议", PreferencesUtils.getString("key_znm_private_protocol"));
            }
        }).apply(protocolText);
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCode();
            }
        });
        nextStepText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOrder();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((View) closeIcon.getParent()).setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestCode() {
        String phone = phoneEdit.getText().toString();
        // The same empty and format checks are repeated in createOrder, because the user can
        // submit without ever requesting a code.
        if(TextUtils.isEmpty(phone)) {
            Toast.show("请先输入手机号~");
            return;
        }

        if(!VerificationUtil.isValidTelNumber(phone)) {
            Toast.show("请输入正确的手机号~");
            return;
        }

        // The countdown starts before the request is sent. arg1 holds the remaining seconds: the
        // first tick arrives after 1000 ms and handleMsg lowers the count to 59. The button stays
        // disabled until the count reaches 0, about 60 s later, or until the request fails.
        codeEdit.requestFocus();
        sendCodeText.setEnabled(false);
        sendCodeText.setText("60s");
        Message message = mHandler.obtainMessage();
        message.what = ELLIPSE_TIME;
        message.arg1 = 60;
        mHandler.sendMessageDelayed(message, 1000);

        ZnmHttpQuery<BaseProtocolBean> query = new ZnmHttpQuery<BaseProtocolBean>(this, BaseProtocolBean.class, new BaseHttpQuery.OnQueryFinishListener<BaseProtocolBean>() {
            @Override
            public void onFinish(BaseProtocolBean result) {
                // A result code of 1 means the code was sent. Any other code, or an HTTP error,
                // clears every pending message and callback on mHandler, which stops the
                // countdown, and re-enables the button with the retry label.
                if(result.code == 1) {
                    Toast.show("验证码发送成功");
                } else {
                    Toast.show(result.msg);
                    mHandler.removeCallbacksAndMessages(null);
                    sendCodeText.setEnabled(true);
                    sendCodeText.setText("重新获取");
                }
            }

            @Override
            public void onError(int httpStatusCode, String error) {
                Toast.show(error);
                mHandler.removeCallbacksAndMessages(null);
                sendCodeText.setEnabled(true);
                sendCodeText.setText("重新获取");
            }
        });

        // The phone number is inserted into the query string unencoded. It has already passed
        // isValidTelNumber at this point.
        query.doGetQuery(ServerConfig.urlWithSuffix(String.format("userapi/getVerifyCode?account=%s&type=%s", phone, "5")));
    }

    /**
     * Validates the phone number and code, then posts the order. On success it hands over to
     * saveOrderInfo, which keeps the progress dialog open until the session record request
     * returns.
     */
    private void createOrder() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();

        if(TextUtils.isEmpty(phone)) {
            Toast.show("请先输入手机号~");
            return;
        }

        if(!VerificationUtil.isValidTelNumber(phone)) {
            Toast.show("请输入正确的手机号~");
            return;
        }

        if(TextUtils.isEmpty(code)) {
            Toast.show("请先输入验证码");
            return;
        }

        //连接IM服务器
        BrinenexChatUtils.connectIM(this, null);

        InputMethodUtil.hideKeyboard(this);
        ProgressDialog.show(mContext);

        Class<OrderInfoBean> clazz = OrderInfoBean.class;
        // Declared before the query so the success callback can read booking_adviser_id from it.
        // It is filled after the query is built but before doPostQuery, so it is complete by the
        // time the callback runs.
        final Map<String, String> paramsMap = new HashMap<>(16);
        final ZnmHttpQuery<OrderInfoBean> query = new ZnmHttpQuery<OrderInfoBean>(PrivateConsultantActivity.this, clazz, new BaseHttpQuery.OnQueryFinishListener<OrderInfoBean>() {

            @Override
            public void onFinish(OrderInfoBean result) {
                // An order counts as created only when data is present and order_no is non-empty.
                // Anything else ends the flow with the server message.
                if(result.data != null && !TextUtils.isEmpty(result.data.order_no)) {
                    //保存订单信息
                    User user = BrinenexApplication.getUser_2();
                    // With no logged-in user the session is recorded under user id 0.
                    int userId = user != null ? user.getId() : 0;
                    saveOrderInfo(result.data.order_no, userId + "", paramsMap.get("booking_adviser_id"));
                } else {
                    ProgressDialog.hideMe();
                    Toast.show(result.msg);
                }
            }

            @Override
            public void onError(int httpStatusCode, String error) {
                ProgressDialog.hideMe();
                Toast.show(error);
            }
        });

        Intent intent = getIntent();
        // A blank User stands in when nobody is logged in, so getId and name can still be read.
        // The values sent are whatever a new User holds.
        User user = BrinenexApplication.getUser_2();
        if (user == null) {
            user = new User();
        }
        paramsMap.put("code", code);
        paramsMap.put("user_phone", phone);
        paramsMap.put("cfb_user_id",  user.getId() + "");
        paramsMap.put("cfb_nickname", user.name);
        // These keys match the extras written by enter. getStringExtra returns null for any extra
        // that is absent, and that null is put into the map.
        paramsMap.put("plan_id", intent.getStringExtra("planId"));
        paramsMap.put("plan_name", intent.getStringExtra("planName"));
        paramsMap.put("booking_adviser_id", intent.getStringExtra("adviserId"));

        query.doPostQuery(ServerConfig.urlWithSuffix("cfbOrder/addCfbOrder"), paramsMap);
    }

    /**
     * The greeting is sent before the session record and does not wait for it, so the greeting
     * goes out even if the record call fails. Only a session result code of 1 opens the chat and
     * closes this screen; otherwise the user stays here and sees the server message.
     */
    private void saveOrderInfo(String orderNo, String userId, final String consultantId) {
        //打招呼
        sendGreeting(consultantId);

        ZnmHttpQuery<BaseProtocolBean> query = new ZnmHttpQuery<>(this, BaseProtocolBean.class, new BaseHttpQuery.OnQueryFinishListener<BaseProtocolBean>() {
            @Override
            public void onFinish(BaseProtocolBean result) {
                ProgressDialog.hideMe();
                if(result.code == 1) {
                    ConversationActivity.enter(mContext, "专属预订顾问", consultantId);
                    finish();
                } else {
                    Toast.show(result.msg);
                }
            }

            @Override
            public void onError(int httpStatusCode, String error) {
                ProgressDialog.hideMe();
                Toast.show(error);
            }
        });

        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("order_no", orderNo);
        // session_id carries the booking user's id as a string, for example "0" when no user is
        // logged in.
        paramsMap.put("session_id", userId);

        query.doPostQuery(ServerConfig.urlWithSuffix("cfbOrder/addSessionRecord"), paramsMap);
    }

    /**
     * JSON body for the chat admin send call. Gson writes the public fields under their own names,
     * so renaming a field changes the request the server receives.
     */
    public static class MessageInfo {
        public String sender;
        public ConversationInfo conv;
        public PayloadInfo payload;

        public MessageInfo(String sender, ConversationInfo conv, PayloadInfo payload) {
            this.sender = sender;
            this.conv = conv;
            this.payload = payload;
        }
    }

    /**
     * Conversation part of the admin message body: conversation type, line and target user id.
     */
    public static class ConversationInfo {
        public int type;
        public int line;
        public String target;

        public ConversationInfo(int type, int line, String target) {
            this.type = type;
            this.line = line;
            this.target = target;
        }
    }

    /**
     * Message content part of the admin message body: a numeric content type and the searchable
     * text.
     */
    public static class PayloadInfo {
        public int type;
        public String searchableContent;

        public PayloadInfo(int type, String searchableContent) {
            this.type = type;
            this.searchableContent = searchableContent;
        }
    }
    private void sendGreeting(String consultantId) {
        PayloadInfo payloadInfo = new PayloadInfo(1, getString(R.string.consultant_greeting));
        ConversationInfo conversationInfo = new ConversationInfo(Conversation.ConversationType.Single.getValue(), 0, ChatManager.Instance().getUserId());
        MessageInfo messageInfo = new MessageInfo(consultantId, conversationInfo, payloadInfo);

        Gson gson = new Gson();
        OKHttpHelper.post(IM_ADMIN_HOST + "/admin/message/send", gson.toJson(messageInfo), null);
    }

    /**
     * Writes the extras under the keys planId, planName and adviserId that createOrder reads back,
     * so the keys must stay in step.
     */
    public static void enter(Context context, String planId, String planName, String advisorId) {
        Intent intent = new Intent(context, PrivateConsultantActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("planName", planName);
        intent.putExtra("adviserId", advisorId);
        context.startActivity(intent);
    }

    /**
     * Each tick pre-decrements arg1 and posts a fresh message carrying the new count one second
     * later. For example, 60 becomes 59 and the button shows "59s"; when 1 becomes 0 no further
     * tick is posted and the button is re-enabled.
     */
    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        if(msg.what == ELLIPSE_TIME) {
            int time = --msg.arg1;
            if(time > 0) {
                sendCodeText.setText(time + "s");
                Message message = mHandler.obtainMessage(ELLIPSE_TIME, time, 0);
                mHandler.sendMessageDelayed(message, 1000);
            } else {
                sendCodeText.setEnabled(true);
                sendCodeText.setText("重新获取");
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_private_consultant_layout;
    }
}

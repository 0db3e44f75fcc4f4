/*
 * Shows an invite-for-voucher page: a header with the reward amount, three text blocks and an
 * invite button, above a list of invited users. onCreate attaches the header and sends one
 * request, and onSuccess fills the header and appends the users only when the status is "ok". The
 * invite button shares the link from the server through a reusable share dialog, but only when the
 * user has a bound phone; otherwise a dialog offers to open the phone-binding screen. Share
 * results come back through a platform listener that shows a toast and closes the dialog on the
 * main thread.
 */
package com.jalrarex.brinenex.moudles.fund;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.RepostDialog;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.model.InviteVoucher.InviteVoucher;
import com.jalrarex.brinenex.model.InviteVoucher.User;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.user.ProfilePhoneActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteVoucherActivity extends BaseActivity implements View.OnClickListener {

    private BaseRecyclerView recyclerView;
    private InviteVoucherAdapter inviteVoucherAdapter;
    /**
     * Passed to InviteVoucherAdapter by reference, so rows appear when users are appended here and
     * the adapter is notified.
     */
    private List<User> mData = new ArrayList<>();
    private View headView;
    /**
     * Link to share, set from the response; while it is null or empty, shareEvent does nothing.
     */
    private String mUrl;
    private TextView txtPrice;
    private TextView txtHead1;
    private TextView txtHead2;
    private TextView txtRule;
    private Button btnInvite;
    private String mSharedText;
    /**
     * Overwritten in shareEvent before each share.
     */
    private String mSharedTitle = "活动";
    private String mSharedUrl;
    /**
     * Created on the first share and reused afterwards; the share listener dismisses it.
     */
    private RepostDialog mRepostDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_voucher);
        setTitle("邀请好友得代金卷");
        headView = LayoutInflater.from(this).inflate(R.layout.view_invite_voucher, null);
        txtPrice = headView.findViewById(R.id.head_price);
        txtHead1= headView.findViewById(R.id.head_text1);
        txtHead2= headView.findViewById(R.id.head_text2);
        txtRule= headView.findViewById(R.id.head_text3);
        btnInvite = headView.findViewById(R.id.btn_invite);
        btnInvite.setOnClickListener(this);
        inviteVoucherAdapter = new InviteVoucherAdapter(this, mData);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(inviteVoucherAdapter);
        // No further page is requested anywhere here, so the list holds only the users from the
        // single response.
        recyclerView.setLoadingMore(false);
        // The header is attached before any data arrives, so its views show their layout defaults
        // until onSuccess fills them.
        recyclerView.addHeaderView(headView);
        loadData();
    }

    private void loadData() {
        showLoadingBar();
        HttpTask task = HttpTask.optTask(100, "httpGet", InviteVoucher.class, taskListener,
                "https://api.travelplanner.example/v2/users/quan_invites");
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        hideLoadingBar();
        InviteVoucher model = (InviteVoucher) result;
        // A status other than "ok" leaves the header and the list unchanged, and this class shows
        // no message for it.
        if (model.getStatus().equals("ok")){
             mUrl = model.getData().getUrl();
            // The amount is joined to the currency sign through its own string form; the sign is
            // drawn at 20 dp and the amount at 54 dp.
            SpannableString spannableString = new SpannableString("¥" + model.getData().getAmount());
            spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(54, true), 1, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtPrice.setText(spannableString);
            txtHead1.setText(model.getData().getText1());
            txtHead2.setText(model.getData().getText2());
            txtRule.setText(model.getData().getText3());
            mData.addAll(model.getData().getUsers());
            inviteVoucherAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        hideLoadingBar();
    }

    @Override
    public void onClick(View v) {
        // getUser_2() is checked for null before bind_phone is read, so a null user leads to the
        // binding dialog just as an empty phone does.
        if (BrinenexApplication.getUser_2() != null && !StrUtils.isEmpty(BrinenexApplication.getUser_2().bind_phone)) {
            shareEvent();
        } else {
            CommonDialog commonDialog = new CommonDialog(InviteVoucherActivity.this);
            commonDialog.setHasTitleBar(false);
            commonDialog.setTip("绑定手机后即可邀请好友");
            commonDialog.setCancelButtonText("暂不");
            commonDialog.setConfirmButtonText("立即绑定");
            commonDialog.setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                @Override
                public void onClick(Object data) {
                    // This only opens the binding screen; nothing here starts the share
                    // afterwards, so the user has to tap invite again.
                    startActivity(new Intent(InviteVoucherActivity.this, ProfilePhoneActivity.class));
                }
            });
            commonDialog.show();
        }
    }
    /*
     * 分享事件
     */
    private void shareEvent() {
        // Returns without any message until the first response has set a link, or when the server
        // sent none.
        if (StrUtils.isEmpty(mUrl)) return;
        if (mRepostDialog == null) {
            mRepostDialog = new RepostDialog(InviteVoucherActivity.this);
        }
        // The title, the text and every URL setter are set again on each call, so the reused
        // dialog always carries the current mUrl.
        mSharedTitle = "邀请好友得代金卷";
        mSharedText = "邀请好友得代金卷";
        mRepostDialog.setText(mSharedText);
        mRepostDialog.setTitle(mSharedTitle);
        mSharedUrl = mUrl;
        mRepostDialog.setUrl(mSharedUrl);
        mRepostDialog.setSiteUrl(mSharedUrl);
        mRepostDialog.setTitleUrl(mSharedUrl);
        mRepostDialog.setCallback(mOnekeyCallBack);
        mRepostDialog.show();
    }

    /**
     * Each callback posts its work to a Handler on the main looper, so the toast and the dismissal
     * run on the UI thread whatever thread calls the listener.
     */
    PlatformActionListener mOnekeyCallBack = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, final Throwable throwable) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.show("分享失败");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.show("已分享");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.show("分享取消");
                    if (mRepostDialog != null) {
                        mRepostDialog.dismiss();
                    }
                }
            });
        }
    };
}

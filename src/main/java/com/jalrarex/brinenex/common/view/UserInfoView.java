/*
 * Fills a profile screen from the shared user object returned by BrinenexApplication.getUser_2().
 * resetState copies the name, avatar, gender, intro and a masked bound phone into the inflated
 * rows, and it writes the user back through UserService each time it runs. updateUserProfile
 * fetches the profile from the server with the stored account and token, merges the result into
 * that shared object, saves it and calls resetState to redraw. The hosting screen handles taps on
 * all rows through one listener given to setOnClick, and it reads or changes the views through the
 * getters.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

/**
 * Profile rows filled from BrinenexApplication.getUser_2(). While no user is logged in, nothing is
 * filled in.
 */
public class UserInfoView extends LinearLayout {

    private BaseSimpleDraweeView mAvatar;
    private TextView mNameView;
    private TextView mGenderView;
    private TextView mIntroView;
    private TextView txtBindPhone;
    private TextView txtEditPhone;

    /**
     * Gender code copied from the user by resetState; setGender changes only this field, not the
     * label or the stored user.
     */
    private int mGender;


    private boolean mIsNewTakenPhoto = false;
    private String mSelectSourceFile;
    private String mCroppedFile;

    private CommonDialog mGenderSelectDialog;

    private boolean mDataChanged = false;

    public UserInfoView(Context context) {
        super(context);
        initView(context);
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.profile_edit_activity_layout, this, true);
        mAvatar = (BaseSimpleDraweeView) findViewById(R.id.profile_edit_avatar);
        mNameView = (TextView) findViewById(R.id.profile_edit_name);
        mGenderView = (TextView) findViewById(R.id.profile_edit_gender);
        mIntroView = (TextView) findViewById(R.id.profile_edit_desc);
        txtBindPhone = (TextView) findViewById(R.id.profile_edit_phone);
        txtEditPhone = (TextView) findViewById(R.id.profile_bind_phone);
        // Rows are filled during construction, so a view created while a user is logged in shows
        // that user's data at once.
        resetState();
    }

    /**
     * The request and the callback each read getUser_2() again, so the response is merged into
     * whatever user object is current when it arrives. A null or failed response leaves the view
     * and the database untouched.
     */
    private void updateUserProfile() {
        if (BrinenexApplication.getUser_2() == null) {
            return;
        }
        UserConnectionManager.getUserProfile(getContext(), BrinenexApplication.getUser_2().main_account, BrinenexApplication.getUser_2().auth_token, new HttpResponseHandler<UserVO>() {
            @Override
            public void onSuccess(int code, UserVO userVO) {
                if (userVO == null) {
                    return;
                }
                // 获取成功，更新本地数据库
                BrinenexApplication.getUser_2().setValuesByVO(userVO);
                UserService userService = new UserService();
                userService.update(BrinenexApplication.getUser_2());
                // 更新View显示
                resetState();
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {

            }
        });
    }

    public void resetState() {
        User user = BrinenexApplication.getUser_2();
        if (user == null) {
            return;
        }
        // Null name and intro are replaced with "" on the shared user itself, so the save below
        // stores empty strings rather than null.
        if (user.name == null) {
            user.name = "";
        }
        ImageUtil.displayImage(user.avatar, mAvatar);
        mNameView.setText(user.name);
        mGender = user.gender;
        // Codes above 1 show "女", exactly 1 shows "男", and 0 or negative codes show "未设置"; for
        // example, gender 2 gives "女".
        if (mGender > 1) {
            mGenderView.setText("女");
        } else if (mGender > 0) {
            mGenderView.setText("男");
        } else {
            mGenderView.setText("未设置");
        }
        if (user.intro == null) {
            user.intro = "";
        }
        // With no bound phone, the field becomes a small, left-aligned label in the destination
        // color, and the action text offers binding.
        if(StrUtils.isEmpty(user.bind_phone)){
            txtBindPhone.setGravity(Gravity.LEFT);
            txtBindPhone.setText("奖10元旅行基金");
            txtBindPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            txtBindPhone.setTextColor(getResources().getColor(R.color.destination));
            txtEditPhone.setText("绑定手机");
        }else {
            // Keeps the first three characters and everything from index 8 on, hiding indexes 3 to
            // 7, so "12345678901" becomes "123*****901". bind_phone must have at least eight
            // characters here.
            String mobile =  user.bind_phone.substring(0, 3) + "*****" + user.bind_phone.substring(8, user.bind_phone.length());
            txtBindPhone.setText(mobile);
            txtEditPhone.setText("更改绑定");
        }
        mIntroView.setText(user.intro);
        // Saves the user on every refresh, including the name and intro defaults set above.
        UserService userService = new UserService();
        userService.update(BrinenexApplication.getUser_2());
    }

    /**
     * Refreshes only the phone text and shows "未绑定" when nothing is bound; a user must be logged
     * in when this runs, since the user is read without a null check.
     */
    public void resetPhoneState() {
        User user = BrinenexApplication.getUser_2();
        if(StrUtils.isEmpty(user.bind_phone)){
            txtBindPhone.setText("未绑定");
        }else {
            // Same masking as in resetState.
            String mobile =  user.bind_phone.substring(0, 3) + "*****" + user.bind_phone.substring(8, user.bind_phone.length());
            txtBindPhone.setText(mobile);
        }
    }

    public BaseSimpleDraweeView getDraweeView() {
        return mAvatar;
    }

    public TextView getNameText() {
        return mNameView;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int mGender) {
        this.mGender = mGender;
    }

    public TextView getGenderView() {
        return mGenderView;
    }

    public TextView getIntroView() {
        return mIntroView;
    }

    /**
     * One listener serves the avatar and seven row containers, eight views in all, so it must tell
     * them apart by view id.
     */
    public void setOnClick(OnClickListener onClickListener) {
        mAvatar.setOnClickListener(onClickListener);
        findViewById(R.id.profile_edit_name_layout).setOnClickListener(onClickListener);
        findViewById(R.id.profile_edit_gender_layout).setOnClickListener(onClickListener);
        findViewById(R.id.profile_edit_desc_layout).setOnClickListener(onClickListener);
        findViewById(R.id.profile_edit_phone_layout).setOnClickListener(onClickListener);
        findViewById(R.id.profile_edit_traveller).setOnClickListener(onClickListener);
        findViewById(R.id.profile_followers_layout).setOnClickListener(onClickListener);
        findViewById(R.id.profile_invite_friends_layout).setOnClickListener(onClickListener);
    }
}

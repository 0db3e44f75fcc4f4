/*
 * A dialog that takes a phone number, asks the server to text a verification code to it, counts
 * down until a resend is allowed, and passes the typed code and number to an
 * EditInputCompleteListener. A click on the send label or the next row runs verificationPhone,
 * which checks the number and calls requestVerificationCod, which sends a GET query only when
 * CountDownTimerUtils reports that number's countdown as over. testCount registers a per-number
 * tick callback that drives the send label, and dismiss removes it. The isInoutComplete flag is
 * shared by the code view, the tick callback and the delayed runnables, and decides whether they
 * show the code boxes or keep the progress row. After the listener has checked the code, the
 * caller reports back through setHideText, setNetWorkHideText, reset or the shrink-to-tick
 * startAnimation.
 */
package com.jalrarex.brinenex.moudles.custom.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.activity.CustomizeRequirementSubmitActivity.DialogAnimatorListener;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.CountDownTimerUtils;
import com.jalrarex.brinenex.moudles.custom.utils.VerificationUtil;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.custom.view.CustomClearEditText;
import com.jalrarex.brinenex.moudles.custom.view.VerificationCodeView;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;

/**
 * A card that moves between four states by visibility: the send row, the progress row, the code
 * boxes, and the network-error hint.
 */
public class RequirementConfirmIdentifyingCodeDialog extends AlertDialog {


    private CustomClearEditText editText;
    private LinearLayout progressBarLayout;
    private VerificationCodeView codeView;
    private String mPhone;
    private TextView send_title_tv;
    /**
     * Sent unchanged as the type query parameter of the send-code request.
     */
    private String phone_code;
    private EditInputCompleteListener mInputCompleteListener;
    private TextView send_content_tv;
    private TextView next_tv;
    private TextView hint_tv;
    private TextView net_work_hint_tv;
    private RelativeLayout sendLayout;
    private LinearLayout nextLayout;
    private ImageView next_iv;
    /**
     * True from the moment all code digits are typed until setHideText, setNetWorkHideText or
     * reset clears it. While true, ticks and delayed runnables keep the progress row up instead of
     * reopening the code boxes.
     */
    private boolean isInoutComplete;
    /**
     * Lets reset return early when it runs before onCreate has bound the views.
     */
    private  boolean isCreated = false;
    private  LinearLayout containerLayout;
    private  LinearLayout animatorLayout;
    private  LinearLayout rootLayut;
    private  ImageView closeImg;
    private ImageView okIcon;
    /**
     * The key of the only countdown callback this dialog registered, so that dismiss can
     * unregister it.
     */
    private String mCountDownPhone;


    /**
     * Milliseconds for the shrink, radius and fade steps of the submit animation. The tick icon
     * reveal uses a third of it.
     */
    private final int ANIMATOR_DURATION = 300;

    /**
     * Theme id 0 makes AlertDialog use its default dialog theme. This path leaves the phone, type
     * and listener unset.
     */
    public RequirementConfirmIdentifyingCodeDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * The phone is prefilled into the edit field in onCreate and is also the fallback number when
     * the field is blank. The type is sent as the query's type parameter.
     */
    public RequirementConfirmIdentifyingCodeDialog(@NonNull Context context, String phone,
                                                   String type, EditInputCompleteListener editInputCompleteListener) {
        this(context, R.style.CommonDialog);
        mPhone = phone;
        this.phone_code = type;
        this.mInputCompleteListener = editInputCompleteListener;
    }


    public RequirementConfirmIdentifyingCodeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Binds the views and wires three inputs: edit-field text changes recolour the next button,
     * the send label and next row start a send, and the code view reports completion and deletion.
     * Fields that other methods touch stay null until this runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_requirement_identifying_code);

        closeImg = findViewById(R.id.identifying_code_close_iv);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidekey();
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        rootLayut = (LinearLayout) findViewById(R.id.identifying_code_root_ll);
        containerLayout = (LinearLayout) findViewById(R.id.container_layout);
        animatorLayout = (LinearLayout) findViewById(R.id.animatior_layout);
        LinearLayout layout = (LinearLayout) findViewById(R.id.identifying_code_root_ll);
        // The card is the screen width less 48 dp. For example, on a 1080 px screen where
        // dpToPx(48) is 144, the card is 936 px wide.
        int width = AndroidPlatformUtil.getDeviceScreenWidth() - AndroidPlatformUtil.dpToPx(48);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        send_title_tv = (TextView) findViewById(R.id.identifying_code_send_title_tv);
        send_content_tv = (TextView) findViewById(R.id.identifying_code_send_content_tv);
        next_tv = (TextView) findViewById(R.id.identifying_code_next_tv);
        hint_tv = (TextView) findViewById(R.id.identifying_code_hint_tv);
        net_work_hint_tv = (TextView) findViewById(R.id.identifying_code_net_work_error_hint_tv);
        nextLayout = (LinearLayout) findViewById(R.id.identifying_code_next_ll);
        next_iv = (ImageView) findViewById(R.id.identifying_code_next_iv);
        sendLayout = (RelativeLayout) findViewById(R.id.identifying_code_send_rl);
        progressBarLayout = (LinearLayout) findViewById(R.id.identifying_code_progress_bar_ll);
        codeView = (VerificationCodeView) findViewById(R.id.identifying_code_view);
        okIcon =findViewById(R.id.identifying_code_ok_icon);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard attach to the dialog's edit field
        // and code view.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        editText = (CustomClearEditText) findViewById(R.id.identifying_code_edit_text);
        editText.setEditTextContentIsnullListener(new CustomClearEditText.EditTextContentIsnull() {
            @Override
            public void result(boolean isNull, int viewId) {
                // The next button looks active only at 11 or more characters. With 10 digits it
                // stays grey, though a click still runs the full number check.
                if (isNull || editText.getText().toString().length() < 11) {
                    next_tv.setTextColor(getContext().getResources().getColor(R.color.x2));
                    next_iv.setImageResource(R.drawable.common_right_gray_arrow_48_48);
                } else {
                    next_tv.setTextColor(getContext().getResources().getColor(R.color.z1));
                    next_iv.setImageResource(R.drawable.common_right_blue_arrow);
                }
            }
        });

        // Prefills the number with the cursor placed after its last digit.
        if (!TextUtils.isEmpty(mPhone)) {
            editText.setText(mPhone);
            editText.setSelection(mPhone.length());
        }

        showKeyboard(editText);

        send_content_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hint_tv.setText("");
                net_work_hint_tv.setVisibility(View.GONE);
                verificationPhone();
            }
        });

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hint_tv.setText("");
                net_work_hint_tv.setVisibility(View.GONE);
                verificationPhone();
            }
        });

        // On completion the code boxes are swapped for the progress row at once. The listener is
        // called 500 ms later, with the trimmed field text, or with the constructor phone when the
        // field is blank.
        codeView.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                isInoutComplete = true;
                hint_tv.setText("");
                net_work_hint_tv.setVisibility(View.GONE);
                codeView.setVisibility(View.GONE);
                progressBarLayout.setVisibility(View.VISIBLE);
                progressBarLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editText.clearFocus();
                        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                            mInputCompleteListener.inputComplete(codeView.getInputContent(), editText.getText().toString().trim());
                        } else {
                            mInputCompleteListener.inputComplete(codeView.getInputContent(), mPhone);
                        }
                    }
                }, 500);
            }

            @Override
            public void deleteContent() {
                // The listener hears about the deletion first, then both hint lines are cleared.
                mInputCompleteListener.deleteContent();
                hint_tv.setText("");
                net_work_hint_tv.setVisibility(View.GONE);
            }
        });
        // Set only after every view is bound, so reset's guard covers all of them.
        isCreated = true;
    }

    /**
     * Registers the tick callback under this number and remembers the number for dismiss. Each
     * tick updates the title, label and code view, and the callback stops only when dismiss
     * removes it.
     */
    public void testCount(String phone) {
        mCountDownPhone = phone;
        CountDownTimerUtils.getInstance().isOver(phone);
        CountDownTimerUtils.getInstance().setOnCountDownCallBack(phone, new CountDownTimerUtils.OnCountDownCallBack() {
            @Override
            public void onCountDownCallBack(long remainMillis, String phone) {
                try {
                    // The remaining time is cut to whole seconds: 59,800 ms shows "59s", and 900
                    // ms gives 0, so the last partial second already takes the resend branch.
                    int count = (int) (remainMillis / 1000);
                    if (count > 0) {
                        send_title_tv.setText("输入发送到" + phone + " 的验证码");
                        send_content_tv.setText(count + "s");
                        send_content_tv.setClickable(false);
                        send_content_tv.setTextColor(getContext().getResources().getColor(R.color.x2));
                        sendLayout.setVisibility(View.GONE);
                        // Waits one second before showing the code boxes. The flag is checked
                        // again inside the runnable because the code may be completed during that
                        // second.
                        if (!isInoutComplete){
                            progressBarLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isInoutComplete){
                                        progressBarLayout.setVisibility(View.GONE);
                                        codeView.setVisibility(View.VISIBLE);
                                        codeView.requestFocus();
                                        showKeyboard(codeView);
                                    }
                                }
                            },1000);
                        }else {
                            progressBarLayout.setVisibility(View.VISIBLE);
                            codeView.setVisibility(View.GONE);
                        }
                    } else {
                        send_content_tv.setText("重发");
                        send_content_tv.setClickable(true);
                        send_content_tv.setTextColor(getContext().getResources().getColor(R.color.z1));
                        if (!isInoutComplete){
                            progressBarLayout.setVisibility(View.GONE);
                            codeView.setVisibility(View.VISIBLE);
                            codeView.requestFocus();
                            showKeyboard(codeView);
                        }else {
                            progressBarLayout.setVisibility(View.VISIBLE);
                            codeView.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The current label text picks the mode. In resend mode the boxes are cleared and the code is
     * sent again without a format check here, using the field or else the constructor phone.
     * Otherwise the number is checked for blank and format before sending and registering the
     * countdown.
     */
    public void verificationPhone() {
        String phone = editText.getText().toString().trim();
        if ("重发".equalsIgnoreCase(send_content_tv.getText().toString())) {
            sendLayout.setVisibility(View.GONE);
            codeView.clearInputContent();
            codeView.setVisibility(View.GONE);
            progressBarLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(phone)) {
                // Resend mode registers no new tick callback; the one registered for the earlier
                // number keeps running.
                requestVerificationCod(phone);
            } else {
                requestVerificationCod(mPhone);
            }
        } else {
            if (TextUtils.isEmpty(phone)) {
                Toast.show("请输入手机号码");
            } else if (!VerificationUtil.isValidTelNumber(phone)) {
                Toast.show("请正确输入手机号码");
                editText.requestFocus();
            } else {
                sendLayout.setVisibility(View.GONE);
                codeView.setVisibility(View.GONE);
                progressBarLayout.setVisibility(View.VISIBLE);
                // The request is made before testCount so the countdown check inside it still
                // reports the number as free.
                requestVerificationCod(phone);
                testCount(phone);
            }
        }
    }

    /**
     * Only a number whose countdown is over gets a request. A number still counting down just has
     * its code boxes restored after one second, unless the code is already complete.
     */
    public void requestVerificationCod(String phone) {
        if (CountDownTimerUtils.getInstance().isOver(phone)) {
            if (!VerificationUtil.isValidTelNumber(phone)) {
                Toast.show("帐号格式错误");
            } else {
                // The result comes back through onFinish or onError; both change views, so they
                // must run after onCreate.
                final ZnmHttpQuery<BaseProtocolBean> query = new ZnmHttpQuery<>(getContext(), BaseProtocolBean.class, new BaseHttpQuery.OnQueryFinishListener<BaseProtocolBean>() {
                    @Override
                    public void onFinish(BaseProtocolBean bean) {
                        progressBarLayout.setVisibility(View.GONE);
                        // Only code 1 counts as success. Any other code shows the server's
                        // message and the send row again.
                        if (bean.code == 1) {
                            Toast.show("验证码发送成功,请注意查收");
                            // The countdown starts only after a confirmed send, so a failed send
                            // leaves the number free to retry.
                            CountDownTimerUtils.getInstance().startCountDown(phone, phone);
                            codeView.setVisibility(View.VISIBLE);
                            codeView.requestFocus();
                            showKeyboard(codeView);
                            hint_tv.setText("");
                            net_work_hint_tv.setVisibility(View.GONE);
                            // The first number that receives a code becomes the fallback phone;
                            // later sends to other numbers leave it unchanged.
                            if (TextUtils.isEmpty(mPhone)) {
                                mPhone = phone;
                            }
                            // Tells the caller which number the code was sent to.
                            mInputCompleteListener.resultPhone(phone);
                        } else {
                            Toast.show(bean.msg);
                            sendLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        // A transport error hides every state, shows the network hint for two
                        // seconds, and then closes the dialog.
                        sendLayout.setVisibility(View.GONE);
                        progressBarLayout.setVisibility(View.GONE);
                        codeView.setVisibility(View.GONE);
                        hint_tv.setText("");
                        net_work_hint_tv.setVisibility(View.VISIBLE);
                        net_work_hint_tv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        }, 2000);
                    }
                });
                // Builds a GET path with the number as account and the constructor type as type,
                // appended to the server base by urlWithSuffix.
                String urlString = ServerConfig.urlWithSuffix(String.format("userapi/getVerifyCode?account=%s&type=%s", phone, phone_code));
                query.doGetQuery(urlString);
            }
        } else {
            if (!isInoutComplete){
                progressBarLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInoutComplete){
                            progressBarLayout.setVisibility(View.GONE);
                            codeView.setVisibility(View.VISIBLE);
                            codeView.requestFocus();
                        }
                    }
                },1000);
            }else {
                progressBarLayout.setVisibility(View.VISIBLE);
                codeView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns to the number-entry state. Unlike reset, it keeps any typed code digits and the
     * completion flag.
     */
    public void resetView(){
        hint_tv.setText("");
        editText.setVisibility(View.VISIBLE);
        sendLayout.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
        codeView.setVisibility(View.GONE);
        net_work_hint_tv.setVisibility(View.GONE);
    }

    /**
     * For the caller after the listener's code check fails. It shows the message in colour t2,
     * reopens the code boxes and clears the flag so ticks manage them again. It returns this for
     * chaining.
     */
    public RequirementConfirmIdentifyingCodeDialog setHideText(String text) {
        hideProgressBar();
        // The null guards let this run before onCreate without effect. The network hint is bound
        // together with hint_tv, so it is non-null whenever hint_tv is.
        if (hint_tv != null) {
            hint_tv.setText(text);
            hint_tv.setTextColor(getContext().getResources().getColor(R.color.t2));
            net_work_hint_tv.setVisibility(View.GONE);
        }
        if (codeView != null) {
            codeView.setVisibility(View.VISIBLE);
            codeView.requestFocus();
        }
        isInoutComplete =false;
        return this;
    }

    /**
     * For the caller when the code check could not reach the server. It shows only the network
     * hint and clears the flag so later ticks can reopen the code boxes.
     */
    public void setNetWorkHideText(){
        isInoutComplete =false;
        hideProgressBar();
        if (net_work_hint_tv != null) {
            net_work_hint_tv.setVisibility(View.VISIBLE);
        }
        if (hint_tv != null) {
            hint_tv.setText("");
        }
        if (codeView != null) {
            codeView.setVisibility(View.GONE);
        }
    }

    /**
     * Null-guarded, so it can be chained before onCreate.
     */
    public RequirementConfirmIdentifyingCodeDialog hideProgressBar() {
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.GONE);
        }
        return this;
    }


    /**
     * Only attaches the animation to the card root; a null animation, or a call before onCreate,
     * does nothing.
     */
    public void startAnimation(Animation animation) {
        if (animation != null && rootLayut != null) {
            rootLayut.setAnimation(animation);
        }
    }

    /**
     * Shrinks a white overlay from the card's size to a 100 dp circle and fades it in, then
     * reveals the tick icon. It reads the card's measured size, so it needs the laid-out dialog;
     * before layout both sizes are 0.
     */
    public void startAnimation(DialogAnimatorListener listener) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
        FrameLayout.LayoutParams animatorParams = (FrameLayout.LayoutParams) animatorLayout.getLayoutParams();
        animatorParams.width = layoutParams.width;
        animatorParams.height = layoutParams.height;
        animatorLayout.setLayoutParams(animatorParams);
        closeImg.setVisibility(View.INVISIBLE);
        containerLayout.setVisibility(View.INVISIBLE);
        // Taken from the live view rather than the layout params, which may hold MATCH_PARENT or
        // WRAP_CONTENT codes instead of pixels.
        int fromWidth = containerLayout.getWidth();
        int fromHeight = containerLayout.getHeight();
        int animatorWidth =  AndroidPlatformUtil.dpToPx(100);
        int animatorHeight = AndroidPlatformUtil.dpToPx(100);
        int formRadius = AndroidPlatformUtil.dpToPx(16);
        // A radius of half the 100 dp width turns the 100 dp square into a circle.
        int toRadius = animatorWidth/2;
        int iconHeight = AndroidPlatformUtil.dpToPx(60);
        final GradientDrawable drawable = ViewBgUtils.getDrawable(
                Color.TRANSPARENT, Color.WHITE, formRadius);
        animatorLayout.setBackgroundDrawable(drawable);
        AnimatorSet animationSet = new AnimatorSet();
        ValueAnimator widthAnimator = ValueAnimator.ofInt(fromWidth, animatorWidth);
        ValueAnimator heightAnimator = ValueAnimator.ofInt(fromHeight, animatorHeight);
        ValueAnimator radiusAnimator = ValueAnimator.ofInt(formRadius, toRadius);
        // Starts at 1, not 0, because Bitmap.createBitmap rejects a zero width.
        ValueAnimator iconAnimator = ValueAnimator.ofInt(1, iconHeight);
        ObjectAnimator hideContaintAnimator = ObjectAnimator.ofFloat(animatorLayout, "alpha", 0f, 1f);
        widthAnimator.setDuration(ANIMATOR_DURATION);
        heightAnimator.setDuration(ANIMATOR_DURATION);
        radiusAnimator.setDuration(ANIMATOR_DURATION);
        hideContaintAnimator.setDuration(ANIMATOR_DURATION);
        iconAnimator.setDuration(ANIMATOR_DURATION/3);
        // Centre gravity makes the overlay shrink toward the middle. The same params object is
        // mutated by every frame and applied on each setLayoutParams.
        animatorParams.gravity = Gravity.CENTER;

        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Hides the keyboard on every frame in case it was reopened while the dialog
                // closes.
                hidekey();
                animatorParams.width = (int) animation.getAnimatedValue();
                animatorLayout.setLayoutParams(animatorParams);
            }
        });
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                hidekey();
                animatorParams.height = (int) animation.getAnimatedValue();
                animatorLayout.setLayoutParams(animatorParams);
            }
        });
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                drawable.setCornerRadius(value);
                animatorLayout.setBackgroundDrawable(drawable);
            }
        });
        Resources res = getContext().getResources();
        // Needs the tick drawable to be a BitmapDrawable, or the cast throws.
        final Bitmap bitmap = ((BitmapDrawable)res.getDrawable(R.drawable.custom_submit_ok)).getBitmap();
        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (int) animation.getAnimatedValue();
                // Crops the tick from the left, widening by one step per frame. The source bitmap
                // must be at least 60 dp wide and tall, or createBitmap throws.
                Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, width, iconHeight);
                okIcon.setImageBitmap(dstbmp);
                if (width>=iconHeight){
                    animatorLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    },1000);
                }
            }
        });
        // Size, radius and fade run together for 300 ms, then the 100 ms icon reveal runs.
        animationSet.play(widthAnimator).with(heightAnimator).with(radiusAnimator).with(hideContaintAnimator).before(iconAnimator);
        // Set on the AnimatorSet, the interpolator applies to every child animator.
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.start();
    }


    /**
     * Uses the code view only for its window token; any view in the dialog hides the same
     * keyboard.
     */
    public void hidekey() {
        if (codeView != null) {
            HideKeyboard(codeView);
        }
    }


    /**
     * Posted so the request runs once the view is attached and focused. SHOW_FORCED keeps the
     * keyboard up until it is hidden explicitly.
     */
    public static void showKeyboard(final View v) {
        v.post(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) v
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);// 强制显示键盘功能
            }
        });
    }

    /**
     * Null-safe for both the view and the service. It hides by window token, so the keyboard
     * closes whichever field holds focus.
     */
    public static void HideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Readies a created dialog for a new attempt, optionally with a new number. It clears the
     * labels and typed code and shows the send row. Registered countdown callbacks are left in
     * place.
     */
    public void reset(String phone) {
        if (!isCreated) {
            return;
        }
        isInoutComplete = false;
        if (!TextUtils.isEmpty(phone)) {
            editText.setText(phone);
            editText.setSelection(phone.length());
        }
        hint_tv.setText("");
        send_title_tv.setText("");
        send_content_tv.setText("");
        sendLayout.setVisibility(View.VISIBLE);
        codeView.clearInputContent();
        codeView.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);
        net_work_hint_tv.setVisibility(View.GONE);
    }


    /**
     * The gravity is set after super.show, which is when the window's attributes are final for
     * this showing.
     */
    @Override
    public void show() {
        super.show();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Hides the keyboard for both inputs before closing, since a dismissed window cannot receive
     * the hide request.
     */
    @Override
    public void dismiss() {
        HideKeyboard(editText);
        HideKeyboard(codeView);
        // Only removes the callback keyed by the number it was registered with.
        if (mCountDownPhone != null) {
            CountDownTimerUtils.getInstance().removeCallBack(mCountDownPhone);
        }
        super.dismiss();
    }

    /**
     * inputComplete gets the typed code and the number it was sent to. deleteContent fires when a
     * code digit is removed. resultPhone fires once per successful send.
     */
    public interface EditInputCompleteListener {
        void inputComplete(String code, String mMobilePhoneCode);

        void deleteContent();

        void resultPhone(String phone);
    }
}

/*
 * Builds the screen where a user books a paid consultation: destination, travel time, trip length,
 * budget, contact channel, contact time and a free-text question. Three static enter overloads
 * start it with Intent extras, which initActivity reads to prefill the destination text and
 * preselect the travel-time and budget chips. Layout and submission work is delegated to
 * EditAdvisoryPresenter. The activity exchanges results with other screens through EventBus:
 * destination, contact-time and voucher events update fields and labels. It registers in initData
 * and unregisters in onDestroy. A background request in checkFirstOrder may mark a first-time
 * user, which changes the submit label and the presenter's pricing flag.
 */
package com.jalrarex.brinenex.moudles.advisory.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.CommonEditView;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.advisory.bean.NewAdvisoryUserBean;
import com.jalrarex.brinenex.moudles.advisory.presenter.AdvisoryPresenter;
import com.jalrarex.brinenex.moudles.advisory.presenter.EditAdvisoryPresenter;
import com.jalrarex.brinenex.moudles.custom.activity.BaseProgressActivity;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.SpannableStringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditAdvisoryActivity extends BaseProgressActivity {
    /**
     * Starts as the list from the launching Intent, if any, and is replaced whenever a
     * ChooseDestinationEvent arrives; it is passed both to the destination picker and to
     * launchAdvisory on submit.
     */
    private ArrayList<DestinationBean.DestinationItemBean> destinationList;
    private String contactTime;
    /**
     * Last voucher value received from EventBus; kept so initActivity can render the submit label
     * even if the voucher event arrived before that point.
     */
    private String voucherValue;
    private EditAdvisoryPresenter presenter;
    private TextView chooseDestinationText;
    private TextView contactText;
    private TextView contactTimeText;
    private CommonEditView advisoryEdit;
    private View advisoryProcessImage;
    private View freeAdvisoryIcon;
    private TextView destinationTitleText;
    private TextView timeTitleText;
    private TextView dayCountTitleText;
    private TextView budgetTitleText;
    private TextView contactTitleText;
    private TextView contactTimeTitleText;
    private FlexboxLayout travelTimeLayout;
    private LinearLayout dayCountLayout;
    private FlexboxLayout budgetLayout;
    private TextView submitText;
    private String designerId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_edit_advisory_layout;
    }

    @Override
    protected void getViews() {
        advisoryProcessImage = findViewById(R.id.advisory_process_image);
        destinationTitleText = findViewById(R.id.destination_title_text);
        timeTitleText = findViewById(R.id.time_title_text);
        dayCountTitleText = findViewById(R.id.day_count_title_text);
        budgetTitleText = findViewById(R.id.budget_title_text);
        contactTitleText = findViewById(R.id.contact_title_text);
        contactTimeTitleText = findViewById(R.id.contact_time_title_text);
        chooseDestinationText = findViewById(R.id.choose_destination_text);
        travelTimeLayout = findViewById(R.id.travel_time_flex);
        dayCountLayout = findViewById(R.id.day_count_layout);
        budgetLayout = findViewById(R.id.budget_flex);
        contactText = findViewById(R.id.contact_text);
        contactTimeText = findViewById(R.id.contact_time_text);
        advisoryEdit = findViewById(R.id.advisory_edit);
        submitText = findViewById(R.id.submit_text);
        freeAdvisoryIcon = findViewById(R.id.free_advisory_icon);
        // Fired here because submitText is already bound, and the async callback writes to it; the
        // presenter may not exist yet, which is why the callback null-checks it.
        checkFirstOrder();
        advisoryEdit.getEditText().clearFocus();
        // Passes 200 as the character count range of the question box.
        advisoryEdit.setTextCountRange(200);
        advisoryEdit.setEditHint("简单描述一下，设计师能准备得更充分，您的咨询更物有所值哦~（比如：去大理玩，一家人适合住在什么地方，哪儿可以吃到地道的云南菜？）");
        // Each title starts with an asterisk that setTitle colours red to mark the field as
        // required.
        setTitle(destinationTitleText, "*想咨询去哪儿的旅行");
        setTitle(timeTitleText, "*预计出行时间");
        setTitle(dayCountTitleText, "*出行天数");
        setTitle(budgetTitleText, "*人均预算（含机酒）");
        setTitle(contactTitleText, "*沟通方式");
        setTitle(contactTimeTitleText, "*预约沟通时间");
    }

    @Override
    protected void initData() {
        super.initData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setNavigationTitle("预约咨询");
        // The voucher result comes back as a VoucherResponseEvent, so registering on EventBus
        // above must happen before this request.
        AdvisoryPresenter.requestMaxVoucher(this);
        notifyLoadFinish(MSG_LOAD_FINISH);
    }

    private void checkFirstOrder() {
        ZnmHttpQuery<NewAdvisoryUserBean> httpQuery = new ZnmHttpQuery<>(this, NewAdvisoryUserBean.class, new BaseHttpQuery.OnQueryFinishListener<NewAdvisoryUserBean>() {
            @Override
            public void onFinish(NewAdvisoryUserBean newAdvisoryUserBean) {
                // Only a response whose data says the user is a new consult user changes anything;
                // errors and other responses leave the default label set by updateLaunchText.
                if (newAdvisoryUserBean.data != null && newAdvisoryUserBean.data.is_new_consult_user) {
                    if (presenter != null) {
                        // Skipped when the response arrives before initActivity has created the
                        // presenter, so the first-order flag is then not recorded.
                        presenter.setFirstOrder(true);
                    }
                    // Shows the full price and half of it as the post-voucher price, e.g. a price
                    // string "99" gives 99 and 49.5; the half is computed from the float
                    // conversion of the same string.
                    submitText.setText(String.format("%s元预约咨询（券后%.1f元）", AdvisoryPresenter.getAdvisoryOrderPrice(), ConvertUtils.stringToFloat(AdvisoryPresenter.getAdvisoryOrderPrice()) / 2.0f));
                }
            }

            @Override
            public void onError(int statusCode, String msg) {

            }
        });
        httpQuery.doGetQuery(ServerConfig.urlWithSuffix("consultOrder/isNewConsultUser"));
    }

    @Override
    protected void initActivity() {
        // Runs before voucherValue may have been set; the VoucherResponseEvent handler redraws the
        // label when the value arrives later.
        AdvisoryPresenter.updateLaunchText(submitText, voucherValue);
        presenter = new EditAdvisoryPresenter(this);
        String travelTime = "";
        Intent intent = getIntent();
        String budget = "";
        if (intent != null) {
            // All extras are optional: travelTime and budget stay null when absent and are passed
            // on as the preselected chip value.
            designerId = intent.getStringExtra("designerId");
            travelTime = intent.getStringExtra("travelTime");
            budget = intent.getStringExtra("budget");
            destinationList = (ArrayList<DestinationBean.DestinationItemBean>) intent.getSerializableExtra("destinationList");
            if (!ListUtils.isEmpty(destinationList)) {
                // Only a non-empty list overwrites the destination text, so the layout's default
                // text remains otherwise.
                chooseDestinationText.setText(presenter.getPlaceNames(destinationList));
            }
        }
        // One rounded-border drawable, 1 px line and 4 dp corner radius, is shared by the three
        // selectable text fields.
        Drawable shapeBg = ViewBgUtils.getDrawable(Color.TRANSPARENT, Color.TRANSPARENT,
                Color.parseColor("#e1e7e8"), 1, AndroidPlatformUtil.dpToPx(4));
        ViewCompat.setBackground(chooseDestinationText, shapeBg);
        ViewCompat.setBackground(contactText, shapeBg);
        ViewCompat.setBackground(contactTimeText, shapeBg);
        ViewBgUtils.setShapeBg(submitText, Color.TRANSPARENT, ContextCompat.getColor(this, R.color.z1), AndroidPlatformUtil.dpToPx(27));
        presenter.initTimeMenuLayout(dayCountLayout);
        // The boolean is the only difference between the travel-time and budget chip setups; its
        // meaning is decided inside the presenter.
        presenter.initFlexLayout(travelTimeLayout, new String[]{"暂未确定", "1个月内", "1-3个月内", "3个月以上"}, travelTime, true);
        presenter.initFlexLayout(budgetLayout, new String[]{"暂未确定", "1000-3000元", "3000-6000元", "6000-10000元", "10000-25000元", "25000元以上"}, budget, false);
        // Phone is set as the contact channel up front; nothing on this screen changes it
        // afterwards.
        presenter.setContactWayCode(AdvisoryPresenter.CONTACT_WAY_PHONE);
        chooseDestinationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.chooseDestination(destinationList, designerId);
            }
        });
        contactTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label is sent so the picker can open at the existing choice; the
                // result returns via ChooseContactTimeEvent.
                ChooseContactTimeActivity.enter(mContext, contactTimeText.getText().toString());
            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = advisoryEdit.getText();
                Intent intent = getIntent();
                // This local shadows the designerId field but reads the same Intent extra, so both
                // hold the same value.
                String designerId = null;
                if (intent != null) {
                    designerId = intent.getStringExtra("designerId");
                }
                // The presenter receives the displayed contact and time text rather than the
                // contactTime field.
                presenter.launchAdvisory(destinationList, contactText.getText().toString(), contactTimeText.getText().toString(), question, designerId);
            }
        });
        advisoryProcessImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvisoryRuleDescActivity.enter(mContext, getString(R.string.advisory_process_rule));
            }
        });
        freeAdvisoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvisoryRuleDescActivity.enter(mContext, getString(R.string.advisory_to_design_rule));
            }
        });
    }

    /**
     * The colour span runs from index 0 to 1, covering only the leading asterisk.
     */
    private void setTitle(TextView titleText, String title) {
        StringBuilder value = new StringBuilder(title);
        SpannableStringUtils.setText(titleText, value, SpannableStringUtils.STYLE_COLOR, Color.RED, 0, 1);
    }

    public static void enter(Context context, int processId) {
        Intent intent = new Intent(context, EditAdvisoryActivity.class);
        intent.putExtra("processId", processId);
        context.startActivity(intent);
    }

    /**
     * Also records a statistics event with type 0 for the designer after starting the activity.
     */
    public static void enter(Context context, String designerId) {
        Intent intent = new Intent(context, EditAdvisoryActivity.class);
        intent.putExtra("designerId", designerId);
        context.startActivity(intent);
        AdvisoryPresenter.statisticsAdvisory(context, 0, designerId);
    }

    /**
     * Travel time and budget here must match one of the chip labels set up in initActivity to be
     * preselected.
     */
    public static void enter(Context context, ArrayList<DestinationBean.DestinationItemBean> destinationList, String travelTime, String budget) {
        Intent intent = new Intent(context, EditAdvisoryActivity.class);
        intent.putExtra("destinationList", destinationList);
        intent.putExtra("travelTime", travelTime);
        intent.putExtra("budget", budget);
        context.startActivity(intent);
    }

    /**
     * Replaces the whole destination list with the picker's result and refreshes the displayed
     * place names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.ChooseDestinationEvent chooseDestinationEvent) {
        destinationList = chooseDestinationEvent.destinationList;
        chooseDestinationText.setText(presenter.getPlaceNames(destinationList));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.ChooseContactTimeEvent chooseContactTimeEvent) {
        contactTime = chooseContactTimeEvent.contactTime;
        contactTimeText.setText(chooseContactTimeEvent.contactTime);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.VoucherResponseEvent voucherResponseEvent) {
        this.voucherValue = voucherResponseEvent.voucherValue;
        if(submitText == null) return;
        AdvisoryPresenter.updateLaunchText(submitText, voucherValue);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching this activity's views
        // once it is being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}

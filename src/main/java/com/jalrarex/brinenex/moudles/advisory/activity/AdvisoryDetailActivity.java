/*
 * Shows one consultation order, fetched by the "orderId" extra that enter puts into the Intent.
 * initData registers with EventBus, sets the title and calls requestData, which stores the
 * response in advisoryInfo and reports the load result. initActivity reads advisoryInfo without a
 * null check, so it depends on a successful load having stored it first. A RefreshAdvisoryEvent
 * fetches the order again, and a ReplyPhoneEvent greys out a reply button held in replyPhoneMap.
 * The guide cards are chained through preference flags, so each one is shown until it is closed
 * once.
 */
package com.jalrarex.brinenex.moudles.advisory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.advisory.bean.AdvisoryDetailBean;
import com.jalrarex.brinenex.moudles.advisory.presenter.AdvisoryPresenter;
import com.jalrarex.brinenex.moudles.custom.activity.BaseProgressActivity;
import com.jalrarex.brinenex.moudles.custom.model.Constants;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.DateTimeUtils;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.UserManager;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ConvertUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvisoryDetailActivity extends BaseProgressActivity {

    private AdvisoryPresenter presenter;
    private AdvisoryDetailBean.DataBean advisoryInfo;
    private TextView orderStatusText;
    private TextView destinationText;
    private TextView timeText;
    private TextView contactWayText;
    private TextView budgetText;
    private TextView travelDateText;
    private TextView contactTimeText;
    private TextView dayCountText;
    private View questionLayout;
    private TextView questionContentText;
    private View commentLayout;
    private TextView commentTitleText;
    private TextView commentContentText;
    private View designerLayout;
    private TextView operatorText;
    private View operatorLayout;
    /**
     * Reply button views keyed by answer id; a ReplyPhoneEvent whose answerId has no entry here is
     * ignored.
     */
    private Map<String, View> replyPhoneMap = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_advisory_detail_layout;
    }

    @Override
    protected void getViews() {
        orderStatusText = (TextView) findViewById(R.id.order_status_text);
        contactWayText = (TextView) findViewById(R.id.contact_way_text);
        contactTimeText = (TextView) findViewById(R.id.contact_time_text);
        timeText = (TextView) findViewById(R.id.time_text);
        destinationText = (TextView) findViewById(R.id.destination_text);
        travelDateText = (TextView) findViewById(R.id.travel_date_text);
        budgetText = (TextView) findViewById(R.id.budget_text);
        dayCountText = (TextView) findViewById(R.id.day_count_text);
        questionLayout = findViewById(R.id.question_layout);
        questionContentText = (TextView) findViewById(R.id.question_content_text);
        commentLayout = findViewById(R.id.comment_layout);
        commentTitleText = (TextView) findViewById(R.id.comment_title_text);
        commentContentText = (TextView) findViewById(R.id.comment_content_text);

        designerLayout = findViewById(R.id.designer_layout);
        operatorText = (TextView) findViewById(R.id.operator_text);
        operatorLayout = findViewById(R.id.operator_layout);

    }

    @Override
    protected void initData() {
        super.initData();
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setNavigationTitle("咨询详情");
        requestData();
    }


    /**
     * Code 1 with non-null data stores the order and reports MSG_LOAD_FINISH. Code 1 with null
     * data, or any other code, reports MSG_LOAD_EMPTY. A transport error reports MSG_LOAD_FAILURE.
     * A refresh event runs this again and replaces advisoryInfo.
     */
    private void requestData() {
        new ZnmHttpQuery<>(this, AdvisoryDetailBean.class, new BaseHttpQuery.OnQueryFinishListener<AdvisoryDetailBean>() {

            @Override
            public void onFinish(AdvisoryDetailBean bean) {
                if (bean.code == 1 && bean.data != null) {
                    advisoryInfo = bean.data;
                    notifyLoadFinish(MSG_LOAD_FINISH);
                } else {
                    notifyLoadFinish(MSG_LOAD_EMPTY);
                }
            }

            @Override
            public void onError(int code, String msg) {
                notifyLoadFinish(MSG_LOAD_FAILURE);
            }
        }).doGetQuery(ServerConfig.urlWithSuffix(String.format("consultOrder/orderDetail?order_id=%s", getIntent().getStringExtra("orderId"))));
    }


    /**
     * Records that the current user opened the question; only a code 1 reply posts
     * ClearNewReplyIconEvent so that subscribers drop their new-reply marker, and errors are
     * silently dropped.
     */
    private void resetNewReplyStatus(String questionId) {
        new ZnmHttpQuery<>(this, BaseProtocolBean.class, new BaseHttpQuery.OnQueryFinishListener<BaseProtocolBean>() {

            @Override
            public void onFinish(BaseProtocolBean bean) {
                if (bean.code == 1) {
                    EventBus.getDefault().post(new EventBusModel.ClearNewReplyIconEvent());
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        }).doGetQuery(ServerConfig.urlWithSuffix(String.format("consultQuestion/recordEntry?user_id=%s&question_id=%s", UserManager.getInstance(this).getUserId(), questionId)));
    }


    @Override
    protected void initActivity() {
        presenter = new AdvisoryPresenter(this);
        presenter.setOrderStatusText(orderStatusText, advisoryInfo.service_status, advisoryInfo.orderAppraise == null);
        // Without orderQuestion every text, including the update time, keeps its layout default
        // and the question block stays as laid out.
        if (advisoryInfo.orderQuestion != null) {
            contactWayText.setText(advisoryInfo.orderQuestion.consult_way);
            contactTimeText.setText(DateTimeUtils.formatDate(advisoryInfo.orderQuestion.consult_time, "yyyy.MM.dd HH:mm"));
            timeText.setText(DateTimeUtils.formatDate(advisoryInfo.update_time, "yyyy.MM.dd HH:mm"));
            destinationText.setText(advisoryInfo.orderQuestion.place_names);
            travelDateText.setText(advisoryInfo.orderQuestion.travel_time);
            budgetText.setText(advisoryInfo.orderQuestion.average_budget);
            dayCountText.setText(advisoryInfo.orderQuestion.travel_days);

            if (!TextUtils.isEmpty(advisoryInfo.orderQuestion.question_content)) {
                questionLayout.setVisibility(View.VISIBLE);
                questionContentText.setText(advisoryInfo.orderQuestion.question_content);
            }
        }
        // The comment block needs a non-empty appraise level; with a level but no content, only
        // the title line is shown.
        if (advisoryInfo.orderAppraise != null && !TextUtils.isEmpty(advisoryInfo.orderAppraise.apprise_level)) {
            commentLayout.setVisibility(View.VISIBLE);
            // Made visible before the content check, so the content view is shown again if a
            // previous pass hid it and content has since appeared.
            commentContentText.setVisibility(View.VISIBLE);
            commentTitleText.setText("我对设计师的评价：" + advisoryInfo.orderAppraise.apprise_level);
            if (!TextUtils.isEmpty(advisoryInfo.orderAppraise.apprise_content)) {
                commentContentText.setText(advisoryInfo.orderAppraise.apprise_content);
            } else {
                commentContentText.setVisibility(View.GONE);
            }
        }

        if (advisoryInfo.designer != null) {
            designerLayout.setVisibility(View.VISIBLE);
            // Looked up inside designerLayout, so these ids resolve only within the designer card.
            NetworkImageView designerIcon = (NetworkImageView) designerLayout.findViewById(R.id.designer_icon);
            TextView designerName = (TextView) designerLayout.findViewById(R.id.designer_name_text);
            ImageView designerLevelIcon = (ImageView) designerLayout.findViewById(R.id.designer_level_icon);
            TextView designerLevel = (TextView) designerLayout.findViewById(R.id.designer_level_text);

            designerIcon.displayImage(advisoryInfo.designer.user_icon);
            designerName.setText(advisoryInfo.designer.user_nickname);
            designerLevelIcon.setImageResource(Constants.DesignerConstants.getDesignerIcon(advisoryInfo.designer.auth_type));
            designerLevel.setText(Constants.DesignerConstants.getDesignerType(advisoryInfo.designer.auth_type));
            // Tapping the card opens the designer's profile page in WebViewActivity, built from
            // user_id, with the nickname as title and the avatar URL passed along.
            designerLayout.findViewById(R.id.designer_content_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.enter(mContext,
                            advisoryInfo.designer.user_nickname,
                            "https://shop.travelguide.example/personal/" + advisoryInfo.designer.user_id,
                            advisoryInfo.designer.user_icon);
                }
            });

        }

        // service_status arrives as a string. A canceled order hides the operator bar entirely, and
        // any other value lets the presenter style it.
        if (ConvertUtils.stringToInt(advisoryInfo.service_status) == AdvisoryPresenter.ORDER_STATUS_CANCELED) {
            operatorLayout.setVisibility(View.GONE);
        } else {
            // The 25dp value, converted to pixels, is passed to the presenter together with the
            // whole order for styling the bar.
            presenter.setOperatorStyle(operatorText, advisoryInfo, AndroidPlatformUtil.dpToPx(25));
        }
    }


    /**
     * Returns at once if the preference flag is already true or the card id is not found in
     * parentLayout; otherwise shows the card and lets its close button hide it. The close view is
     * expected to exist whenever the card does.
     */
    private void showGuideView(String spKey, View parentLayout, int cardViewId, int closeViewId) {
        boolean chatTipShow = PreferencesUtils.getBoolean(spKey, false);
        if (chatTipShow) {
            return;
        }

        final View tipView = parentLayout.findViewById(cardViewId);
        if (tipView == null) {
            return;
        }
        View closeButton = parentLayout.findViewById(closeViewId);
        tipView.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTipView(parentLayout, tipView, spKey);
            }
        });

    }

    /**
     * Hides the card and saves the flag first, so the guide stays dismissed even when parentLayout
     * is null and the chain stops there.
     */
    private void closeTipView(View parentLayout, View tipView, String spKey) {
        if (tipView == null) {
            return;
        }

        tipView.setVisibility(View.GONE);
        PreferencesUtils.putBoolean(spKey, true);
        if (parentLayout == null) {
            return;
        }

        // Guides are shown one after another: chat, then phone, then designer.
        if (spKey == "key_advisory_chat_guide_shown") {
            showGuideView("key_advisory_phone_guide_shown", parentLayout, R.id.phone_tip_layout, R.id.phone_close_icon);
        } else if (spKey == "key_advisory_phone_guide_shown") {
            showGuideView("key_advisory_designer_guide_shown", parentLayout, R.id.designer_tip_layout, R.id.designer_close_icon);
        }
    }


    /**
     * The orderId stored here is the only input requestData uses to build its query.
     */
    public static void enter(Context context, String orderId) {
        Intent intent = new Intent(context, AdvisoryDetailActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }


    /**
     * Runs on the main thread because it changes views. Disabling the view stops a second tap from
     * sending another invitation, and the icon, text colour and 6dp rounded background switch to
     * grey.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusModel.ReplyPhoneEvent event) {
        View replyView = replyPhoneMap.get(event.answerId);
        if (replyView == null) {
            return;
        }

        replyView.setEnabled(false);
        ImageView replyIcon = (ImageView) replyView.findViewById(R.id.reply_icon);
        TextView replyPhoneText = (TextView) replyView.findViewById(R.id.reply_phone_text);
        replyIcon.setImageResource(R.drawable.phone_grey_icon);
        replyPhoneText.setText("已发起电话邀请");
        replyPhoneText.setTextColor(ContextCompat.getColor(this, R.color.b4));
        ViewBgUtils.setShapeBg(replyView, 0, ContextCompat.getColor(this, R.color.b8), AndroidPlatformUtil.dpToPx(6));
    }

    /**
     * Uses the default thread mode, so it runs on whichever thread posted the event; requestData
     * only starts the query from there.
     */
    @Subscribe
    public void onEvent(EventBusModel.RefreshAdvisoryEvent event) {
        requestData();
    }


    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching views that are being
        // torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}

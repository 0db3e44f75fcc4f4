package com.jalrarex.brinenex.moudles.advisory.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.advisory.activity.AdvisoryDetailActivity;
import com.jalrarex.brinenex.moudles.advisory.activity.AdvisoryListActivity;
import com.jalrarex.brinenex.moudles.advisory.activity.CommentAdvisoryActivity;
import com.jalrarex.brinenex.moudles.advisory.activity.EditAdvisoryActivity;
import com.jalrarex.brinenex.moudles.advisory.bean.AdvisoryBean;
import com.jalrarex.brinenex.moudles.advisory.bean.AdvisoryDetailBean;
import com.jalrarex.brinenex.moudles.custom.activity.SubmitRequirementActivity;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseViewHolder;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.model.VouchersMaxBean;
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
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.SpannableStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AdvisoryPresenter {

    /**
     * Threshold for treating a float price or voucher value as zero. Comparing against it rather
     * than against 0 keeps the rounding residue of float subtraction from counting as a positive
     * amount.
     */
    private static final float FLOAT_ZERO_VALUE = 0.00000001f;

    public static final int CONTACT_WAY_PHONE = 1; // 电话
    public static final int CONTACT_WAY_IM = 2; // 线上

    /**
     * Order status codes, compared with service_status after string-to-int conversion. Their order
     * matters because setAdvisoryContent treats every value from ORDER_STATUS_CANCELED upward as a
     * finished order.
     */
    public static final int ORDER_STATUS_WAIT_ORDER = 1; // 等待接单
    public static final int ORDER_STATUS_ORDERED = 2; // 已接单
    public static final int ORDER_STATUS_COMPLETED = 3; // 服务完成
    public static final int ORDER_STATUS_CANCELED = 4; // 已取消
    public static final int ORDER_STATUS_CLOSED = 5; // 已关闭

    public Context context;
    /**
     * Holds the most recent order-page query built by requestAdvisoryData; each call replaces it.
     */
    private ZnmHttpQuery query;
    /**
     * Corner radii in pixels, converted from 12dp and 6dp once here so each row bind reuses them.
     */
    private int itemRadius;
    private int buttonRadius;

    /**
     * Left-to-right gradient built from the two theme colors with 6dp corners, created once per
     * presenter.
     */
    private Drawable chatDrawable;

    public AdvisoryPresenter(Context context) {
        this.context = context;
        itemRadius = AndroidPlatformUtil.dpToPx(12);
        buttonRadius = AndroidPlatformUtil.dpToPx(6);
        int color1 = ContextCompat.getColor(context, R.color.z1);
        int color2 = ContextCompat.getColor(context, R.color.z2);
        chatDrawable = ViewBgUtils.getDrawable(Color.TRANSPARENT, GradientDrawable.Orientation.LEFT_RIGHT, new
                int[]{color2, color1}, AndroidPlatformUtil.dpToPx(6));
    }

    /**
     * Shows a login prompt instead of navigating when no user is logged in. The entry statistic of
     * type 1 is sent in both cases, after the navigation decision.
     */
    public void enterAdvisory(Context context) {
        if (!UserManager.getInstance(context).isLogin()) {
            Toast.show("先去登录");
        } else {
            realEnterAdvisory(context);
        }
        statisticsAdvisory(context, 1, null);
    }

    /**
     * Opens the order list when this user's has-advisory flag is set and the order editor
     * otherwise. The flag key includes the user id, so each account reads its own flag, and
     * requestAdvisoryData sets it to true when the server returns orders.
     */
    public void realEnterAdvisory(Context context) {
        boolean hasOrder = PreferencesUtils.getBoolean("key_has_advisory_" + UserManager.getInstance(context).getUserId());
        if (hasOrder) {
            context.startActivity(new Intent(context, AdvisoryListActivity.class));
        } else {
            context.startActivity(new Intent(context, EditAdvisoryActivity.class));
        }
    }

    /**
     * Callback for requestAdvisoryData, invoked once the order-page request ends, on success and
     * on error alike. It carries no data because the result is kept in preferences.
     */
    public interface OnAdvisoryResultListener {
        void onAdvisoryResult();
    }

    /**
     * Asks the server for the best voucher for a consultation at the current price and posts its
     * value as a VoucherResponseEvent. Nothing is posted on error or when the value is empty, so
     * subscribers keep whatever they showed before.
     */
    public static void requestMaxVoucher(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("order_type", "consult");
        params.put("price", getAdvisoryOrderPrice());
        ZnmHttpQuery<VouchersMaxBean> query = new ZnmHttpQuery<VouchersMaxBean>(context, VouchersMaxBean.class, new BaseHttpQuery.OnQueryFinishListener<VouchersMaxBean>() {
            @Override
            public void onFinish(VouchersMaxBean bean) {
                if (bean.data != null && !TextUtils.isEmpty(bean.data.voucher_value)) {
                    EventBus.getDefault().post(new EventBusModel.VoucherResponseEvent(bean.data.voucher_value));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
        query.doPostQuery(ServerConfig.urlWithSuffix("userapi/voucherBestUseWay"), params);
    }

    /**
     * Fetches only page 1 of this user's orders, which is enough to learn whether any exist. The
     * listener fires on success and on error alike, so the caller can always proceed to
     * realEnterAdvisory afterwards.
     */
    public void requestAdvisoryData(final OnAdvisoryResultListener listener) {
        final String userId = UserManager.getInstance(context).getUserId();
        String url = ServerConfig.urlWithSuffix(String.format("consultOrder/userOrderPages?user_id=%s&page=%s", userId, 1));
        // The query and its listener are created on each call, so they use this call's listener
        // and userId.
        query = new ZnmHttpQuery<>(context, AdvisoryBean.class, new BaseHttpQuery.OnQueryFinishListener<AdvisoryBean>() {
                @Override
                public void onFinish(AdvisoryBean bean) {
                    // A null bean, null data or an empty list leaves the flag as it was; this code
                    // never sets it back to false.
                    if (bean != null && bean.data != null && !ListUtils.isEmpty(bean.data.list)) {
                        PreferencesUtils.putBoolean("key_has_advisory_" + userId, true);
                    }
                    if (listener != null) {
                        listener.onAdvisoryResult();
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    if (listener != null) {
                        listener.onAdvisoryResult();
                    }
                }
            });
        query.doGetQuery(url);
    }

    /**
     * Builds the launch button label from the stored price and a voucher value. With price "9.9"
     * and voucher "5" the label is "9.9元预约咨询（券后4.9元）". With voucher "10" the discounted price is
     * negative and is shown as "0". A voucher at or below the threshold shows only the price.
     */
    public static void updateLaunchText(TextView textView, String voucherValue) {
        String price = getAdvisoryOrderPrice();
        float value = ConvertUtils.stringToFloat(voucherValue);
        if (value > FLOAT_ZERO_VALUE) {
            float voucherPrice = ConvertUtils.stringToFloat(price) - value;
            // The discounted price is printed with one decimal, while the original price string is
            // shown as stored.
            textView.setText(String.format("%s元预约咨询（券后%s元）", price, voucherPrice <= FLOAT_ZERO_VALUE ? "0" : String.format("%.1f", voucherPrice)));
        } else {
            textView.setText(String.format("%s元预约咨询", price));
        }
    }

    /**
     * Binds one order into a list row: card background, status text, action button, designer
     * header, expiry tip, chat icon and click targets, then the question details. Listeners are
     * attached again on each bind, so a recycled row acts on the order it now shows.
     */
    public void setAdvisoryContent(BaseViewHolder convertViewHolder, final AdvisoryDetailBean.DataBean advisoryInfo) {
        ViewBgUtils.setShapeBg(convertViewHolder.getConvertView(), Color.TRANSPARENT, Color.WHITE, itemRadius);
        setOrderStatusText((TextView) convertViewHolder.getView(R.id.order_status_text), advisoryInfo.service_status, advisoryInfo.orderAppraise == null);
        setOperatorStyle((TextView) convertViewHolder.getView(R.id.operator_text), advisoryInfo, buttonRadius);

        // Hiding the designer icon and name when no designer is assigned also keeps a recycled row
        // from showing the previous order's designer.
        if (advisoryInfo.designer != null) {
            convertViewHolder.setVisible(R.id.designer_icon, true);
            convertViewHolder.setVisible(R.id.designer_name_text, true);
            NetworkImageView designerIcon = (NetworkImageView) convertViewHolder.getView(R.id.designer_icon);
            designerIcon.displayImage(advisoryInfo.designer.user_icon);
            convertViewHolder.setText(R.id.designer_name_text, advisoryInfo.designer.user_nickname);
        } else {
            convertViewHolder.setVisible(R.id.designer_icon, false);
            convertViewHolder.setVisible(R.id.designer_name_text, false);
        }

        // tip
        TextView tipText = (TextView) convertViewHolder.getView(R.id.tip_text);
        int serviceStatus = ConvertUtils.stringToInt(advisoryInfo.service_status);
        // The tip appears only for completed orders. Before appraisal it advertises the voucher
        // reward. After appraisal it shows the days until the granted voucher expires, as long as
        // the voucher has a title and has not expired yet. In every other case it is hidden.
        if (serviceStatus == ORDER_STATUS_COMPLETED) {
            int r = AndroidPlatformUtil.dpToPx(12);
            tipText.setVisibility(View.VISIBLE);
            ViewBgUtils.setShapeBg(tipText, Color.TRANSPARENT, Color.parseColor("#fef1cc"), new float[]{0, 0, 0, 0, r, r, r, r});
            if (advisoryInfo.orderAppraise == null) {
                tipText.setText("评价即送" + getAdvisoryOrderPrice() + "元代金券");
            } else if (advisoryInfo.voucher != null && !TextUtils.isEmpty(advisoryInfo.voucher.title) && (ConvertUtils.stringToLong(advisoryInfo.voucher.end_date) * 1000 > System.currentTimeMillis())) {
                // end_date is in seconds, so it is multiplied by 1000 to compare with the
                // millisecond clock. The remaining time is divided by one day in milliseconds and
                // rounded up, so 1.5 days left shows 2 and any fraction of a day shows at least 1.
                int over = (int) Math.ceil((ConvertUtils.stringToLong(advisoryInfo.voucher.end_date) * 1000 - System.currentTimeMillis()) * 1.0 / (86400000));
                tipText.setText(advisoryInfo.voucher.title + "已发放，" + over + "天后过期");
            } else {
                tipText.setVisibility(View.GONE);
            }
        } else {
            tipText.setVisibility(View.GONE);
        }

        // 已取消或已关闭的订单隐藏icon
        if (serviceStatus >= ORDER_STATUS_CANCELED) {
            convertViewHolder.setVisible(R.id.line, false);
            convertViewHolder.setVisible(R.id.chat_icon, false);
        } else {
            convertViewHolder.setVisible(R.id.line, true);
            convertViewHolder.setVisible(R.id.chat_icon, true);
        }

        // The designer icon and the name both open the same designer profile page in a web view.
        // The null check is needed because these listeners are attached even when no designer
        // exists and the views are hidden.
        convertViewHolder.setOnClickListener(R.id.designer_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (advisoryInfo.designer == null) {
                    return;
                }
                WebViewActivity.enter(context, advisoryInfo.designer.user_nickname, "https://shop.app.example/personal/" + advisoryInfo.designer.user_id, advisoryInfo.designer.user_icon);
            }
        });
        convertViewHolder.setOnClickListener(R.id.designer_name_text, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (advisoryInfo.designer == null) {
                    return;
                }
                WebViewActivity.enter(context, advisoryInfo.designer.user_nickname, "https://shop.app.example/personal/" + advisoryInfo.designer.user_id, advisoryInfo.designer.user_icon);
            }
        });
        // Tapping anywhere else on the card opens the order detail screen for this order id.
        convertViewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvisoryDetailActivity.enter(context, advisoryInfo.order_id);
            }
        });

        // Orders without question data stop here, so their time, contact and trip fields keep
        // whatever text the recycled row held before.
        if (advisoryInfo.orderQuestion == null) {
            return;
        }
        convertViewHolder.setText(R.id.time_text, DateTimeUtils.formatDate(advisoryInfo.orderQuestion.create_time, "yyyy.MM.dd HH:mm"));
        // A null consult way is replaced in the bean itself with an empty string so the label does
        // not read "null"; this changes the shared data object.
        if (advisoryInfo.orderQuestion.consult_way == null) {
            advisoryInfo.orderQuestion.consult_way = "";
        }
        convertViewHolder.setText(R.id.contact_way_text, "沟通方式：" + advisoryInfo.orderQuestion.consult_way);
        convertViewHolder.setText(R.id.contact_time_text, "沟通时间：" + DateTimeUtils.formatDate(advisoryInfo.orderQuestion.consult_time, "yyyy.MM.dd HH:mm"));

        convertViewHolder.setText(R.id.destination_text, advisoryInfo.orderQuestion.place_names);
        convertViewHolder.setText(R.id.travel_date_text, advisoryInfo.orderQuestion.travel_time);
        convertViewHolder.setText(R.id.day_count_text, advisoryInfo.orderQuestion.travel_days);
        convertViewHolder.setText(R.id.budget_text, advisoryInfo.orderQuestion.average_budget);
    }

    /**
     * Styles the row's action button by status and wires its click. A waiting order shows an
     * outlined cancel button, an accepted order shows an outlined feedback button, and a completed
     * order shows a filled appraise or hire-designer button; any other status hides it. The status
     * is read once and captured, so the click acts on the status from this bind.
     */
    public void setOperatorStyle(TextView operatorText, final AdvisoryDetailBean.DataBean advisoryInfo, int radius) {
        operatorText.setVisibility(View.VISIBLE);
        final int status = ConvertUtils.stringToInt(advisoryInfo.service_status);
        if (status == ORDER_STATUS_WAIT_ORDER || status == ORDER_STATUS_ORDERED) {
            operatorText.setTextColor(ContextCompat.getColor(context, R.color.b2));
            ViewBgUtils.setShapeBg(operatorText, Color.TRANSPARENT, Color.TRANSPARENT, ContextCompat.getColor(context, R.color.b4), 1, radius);
            if (status == ORDER_STATUS_WAIT_ORDER) {
                operatorText.setText("取消咨询");
            } else {
                operatorText.setText("反馈问题");
            }
        } else if (status == ORDER_STATUS_COMPLETED) {
            operatorText.setTextColor(Color.WHITE);
            ViewBgUtils.setShapeBg(operatorText, Color.TRANSPARENT, ContextCompat.getColor(context, R.color.z1), radius);
            if (advisoryInfo.orderAppraise == null) {
                operatorText.setText("评价");
            } else {
                operatorText.setText("找TA设计");
            }
        } else {
            operatorText.setVisibility(View.GONE);
        }

        operatorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == ORDER_STATUS_WAIT_ORDER) {
                    cancelAdvisory(advisoryInfo.order_id);
                } else if (status == ORDER_STATUS_ORDERED) {
                    // no_designer_contact equal to "1" marks feedback as already sent, so
                    // feedback() then only shows a toast.
                    feedback(advisoryInfo.order_id, "1".equals(advisoryInfo.no_designer_contact));
                } else if (status == ORDER_STATUS_COMPLETED) {
                    if (advisoryInfo.orderAppraise == null) {
                        CommentAdvisoryActivity.enter(context, advisoryInfo.order_id);
                    } else {
                        // Defaults used when the order has no question data: no destinations and
                        // "0" days. A value such as "5天" becomes "5" once the day suffix is
                        // stripped below.
                        String places = null;
                        String days = "0";
                        String cityIds = null;
                        if (advisoryInfo.orderQuestion != null) {
                            cityIds = advisoryInfo.orderQuestion.place_ids;
                            places = advisoryInfo.orderQuestion.place_names;
                            days = advisoryInfo.orderQuestion.travel_days;
                        }
                        if (days != null) {
                            days = days.replace("天", "");
                        }
                        startCustomRoute(cityIds, places, days, advisoryInfo.designer_id);
                    }
                }
            }
        });
    }

    /**
     * Builds destination items by pairing the comma-separated ids and names by position, then
     * opens the requirement form. "12,34" with "A,B" gives two items. When the counts differ, as
     * with "12,34" and "A", no items are passed at all rather than a partial list.
     */
    public void startCustomRoute(String cityIds, String places, String days, String designerId) {
        ArrayList<DestinationBean.DestinationItemBean> items = new ArrayList<>();
        if (cityIds != null && places != null) {
            String[] cityId = cityIds.split(",");
            String[] cityList = places.split(",");
            if (cityId != null && cityList != null && cityId.length == cityList.length) {
                for (int i = 0; i < cityId.length; i++) {
                    DestinationBean.DestinationItemBean item = new DestinationBean.DestinationItemBean(cityId[i], cityList[i]);
                    items.add(item);
                }
            }
        }
        SubmitRequirementActivity.enter(context, items, days, designerId);
    }

    /**
     * Maps the status code to a label. A completed order splits on whether an appraisal exists,
     * and any other code clears the text so a recycled row does not keep an old label.
     */
    public void setOrderStatusText(TextView orderStatusText, String serviceStatus, boolean noAppraise) {
        int status = ConvertUtils.stringToInt(serviceStatus);
        switch (status) {
            case ORDER_STATUS_WAIT_ORDER:
                orderStatusText.setText("等待接单");
                break;
            case ORDER_STATUS_ORDERED:
                orderStatusText.setText("已接单");
                break;
            case ORDER_STATUS_COMPLETED:
                if (noAppraise) {
                    orderStatusText.setText("服务待评价");
                } else {
                    orderStatusText.setText("评价完成");
                }
                break;
            case ORDER_STATUS_CANCELED:
                orderStatusText.setText("已取消");
                break;
            case ORDER_STATUS_CLOSED:
                orderStatusText.setText("已关闭");
                break;
            default:
                orderStatusText.setText("");
                break;
        }
    }

    /**
     * Asks for confirmation first; only the confirm button's listener sends the cancel request.
     */
    public void cancelAdvisory(final String orderId) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setHasTitleBar(false).setTip("确认取消咨询吗？取消后咨询费用将在7个工作日内返回至付款账户")
                .setCancelButtonText("不取消").setConfirmButtonText("确定取消咨询")
                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object obj) {
                        realCancelAdvisory(orderId);
                    }
                }).show();
    }

    /**
     * Posts the cancellation. Code 1 means success: it shows a toast and broadcasts
     * RefreshAdvisoryEvent so subscribed screens reload. Other codes and network errors show the
     * message that came back.
     */
    private void realCancelAdvisory(String orderId) {
        ZnmHttpQuery query = new ZnmHttpQuery<>(context, BaseProtocolBean.class, new BaseHttpQuery.OnQueryFinishListener<BaseProtocolBean>() {
            @Override
            public void onFinish(BaseProtocolBean bean) {
                if (bean.code == 1) {
                    Toast.show("订单取消成功");
                    EventBus.getDefault().post(new EventBusModel.RefreshAdvisoryEvent());
                } else {
                    Toast.show(bean.msg);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                Toast.show(msg);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        query.doPostQuery(ServerConfig.urlWithSuffix("consultOrder/cancelOrder"), params);
    }

    /**
     * isFeedback true means the problem was already reported, so only a toast is shown and the
     * dialog is skipped.
     */
    public void feedback(final String orderId, boolean isFeedback) {
        if (isFeedback) {
            Toast.show("已反馈，无需再次反馈");
            return;
        }
        CommonDialog dialog = new CommonDialog(context);
        dialog.setHasTitleBar(false).setTip("如设计师在约定时间没有联系您，请点击确认反馈，平台运营人员会介入处理")
                .setCancelButtonText("取消").setConfirmButtonText("确认反馈")
                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object obj) {
                        realFeedback(orderId);
                    }
                }).show();
    }

    /**
     * Follows the same result handling as realCancelAdvisory, but posts to the no-designer-contact
     * endpoint.
     */
    private void realFeedback(String orderId) {
        ZnmHttpQuery query = new ZnmHttpQuery<>(context, BaseProtocolBean.class, new BaseHttpQuery.OnQueryFinishListener<BaseProtocolBean>() {
            @Override
            public void onFinish(BaseProtocolBean bean) {
                if (bean.code == 1) {
                    Toast.show("反馈成功");
                    EventBus.getDefault().post(new EventBusModel.RefreshAdvisoryEvent());
                } else {
                    Toast.show(bean.msg);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                Toast.show(msg);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        query.doPostQuery(ServerConfig.urlWithSuffix("consultOrder/noDesignerContact"), params);
    }

    /**
     * Posts an appraisal with its level and text. On success it broadcasts a refresh and then
     * shows the result dialog. That dialog's wording depends on whether the level equals the
     * dissatisfied label exactly, and any other level, including null, counts as satisfied.
     */
    public void commentAdvisory(String orderId, final String commentLevel, String commentText) {
        ZnmHttpQuery query = new ZnmHttpQuery<>(context, BaseProtocolBean.class, new BaseHttpQuery.OnQueryFinishListener<BaseProtocolBean>() {
            @Override
            public void onFinish(BaseProtocolBean bean) {
                if (bean.code == 1) {
                    EventBus.getDefault().post(new EventBusModel.RefreshAdvisoryEvent());
                    boolean satisfy = !"不满意".equals(commentLevel);
                    showCommentResultDialog(satisfy);
                } else {
                    Toast.show(bean.msg);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                Toast.show(msg);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("appraise_level", commentLevel);
        params.put("appraise_content", commentText);
        query.doPostQuery(ServerConfig.urlWithSuffix("consultOrder/appraise"), params);

    }

    /**
     * Confirming the result dialog finishes the hosting screen when the context is an Activity;
     * with any other Context nothing else happens.
     */
    private void showCommentResultDialog(boolean isSatisfy) {
        String tip = "感谢您的评价，9.9元设计费代金券已发放到您的账户，限邀请同一设计师时使用，7天内有效。";
        if (!isSatisfy) {//不满意
            tip = "抱歉这次咨询没能让您满意，已赠送您一张9.9元咨询代金券，7天内有效，您可重新咨询。";
        }
        CommonDialog dialog = new CommonDialog(context);
        dialog.setHasTitleBar(false).setTip(tip)
                .setConfirmButtonText("知道了")
                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object obj) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }).show();
    }

    /**
     * Asks for confirmation before requesting that the designer call back about this answer.
     */
    public void designerReplyPhone(final String answerId) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setHasTitleBar(false).setTip("确定要邀请设计师与您电话沟通吗，之后设计师会通过电话与您取得联系，进一步沟通您的问题")
                .setCancelButtonText("暂不").setConfirmButtonText("确认")
                .setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object obj) {
                        requestDesignerReplyPhone(answerId);
                    }
                }).show();
    }

    private void requestDesignerReplyPhone(final String answerId) {
        // A separate query is built for each request, so the listener uses this answer id.
        ZnmHttpQuery query = new ZnmHttpQuery<>(context, BaseProtocolBean.class, new BaseHttpQuery.OnQueryFinishListener<BaseProtocolBean>() {
                @Override
                public void onFinish(BaseProtocolBean bean) {
                    // On success it stores a per-answer preference flag and posts a
                    // ReplyPhoneEvent carrying the id, so other views can update for that answer.
                    if (bean.code == 1) {
                        Toast.show("已通知设计师，设计师会尽快电话与您联系，请耐心等待");
                        EventBus.getDefault().post(new EventBusModel.ReplyPhoneEvent(answerId));
                        PreferencesUtils.putBoolean("key_reply_phone_prefix_" + answerId, true);
                    } else {
                        Toast.show(bean.msg);
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    Toast.show(msg);
                }
            });
        query.doGetQuery(ServerConfig.urlWithSuffix(String.format("consultQuestion/wantCallBack?answer_id=%s", answerId)));
    }

    /**
     * Tag values stored on the tip layout itself, recording across calls whether the user closed
     * the tip.
     */
    public static final String TIP_STATUS_SHOWN = "TipShown";
    public static final String TIP_STATUS_HIDDEN = "TipHidden";

    /**
     * Shows the enable-notifications tip only while notifications are off and the user has not
     * closed it. The closed state lives in the view's tag, so it lasts as long as that view object
     * does. Tapping the tip body opens the notification settings.
     */
    public void setNotificationTip(final View tipLayout) {
        if (AndroidPlatformUtil.notificationIsEnabled(context) || TIP_STATUS_HIDDEN.equals(tipLayout.getTag())) {
            tipLayout.setVisibility(View.GONE);
            return;
        }
        View clearView = tipLayout.findViewById(R.id.img_close);
        TextView settingText = (TextView) tipLayout.findViewById(R.id.setting_text);

        tipLayout.setTag(TIP_STATUS_SHOWN);
        tipLayout.setVisibility(View.VISIBLE);
        ViewBgUtils.setShapeBg(tipLayout, Color.TRANSPARENT, ContextCompat.getColor(context, R.color.b1_80), AndroidPlatformUtil.dpToPx(12));
        String text = settingText.getText().toString();
        // Underlines the whole settings text so it reads as a link.
        SpannableStringUtils.setUnderlineSpan(settingText, text, 0, text.length());
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipLayout.setTag(TIP_STATUS_HIDDEN);
                tipLayout.setVisibility(View.GONE);
            }
        });
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidPlatformUtil.setNotification(context);
            }
        });
    }

    /**
     * Returns the stored consultation price as text, or "9.9" when the preference is missing or
     * empty, so callers can show it unchanged.
     */
    public static String getAdvisoryOrderPrice() {
        String price = PreferencesUtils.getString("key_consult_order_price");
        if (TextUtils.isEmpty(price)) {
            price = "9.9";
        }
        return price;
    }

    /**
     * Sends a statistics post and ignores the result, since the listener is null. The type is left
     * out when it is zero or negative, and the designer id is left out when empty; for example,
     * enterAdvisory sends only type 1.
     */
    public static void statisticsAdvisory(Context context, int type, String designerId) {
        ZnmHttpQuery query = new ZnmHttpQuery<>(context, BaseProtocolBean.class, null);
        Map<String, String> params = new HashMap<>();
        if (type > 0) {
            params.put("type", "" + type);
        }
        if (!TextUtils.isEmpty(designerId)) {
            params.put("designer_id", designerId);
        }
        query.doPostQuery(ServerConfig.urlWithSuffix("consultQuestion/addStat"), params);

    }
}

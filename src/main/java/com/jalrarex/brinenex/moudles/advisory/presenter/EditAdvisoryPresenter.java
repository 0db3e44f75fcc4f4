/*
 * Collects the answers for a travel consultation request (destinations, travel time, day count,
 * budget, contact way and contact time), builds the chip and grid pickers that hold those answers,
 * and submits them. Picker methods keep the currently selected TextView or View in fields, and
 * launchAdvisory later reads their text, so the init methods must run before submission.
 * launchAdvisory validates the inputs, routes through SetMobileActivity for a phone login, then
 * posts the order. On success it shows a dialog that opens a mini program payment page and
 * finishes the hosting Activity. Choices made in dialogs are not stored here but broadcast through
 * EventBus for the screen to apply.
 */
package com.jalrarex.brinenex.moudles.advisory.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.advisory.bean.NewAdvisoryUserBean;
import com.jalrarex.brinenex.moudles.advisory.bean.SubmitAdvisoryBean;
import com.jalrarex.brinenex.moudles.custom.activity.ChooseDestinationActivity;
import com.jalrarex.brinenex.moudles.custom.activity.SetMobileActivity;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.DateTimeUtils;
import com.jalrarex.brinenex.moudles.custom.utils.UserManager;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.custom.view.HomeRecommendAdapter;
import com.jalrarex.brinenex.moudles.custom.view.SingleChooseDialog;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 提交咨询处理逻辑
 */

public class EditAdvisoryPresenter {
    /**
     * Used for every view, dialog, HTTP query and navigation call; when it is an Activity it is
     * also finished after handing off to payment.
     */
    private Context context;
    /**
     * The chip currently selected in the travel-time flex row; its text becomes travel_time, and
     * null means nothing was picked, which blocks submission.
     */
    private TextView selectedTravelTimeText = null;
    /**
     * The selected day-count chip from initTimeMenuLayout; its text, such as "5天", becomes
     * travel_days.
     */
    private TextView selectedDayCountText = null;
    /**
     * The selected budget chip, filled by initFlexLayout when isTravelTime is false.
     */
    private TextView selectedBudgetText = null;
    /**
     * Sent as consult_way_code alongside the contact way text; stays 0 unless setContactWayCode is
     * called.
     */
    private int contactWayCode = 0;
    /**
     * Currently selected date cell from initDateFlex, kept so a click can deselect the previous
     * one.
     */
    private View selectedDateLayout = null;
    /**
     * Selected hour slot; its tag holds the slot's epoch milliseconds, read by getContactTime.
     * Reset to null each time the time grid is rebuilt.
     */
    private View selectedTimeText = null;
    /**
     * Written by setFirstOrder and by the async result of checkFirstOrder.
     */
    private boolean isFirstOrder = false;

    public EditAdvisoryPresenter(Context context) {
        this.context = context;
    }

    /**
     * Validates in a fixed order and stops at the first missing value with a toast: destinations,
     * travel time, day count, budget, contact way, contact time. Only after all of them pass does
     * it open SetMobileActivity with the stored mobile. The order is submitted from the login
     * callback, so nothing is sent if that flow never calls back.
     */
    public void launchAdvisory(final List<DestinationBean.DestinationItemBean> destinationList,
                               final String contactWay,
                               final String contactTime,
                               final String content,
                               final String designerId) {
        if (ListUtils.isEmpty(destinationList)) {
            Toast.show("请选择咨询目的地");
            return;
        }
        // A null field (row never initialised or nothing chosen) and an empty chip text are
        // treated alike as missing.
        final String travelTime = selectedTravelTimeText != null ? selectedTravelTimeText.getText().toString() : null;
        if (TextUtils.isEmpty(travelTime)) {
            Toast.show("请选择出行时间");
            return;
        }
        final String travelDays = selectedDayCountText != null ? selectedDayCountText.getText().toString() : null;
        if (TextUtils.isEmpty(travelDays)) {
            Toast.show("请选择出行天数");
            return;
        }
        final String averageBudget = selectedBudgetText != null ? selectedBudgetText.getText().toString() : null;
        if (TextUtils.isEmpty(averageBudget)) {
            Toast.show("请选择人均预算");
            return;
        }
        if (TextUtils.isEmpty(contactWay)) {
            Toast.show("请选择沟通方式");
            return;
        }
        if (TextUtils.isEmpty(contactTime)) {
            Toast.show("请选择沟通时间");
            return;
        }
        String mobile = UserManager.getInstance(BrinenexApplication.getContext()).getMobile();
        SetMobileActivity.enter(context, mobile, new SetMobileActivity.LoginZnmListener() {
            @Override
            public void loginZnm(String authLoginToken, String mobile) {
                // The new-user check is fired and not awaited; submission starts right after, so
                // isFirstOrder may update before or after the order request returns.
                checkFirstOrder();
                realLaunchAdvisory(destinationList, designerId, travelTime, travelDays,
                        averageBudget, contactWay, contactTime, content);
            }
        });
    }

    /**
     * Posts the order form to consultOrder/createQuestion. Only code 1 with a data body counts as
     * success and leads to payment; any other code shows the server message, and transport errors
     * show the error text.
     */
    private void realLaunchAdvisory(List<DestinationBean.DestinationItemBean> destinationList,
                                    String designerId,
                                    String travelTime,
                                    String travelDays,
                                    String averageBudget,
                                    String contactWay,
                                    String contactTime,
                                    String content) {
        ZnmHttpQuery<SubmitAdvisoryBean> query = new ZnmHttpQuery<>(context, SubmitAdvisoryBean.class,
                new BaseHttpQuery.OnQueryFinishListener<SubmitAdvisoryBean>() {
                    @Override
                    public void onFinish(SubmitAdvisoryBean submitAdvisoryBean) {
                        if (submitAdvisoryBean.code == 1 && submitAdvisoryBean.data != null) {
                            enterMiniProgramPay(submitAdvisoryBean.data.question_id);
                        } else {
                            Toast.show(submitAdvisoryBean.msg);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        Toast.show(msg);
                    }
                });
        Map<String, String> queryMap = new HashMap<>();
        // designer_id is optional and left out of the form entirely when empty.
        if (!TextUtils.isEmpty(designerId)) {
            queryMap.put("designer_id", designerId);
        }
        queryMap.put("user_id", UserManager.getInstance(context).getUserId());
        queryMap.put("place_ids", getPlaceIds(destinationList));
        queryMap.put("place_names", getPlaceNames(destinationList));
        queryMap.put("travel_time", travelTime);
        queryMap.put("travel_days", travelDays);
        queryMap.put("average_budget", averageBudget);
        queryMap.put("consult_way", contactWay);
        // String concatenation turns the int into its decimal text, e.g. 0 becomes "0".
        queryMap.put("consult_way_code", contactWayCode + "");
        // contactTime must be in yyyy.MM.dd HH:mm form. The parsed millisecond value is divided by
        // 1000 to send whole epoch seconds, e.g. 1,700,000,000,000 ms becomes "1700000000".
        queryMap.put("consult_time", DateTimeUtils.parseTime(contactTime, "yyyy.MM.dd HH:mm").getTime() / 1000 + "");
        queryMap.put("question_content", content);
        query.doPostQuery(ServerConfig.urlWithSuffix("consultOrder/createQuestion"), queryMap);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the only way forward is the
     * confirm button, which broadcasts the submit event before leaving for payment.
     */
    private void enterMiniProgramPay(final String questionId) {
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setCancelable(false)
                .setMessage("即将前往【指南猫旅行】小程序完成支付，支付后您也可以在小程序里查看订单。")
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventBus.getDefault().post(new EventBusModel.SubmitAdvisoryEvent());
                        realEnterProgramPay(questionId);
                    }
                })
                .show();
    }

    /**
     * Builds the inner query id=<questionId>&money=<price> and percent-encodes it as one unit. Its
     * '&' and '=' then stay inside the url parameter of the outer page path instead of splitting
     * it into separate parameters.
     */
    private void realEnterProgramPay(String questionId) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("id=")
                .append(questionId)
                .append("&money=")
                .append(AdvisoryPresenter.getAdvisoryOrderPrice());
        // If encoding throws, the empty string is kept and the page path is opened without the
        // inner query.
        String tempEncode = "";
        try {
            tempEncode = URLEncoder.encode(queryBuilder.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        HomeRecommendAdapter.enterMiniProgram(context, context.getString(R.string.mini_program_app_id),
                String.format("pages/interceptor_view?phone=%s&url=advisory_pay?%s",
                        UserManager.getInstance(context).getMobile(), tempEncode));
        // Closes the form screen once payment is handed off; with a non-Activity context nothing
        // is closed.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void setFirstOrder(boolean firstOrder) {
        isFirstOrder = firstOrder;
    }

    /**
     * Asks the server whether the user is new to consultations. Only a response with data
     * overwrites isFirstOrder; errors are ignored and leave the previous value.
     */
    private void checkFirstOrder() {
        ZnmHttpQuery<NewAdvisoryUserBean> query = new ZnmHttpQuery<>(context, NewAdvisoryUserBean.class,
                new BaseHttpQuery.OnQueryFinishListener<NewAdvisoryUserBean>() {
                    @Override
                    public void onFinish(NewAdvisoryUserBean newAdvisoryUserBean) {
                        if (newAdvisoryUserBean.data != null) {
                            isFirstOrder = newAdvisoryUserBean.data.is_new_consult_user;
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {}
                });
        query.doGetQuery(ServerConfig.urlWithSuffix("consultOrder/isNewConsultUser"));
    }

    // ids 列表显示为逗号格式（100，102，98，99，101）
    private String getPlaceIds(List<DestinationBean.DestinationItemBean> itemBeans) {
        // Joins place_id values with commas, e.g. ids 100 and 102 give "100,102". The trailing
        // comma is removed by deleting the last char, so the list must be non-empty, as
        // launchAdvisory ensures; an empty list would make deleteCharAt(-1) throw.
        StringBuilder sb = new StringBuilder();
        for (DestinationBean.DestinationItemBean item : itemBeans) {
            sb.append(item.place_id);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    // 目的地列表显示为逗号格式（威尔士，杜拜/迪拜，开罗/卡伊罗）
    public String getPlaceNames(List<DestinationBean.DestinationItemBean> itemBeans) {
        // Same joining as getPlaceIds but over place_name_cn; because this method is public,
        // callers must make sure the list is non-empty themselves.
        StringBuilder sb = new StringBuilder();
        for (DestinationBean.DestinationItemBean item : itemBeans) {
            sb.append(item.place_name_cn);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public void chooseDestination(ArrayList<DestinationBean.DestinationItemBean> selectedDestinations,
                                  String designerId) {
        // Opens the destination picker with the current selection and designer id; the result is
        // not returned here.
        ChooseDestinationActivity.enter(context, true, selectedDestinations, designerId);
    }

    public void chooseTravelDate(String selectedValue) {
        String[] items = new String[]{"暂未确定时间", "未来3个月内", "未来3-6个月内", "未来6-12个月内"};
        // Type code 1 marks travel time in the AdvisoryItemEvent posted by chooseValue.
        chooseValue("出行时间", selectedValue, 1, items);
    }

    public TextView getSelectedTravelTimeText() {
        return selectedTravelTimeText;
    }

    public TextView getSelectedDayCountText() {
        return selectedDayCountText;
    }

    public TextView getSelectedBudgetText() {
        return selectedBudgetText;
    }

    /**
     * Builds 31 options, a not-decided entry followed by "1天" through "30天", and passes them on as
     * type 2.
     */
    public void chooseDayCount(String selectedValue) {
        List<String> dayCountList = new ArrayList<>();
        dayCountList.add("暂未确定天数");
        for (int i = 0; i < 30; i++) {
            dayCountList.add(i + 1 + "天");
        }
        String[] items = dayCountList.toArray(new String[dayCountList.size()]);
        chooseValue("出行天数", selectedValue, 2, items);
    }

    public void chooseBudget(String selectedValue) {
        String[] items = new String[]{"暂未确定预算", "1000-3000元", "3000-5000元", "5000-8000元", "8000-12000元", "12000元+"};
        // Type 3 marks budget.
        chooseValue("人均预算", selectedValue, 3, items);
    }

    /**
     * Shows a single-choice dialog, passing it selectedValue. On OK it posts an AdvisoryItemEvent
     * with the type code and the entry at getCurrentIndex() - 1. Nothing is written to the
     * presenter's fields, so the screen must handle the event.
     */
    private void chooseValue(String title, String selectedValue, int type, final String[] items) {
        final SingleChooseDialog dialog = new SingleChooseDialog(context, title, selectedValue, items);
        dialog.show();
        dialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventBusModel.AdvisoryItemEvent(type, items[dialog.getCurrentIndex() - 1]));
            }
        });
    }

    /**
     * One hour slot in the contact time grid: value is the HH:mm label and isValid tells whether
     * it can be picked.
     */
    public static class TimeBean {
        public String value;
        public boolean isValid;

        public TimeBean(String value, boolean isValid) {
            this.value = value;
            this.isValid = isValid;
        }
    }

    /**
     * Fills a flexbox with two chips per row, each half of the screen width minus 60dp and 38dp
     * tall. The isTravelTime flag decides which field, travel time or budget, the row owns. The
     * chip whose text equals selectedValue starts selected and is stored. Clicking any chip
     * deselects the previous one of the same row, so at most one stays selected per row.
     */
    public void initFlexLayout(FlexboxLayout flexboxLayout, String[] items, String selectedValue, final boolean isTravelTime) {
        // 定义初始化距离
        int deviceScreenWidth = AndroidPlatformUtil.getDeviceScreenWidth() - AndroidPlatformUtil.dpToPx(60);
        int itemWidth = deviceScreenWidth / 2;
        // Text turns white when selected and uses color b2 otherwise; the empty state set must
        // come last because ColorStateList takes the first matching entry.
        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{},
                },
                new int[]{Color.WHITE, ContextCompat.getColor(context, R.color.b2)}
        );
        // One params object is shared by all chips, since they all have the same size.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(itemWidth, AndroidPlatformUtil.dpToPx(38));
        for (String item : items) {
            final TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(item);
            itemView.setTextSize(14f);
            itemView.setTextColor(stateList);
            ViewBgUtils.setSelectorBg(itemView,
                    android.R.attr.state_selected,
                    0,
                    new int[]{Color.parseColor("#f2f6f7"), ContextCompat.getColor(context, R.color.z1)},
                    new int[]{0, 0},
                    0,
                    AndroidPlatformUtil.dpToPx(6));
            // The item whose text equals selectedValue starts out selected. isTravelTime false means
            // this row fills the budget field.
            if (item.equals(selectedValue)) {
                itemView.setSelected(true);
                if (isTravelTime) {
                    selectedTravelTimeText = itemView;
                } else {
                    selectedBudgetText = itemView;
                }
            }
            flexboxLayout.addView(itemView, params);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isTravelTime) {
                        if (selectedTravelTimeText != null) {
                            selectedTravelTimeText.setSelected(false);
                        }
                    } else {
                        if (selectedBudgetText != null) {
                            selectedBudgetText.setSelected(false);
                        }
                    }
                    itemView.setSelected(true);
                    if (isTravelTime) {
                        selectedTravelTimeText = itemView;
                    } else {
                        selectedBudgetText = itemView;
                    }
                }
            });
        }
    }

    /**
     * Builds nine date cells, today plus the next eight days, each 24 hours after the previous one
     * starting from the current moment. A cell is preselected when its MM月dd日 text matches
     * contactTime's. The matching day also seeds the hour grid; with no match, no date is selected
     * and the grid is built for the day 24 hours from now. Clicking a cell moves the selection and
     * rebuilds the hour grid for that day.
     */
    public void initDateFlex(final FlexboxLayout flexboxLayout, final FlexboxLayout timeFlex, long contactTime, final int offsetHour) {
        // 定义初始化数据
        long dayMillisecond = System.currentTimeMillis();
        String selectDateText = DateTimeUtils.formatDate(contactTime, "MM月dd日");
        // Full date-time string of contactTime, passed to initTimeFlex to preselect the matching
        // hour slot.
        String selectResultText = DateTimeUtils.formatDate(contactTime, "YYYY.MM.dd HH:mm");
        int selectIndex = -1;
        final List<Long> millisecondList = new ArrayList<>();
        List<String> dateList = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            if (i > 0) {
                // Adds exactly one day of milliseconds to the previous value; only the formatted
                // day and week are used afterwards.
                dayMillisecond += (24 * 60 * 60 * 1000);
            }
            String week = i == 0 ? "今天" : DateTimeUtils.getWeekStr("周", dayMillisecond);
            String day = DateTimeUtils.formatDate(dayMillisecond, "MM月dd日");
            // Week and day are joined with '_' and split apart again when the cell is filled, so
            // neither label may contain an underscore.
            dateList.add(week + "_" + day);
            millisecondList.add(dayMillisecond);
            if (day.equals(selectDateText)) {
                selectIndex = i;
            }
        }
        if (selectIndex == -1) {
            initTimeFlex(timeFlex, System.currentTimeMillis() + (24 * 60 * 60 * 1000), selectResultText, offsetHour);
        } else {
            initTimeFlex(timeFlex, millisecondList.get(selectIndex), selectResultText, offsetHour);
        }

        final List<String> finalDateList = dateList;
        final int finalSelectIndex = selectIndex;
        int selectedColor = ContextCompat.getColor(context, R.color.z1);
        int normalColor = Color.parseColor("#c5c5c5");
        // 定义初始化距离
        int itemWidth = (AndroidPlatformUtil.getDeviceScreenWidth() - AndroidPlatformUtil.dpToPx(64)) / 3;
        // Cells are laid out three per row: the screen width minus 64dp, divided by 3.
        ColorStateList weekTextStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{},
                },
                new int[]{selectedColor, ContextCompat.getColor(context, R.color.b1)}
        );
        ColorStateList dateTextStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{},
                },
                new int[]{selectedColor, ContextCompat.getColor(context, R.color.b2)}
        );
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(itemWidth, AndroidPlatformUtil.dpToPx(69));

        for (final String item : dateList) {
            View itemView = View.inflate(context, R.layout.item_contact_date_layout, null);
            TextView weekText = itemView.findViewById(R.id.week_text);
            TextView dateText = itemView.findViewById(R.id.date_text);
            String[] split = item.split("_");
            weekText.setText(split[0]);
            dateText.setText(split[1]);
            weekText.setTextColor(weekTextStateList);
            dateText.setTextColor(dateTextStateList);
            // indexOf finds the first equal string; the nine consecutive days all have different
            // labels, so it maps to the loop position.
            if (finalSelectIndex == dateList.indexOf(item)) {
                itemView.setSelected(true);
                selectedDateLayout = itemView;
            }
            // Gives the cell a border that is normalColor normally and selectedColor when
            // selected, with no fill.
            ViewBgUtils.setSelectorBg(itemView, android.R.attr.state_selected, 0, new int[]{0, 0}, new int[]{normalColor, selectedColor}, 1, 0);
            flexboxLayout.addView(itemView, params);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedDateLayout != null) {
                        selectedDateLayout.setSelected(false);
                    }
                    itemView.setSelected(true);
                    selectedDateLayout = itemView;
                    // The hour grid is rebuilt from the clicked day's timestamp, but
                    // selectResultText stays the original contactTime string, so the earlier slot
                    // shows as selected again only on its own day.
                    initTimeFlex(timeFlex, millisecondList.get(finalDateList.indexOf(item)), selectResultText, offsetHour);
                }
            });
        }
    }

    /**
     * Rebuilds the hour grid for the day containing contactTime: 15 hourly slots starting at that
     * day's boundary. On today, a slot is valid only if its hour is at least the current hour plus
     * offsetHour plus one; on other days every slot is valid. The slot whose full date-time string
     * equals selectResultText starts selected.
     */
    public void initTimeFlex(FlexboxLayout timeFlex, long contactTime, String selectResultText, int offsetHour) {
        // 定义初始化数据
        int selectIndex = -1;
        final List<TimeBean> timeList = new ArrayList<>();
        final List<Long> millisecondList = new ArrayList<>();
        long temp = contactTime;
        // Decides whether the day is today before temp is truncated, by comparing the formatted
        // dates.
        boolean isToday = DateTimeUtils.formatDate(System.currentTimeMillis(), "YYYY.MM.dd")
                .equals(DateTimeUtils.formatDate(temp, "YYYY.MM.dd"));
        // Integer division drops the remainder, rounding temp down to a whole number of days since
        // the epoch (midnight UTC); slot labels are formatted from that instant.
        temp = temp / (24 * 60 * 60 * 1000) * (24 * 60 * 60 * 1000);
        // Example: at 10:xx with offsetHour 2, currentHour is 13, so today's 12:00 slot is invalid
        // and 13:00 is valid.
        int currentHour = DateTimeUtils.getCalendar().get(Calendar.HOUR_OF_DAY) + offsetHour + 1;
        for (int i = 0; i < 15; i++) {
            if (i > 0) {
                temp += (60 * 60 * 1000);
            }
            millisecondList.add(temp);
            String formatDate = DateTimeUtils.formatDate(temp, "HH:mm");
            if (isToday) {
                int hour = DateTimeUtils.getCalendar(temp).get(Calendar.HOUR_OF_DAY);
                timeList.add(new TimeBean(formatDate, hour >= currentHour));
            } else {
                timeList.add(new TimeBean(formatDate, true));
            }
            String selectTimeText = DateTimeUtils.formatDate(temp, "YYYY.MM.dd HH:mm");
            if (selectTimeText.equals(selectResultText)) {
                selectIndex = i;
            }
        }
        final List<Long> finalMillisecondList = millisecondList;
        int selectedColor = ContextCompat.getColor(context, R.color.z1);
        int normalColor = Color.parseColor("#656565");
        // 定义初始化距离
        int itemWidth = (AndroidPlatformUtil.getDeviceScreenWidth() - AndroidPlatformUtil.dpToPx(64)) / 3;
        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{},
                },
                new int[]{selectedColor, ContextCompat.getColor(context, R.color.b2)}
        );
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(itemWidth, AndroidPlatformUtil.dpToPx(54));
        final int finalSelectIndex = selectIndex;
        // Cleared before the old views are removed, so a selection from a previous day cannot be
        // returned by getContactTime when no slot on the new day matches.
        selectedTimeText = null;
        timeFlex.removeAllViews();
        for (final TimeBean item : timeList) {
            final TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(item.value);
            itemView.setTextSize(14f);
            itemView.setTextColor(stateList);
            itemView.setTypeface(Typeface.DEFAULT_BOLD);
            // The tag carries the slot's millisecond value; getContactTime casts it back to long.
            itemView.setTag(finalMillisecondList.get(timeList.indexOf(item)));
            if (finalSelectIndex == timeList.indexOf(item)) {
                itemView.setSelected(true);
                selectedTimeText = itemView;
            }
            // Invalid slots get a plain shape background from setShapeBg instead of the
            // selected-state selector. Their click only shows a toast and never changes the
            // selection.
            if (item.isValid) {
                ViewBgUtils.setSelectorBg(itemView, android.R.attr.state_selected, 0, new int[]{0, 0}, new int[]{normalColor, selectedColor}, 1, 0);
            } else {
                int normalTextColor = Color.parseColor("#c5c5c5");
                int backgroundColor = ContextCompat.getColor(context, R.color.gray_ee);
                ViewBgUtils.setShapeBg(itemView, 0, backgroundColor, normalTextColor, 1, 0);
            }
            timeFlex.addView(itemView, params);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isValid) {
                        if (selectedTimeText != null) {
                            selectedTimeText.setSelected(false);
                        }
                        itemView.setSelected(true);
                        selectedTimeText = itemView;
                    } else {
                        Toast.show("当前不是服务时间\n请重现选择沟通时间");
                    }
                }
            });
        }
    }

    /**
     * Returns the selected slot's epoch milliseconds, or 0 when no slot is selected.
     */
    public long getContactTime() {
        if (selectedTimeText != null) {
            return (long) selectedTimeText.getTag();
        }
        return 0;
    }

    /**
     * Builds one row of four equal chips: "3天", "5天", "7天" and a custom "..." chip. Returning
     * early when the layout already has children keeps repeated calls from adding duplicates.
     */
    public void initTimeMenuLayout(LinearLayout timeMenuLayout) {
        if (timeMenuLayout.getChildCount() > 0) {
            return;
        }
        final String[] timeMenuItems = new String[]{"3天", "5天", "7天", "..."};
        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{},
                },
                new int[]{Color.WHITE, ContextCompat.getColor(context, R.color.b2)}
        );
        int itemHeight = AndroidPlatformUtil.dpToPx(38);
        // 定义初始化距离
        int itemWidth = (AndroidPlatformUtil.getDeviceScreenWidth() - AndroidPlatformUtil.dpToPx(96)) / 4;
        // Four chips per row, each the screen width minus 96dp divided by 4, and 38dp tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        int temp = 0;
        for (String item : timeMenuItems) {
            final TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(item);
            itemView.setTextSize(14f);
            itemView.setTextColor(stateList);
            temp += 1;
            // temp counts chips from 1, so only the last chip, the "..." one, takes the else
            // branch with its own background and the dialog.
            if (temp != timeMenuItems.length) {
                ViewBgUtils.setSelectorBg(itemView,
                        android.R.attr.state_selected,
                        0,
                        new int[]{Color.parseColor("#f2f6f7"), ContextCompat.getColor(context, R.color.z1)},
                        AndroidPlatformUtil.dpToPx(4));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String dayText = itemView.getText().toString();
                        // Drops the trailing 天 and parses the rest, e.g. "5天" gives 5, which is
                        // then written back as "5天".
                        int dayCount = ConvertUtils.stringToInt(dayText.substring(0, dayText.length() - 1));
                        setDayCountTextSelected(itemView, timeMenuLayout, dayCount);
                    }
                });
            } else {
                ViewBgUtils.setSelectorBg(itemView,
                        android.R.attr.state_selected,
                        0,
                        new int[]{Color.parseColor("#e1e7eb"), ContextCompat.getColor(context, R.color.z1)},
                        AndroidPlatformUtil.dpToPx(4));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startChooseDayCount(itemView, timeMenuLayout);
                    }
                });
            }
            timeMenuLayout.addView(itemView, params);
        }
    }

    /**
     * Offers "1天" to "30天" in a dialog with a null title and no selected value. On OK the dialog's
     * current index is passed straight through as the day count written on the custom chip.
     */
    private void startChooseDayCount(final TextView itemView, final LinearLayout timeMenuLayout) {
        List<String> dayCountList = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            dayCountList.add(i + 1 + "天");
        }
        final SingleChooseDialog dialog = new SingleChooseDialog(context, null, dayCountList.toArray(new String[dayCountList.size()]));
        dialog.show();
        dialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDayCountTextSelected(itemView, timeMenuLayout, dialog.getCurrentIndex());
            }
        });
    }

    private void setDayCountTextSelected(final TextView itemView, final LinearLayout timeMenuLayout, int dayCount) {
        // Deselecting is skipped when the same chip is clicked again, so only its text is
        // rewritten.
        if (selectedDayCountText != null && selectedDayCountText != itemView) {
            selectedDayCountText.setSelected(false);
            // 第 4 项为自定义天数，取消选中时还原为 "..."
            if (timeMenuLayout.indexOfChild(selectedDayCountText) == 3) {
                selectedDayCountText.setText("...");
            }
        }
        // For preset chips this writes back the same label; for the custom chip it replaces "..."
        // with the chosen count.
        itemView.setText(dayCount + "天");
        itemView.setSelected(true);
        selectedDayCountText = itemView;
    }

    public void setContactWayCode(int contactWayCode) {
        this.contactWayCode = contactWayCode;
    }
}

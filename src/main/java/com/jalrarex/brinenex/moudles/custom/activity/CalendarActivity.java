/*
 * Lets the user set the travel time for a trip in one of two ways. One is a date range on a
 * CalendarPickerView. The other is a plain day count from a menu in the calendar header: 3, 5 or 7
 * days, or 1 to 30 days from a dialog. Both choices are stored on the shared destinationBean, as
 * dateBean or dayCount. Picking either clears the other, and the hint at the bottom shows the
 * chosen number of days. getViews() must find the views before initActivity() wires them. By
 * default the next-step button passes the bean to ChoosePackageActivity. With the "chooseDate"
 * extra, a confirm button posts it in a ChooseDateEvent and closes the screen.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.custom.model.DateBean;
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;
import com.jalrarex.brinenex.moudles.custom.utils.DateTimeUtils;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.utils.UserManager;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.custom.view.CommonNavigationBar;
import com.jalrarex.brinenex.moudles.custom.view.ShadowDrawable;
import com.jalrarex.brinenex.moudles.custom.view.SingleChooseDialog;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ConvertUtils;
import com.jalrarex.common.utils.ListUtils;
import com.jalrarex.common.utils.SpannableStringUtils;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {

    private CalendarPickerView calendar;
    /**
     * Holds the current calendar selection, either the single tapped date or the whole selected
     * range.
     */
    private List<Date> dates;
    private DateBean days;
    private TextView hint_text;

    private LinearLayout next_step_ll;
    private TextView next_step_text;

    private CommonNavigationBar navigationBar;
    /**
     * Shared result of this screen: dayCount holds the count as text, dateBean holds the dates,
     * and normally only one of them is set.
     */
    private DestinationBean destinationBean = new DestinationBean();

    private View unKnownTimeLayout;
    private CheckBox timeCheck;
    private View chooseTimeLayout;
    private LinearLayout timeMenuLayout;
    /**
     * Labels for the four day-count items. The last entry, "...", opens the 1-30 day dialog
     * instead of setting a fixed count.
     */
    private String[] timeMenu;

    private Calendar lastYear;
    private Calendar nextYear;
    private ImageView next_step_iv;
    private boolean showFirstDayFreeTip = false;

    private boolean isTargetUser = false;

    private View confirmText;

    private View headerView;

    private String studioId;
    private String designerId;

    private Context mContext;

    /**
     * Opens the screen in next-step mode, which leads on to ChoosePackageActivity.
     */
    public static void enter(Context context, DestinationBean destinationBean) {
        Intent intent = new Intent(context, CalendarActivity.class);
        intent.putExtra("destination_bean", destinationBean);
        context.startActivity(intent);
    }


    /**
     * If chooseDate is true, the screen returns its result through EventBus instead of moving on
     * to the next step.
     */
    public static void enter(Context context, DestinationBean destinationBean, boolean chooseDate) {
        Intent intent = new Intent(context, CalendarActivity.class);
        intent.putExtra("destination_bean", destinationBean);
        intent.putExtra("chooseDate", chooseDate);
        context.startActivity(intent);
    }

    public CalendarActivity() {
        dates = new ArrayList<>();
        timeMenu = new String[]{"3天", "5天", "7天", "..."};

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.znm_calendar_picker;
    }

    @Override
    protected void getViews() {
        // The extra may be missing, so an empty bean stands in and later writes to its fields
        // never hit null.
        destinationBean = (DestinationBean) getIntent().getSerializableExtra("destination_bean");
        if (destinationBean == null) {
            destinationBean = new DestinationBean();
        }

        // The unknown-time controls live in this header. It is passed to calendar.init() so it
        // scrolls with the months, which is why its views are looked up on headerView and not on
        // the activity.
        headerView = View.inflate(this, R.layout.header_choose_calendar_layout, null);
        navigationBar = findViewById(R.id.navigation_bar);
        unKnownTimeLayout = headerView.findViewById(R.id.unknown_time_layout);
        timeCheck = (CheckBox) headerView.findViewById(R.id.time_check);
        chooseTimeLayout = headerView.findViewById(R.id.choose_time_layout);
        timeMenuLayout = (LinearLayout) headerView.findViewById(R.id.time_menu_layout);

        next_step_ll = findViewById(R.id.next_step_ll);
        next_step_ll.setOnClickListener(this);


        hint_text = findViewById(R.id.hint_text);
        hint_text.setText("选择出行时间...");
        next_step_text = (TextView) findViewById(R.id.next_step_text);
        next_step_iv = findViewById(R.id.next_step_iv);

        // Two years from now is the latest date the calendar offers.
        nextYear = DateTimeUtils.getCalendar();
        nextYear.add(Calendar.YEAR, 2);

        lastYear = DateTimeUtils.getCalendar();
        lastYear.add(Calendar.YEAR, -1);
        Date today = new Date();
        today.setDate(today.getDate() + 1);
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);

        confirmText = findViewById(R.id.confirm_text);
    }

    @Override
    protected void initActivity() {
        mContext = this;
        // When no stored flag exists, the user counts as new exactly when not logged in.
        isTargetUser = PreferencesUtils.getBoolean("key_is_new_user", !UserManager.getInstance(BrinenexApplication.getContext()).isLogin());
        navigationBar.setTitle("选择出行时间");
        navigationBar.setNavigationStyle(CommonNavigationBar.NAVIGATION_STYLE_TAB);
        initCalendar();
        // In chooseDate mode the next-step bar is hidden and the shadowed confirm button takes its
        // place.
        if (getIntent().getBooleanExtra("chooseDate", false)) {
            setActivityTipVisible();
            next_step_ll.setVisibility(View.GONE);
            confirmText.setVisibility(View.VISIBLE);
            int backShadowSize = AndroidPlatformUtil.dpToPx(2);
            ShadowDrawable.setShadowDrawable(confirmText, ContextCompat.getColor(this, R.color.z1), AndroidPlatformUtil.dpToPx(21), ContextCompat.getColor(this, R.color.z1_40), backShadowSize, 0, backShadowSize);
            confirmText.setOnClickListener(this);
        }
        unKnownTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row toggles the checkbox. setChecked() fires the change listener below
                // right away, before the menu is built or shown.
                timeCheck.setChecked(!timeCheck.isChecked());
                if (timeCheck.isChecked()) {
                    initTimeMenuLayout();
                    chooseTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    // Unchecking drops the day count. The hint is only reset when no calendar
                    // dates are stored, so a chosen range stays shown.
                    chooseTimeLayout.setVisibility(View.GONE);
                    destinationBean.dayCount = null;
                    if (destinationBean.dateBean == null || ListUtils.isEmpty(destinationBean.dateBean.getDate())) {
                        setSelectedTimeDescInfo(destinationBean.dayCount);
                    }
                }

            }
        });
        timeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a checked box with a stored count updates the hint; unchecking is handled
                // by the row click above.
                if (isChecked && !TextUtils.isEmpty(destinationBean.dayCount)) {
                    setSelectedTimeDescInfo(destinationBean.dayCount);
                }

            }
        });
    }

    private void setActivityTipVisible() {
        boolean isNewUser = PreferencesUtils.getBoolean("key_is_new_user", !UserManager.getInstance(this).isLogin());
        if (isNewUser) {
            showFirstDayFreeTip = true;
        }
    }


    private void initTimeMenuLayout() {
        // The menu is built the first time the box is checked; later checks reuse the same item
        // views and their selection state.
        if (timeMenuLayout.getChildCount() > 0) {
            return;
        }

        // Selected status text is translucent white and unselected is colour 0, which is
        // transparent. The day text switches between white and grey the same way.
        ColorStateList statusTextColor = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{Color.parseColor("#66ffffff"), 0});
        ColorStateList timeTextColor = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{Color.WHITE, ContextCompat.getColor(this, R.color.b2)});

        PreferencesUtils.getBoolean("key_received_card");



        int itemHeight = AndroidPlatformUtil.dpToPx(38);
        // Four equal items share the screen width minus 96dp. For example, on a 1080px screen
        // where 96dp is 288px, each item is (1080 - 288) / 4 = 198px wide.
        int itemWidth = (AndroidPlatformUtil.getDeviceScreenWidth() - AndroidPlatformUtil.dpToPx(96)) / 4;
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        int timeSize = timeMenu.length;
        int index = 0;
        for (final String item : timeMenu) {
            final View view = View.inflate(this, R.layout.item_requirement_day_count_layout, null);
            final TextView dayCountText = (TextView) view.findViewById(R.id.day_count_text);
            final TextView statusText = (TextView) view.findViewById(R.id.status_text);
            View selectedIcon = view.findViewById(R.id.selected_icon);
            dayCountText.setText(item);
            dayCountText.setTextColor(timeTextColor);
            dayCountText.setTypeface(Typeface.DEFAULT_BOLD);


            statusText.setTextColor(statusTextColor);
            index++;
            // index runs from 1 to 4, so only the last label, "...", takes the else branch.
            if (index != timeSize) {
                ViewBgUtils.setSelectorBg(dayCountText, android.R.attr.state_selected, 0, new int[]{0, ContextCompat.getColor(this, R.color.z1)}, new int[]{Color.parseColor("#66a4aab2"), 0}, AndroidPlatformUtil.dpToPx(1), AndroidPlatformUtil.dpToPx(6));
                dayCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Strips the trailing "天" from the label, so "5天" stores "5" and parses to
                        // 5.
                        destinationBean.dayCount = item.toString().substring(0, item.toString().length() - 1);
                        int day = ConvertUtils.stringToInt(destinationBean.dayCount);
                        setDayCountTextSelected(view, day);
                    }
                });
            } else {
                // The last entry opens a dialog to pick any day count
                ViewBgUtils.setSelectorBg(dayCountText, android.R.attr.state_selected, 0, new int[]{ContextCompat.getColor(this, R.color.b7), ContextCompat.getColor(this, R.color.z1)}, new int[]{0, 0}, 0, AndroidPlatformUtil.dpToPx(6));
                // The selected tick stays hidden for the dialog item.
                selectedIcon.setVisibility(View.GONE);
                dayCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startChooseDayCount(view);
                    }
                });
            }

            timeMenuLayout.addView(view, itemParams);
        }
    }


    /**
     * Called after a calendar date is picked, so a date range and a day count are never kept
     * together. The change listener ignores false, so unchecking here does not touch the hint.
     */
    private void resetDayCount() {
        destinationBean.dayCount = null;
        timeCheck.setChecked(false);
        chooseTimeLayout.setVisibility(View.GONE);
        if (lastSelectedView != null) {
            realSetDayCountViewStatus(lastSelectedView, 0, false);
            // Index 3 is the dialog item, whose label was replaced by the picked count; it goes
            // back to "...".
            if (timeMenuLayout.indexOfChild(lastSelectedView) == 3) {
                TextView dayCountText = (TextView) lastSelectedView.findViewById(R.id.day_count_text);
                dayCountText.setText("...");
            }
        }
    }

    /**
     * Called when a day count is chosen. It drops stored dates and clears the calendar's visible
     * selection.
     */
    private void resetConfirmedDate() {
        if (destinationBean.dateBean != null) {
            destinationBean.dateBean = null;
        }
        calendar.clearSelectedDate();
    }


    private View lastSelectedView;

    private void startChooseDayCount(final View openView) {
        List<String> dayCounts = new ArrayList<>();
        // Builds the labels "1天" to "30天" for the dialog.
        for (int i = 0; i < 30; i++) {
            dayCounts.add((i + 1) + "天");
        }
        final SingleChooseDialog dialog = new SingleChooseDialog(this, null, dayCounts.toArray(new String[dayCounts.size()]));
        dialog.show();
        dialog.setOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's current index is used as both the stored count and the number shown
                // on the item.
                destinationBean.dayCount = "" + dialog.getCurrentIndex();
                setDayCountTextSelected(openView, dialog.getCurrentIndex());
            }
        });
    }

    /**
     * Makes the given item the only selected one. It deselects the previous item and restores
     * "..." if that was the dialog item. The dayCount passed for deselection is ignored by the
     * unselected branch. Choosing a count then clears any calendar dates and shows the count in
     * the hint.
     */
    private void setDayCountTextSelected(View view, int dayCount) {
        if (lastSelectedView != null && lastSelectedView != view) {
            realSetDayCountViewStatus(lastSelectedView, dayCount, false);
            if (timeMenuLayout.indexOfChild(lastSelectedView) == 3) {
                TextView dayCountText = (TextView) lastSelectedView.findViewById(R.id.day_count_text);
                dayCountText.setText("...");
            }
        }
        realSetDayCountViewStatus(view, dayCount, true);
        lastSelectedView = view;
        resetConfirmedDate();
        setSelectedTimeDescInfo(destinationBean.dayCount);
    }

    private void realSetDayCountViewStatus(View view, int dayCount, boolean selected) {
        TextView dayCountText = (TextView) view.findViewById(R.id.day_count_text);
        TextView statusText = (TextView) view.findViewById(R.id.status_text);
        View selectedIcon = view.findViewById(R.id.selected_icon);
        // setSelected() drives the selector background and the colour state lists set in
        // initTimeMenuLayout(), so no colours are set here.
        dayCountText.setSelected(selected);
        statusText.setSelected(selected);
        if (selected) {
            dayCountText.setText(dayCount + "天");
            statusText.setVisibility(showFirstDayFreeTip && dayCount >= 5 ? View.VISIBLE : View.GONE);
            selectedIcon.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
            selectedIcon.setVisibility(View.GONE);
        }

        statusText.setVisibility(View.GONE);

    }

    /**
     * Sets the calendar to range mode starting from tomorrow. If dates already holds a selection,
     * its first and last dates are selected again.
     */
    public void initCalendar() {
        Date today = new Date();
        // Adding a day makes tomorrow the earliest date that can be picked.
        today.setDate(today.getDate() + 1);
        if (dates.size() > 0) {
            Calendar mCalendar = DateTimeUtils.getCalendar();
            ArrayList<Date> arrayList = new ArrayList<Date>();
            mCalendar.setTime(dates.get(0));
            arrayList.add(mCalendar.getTime());
            mCalendar.setTime(dates.get(dates.size() - 1));
            arrayList.add(mCalendar.getTime());
            calendar.init(today, nextYear.getTime(), true, headerView)
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(arrayList);
        } else {
            calendar.init(today, nextYear.getTime(), true, headerView)
                    .inMode(CalendarPickerView.SelectionMode.RANGE);
        }

        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                dates.clear();
                // A finished range gives more than one selected date; the first tap of a range
                // gives just the tapped date.
                if (calendar.getSelectedDates().size() > 1) {
                    dates = calendar.getSelectedDates();
                } else {
                    dates.add(date);
                }

                if (dates.size() > 0) {
                    // The day span of the selection feeds the hint. Storing dateBean and then
                    // calling resetDayCount() makes the calendar choice replace any day count.
                    days = new DateBean(dates);
                    setSelectedTimeDescInfo(days.getDaysBetween() + "");
                    destinationBean.dateBean = days;
                    resetDayCount();
                }


            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
    }

    private void setSelectedTimeDescInfo(String timeText) {
        // Empty or null text brings back the grey placeholder and grey arrow, which marks that
        // nothing is chosen.
        if (TextUtils.isEmpty(timeText)) {
            hint_text.setText("选择出行时间...");
            hint_text.setTextColor(getResources().getColor(R.color.b2));
            next_step_text.setTextColor(getResources().getColor(R.color.x2));
            next_step_iv.setImageResource(R.drawable.common_right_gray_arrow_48_48);

        } else {
            // The day number starts at index 3 of "已选 N 天", e.g. "已选 5 天" has '5' at index 3. The
            // colour and bold spans start there and use the number's length.
            SpannableString spannableString = SpannableStringUtils.getColorSpannable("已选 " + timeText + " 天", getResources().getColor(R.color.z1), 3, timeText.length());
            hint_text.setTextColor(getResources().getColor(R.color.b1));

            hint_text.setText(SpannableStringUtils.getStyleSpannable(spannableString, Typeface.BOLD, 3, timeText.length()));
            next_step_text.setTextColor(getResources().getColor(R.color.z1));
            next_step_iv.setImageResource(R.drawable.common_right_blue_arrow);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_text:
                // Both buttons need either a day count or a non-empty date list; otherwise a toast
                // asks the user to choose a time.
                if (destinationBean.dayCount == null
                        && (destinationBean.dateBean == null || destinationBean.dateBean.getDate().size() <= 0)) {
                    Toast.show("请选择出行时间");
                } else {
                    // In chooseDate mode the bean goes back to whoever listens for
                    // ChooseDateEvent, and the screen closes.
                    EventBus.getDefault().post(new EventBusModel.ChooseDateEvent(destinationBean));
                    finish();
                }
                break;
            case R.id.next_step_ll:
                if (destinationBean.dayCount == null
                        && (destinationBean.dateBean == null || destinationBean.dateBean.getDate().size() <= 0)) {
                    Toast.show("请选择出行时间");
                } else {
                    // In the default mode the bean with the chosen time is passed on to the
                    // package choice screen.
                    ChoosePackageActivity.Companion.enter(mContext, destinationBean);
                }
                break;

        }
    }
}

/*
 * Provides a collapsible reminder panel with three wheels for day, hour and five-minute slot, and
 * slides it in or out by animating the reminder layout's top margin. setAlarmtime parses the
 * stored time into initialCalendar, builds 21 day labels centred on that day and twelve minute
 * labels, sets up the pickers and moves them to that time. Picker listeners record dayOffset,
 * selectedHour and selectedMinuteIndex. Saving rebuilds a date from those values relative to
 * initialCalendar, rejects past times, stores the result, collapses the panel and reports through
 * AlarmSettingCallback. Deleting first asks through a confirm dialog. toggleReminder needs
 * layoutParams and the two margins, which are only set after the first layout pass.
 */
package com.jalrarex.brinenex.view.location;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.dialog.ConfirmDialog;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class LocationAlarmSettingView extends FrameLayout{

    private static final String logTag = LocationAlarmSettingView.class + "_tag";
    /**
     * Duration in milliseconds of a full travel between the collapsed and expanded margins;
     * toggleReminder scales it down for partial travels.
     */
    private int animationDuration = 200;
    /**
     * Only used to derive expandedMargin, so the expanded panel sits a tenth of its height,
     * halved, above the top edge.
     */
    float collapsedScale = 0.9f;
    /**
     * Fraction of the travel from collapsedMargin toward expandedMargin, refreshed on every
     * animation frame.
     */
    float slideOffset = 0.0f;
    /**
     * Target state rather than current position: toggleReminder flips it before starting the
     * animator, and the start listener reads the new value.
     */
    boolean expanded = false;
    FrameLayout.LayoutParams layoutParams;
    AlarmSettingCallback callback;
    View reminderLayout;
    View whiteMask;
    NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private TextView deleteButton;
    private ConfirmDialog deleteDialog;
    private TextView cancelButton;
    private TextView saveButton;
    int highlightStart = 0;
    int highlightEnd = 0;
    /**
     * Day picker index in the range 0 to 20; index 10 (dayCount / 2) is the day of
     * initialCalendar.
     */
    int dayOffset;
    private String[] minuteValues;
    /**
     * Pre-filled with 21 empty strings in the constructor so that set(i) in initDayLabels has
     * slots to overwrite; the linked list lets shiftDayLabels add and remove at both ends.
     */
    private final LinkedList<String> dayLabels = new LinkedList<String>();
    private final int dayCount = 21;
    private Context context;

    /**
     * Index into minuteValues; the minute is this value times 5, so index 7 means minute 35.
     */
    int selectedMinuteIndex;
    private View.OnClickListener clickListener;
    private Animator.AnimatorListener animatorListener;
    Calendar initialCalendar;
    Calendar selectedCalendar;
    int selectedHour;
    /**
     * Stored reminder as "yyyy/MM/dd HH:mm"; an empty value means no reminder, which disables the
     * delete button.
     */
    String alarmTime;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    int collapsedMargin;
    int expandedMargin;
    private ValueAnimator animator;
    /**
     * Extra day count added whenever a picker index is turned into a date; initDayLabels resets it
     * to zero.
     */
    int dayShift;
    private NumberPicker.OnValueChangeListener dayPickerListener;
    private NumberPicker.OnValueChangeListener hourPickerListener;
    private NumberPicker.OnValueChangeListener minutePickerListener;
    private ConfirmDialog.ChatListHelperListener deleteListener;

    public LocationAlarmSettingView(Context context) {
        this(context, null);
    }

    public LocationAlarmSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationAlarmSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Placeholders only, so that the set calls in initDayLabels have 21 slots to overwrite.
        for (int i = 0; i < dayCount; i++) {
            dayLabels.add("");
        }
        // Current-time calendars until setAlarmtime replaces initialCalendar and copies it into
        // selectedCalendar.
        initialCalendar = Calendar.getInstance();
        selectedCalendar = Calendar.getInstance();

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The mask has a listener, which makes it clickable so it takes taps, but
                    // nothing else happens.
                    case R.id.location_detail_memo_dialog_white_mask:
                        break;
                    case R.id.location_detail_memo_dialog_remind_cancel:
                        toggleReminder();
                        break;
                    case R.id.location_detail_memo_dialog_remind_save:
                        handleSaveOrDelete(true);
                        break;
                    case R.id.location_detail_memo_dialog_remind_delete:
                        handleSaveOrDelete(false);
                        break;
                }
            }
        };
        animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // expanded already holds the new state here, so the mask appears as the panel
                // opens and disappears as it starts closing.
                if(expanded){

                    whiteMask.setVisibility(VISIBLE);
                } else {
                    whiteMask.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Clears the field only for the current animator; toggleReminder cancels the old
                // one before assigning the new one.
                if(animation == animator){
                    animator = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                layoutParams.setMargins(0, value, 0, 0);
                reminderLayout.setLayoutParams(layoutParams);
                // Example: collapsed -400, expanded -20, value -210 gives |190 / 380| = 0.5.
                slideOffset = Math.abs((value - collapsedMargin) / (float) (expandedMargin - collapsedMargin));
            }
        };
        dayShift = 0;
        dayPickerListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                dayOffset = newValue;
                updateDeleteButton();
            }
        };
        hourPickerListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // Keeps the stored hour within 0 to 23, the hour picker's range.
                selectedHour = newValue % 24;
                updateDeleteButton();
            }
        };
        minutePickerListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                selectedMinuteIndex = newValue;
                updateDeleteButton();
            }
        };
        deleteListener = new ConfirmDialog.ChatListHelperListener() {
            @Override
            public void onChatListHelperRespond(boolean isPositive) {
                // Only a confirming answer calls delete; cancelling the dialog leaves the reminder
                // in place.
                if (isPositive) {
                    if (callback != null) {
                        callback.delete();
                    }
                }
            }
        };
        // Assigned before initView because inflation uses this field; the listeners above must
        // exist before bindViews attaches them.
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.location_alarm_setting_layout, this, true);
        bindViews();
    }

    private void bindViews(){
        reminderLayout = findViewById(R.id.location_detail_memo_dialog_set_reminder_layout);
        // This view id has no case in the click switch, so the listener only makes the layout take
        // taps.
        reminderLayout.setOnClickListener(clickListener);
        dayPicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_dayPicker);
        hourPicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_hourPicker);
        minutePicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_minutePicker);
        whiteMask = findViewById(R.id.location_detail_memo_dialog_white_mask);
        whiteMask.setOnClickListener(clickListener);
        cancelButton = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_cancel);
        cancelButton.setOnClickListener(clickListener);
        saveButton = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_save);
        saveButton.setOnClickListener(clickListener);
        deleteButton = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_delete);
        deleteButton.setOnClickListener(clickListener);
        // The panel's height is unknown until it has been laid out, so the margins are computed on
        // the first global layout and the listener removes itself to run only once;
        // removeGlobalOnLayoutListener is the older name for the same call before API 16.
        reminderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    reminderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    reminderLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                layoutParams = (LayoutParams) reminderLayout.getLayoutParams();
                // A top margin of minus the full height places the panel just above the visible
                // area.
                collapsedMargin = -layoutParams.height;
                // Example: height 400 gives -(0.1 * 400 / 2) = -20.
                expandedMargin = -1 * (int) ((1 - collapsedScale) * layoutParams.height / 2);
            }
        });
    }

    /**
     * Order matters: initCalendars sets the centre day, resetData builds labels and minuteValues
     * from it, setupPickers needs minuteValues for the minute range, and the pickers are moved
     * only after their ranges and listeners are in place.
     */
    public void setAlarmtime(String alarmTime) {
        this.alarmTime = alarmTime;
        initCalendars();
        resetData();
        setupPickers();
        setNumberPickerMiddleValues(initialCalendar);
        updateDeleteButton();
    }

    /**
     * Rounds the minute up to the next five-minute slot and carries into the hour and day.
     * Examples: 13:52 gives slot 11 (55); 13:57 gives 14:00; 23:58 gives hour 0 on the next day
     * index.
     */
    private void setNumberPickerMiddleValues(Calendar calendar) {
        Logger.log(logTag, "setNumberPickerMiddleValues");
        if (calendar == null)
            return;
        int minute = calendar.get(Calendar.MINUTE);
        int addHour = 0;
        if (minute > 55) {
            addHour = 1;
            minute = 0;
        }
        int minuteIndex = minute / 5;
        if (minuteIndex * 5 < minute) {
            minuteIndex++;
            minuteIndex = minuteIndex % minuteValues.length;
        }
        minutePicker.setValueAndNotify(minuteIndex);

        // Day difference plus the middle index 10 plus dayShift; for initialCalendar itself this
        // is 10.
        int dayArrayIndex = (calendar.get(Calendar.DAY_OF_YEAR) - initialCalendar.get(Calendar.DAY_OF_YEAR) + dayCount / 2 + dayShift);
        dayPicker.setValueAndNotify(dayArrayIndex);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        addHour += hour;
        // The carry from rounding the minutes moves to the next day slot.
        if (addHour > 23) {
            addHour -= 24;
            dayPicker.setValueAndNotify(dayArrayIndex + 1);
        }
        hourPicker.setValueAndNotify(addHour);
    }

    /**
     * If alarmTime is empty or does not parse as "yyyy/MM/dd HH:mm", initialCalendar stays at the
     * current time.
     */
    private void initCalendars() {
        initialCalendar = Calendar.getInstance(Locale.getDefault());
        if (!StringUtils.isEmpty((CharSequence) alarmTime)) {
            Date date = ListUtils.parseDate(alarmTime, "yyyy/MM/dd HH:mm");
            if (date != null) {
                initialCalendar.setTimeInMillis(date.getTime());
            }
        }
        selectedCalendar.setTimeInMillis(initialCalendar.getTimeInMillis());
        Logger.log(logTag, "initDate: mInitialCalendar: "
                + initialCalendar.get(Calendar.YEAR) + ", "
                + (initialCalendar.get(Calendar.MONTH) + 1) + ", "
                + initialCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Cancels any running animation so the new one starts from the current margin. The duration is
     * proportional to the distance left. Example with collapsed -400 and expanded -20: collapsing
     * from -20 takes 380 / 380 * 200 = 200 ms, and from -210 it takes 100 ms.
     */
    public void toggleReminder(){
        if(animator != null){
            animator.cancel();
        }
        int duration;
        if(expanded){
            expanded = false;
            duration = (int) ((-collapsedMargin + layoutParams.topMargin)/((float)expandedMargin - collapsedMargin)*animationDuration);
            animator = ValueAnimator.ofInt(layoutParams.topMargin, collapsedMargin);
        } else {
            // Each expansion re-centres the labels and wheels on initialCalendar, which drops
            // wheel changes that were never saved.
            initDayLabels();
            setNumberPickerMiddleValues(initialCalendar);
            expanded = true;
            duration = (int) (Math.abs(((float)expandedMargin - layoutParams.topMargin)/((float)expandedMargin - collapsedMargin))*animationDuration);
            animator = ValueAnimator.ofInt(layoutParams.topMargin, expandedMargin);
        }
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
        animator.start();
    }

    /**
     * On save the date is initialCalendar plus (dayOffset - 10 + dayShift) days, with the picked
     * hour and minute; for example dayOffset 12 means two days later. Only seconds and
     * milliseconds from initialCalendar are carried over.
     */
    private void handleSaveOrDelete(boolean isSave) {
        if (isSave) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(initialCalendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_YEAR, dayOffset - dayCount / 2 + dayShift);
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            calendar.set(Calendar.MINUTE, selectedMinuteIndex * 5);
            Date date = new Date();
            date.setTime(calendar.getTimeInMillis());
            // A time that is not earlier than now is stored and the panel collapses; otherwise
            // only a toast is shown and the panel stays open.
            if(!isPast(date)) {
                alarmTime = ListUtils.formatDate(date, "yyyy/MM/dd HH:mm");
                selectedCalendar.setTimeInMillis(calendar.getTimeInMillis());
                // The saved time becomes the new centre day for later label rebuilds and for the
                // pickers when the panel is next expanded.
                initialCalendar.setTimeInMillis(calendar.getTimeInMillis());
                initDayLabels();
                setupPickers();
                updateDeleteButton();
                // Save is only reachable while expanded, so this collapses the panel.
                toggleReminder();
                if (callback != null) {
                    callback.onAlarmSet(alarmTime);
                }
            } else {
                ToastUtil.show("提醒不能设置为过去时间哦");
            }
        } else {
            showDeleteDialog();
        }
    }

    private void resetData() {
        initDayLabels();
        initMinuteValues();
    }

    /**
     * Writes the initial day into slot 10, the next ten days into slots 11 to 20 and the previous
     * ten into slots 9 down to 0. A day matching the device's current date gets the today label
     * instead of "yyyy.MM.dd".
     */
    final void initDayLabels(){
        dayShift = 0;
        Calendar middleCalendar = Calendar.getInstance();
        middleCalendar.setTimeInMillis(initialCalendar.getTimeInMillis());
        middleCalendar.add(Calendar.DAY_OF_YEAR, dayShift);
        Logger.log(logTag, "initDayArray | middleCalendar: "
                + middleCalendar.get(Calendar.YEAR) + ", "
                + (middleCalendar.get(Calendar.MONTH) + 1) + ", "
                + middleCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar calendar = Calendar.getInstance();
        int curDay = calendar.get(Calendar.DAY_OF_YEAR);
        int curYear = calendar.get(Calendar.YEAR);

        Date date = new Date();
        if (curYear == middleCalendar.get(Calendar.YEAR) && curDay == middleCalendar.get(Calendar.DAY_OF_YEAR)) {
            dayLabels.set(dayCount/2, "今天");
        } else {
            date.setTime(middleCalendar.getTimeInMillis());
            dayLabels.set(dayCount/2, ListUtils.formatDate(date, "yyyy.MM.dd"));
        }
        calendar.setTimeInMillis(middleCalendar.getTimeInMillis());

        for (int i = dayCount/2+1; i < dayCount; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            if (curYear == calendar.get(Calendar.YEAR) && curDay == calendar.get(Calendar.DAY_OF_YEAR)) {
                dayLabels.set(i, "今天");
            } else {
                date.setTime(calendar.getTimeInMillis());
                dayLabels.set(i, ListUtils.formatDate(date, "yyyy.MM.dd"));
            }
        }

        calendar.setTimeInMillis(middleCalendar.getTimeInMillis());
        for (int i = dayCount/2-1; i >= 0; i--) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            if (curYear == calendar.get(Calendar.YEAR) && curDay == calendar.get(Calendar.DAY_OF_YEAR)) {
                dayLabels.set(i, "今天");
            } else {
                date.setTime(calendar.getTimeInMillis());
                dayLabels.set(i, ListUtils.formatDate(date, "yyyy.MM.dd"));
            }
        }

        highlightStart = 3;
        highlightEnd = dayCount - 3;
    }

    /**
     * Produces "00", "05", up to "55", matching the index-times-5 rule used for
     * selectedMinuteIndex.
     */
    private void initMinuteValues() {
        minuteValues = new String[12];
        DecimalFormat format = new DecimalFormat("00");
        for (int i = 0; i < minuteValues.length; i++) {
            minuteValues[i] = format.format(i * 5);
        }
    }

    /**
     * The day picker shows dayLabels by index and wraps; the hour picker shows 0 to 23 with two
     * digits; the minute picker shows minuteValues and wraps.
     */
    final void setupPickers() {
        dayPicker.setFocusable(true);
        dayPicker.setFocusableInTouchMode(true);
        dayPicker.setInputAble(false);
        dayPicker.setOnValueChangedListener(dayPickerListener);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(dayCount - 1);
        dayPicker.setWrapSelectorWheel(true);
        dayPicker.setDisplayedListValues(dayLabels);
        dayPicker.setDividerFillHorizontal(true);

        hourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        hourPicker.setFocusable(true);
        hourPicker.setFocusableInTouchMode(true);
        hourPicker.setInputAble(false);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setOnValueChangedListener(hourPickerListener);
        hourPicker.setDividerFillHorizontal(true);

        minutePicker.setFocusable(true);
        minutePicker.setFocusableInTouchMode(true);
        minutePicker.setInputAble(false);
        minutePicker.setOnValueChangedListener(minutePickerListener);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minuteValues.length - 1);
        minutePicker.setWrapSelectorWheel(true);
        minutePicker.setDisplayedValues(minuteValues);
        minutePicker.setDividerFillHorizontal(true);

        dayPicker.setSelectorItemCount(5);
        hourPicker.setSelectorItemCount(5);
        minutePicker.setSelectorItemCount(5);
    }

    /**
     * The delete button is enabled only while a reminder time is stored. selectedCalendar's minute
     * is also synced to the picked slot, falling back to 0 if the index is out of range.
     */
    final void updateDeleteButton() {
        if (!StringUtils.isEmpty((CharSequence) alarmTime)) {
            StringBuilder builder = new StringBuilder();
            DecimalFormat format = new DecimalFormat("00");
            String yearString = String.valueOf(selectedCalendar.get(Calendar.YEAR));
            // Only the last two digits of the year are taken, so a four-digit year gives a "yy"
            // prefix.
            builder.append(yearString.charAt(yearString.length() - 2));
            builder.append(yearString.charAt(yearString.length() - 1));
            builder.append(".");
            builder.append(format.format(selectedCalendar.get(Calendar.MONTH) + 1));
            builder.append(".");
            builder.append(format.format(selectedCalendar.get(Calendar.DAY_OF_MONTH)));
            builder.append(" ");
            builder.append(format.format(selectedHour));
            builder.append(":");
            if (selectedMinuteIndex >= 0 && selectedMinuteIndex < minuteValues.length) {
                builder.append(format.format(selectedMinuteIndex * 5));
                selectedCalendar.set(Calendar.MINUTE, selectedMinuteIndex * 5);
            } else {
                builder.append("00");
                selectedCalendar.set(Calendar.MINUTE, 0);
            }
            deleteButton.setTextColor(getResources().getColor(R.color.location_detail_memo_delete_remind));
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setTextColor(getResources().getColor(R.color.location_detail_memo_delete_remind_unavailable));
            deleteButton.setEnabled(false);
        }
    }

    // Rolls the day labels around the selected day: either prepends earlier days or appends later ones
    final void shiftDayLabels(boolean clockwise) {
        // Counter-clockwise branch: removes 17 - dayOffset labels from the end and prepends the
        // same number of earlier dates, so the list keeps 21 entries. Example: dayOffset 5 removes
        // and prepends 12; a count of zero or less changes nothing.
        if (!clockwise) {
            int count = dayCount - 1 - (dayOffset + 2 + 1);
            for (int i = count; i > 0; i--) {
                dayLabels.removeLast();
            }
            int startIndex = dayOffset - dayCount / 2 + dayShift + 1;
            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            int curDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(initialCalendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_YEAR, startIndex);
            Date date = new Date();
            for (int i = count; i > 0; i--) {
                // Steps back one day before each insert at index 0, so the label furthest from
                // startIndex ends up first.
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                if (curYear == calendar.get(Calendar.YEAR) && curDay == calendar.get(Calendar.DAY_OF_YEAR)) {
                    dayLabels.add(0, "今天");
                } else {
                    date.setTime(calendar.getTimeInMillis());
                    dayLabels.add(0, ListUtils.formatDate(date, "yyyy.MM.dd"));
                }
            }
        } else {
            // Clockwise branch: removes dayOffset - 4 labels from the front and appends as many
            // later dates, starting one day after initialCalendar plus startIndex. Example:
            // dayOffset 15 moves 11 labels.
            int add = dayOffset - 2 + 1 - 3;
            for (int i = add; i > 0; i--) {
                dayLabels.removeFirst();
            }
            int startIndex = dayOffset - dayCount + dayShift - 1;

            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            int curDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(initialCalendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_YEAR, startIndex);
            Date date = new Date();
            for (int i = add; i > 0; i--) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                if (curYear == calendar.get(Calendar.YEAR) && curDay == calendar.get(Calendar.DAY_OF_YEAR)) {
                    dayLabels.add("今天");
                } else {
                    date.setTime(calendar.getTimeInMillis());
                    dayLabels.add(ListUtils.formatDate(date, "yyyy.MM.dd"));
                }
            }
        }
    }

    /**
     * A null date counts as past; a time equal to now does not.
     */
    private boolean isPast(Date date){
        Date currentDate = new Date();
        if(date == null || date.getTime()-currentDate.getTime() < 0l){
            return true;
        }
        return false;
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused on later delete taps.
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(getContext());
            deleteDialog.setTitleVisible(false);
            deleteDialog.setMessage("确定删除该提醒？");
            deleteDialog.setConfirmListener(deleteListener);
            deleteDialog.setConfirmText("删除");
            deleteDialog.setCancelText("取消");
        }
        deleteDialog.show();
    }

    public void setAlarmSettingCallback(AlarmSettingCallback _callback) {
        this.callback = _callback;
    }

    public interface AlarmSettingCallback {
        /**
         * Receives the saved time formatted as "yyyy/MM/dd HH:mm".
         */
        public void onAlarmSet(String time);

        public void delete();
    }

}

/*
 * Shows one location memo as mixed text and images and lets the user edit it, attach photos from
 * the camera or a picker, and set or delete a reminder from a sliding panel of day, hour and
 * minute wheels. onCreate takes the memo from saved state or the launching intent, locates and
 * wires the views, applies the read-only or new-memo state, then fills the content and works out
 * the starting reminder time. The reminder panel builds 21 day labels centred at index 10 on
 * initialCalendar, and converts the selected* fields back into a date when a reminder is saved.
 * For an existing memo every finish goes through saveAndFinish, which schedules or cancels the
 * alarm, stores the memo through TransportService and copies the new values into the matching
 * entry of the shared plan item map.
 */
package com.jalrarex.brinenex.activity.location;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.base.CollectBaseActivity;
import com.jalrarex.brinenex.activity.common.PhotoPickActivity;
import com.jalrarex.brinenex.alarm.AlarmUtils;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.dialog.ConfirmDialog;
import com.jalrarex.brinenex.dialog.ListDialog;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.service.TransportService;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.ImageHelper;
import com.jalrarex.brinenex.util.ListUtils;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.ToastUtil;
import com.jalrarex.brinenex.view.TextImageScrollView;
import com.jalrarex.brinenex.view.photoview.DraweePhotoView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class LocationDetailMemoActivity extends CollectBaseActivity {

    /**
     * Key used both for the launching intent's extra and for the saved-instance bundle; it is the
     * class name with "location_memo" appended and no separator.
     */
    public static final String MEMO_EXTRA = LocationDetailMemoActivity.class.getName() + "location_memo";
    final String logTag = LocationDetailMemoActivity.class.getSimpleName();
    /**
     * Null means a new memo: updateEditState then sets isNewMemo, and finish closes without
     * saving.
     */
    LocationMemo memo;
    /**
     * Request codes that onActivityResult matches to tell a camera result from a picker result.
     */
    private final int captureRequestCode = 101;
    private final int pickRequestCode = 102;
    View setReminderLayout;
    View whiteMask;
    NumberPicker dayPicker;

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private TextView remindTimeText;
    private ImageView remindTimeImage;
    private TextView addMemoButton;
    private DraweePhotoView photoView;
    private TextView cancelRemindButton;
    private TextView saveRemindButton;
    FrameLayout.LayoutParams remindLayoutParams;
    /**
     * Top margins of the reminder panel when fully open and when closed; toggleRemindLayout
     * animates remindLayoutParams.topMargin toward one of them and scales the duration by the
     * share of this distance still to travel.
     */
    int expandedTopMargin;
    int collapsedTopMargin;
    /**
     * Duration in milliseconds for a full open or close; a partial move gets a proportional share.
     */
    private int animDuration = 200;
    float expandRatio = 0.9F;
    float startOffset = 0;
    boolean remindLayoutExpanded = false;
    int highlightStart = 0;
    int highlightEnd = 0;
    /**
     * Backing list of the day wheel; it holds exactly dayLabelCount entries, and adjustDayList
     * removes and then adds the same number, so the size stays 21.
     */
    private final LinkedList<String> dayLabels = new LinkedList<>();
    private final int dayLabelCount = 21;
    TextImageScrollView textImageScrollView;
    private String tempPhotoPath;
    // 提醒时间的几个部分
    private String[] minuteLabels;
    /**
     * Index into dayLabels; the chosen day is initialCalendar shifted by selectedDayIndex - 10 +
     * dayOffset days.
     */
    int selectedDayIndex;
    int selectedHour;
    int selectedMinuteIndex; // 分钟下标(每小格5分钟)
    private ValueAnimator remindAnimator;
    private TextView deleteRemindButton;

    /** 最初的日期 */
    Calendar initialCalendar = Calendar.getInstance();

    /** 记录用户提醒设定的日期 */
    Calendar alarmCalendar = Calendar.getInstance();

    private boolean readOnly = false; // 是否为只读
    private boolean initialized = false;
    private boolean photoShown = false;
    private boolean isNewMemo = false;
    /**
     * Reminder as "yyyy/MM/dd HH:mm", or null or empty when there is none; isAlarmChanged compares
     * it with memo.alarmTime to decide whether anything must be saved.
     */
    String alarmTime;

    /**
     * Added to every day-index calculation; initDayList resets it to 0.
     */
    int dayOffset = 0;

    {
        // 初始化日期列表
        int i;
        // Fills the list with placeholders so initDayList can use set(index) on every slot;
        // LinkedList.set on an empty list would throw IndexOutOfBoundsException.
        for (i = 0; i < dayLabelCount; i++) {
            dayLabels.add("");
        }
    }

    /**
     * Each listener is built once with a reference to this activity and handed to the views in
     * refreshHintText, setupPickers and toggleRemindLayout.
     */
    private NumberPicker.g dayChangeListener = new DayPickerListener(this);
    private NumberPicker.g hourChangeListener = new HourPickerListener(this);
    private NumberPicker.g minuteChangeListener = new MinutePickerListener(this);
    private View.OnClickListener clickListener = new ViewClickListener(this);
    private Animator.AnimatorListener animatorListener = new RemindAnimatorListener(this);
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new RemindAnimatorUpdateListener(this);
    private ConfirmDialog.ChatListHelperListener confirmDeleteListener = new ConfirmDeleteListener(this);
    private TextImageScrollView.ContentListener textImageEventListener = new MemoContentListener(this);
    private DraweePhotoView.OnPhotoTapListener photoClickListener = new PhotoTapListener(this);
    private ConfirmDialog.ChatListHelperListener confirmCancelListener = new ConfirmDismissListener(this);

    /**
     * Package-level route to the private showPhoto for code outside this class.
     */
    static void displayPhoto(LocationDetailMemoActivity activity, String path) {
        activity.showPhoto(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_note_dialog);
        // A saved-state memo takes precedence over the intent extra, so a recreated activity picks
        // up the object stored by onSaveInstanceState.
        if (savedInstanceState != null) {
            memo = savedInstanceState.getParcelable(MEMO_EXTRA);
        } else {
            memo = getIntent().getParcelableExtra(MEMO_EXTRA);
        }
        // Locates the views and attaches the listeners; it has to run first because
        // updateEditState and bindData both use the views it assigns.
        refreshHintText();
        setTitle("备忘");
        updateEditState();
        bindData();
    }

    private void refreshHintText() {
        findViewById(R.id.location_detail_memo_dialog_title_layout).setOnClickListener(clickListener);
        photoView = (DraweePhotoView) findViewById(R.id.location_detail_photo_view);
        photoView.setSingleClickListener(photoClickListener);
        addMemoButton = (TextView) findViewById(R.id.memo_add_layout);
        addMemoButton.setOnClickListener(clickListener);
        remindTimeText = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_time);
        remindTimeImage = (ImageView) findViewById(R.id.location_detail_memo_dialog_remind_time_image);
        setReminderLayout = findViewById(R.id.location_detail_memo_dialog_set_reminder_layout);
        setReminderLayout.setOnClickListener(clickListener);
        dayPicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_dayPicker);
        hourPicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_hourPicker);
        minutePicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_minutePicker);
        whiteMask = findViewById(R.id.location_detail_memo_dialog_white_mask);
        whiteMask.setOnClickListener(clickListener);
        cancelRemindButton = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_cancel);
        cancelRemindButton.setOnClickListener(clickListener);
        saveRemindButton = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_save);
        saveRemindButton.setOnClickListener(clickListener);
        deleteRemindButton = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_delete);
        deleteRemindButton.setOnClickListener(clickListener);
        findViewById(R.id.location_detail_memo_dialog_remind_time_layout).setOnClickListener(clickListener);
        findViewById(R.id.location_detail_memo_dialog_take_photo_icon).setOnClickListener(clickListener);
        findViewById(R.id.location_detail_memo_dialog_photo_icon).setOnClickListener(clickListener);
        textImageScrollView = (TextImageScrollView) findViewById(R.id.location_detail_memo_textimagescrollview);
        textImageScrollView.setEventListener(textImageEventListener);
        setReminderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
    }

    private void bindData() {
        if (memo != null) {
            // Stores setContent's return value back into memo.detail; saveAndFinish later compares
            // getContent with memo.detail to decide whether the text changed.
            memo.detail = textImageScrollView.setContent(memo.detail);
        } else {
            textImageScrollView.setContent("");
        }
        // Order matters: initAlarmTime sets initialCalendar, the day labels are built around it,
        // setupPickers needs minuteLabels for its range, and setPickerValues needs both the labels
        // and the configured wheels.
        initAlarmTime();
        initDayAndTime();
        setupPickers();
        setPickerValues(initialCalendar);
        refreshRemindText();
    }

    private void updateEditState() {
        if (memo != null) {
            isNewMemo = false;
            // readOnly is taken from the memo only when it has a non-empty UUID; otherwise it
            // keeps its default of false.
            if (!StringUtils.isEmpty(memo.getUUID())) {
                readOnly = memo.isReadOnly();
            }
        } else {
            isNewMemo = true;
        }
        if (isNewMemo) {
            addMemoButton.setVisibility(View.VISIBLE);
        } else {
            addMemoButton.setVisibility(View.GONE);
        }
        // Read-only turns off editing, hides the add button and stops the photo, camera and
        // reminder-time views from taking clicks.
        if (readOnly) {
            textImageScrollView.setEditable(false);
            addMemoButton.setVisibility(View.GONE);
            findViewById(R.id.location_detail_memo_dialog_photo_icon).setClickable(false);
            findViewById(R.id.location_detail_memo_dialog_take_photo_icon).setClickable(false);
            findViewById(R.id.location_detail_memo_dialog_remind_time_layout).setClickable(false);
        } else {
            textImageScrollView.setEditable(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The more menu, whose only entry is delete, appears only for an existing memo that may be
        // edited.
        if (memo != null && !readOnly) {
            getMenuInflater().inflate(R.menu.more_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle;
        switch (item.getItemId()) {
            case R.id.more_menu:
                showMoreMenu();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    private void showMoreMenu() {
        List<String> menuList = new ArrayList<>(1);
        menuList.add(getString(R.string.common_delete));
        ListDialog.show(this, menuList, null, new DeleteMenuListener(this));
    }

    /** 初始化显示用来显示提醒时间的差 */
    private void initAlarmTime() {
        // Starts from the current time; the two branches below may replace it.
        initialCalendar = Calendar.getInstance(Locale.getDefault());
        boolean changeTime = false;

        // 有提醒时间则以其为初始时间；否则若有出发日期，按出发日期加上第几天计算，当天取当前时间，其他日期默认8:00
        Date dateTime;
        // First choice is the memo's own reminder, and only when it parses; a parse failure falls
        // through to the departure-date rule.
        if (memo != null && !StringUtils.isEmpty(memo.alarmTime)) {
            dateTime = ListUtils.parseDate(memo.alarmTime, "yyyy/MM/dd HH:mm");
            if (dateTime != null) {
                initialCalendar.setTimeInMillis(dateTime.getTime());
                changeTime = true;
                alarmTime = memo.alarmTime;
            }
        }

        // Second choice is the plan's departure date plus memo.whichday days, for example whichday
        // 2 gives two days after departure at 8:00, or at the current hour and minute when that
        // day is today.
        if (!changeTime && BrinenexApplication.AppState.getCurrentPlan() != null && memo != null) {
            String departureFormatTime = BrinenexApplication.AppState.getCurrentPlan().departure_date;
            if (!StringUtils.isEmpty(departureFormatTime)) {
                dateTime = ListUtils.parseDate(departureFormatTime, "yyyy/MM/dd");
                if (dateTime != null) {
                    Calendar currentCal = Calendar.getInstance();
                    int currentDay = currentCal.get(Calendar.DAY_OF_YEAR);
                    int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = currentCal.get(Calendar.MINUTE);
                    currentCal.setTimeInMillis(dateTime.getTime());
                    currentCal.add(Calendar.DAY_OF_YEAR, memo.whichday);
                    // The match uses day-of-year only, so the year is not part of this comparison.
                    if (currentDay == currentCal.get(Calendar.DAY_OF_YEAR)) { // 如果是今天
                        currentCal.set(Calendar.HOUR_OF_DAY, currentHour);
                        currentCal.set(Calendar.MINUTE, currentMinute);
                    } else {
                        currentCal.set(Calendar.HOUR_OF_DAY, 8);
                        currentCal.set(Calendar.MINUTE, 0);
                    }
                    initialCalendar.setTimeInMillis(currentCal.getTimeInMillis());
                }
            }
        }

        // 初始化提醒设置
        alarmCalendar.setTimeInMillis(initialCalendar.getTimeInMillis());
        Logger.debug(logTag, "initDate: mInitialCalendar: " + initialCalendar.get(Calendar.YEAR) + ", "
                + (initialCalendar.get(Calendar.MONTH) + 1) + ", " + initialCalendar.get(Calendar.DAY_OF_MONTH));
    }

    private void initDayAndTime() {
        initDayList();
        initMinuteLabels();
    }

    /** 将Day这栏固定为21天 */
    final void initDayList() {
        // The list is rebuilt around initialCalendar, so any earlier shift from adjustDayList is
        // dropped here.
        dayOffset = 0;
        Calendar middleDay = Calendar.getInstance();
        middleDay.setTimeInMillis(initialCalendar.getTimeInMillis());
        middleDay.add(Calendar.DAY_OF_YEAR, dayOffset);
        Logger.debug(logTag, "initDayArray | middleCalendar: " + middleDay.get(Calendar.YEAR) + ", "
                + (middleDay.get(Calendar.MONTH) + 1) + ", " + middleDay.get(Calendar.DAY_OF_MONTH));

        Calendar tempDay = Calendar.getInstance();
        // Today's year and day-of-year decide which label reads "今天" instead of a date.
        int today = tempDay.get(Calendar.DAY_OF_YEAR);
        int todayYear = tempDay.get(Calendar.YEAR);
        Date tempDate = new Date();

        // 下标10为中间一天,显示今天或是显示具体的日期
        if (todayYear == middleDay.get(Calendar.YEAR) && today == middleDay.get(Calendar.DAY_OF_YEAR))
            dayLabels.set(10, "今天");
        else {
            tempDate.setTime(middleDay.getTimeInMillis());
            dayLabels.set(10, ListUtils.formatDate(tempDate, "yyyy.MM.dd"));
        }

        tempDay.setTimeInMillis(middleDay.getTimeInMillis());
        // Indexes 11 to 20 are 1 to 10 days after the middle day, each one day after the previous.
        for (int i = 11; i < 21; i++) {
            tempDay.add(Calendar.DATE, 1);
            if (todayYear == tempDay.get(Calendar.YEAR) && today == tempDay.get(Calendar.DAY_OF_YEAR))
                dayLabels.set(i, "今天");
            else {
                tempDate.setTime(tempDay.getTimeInMillis());
                dayLabels.set(i, ListUtils.formatDate(tempDate, "yyyy.MM.dd"));
            }
        }

        tempDay.setTimeInMillis(middleDay.getTimeInMillis());
        // Indexes 9 down to 0 are 1 to 10 days before the middle day, so index 0 is ten days
        // before and index 20 is ten days after.
        for (int i = 9; i >= 0; i--) {
            tempDay.add(Calendar.DATE, -1);
            if (todayYear == tempDay.get(Calendar.YEAR) && today == tempDay.get(Calendar.DAY_OF_YEAR))
                dayLabels.set(i, "今天");
            else {
                tempDate.setTime(tempDay.getTimeInMillis());
                dayLabels.set(i, ListUtils.formatDate(tempDate, "yyyy.MM.dd"));
            }
        }
        // Resets the highlight range to indexes 3 through 18.
        highlightStart = 3;
        highlightEnd = 18;
    }

    private void initMinuteLabels() {
        // Twelve labels "00" to "55" in steps of 5; label index i stands for minute i * 5.
        minuteLabels = new String[12];
        DecimalFormat df = new DecimalFormat("00");
        for (int i = 0; i < minuteLabels.length; i++) {
            minuteLabels[i] = df.format(i * 5);
        }
    }

    /** 设置显示列表 */
    final void setupPickers() {
        dayPicker.setFocusable(true);
        dayPicker.setFocusableInTouchMode(true);
        dayPicker.setInputAble(false);
        dayPicker.setOnValueChangedListener(dayChangeListener);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(20);
        // The day and minute wheels wrap around at their ends; the hour wheel's wrapping is not
        // set here.
        dayPicker.setWrapSelectorWheel(true);
        // The day wheel is given the dayLabels list itself, with values 0 to 20 matching its 21
        // entries.
        dayPicker.setDisplayedListValues(dayLabels);
        dayPicker.setDividerFillHorizontal(true);

        hourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        hourPicker.setFocusable(true);
        hourPicker.setFocusableInTouchMode(true);
        hourPicker.setInputAble(false);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setOnValueChangedListener(hourChangeListener);
        hourPicker.setDividerFillHorizontal(true);

        minutePicker.setFocusable(true);
        minutePicker.setFocusableInTouchMode(true);
        minutePicker.setInputAble(false);
        minutePicker.setOnValueChangedListener(minuteChangeListener);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minuteLabels.length - 1);
        minutePicker.setWrapSelectorWheel(true);
        minutePicker.setDisplayedValues(minuteLabels);
        minutePicker.setDividerFillHorizontal(true);

        // Each wheel shows five rows at a time.
        dayPicker.setSelectorItemCount(5);
        hourPicker.setSelectorItemCount(5);
        minutePicker.setSelectorItemCount(5);
    }

    /** 设置NumberPicker中间显示值 */
    private void setPickerValues(Calendar mCal) {
        Logger.debug(logTag, "setNumberPickerMiddleValues");
        if (mCal == null)
            return;
        // Rounds the minute up to the next 5-minute slot: 13:07 gives slot 1, then 5 < 7 raises it
        // to slot 2 ("10"); 13:55 stays slot 11; 13:53 becomes slot 11. Minutes above 55 become
        // slot 0 and carry one hour.
        int min = mCal.get(Calendar.MINUTE);
        boolean overFlow = false;
        if (min > 55) { // 超过55分时进位到下一小时
            overFlow = true;
            min = 0;
        }
        int spanMin = min / 5;
        if (spanMin * 5 < min) { // 不足5分钟的部分向上取整到下一格
            // Slot values stay within 0 to 11 here because minutes above 55 were already reset to
            // 0, so the modulo never wraps.
            spanMin = (spanMin + 1) % minuteLabels.length;
        }
        // The minute wheel is set before the hour, because the hour may have been raised by the
        // carry above.
        minutePicker.setValueAndNotify(spanMin);

        // The carry can make hour 24, for example 23:58 gives 24, which the day index turns into
        // one more day and the hour wheel shows as 0.
        int hour = mCal.get(Calendar.HOUR_OF_DAY) + (overFlow ? 1 : 0);
        // The day index is 10 for a day equal to initialCalendar. Each day later adds 1; 23:56 and
        // later go to 0:00 of the next day.
        int day = mCal.get(Calendar.DAY_OF_YEAR) - initialCalendar.get(Calendar.DAY_OF_YEAR) + 10 + dayOffset + hour / 24;
        dayPicker.setValueAndNotify(day);

        hourPicker.setValueAndNotify(hour % 24);
    }

    /**
     * Shifts the day window by dropping labels at one end and adding the same number of new dates
     * at the other, keeping 21 entries; when the computed count is zero or negative nothing
     * changes.
     */
    final void adjustDayList(boolean isFromToday) {
        Logger.debug(logTag, "adjustDayArray: " + isFromToday);
        if (!isFromToday) { // 尾部移除，头部补充更早的日期
            // Removes 17 - selectedDayIndex labels from the tail, for example 15 when index 2 is
            // selected.
            int remove = 20 - (selectedDayIndex + 2 + 1);
            for (int i = 0; i < remove; i++)
                dayLabels.removeLast();

            // New head dates count back one day at a time from initialCalendar shifted by this
            // many days, so the first one added is one day earlier than that point.
            int calculate = selectedDayIndex - 10 + dayOffset + 1;
            Calendar tempCal = Calendar.getInstance();
            int currYear = tempCal.get(Calendar.YEAR);
            int currDay = tempCal.get(Calendar.DAY_OF_YEAR);
            tempCal.setTimeInMillis(initialCalendar.getTimeInMillis());

            // 从当前开始调整天数
            tempCal.add(Calendar.DAY_OF_YEAR, calculate);

            Date date = new Date();
            for (int i = 0; i < remove; i++) {
                tempCal.add(Calendar.DAY_OF_YEAR, -1);
                if (currYear == tempCal.get(Calendar.YEAR) && currDay == tempCal.get(Calendar.DAY_OF_YEAR))
                    dayLabels.add(0, "今天");
                else {
                    date.setTime(tempCal.getTimeInMillis());
                    dayLabels.add(0, ListUtils.formatDate(date, "yyyy.MM.dd"));
                }
            }
        } else { // 头部移除，尾部补充更晚的日期
            // Removes selectedDayIndex - 4 labels from the head, for example 14 when index 18 is
            // selected.
            int remove = (selectedDayIndex - 2 + 1) - 3;
            for (int i = 0; i < remove; i++)
                dayLabels.removeFirst();

            // New tail dates count forward one day at a time from initialCalendar shifted by this
            // many days, so the first one added is one day later than that point.
            int calculate = selectedDayIndex - 21 + dayOffset - 1;
            Calendar tempCal = Calendar.getInstance();
            int currYear = tempCal.get(Calendar.YEAR);
            int currDay = tempCal.get(Calendar.DAY_OF_YEAR);
            tempCal.setTimeInMillis(initialCalendar.getTimeInMillis());
            tempCal.add(Calendar.DAY_OF_YEAR, calculate);

            Date date = new Date();
            for (int i = 0; i < remove; i++) {
                tempCal.add(Calendar.DAY_OF_YEAR, 1);
                if (currYear == tempCal.get(Calendar.YEAR) && currDay == tempCal.get(Calendar.DAY_OF_YEAR))
                    dayLabels.add("今天");
                else {
                    date.setTime(tempCal.getTimeInMillis());
                    dayLabels.add(ListUtils.formatDate(date, "yyyy.MM.dd"));
                }
            }
        }
    }

    /**
     * 设置提醒文字,格式: 13.03.21 07:25
     */
    final void refreshRemindText() {
        // Shown only while a reminder exists; the date part comes from alarmCalendar, but the time
        // comes from selectedHour and selectedMinuteIndex, for example hour 7 with slot 5 gives
        // "07:25".
        if (!StringUtils.isEmpty(alarmTime)) {
            StringBuilder builder = new StringBuilder();
            DecimalFormat format = new DecimalFormat("00");
            String year = String.valueOf(alarmCalendar.get(Calendar.YEAR));
            // Keeps only the last two digits of the year.
            builder.append(year.charAt(year.length() - 2));
            builder.append(year.charAt(year.length() - 1));
            builder.append(".");
            builder.append(format.format(alarmCalendar.get(Calendar.MONTH) + 1));
            builder.append(".");
            builder.append(format.format(alarmCalendar.get(Calendar.DAY_OF_MONTH)));
            builder.append(" ");
            builder.append(format.format(selectedHour));

            builder.append(":");
            // An out-of-range slot falls back to "00"; either way the minute shown is also written
            // back into alarmCalendar.
            if (selectedMinuteIndex >= 0 && selectedMinuteIndex < minuteLabels.length) {
                builder.append(format.format((selectedMinuteIndex) * 5));
                alarmCalendar.set(Calendar.MINUTE, selectedMinuteIndex * 5);
            } else {
                builder.append("00");
                alarmCalendar.set(Calendar.MINUTE, 0);
            }

            remindTimeText.setText(builder);
            remindTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            remindTimeImage.setImageResource(R.drawable.clock_note_detail_active);
            remindTimeImage.setVisibility(View.VISIBLE);
            deleteRemindButton.setTextColor(getResources().getColor(R.color.location_detail_memo_delete_remind));
            deleteRemindButton.setEnabled(true);
        } else {
            // A read-only memo with no reminder only makes the clock image stop taking clicks; the
            // text and image are left as they are.
            if (readOnly) {
                remindTimeImage.setClickable(false);
            } else {
                remindTimeText.setText("");
                remindTimeImage.setImageResource(R.drawable.clock_note_detail);
                deleteRemindButton.setTextColor(getResources().getColor(R.color.location_detail_memo_delete_remind_unavailable));
                deleteRemindButton.setEnabled(false);
            }
        }
    }

    final void toggleRemindLayout() {
        Logger.debug(logTag, "toggleRemindLayout");
        int duration;
        // Stops a running animation so two animators never drive topMargin at once; the new one
        // starts from wherever the panel stopped.
        if (remindAnimator != null) {
            remindAnimator.cancel();
        }
        if (remindLayoutExpanded) {
            remindLayoutExpanded = false;
            // Closing time scales with the distance still to go: with expanded 100, collapsed 500
            // and current 300, (300 - 500) / (100 - 500) = 0.5, so 100 ms.
            duration = (int) ((float) (-collapsedTopMargin + remindLayoutParams.topMargin) / (float) (expandedTopMargin - collapsedTopMargin) * animDuration);
            remindAnimator = ValueAnimator.ofInt(remindLayoutParams.topMargin, collapsedTopMargin);
        } else {
            // Opening always re-centres the day list and the wheels on initialCalendar, which a
            // save moves to the saved alarm.
            initDayList();
            // Opening re-centres the day list and wheels on initialCalendar, discarding wheel
            // positions left from the last time the panel was open.
            setPickerValues(initialCalendar);
            hideKeyboard();

            remindLayoutExpanded = true;
            // Opening uses the absolute remaining share, so with the same margins and current 300
            // it also takes 0.5 × 200 = 100 ms.
            duration = (int) (Math.abs((float) (expandedTopMargin - remindLayoutParams.topMargin)
                    / (float) (expandedTopMargin - collapsedTopMargin)) * animDuration);
            remindAnimator = ValueAnimator.ofInt(remindLayoutParams.topMargin, expandedTopMargin);
        }
        remindAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        remindAnimator.setDuration(duration);
        // Both listeners are attached to the new animator created on each toggle.
        remindAnimator.addUpdateListener(animatorUpdateListener);
        remindAnimator.addListener(animatorListener);
        remindAnimator.start();
    }

    final void takePhoto() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output path is kept so onActivityResult knows where the camera wrote the image,
        // since it does not read it from the result intent.
        tempPhotoPath = FileUtil.createImagePath();
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath)));
        startActivityForResult(i, captureRequestCode);
    }

    final void pickPhoto() {
        Intent i = new Intent(this, PhotoPickActivity.class);
        startActivityForResult(i, pickRequestCode);
    }

    /**
     * 按选中的日期和时间设置提醒；setReminder 为 false 时弹出删除提醒的确认框
     */
    final void toggleReminder(boolean setReminder) {
        // Builds the reminder from initialCalendar: for example, index 12 with hour 9 and slot 6
        // gives two days after initialCalendar at 09:30; seconds and milliseconds come from
        // initialCalendar.
        if (setReminder) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(initialCalendar.getTimeInMillis());

            cal.add(Calendar.DAY_OF_YEAR, selectedDayIndex - 10 + dayOffset);

            cal.set(Calendar.HOUR_OF_DAY, selectedHour);
            cal.set(Calendar.MINUTE, selectedMinuteIndex * 5);

            Date due = new Date();
            due.setTime(cal.getTimeInMillis());
            // A time in the past only shows a toast, leaving the panel open and alarmTime
            // unchanged.
            if (!isPastTime(due)) {
                String newTime = ListUtils.formatDate(due, "yyyy/MM/dd HH:mm");
                Logger.debug(logTag, "toggleReminder | " + newTime);
                alarmTime = newTime;
                alarmCalendar.setTimeInMillis(cal.getTimeInMillis());
                // Moving initialCalendar to the new reminder makes the rebuilt day list centre on
                // it, and on the next opening the wheels start there; toggleRemindLayout then
                // moves the panel back, closing it when it is open.
                initialCalendar.setTimeInMillis(cal.getTimeInMillis());
                initDayList();
                setupPickers();
                refreshRemindText();
                toggleRemindLayout();
            } else {
                ToastUtil.show("提醒不能设置为过去时间哦");
            }
        } else {
            showDeleteReminderDialog();
        }
    }

    /** 是否为过去时间 */
    private boolean isPastTime(Date due) {
        // A null date counts as past; a time exactly equal to now does not.
        return due == null || due.getTime() - new Date().getTime() < 0;
    }

    /**
     * Built on first use and then reused, so the dialog's setup runs only once.
     */
    private ConfirmDialog confirmDialog;

    private void showDeleteReminderDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitleVisible(false);
            confirmDialog.setMessage("确定删除该提醒？");
            confirmDialog.setListener(confirmDeleteListener);
            confirmDialog.setConfirmText("删除");
            confirmDialog.setCancelText("取消");
        }
        confirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result needs no data intent because the image was written to tempPhotoPath;
        // picker results insert each returned path in order.
        if (requestCode == captureRequestCode && resultCode == RESULT_OK) {
            textImageScrollView.insertText(tempPhotoPath, true);
        } else if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {
            List<String> paths = data.getStringArrayListExtra(PhotoPickActivity.PICKED_EXTRA);
            if (!ListUtils.isEmpty(paths)) {
                for (String path : paths) {
                    textImageScrollView.insertText(path, false);
                }
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void showPhoto(String path) {
        // The guard skips loading the image again while the photo is already on screen.
        if (!photoShown) {
            ImageHelper.ImageLoader.display(path, photoView);
            photoView.setVisibility(View.VISIBLE);
            photoShown = true;
        }
    }

    final void hidePhoto() {
        photoView.setVisibility(View.GONE);
        photoShown = false;
    }

    @Override
    public void onBackPressed() {
        // Back closes the photo first, then closes a read-only memo, then closes an open reminder
        // panel, and otherwise finishes, which saves an existing memo.
        if (photoShown) {
            hidePhoto();
        } else if (readOnly) {
            finish();
        } else if (remindLayoutExpanded) {
            toggleRemindLayout();
        } else {
            finish();
        }
    }

    /**
     * 保存备忘内容和提醒时间,提醒时间有变化时同步设置或取消提醒
     *
     * @return 是否保存成功。
     */
    private boolean saveMemo(String content, String alarmTime) {
        // The alarm is changed before any field is written, so when setAlarm returns false the
        // memo stays untouched and the caller keeps the screen open; an empty time cancels the
        // alarm.
        if (isAlarmChanged()) {
            if (!StringUtils.isEmpty(alarmTime)) {
                if (!AlarmUtils.setAlarm(this, memo, alarmTime)) {
                    ToastUtil.show("提醒不能设置为过去时间哦");
                    return false;
                }
            } else {
                AlarmUtils.cancelAlarm(this, memo);
            }
        }
        memo.detail = content;
        memo.alarmTime = alarmTime;
        TransportService service = new TransportService();
        service.save(memo);
        // Copies the new content and time into the matching entry of the shared plan map, found
        // with contains and indexOf, so that entry may be a different object from memo; the loop
        // stops after the first LocationMemo updated.
        if (BrinenexApplication.AppState.getPlanItemMap() != null) {
            for (int day : BrinenexApplication.AppState.getPlanItemMap().keySet()) {
                if (BrinenexApplication.AppState.getPlanItemMap().get(day).contains(memo)) {
                    int position = BrinenexApplication.AppState.getPlanItemMap().get(day).indexOf(memo);
                    IPlanDetailItem item = BrinenexApplication.AppState.getPlanItemMap().get(day).get(position);
                    if (item instanceof LocationMemo) {
                        LocationMemo newMemo = (LocationMemo) item;
                        newMemo.detail = content;
                        newMemo.alarmTime = memo.alarmTime;
                        break;
                    }
                }
            }
        }
        return true;
    }

    private void saveAndFinish() {
        // Flushes pending removals before reading the content, so the text compared and saved
        // reflects them.
        textImageScrollView.flushRemovedTexts();
        String content = textImageScrollView.getContent();
        boolean contentChanged = memo != null && !content.equals(memo.detail);
        boolean alarmChanged = isAlarmChanged();
        if (contentChanged || alarmChanged) {
            // The part that did not change passes the memo's existing value; super.finish is
            // called directly because this.finish would route back into saveAndFinish, and a
            // failed save leaves the activity open.
            if (saveMemo(contentChanged ? content : memo.detail, alarmChanged ? LocationDetailMemoActivity.this.alarmTime : memo.alarmTime)) {
                setResult(RESULT_OK);
                super.finish();
            }
        } else {
            super.finish();
        }
    }

    /**
     * Every exit for an existing memo, including back and the menu, passes through here and is
     * saved first.
     */
    @Override
    public void finish() {
        // A new memo closes without saving, since there is no memo object to store.
        if (isNewMemo) {
            super.finish();
        } else {
            saveAndFinish();
        }
    }

    /**
     * True when at least one side has a time and they differ: both empty gives false, a new time
     * over none gives true, and clearing an existing time gives true because alarmTime is then
     * null.
     */
    private boolean isAlarmChanged() {
        return (!StringUtils.isEmpty(alarmTime) || (memo != null && !StringUtils.isEmpty(memo.alarmTime)))
                && (alarmTime == null || memo == null || !alarmTime.equals(memo.alarmTime));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the memo object under the key onCreate reads back on recreation.
        outState.putParcelable(MEMO_EXTRA, memo);
    }

    @Override
    protected void onDestroy() {
        // Clears the scroll view's content before the activity is torn down.
        textImageScrollView.clearAll();
        super.onDestroy();
    }
}

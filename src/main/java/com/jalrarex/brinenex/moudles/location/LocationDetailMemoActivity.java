/*
 * Shows, creates and edits a location memo made of text and images, with an optional reminder
 * time. The memo comes from saved state or from the LOCATION_MEMO intent extra; with none the
 * screen is in create mode, and a memo with a UUID may open read-only. A panel that slides down
 * from the top holds day, hour and minute pickers. Their listeners copy the chosen values into
 * mDayIndex, mHour and mMinuteIndex, and toggleReminder turns them into mAlarmStr. The day picker
 * shows a 21-entry window of dates that is rebuilt whenever an edge index is reached, so scrolling
 * seems endless. Leaving through finish() writes a changed text or reminder to the database, the
 * alarm and the plan cache, while in create mode the memo is handed to LocationAddManager and the
 * add-day dialog instead.
 */
package com.jalrarex.brinenex.moudles.location;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.app.LocationAddManager;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.common.view.TextImageScrollView;
import com.jalrarex.brinenex.common.view.photoview.DraweePhotoView;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.moudles.base.CollectBaseActivity;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;
import com.jalrarex.brinenex.moudles.common.PhotoViewActivity;
import com.jalrarex.brinenex.task.AlarmTimeTask;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.sxu.permission.CheckPermission;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.simonvt.numberpicker.NumberPicker;

/**
 * mPlanID, showAddDayDialog and addDayFinishMode are not declared in this class and come from
 * CollectBaseActivity.
 */
public class LocationDetailMemoActivity extends CollectBaseActivity {
    private final String tag = LocationDetailMemoActivity.class.getSimpleName();

    /**
     * The same key is used for the incoming intent extra and for the saved-state bundle. The
     * class-name prefix keeps it apart from other keys.
     */
    public static final String LOCATION_MEMO = LocationDetailMemoActivity.class.getName() + "location_memo";
    /**
     * Written to the saved state only when the pending reminder differs from the memo's stored
     * one, so onCreate can tell a change apart from the default.
     */
    private static final String ALARM_STR = LocationDetailMemoActivity.class.getName() + "alarm_str";
    /**
     * These codes tell onActivityResult which of the camera, the gallery picker or the photo
     * viewer has returned.
     */
    private final int REQUEST_IMAGE_CAPTURE = 101, REQUEST_PICK_IMAGE = 102, REQUEST_SHOW_IMAGE = 103;
    private TextView mAddMemoTv, mTitleRemindTime, mRemindCancel, mRemindSave, mRemindDelete;
    private NumberPicker mDayPicker, mHourPicker, mMinutePicker;
    private ValueAnimator mAnimator;
    private DraweePhotoView mLocationPhotoView;
    private View mRemindLayout, mRemindLayoutMask;
    private ImageView mTitleRemindImage;
    private FrameLayout.LayoutParams mRemindLayoutLp;
    /**
     * The minimum top margin is minus the panel height, which hides the panel above the screen,
     * and the maximum is 0, which shows it fully. Both are set by the global layout listener, and
     * 200 ms is the duration of a full trip.
     */
    private int mRemindLayoutMinTopMargin, mRemindLayoutMaxTopMargin, mRemindLayoutScrollDuration = 200;
    /**
     * While the panel moves, the mask alpha follows its position linearly between these two
     * values.
     */
    private float mRemindLayoutMaskMaxAlpha = 0.9f, mRemindLayoutMaskMinAlpha = 0.0f;
    private boolean mCurrentRemindLayoutVisible = false;
    /**
     * The file path given to the camera app, read back when the capture result arrives.
     */
    private String mCapturedFile;
    /**
     * Edge indexes of the day picker, set to 3 and 18 by initDayArray. Landing on either one
     * shifts the date window by 14 days.
     */
    private int mDayPickerMinIndex = 0;
    private int mDayPickerMaxIndex = 0;
    private String[] mDays_s;
    /**
     * Labels for the day picker. Index 10 is the middle, and index i stands for mInitialCalendar
     * plus (i - 10 + mDayIndexOffset) days.
     */
    private final LinkedList<String> mDaysList = new LinkedList<String>();
    private final int mDaysListSize = 21;

    //fill the day list with placeholders so that entries can be set by index
    {
        // LinkedList.set throws for an index past the size, so all 21 slots must exist before
        // initDayArray writes indexes 0 to 20.
        for (int i = 0; i < mDaysListSize; i++) {
            mDaysList.add("");
        }
    }

    /**
     * Twelve labels from "00" to "55". The minute picker's value is an index into them, and the
     * minute is index * 5.
     */
    private String[] mMinutes;
    /**
     * Each of the three pickers shows five rows.
     */
    private static final int NUMBER_PICKER_AMOUNT = 5;

    /**
     * These copy the picker values and are written only by the change listeners. mDayIndex is a
     * list index, not a date.
     */
    private int mDayIndex, mMinuteIndex, mHour;
    /**
     * The pending reminder in "yyyy/MM/dd HH:mm" form. Null or empty means no reminder.
     * alarmChanged compares it with the memo's alarmTime.
     */
    private String mAlarmStr;
    private LocationMemo mLocationMemo;
    private CommonDialog mDeleteRemindDialog;
    /**
     * mInitialCalendar anchors the day list, and mCurrentCalendar holds the date shown in the
     * title.
     */
    private Calendar mInitialCalendar = Calendar.getInstance(), mCurrentCalendar = Calendar.getInstance();

    private boolean mReadOnlyMode = false, mIsNotespublic = false, mIsPhotoViewShowing = false, mIsCreateMode = false;

    private TextImageScrollView mTextImageScrollView;
    private CommonDialog mExitDialog;

    /**
     * The number of days the list window has moved away from mInitialCalendar. It changes by 14 at
     * each edge jump and returns to 0 in initDayArray.
     */
    private int mDayIndexOffset = 0;

    @CheckPermission(permissions = Manifest.permission.CAMERA)
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to the file passed as EXTRA_OUTPUT, so its path is kept here for
        // onActivityResult to insert.
        mCapturedFile = FileUtil.getCaptureSavedFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCapturedFile)));
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    @CheckPermission(permissions = Manifest.permission.READ_EXTERNAL_STORAGE)
    private void pickPics() {
        // The chosen paths come back in RESULT_EXTRA_PICKED_PHOTOS and are inserted in
        // onActivityResult.
        startActivityForResult(new Intent(this, PhotoPickActivity.class), REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.location_note_dialog);

        // A recreated activity keeps the memo it had saved, including any edits made before a
        // save.
        if (savedInstanceState != null) {
            mLocationMemo = savedInstanceState.getParcelable(LOCATION_MEMO);
        } else {
            mLocationMemo = getIntent().getParcelableExtra(LOCATION_MEMO);
        }
        // initView must run first, because updateViewShow and initData use the views it looks up.
        // updateViewShow sets mReadOnlyMode, which onRemindStateChanged in initData then reads.
        initView();
        setTitle("备忘");

        updateViewShow();

        initData();

        // A reminder set or deleted before the recreation wins over the stored one.
        if (savedInstanceState != null && savedInstanceState.containsKey(ALARM_STR)) {
            mAlarmStr = savedInstanceState.getString(ALARM_STR);
            // An empty saved string means the reminder was removed, so the date stays null and the
            // calendar stays at the current time.
            Date date = StrUtils.isEmpty(mAlarmStr) ? null : Utils.getDate(mAlarmStr, "yyyy/MM/dd HH:mm");
            mInitialCalendar = Calendar.getInstance();
            if (date != null) {
                mInitialCalendar.setTimeInMillis(date.getTime());
            }
            mCurrentCalendar.setTimeInMillis(mInitialCalendar.getTimeInMillis());
            // Rebuild the day list around the restored time with offset 0, then move the pickers,
            // whose listeners refill mDayIndex, mHour and mMinuteIndex before the title is
            // updated.
            initDayArray();
            initNumberPickers();
            setNumberPickerMiddleValues(mInitialCalendar);
            onRemindStateChanged();
        }
    }

    private void initView() {
        //set listeners
        findViewById(R.id.location_detail_memo_dialog_title_layout).setOnClickListener(mViewOnClickListener);

        mLocationPhotoView = (DraweePhotoView) findViewById(R.id.location_detail_photo_view);
        // A single tap on the in-place photo view hides it again.
        mLocationPhotoView.setSingleClickListener(mSingleClickListener);

        mAddMemoTv = (TextView) findViewById(R.id.memo_add_layout);
        mAddMemoTv.setOnClickListener(mViewOnClickListener);

        mTitleRemindTime = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_time);
        mTitleRemindImage = (ImageView) findViewById(R.id.location_detail_memo_dialog_remind_time_image);

        mRemindLayout = findViewById(R.id.location_detail_memo_dialog_set_reminder_layout);
        // The click switch has no case for this id, so a tap on the panel does nothing. Being
        // clickable keeps the tap from reaching the views beneath it.
        mRemindLayout.setOnClickListener(mViewOnClickListener);

        mDayPicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_dayPicker);
        mHourPicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_hourPicker);
        mMinutePicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_minutePicker);

        mRemindLayoutMask = findViewById(R.id.location_detail_memo_dialog_white_mask);
        // A tap on the dimmed mask toggles the panel, which closes it while it is open.
        mRemindLayoutMask.setOnClickListener(mViewOnClickListener);
        mRemindCancel = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_cancel);
        mRemindCancel.setOnClickListener(mViewOnClickListener);
        mRemindSave = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_save);
        mRemindSave.setOnClickListener(mViewOnClickListener);
        mRemindDelete = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_delete);
        mRemindDelete.setOnClickListener(mViewOnClickListener);

        findViewById(R.id.location_detail_memo_dialog_remind_time_layout).setOnClickListener(mViewOnClickListener);
        findViewById(R.id.location_detail_memo_dialog_take_photo_icon).setOnClickListener(mViewOnClickListener);
        findViewById(R.id.location_detail_memo_dialog_photo_icon).setOnClickListener(mViewOnClickListener);

        mTextImageScrollView = (TextImageScrollView) findViewById(R.id.location_detail_memo_textimagescrollview);
        mTextImageScrollView.setEventListener(mEventListener);
        //get the size of this layout
        ViewTreeObserver vto = mRemindLayout.getViewTreeObserver();
        // The panel's height is known only after layout, so the margins are computed here instead
        // of in initView.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself, so the panel is set up once and later layouts
                    // do not hide it again.
                    mRemindLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    // Devices older than API 16 have only the older spelling of the remove method.
                    mRemindLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int height = mRemindLayout.getHeight();
                // For a panel 400 px tall, the minimum margin is -400, which places the panel
                // fully above the visible area.
                mRemindLayoutMinTopMargin = -height;
                mRemindLayoutMaxTopMargin = 0;
                mRemindLayoutLp = (FrameLayout.LayoutParams) mRemindLayout.getLayoutParams();
                // The panel starts hidden, with a transparent mask. mRemindLayoutLp stays null
                // until this runs, and toggleRemindLayout reads it.
                mRemindLayoutLp.topMargin = mRemindLayoutMinTopMargin;
                mRemindLayout.setLayoutParams(mRemindLayoutLp);
                mRemindLayoutMask.setAlpha(mRemindLayoutMaskMinAlpha);
                mCurrentRemindLayoutVisible = false;
            }
        });
    }

    private void initData() {
        if (mLocationMemo != null) {
            // The string returned by setContent replaces the stored detail, and saveData later
            // compares getContent() against it.
            mLocationMemo.detail = mTextImageScrollView.setContent(mLocationMemo.detail);
        } else {
            mTextImageScrollView.setContent("");
        }

        // The calendar must be set before the day list is built around it, and the pickers need
        // their arrays before the middle values are applied.
        initCalendarObj();

        setArrays();

        initNumberPickers();
        setNumberPickerMiddleValues(mInitialCalendar);

        onRemindStateChanged();
    }

    private void updateViewShow() {
        if (mLocationMemo != null) {
            // A memo passed in always means edit mode, even if it has no UUID yet.
            mIsCreateMode = false;
            if (!StrUtils.isEmpty(mLocationMemo.getUUID())) {
                // Only a memo with a UUID can switch to read-only. Otherwise mReadOnlyMode keeps
                // its false default.
                mReadOnlyMode = mLocationMemo.isReadOnly();
            }
        } else {
            mIsCreateMode = true;
        }

        if (mIsCreateMode) {
            mAddMemoTv.setVisibility(View.VISIBLE);
        } else {
            mAddMemoTv.setVisibility(View.GONE);
        }

        // Read-only locks the text, hides the add button and stops the photo, camera and reminder
        // areas from responding to taps.
        if (mReadOnlyMode) {
            mTextImageScrollView.setEditable(false);
            mAddMemoTv.setVisibility(View.GONE);
            findViewById(R.id.location_detail_memo_dialog_photo_icon).setClickable(false);
            findViewById(R.id.location_detail_memo_dialog_take_photo_icon).setClickable(false);
            findViewById(R.id.location_detail_memo_dialog_remind_time_layout).setClickable(false);
        } else {
            mTextImageScrollView.setEditable(true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The more menu, which offers delete, is shown only for an existing memo that can be
        // edited.
        if (mLocationMemo != null && !mReadOnlyMode) {
            getMenuInflater().inflate(R.menu.more_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.more_menu:
                showSlideUpMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showSlideUpMenu() {
        // There is a single option, so position 0 is delete.
        List<String> options = new ArrayList<String>(1);
        options.add(getString(R.string.common_delete));
        SlideUpMenuDialog.show(this, options, null, new SlideUpMenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (position == 0) {
                    new LocationService().delete(mLocationMemo);
                    Intent it = new Intent();
                    // The caller gets the plan id, which lets it refresh the plan the memo
                    // belonged to.
                    it.putExtra("plan_id", mPlanID);
                    setResult(Activity.RESULT_OK, it);
                    // Calling super.finish() skips this class's finish(), which would otherwise
                    // run saveData and write the deleted memo back.
                    LocationDetailMemoActivity.super.finish();
                }
            }
        });
    }

    //init Calendar object
    private void initCalendarObj() {
        // With no alarm and no plan date, the initial time stays at the current moment.
        mInitialCalendar = Calendar.getInstance(Locale.getDefault());

        boolean isDateOK = false;
        //在extra的bundle中若传入了alarmTime，则取这个时间为日历的初始日期
        if (mLocationMemo != null && !StrUtils.isEmpty(mLocationMemo.alarmTime)){
            // A stored alarm that parses wins. It also becomes the pending mAlarmStr, so
            // alarmChanged starts out false.
            Date date = Utils.getDate(mLocationMemo.alarmTime, "yyyy/MM/dd HH:mm");
            if (date != null) {
                isDateOK = true;
                mInitialCalendar.setTimeInMillis(date.getTime());
                mAlarmStr = mLocationMemo.alarmTime;
            }
        }

        //从intent的extra中根据主页面Day(whichday)取得初始日期，且这个备忘没有提醒时间
        //初始时间为UserPlan的departure_date加上whichday，初始时间的小时和分钟则根据此刻来设置
        if (!isDateOK && BrinenexApplication.mPlanCache.getPlan() != null && mLocationMemo != null){
            String departDateStr = BrinenexApplication.mPlanCache.getPlan().departure_date;
            if (!StrUtils.isEmpty(departDateStr)){
                Date departDate = Utils.getDate(departDateStr, "yyyy/MM/dd");
                if (departDate != null) {
                    //当前时刻小时和分钟
                    Calendar tmpCalendar = Calendar.getInstance();
                    // Only the day of the year is compared. For example, departure plus whichday 2
                    // keeps the current hour and minute if that lands on today's day of year, and
                    // otherwise becomes 08:00.
                    int currDate = tmpCalendar.get(Calendar.DAY_OF_YEAR);
                    int currHour = tmpCalendar.get(Calendar.HOUR_OF_DAY);
                    int currMinute = tmpCalendar.get(Calendar.MINUTE);
                    //set departdate
                    tmpCalendar.setTimeInMillis(departDate.getTime());
                    //加上whichday
                    tmpCalendar.add(Calendar.DATE, mLocationMemo.whichday);
                    //计算日期
                    if (currDate == tmpCalendar.get(Calendar.DAY_OF_YEAR)) {
                        //为当天，则小时分钟同当前时刻
                        tmpCalendar.set(Calendar.HOUR_OF_DAY, currHour);
                        tmpCalendar.set(Calendar.MINUTE, currMinute);
                    }
                    else {
                        //小时和分钟，设置为默认值8点0分
                        tmpCalendar.set(Calendar.HOUR_OF_DAY, 8);
                        tmpCalendar.set(Calendar.MINUTE, 0);
                    }
                    mInitialCalendar.setTimeInMillis(tmpCalendar.getTimeInMillis());
                }
            }
        }

        // At the start, the title calendar and the anchor calendar hold the same instant.
        mCurrentCalendar.setTimeInMillis(mInitialCalendar.getTimeInMillis());
        Logger.d(tag, "initDate: mInitialCalendar: "
                + mInitialCalendar.get(Calendar.YEAR)
                + ", " + (mInitialCalendar.get(Calendar.MONTH) + 1)
                + ", " + mInitialCalendar.get(Calendar.DATE));
    }

    private void setArrays() {
        //init day array
        initDayArray();
        //init minute array
        setMinuteArray();
    }

    //init days array
    private void initDayArray() {
        mDayIndexOffset = 0;  //每次重新设置为初始时间时，清零
        //初始时间
        Calendar middleCalendar = Calendar.getInstance();
        // With the offset reset to 0, the middle day is exactly mInitialCalendar's date.
        middleCalendar.setTimeInMillis(mInitialCalendar.getTimeInMillis());
        //接下来方法中的日期都是以此为准
        middleCalendar.add(Calendar.DAY_OF_YEAR, mDayIndexOffset);
        Logger.d(tag, "initDayArray | middleCalendar: "
                + middleCalendar.get(Calendar.YEAR)
                + ", " + (middleCalendar.get(Calendar.MONTH) + 1)
                + ", " + middleCalendar.get(Calendar.DATE));
        //当前日期
        Calendar currentCalendar = Calendar.getInstance();
        int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        //日期对象
        Date tmpDate = new Date();
        //middle，即默认选中的
        if (currentYear == middleCalendar.get(Calendar.YEAR) && currentDay == middleCalendar.get(Calendar.DAY_OF_YEAR)) {
            // Index 10 is the middle entry. The entry that falls on the current day gets the fixed
            // label instead of a dotted date.
            mDaysList.set(10, "今天");
        } else {
            tmpDate.setTime(middleCalendar.getTimeInMillis());
            mDaysList.set(10, Utils.getDateStr(tmpDate, "yyyy.MM.dd"));
        }
        //following 10 days
        currentCalendar.setTimeInMillis(middleCalendar.getTimeInMillis());
        // Indexes 11 to 20 hold the middle day plus 1 to plus 10.
        for (int i=11; i < 21; i++) {
            currentCalendar.add(Calendar.DATE, 1);
            if (currentYear == currentCalendar.get(Calendar.YEAR) && currentDay == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
                mDaysList.set(i, "今天");
            } else {
                tmpDate.setTime(currentCalendar.getTimeInMillis());
                mDaysList.set(i, Utils.getDateStr(tmpDate, "yyyy.MM.dd"));
            }
        }
        //previous 10 days
        currentCalendar.setTimeInMillis(middleCalendar.getTimeInMillis());
        // Indexes 9 down to 0 hold the middle day minus 1 to minus 10.
        for (int i=9; i >= 0; i--) {
            currentCalendar.add(Calendar.DATE, -1);
            if (currentYear == currentCalendar.get(Calendar.YEAR) && currentDay == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
                mDaysList.set(i, "今天");
            } else {
                tmpDate.setTime(currentCalendar.getTimeInMillis());
                mDaysList.set(i, Utils.getDateStr(tmpDate, "yyyy.MM.dd"));
            }
        }
        // Jumping when 3 or 18 is reached keeps at least three entries on each side, and the
        // picker shows five rows.
        mDayPickerMinIndex = 3;
        mDayPickerMaxIndex = 18;
    }

    //init minutes array
    private void setMinuteArray() {
        mMinutes = new String[12];
        DecimalFormat df = new DecimalFormat("00");
        for (int i=0; i< mMinutes.length; i++) {
            // For example, index 7 gives "35".
            mMinutes[i] = df.format(i * 5);
        }
    }

    /**
     * This sets ranges, labels and listeners without moving the picker values. Callers move them
     * afterwards, when needed, through setNumberPickerMiddleValues.
     */
    private void initNumberPickers() {
        //day picker
        mDayPicker.setFocusable(true);
        mDayPicker.setFocusableInTouchMode(true);
        mDayPicker.setInputAble(false);
        mDayPicker.setOnValueChangedListener(mDayChangedListener);
        mDayPicker.setMinValue(0);
        // The range covers all 21 list slots, and wrapping lets the wheel turn past either end.
        mDayPicker.setMaxValue(mDaysListSize - 1);
        mDayPicker.setWrapSelectorWheel(true);
        mDayPicker.setDisplayedListValues(mDaysList);
        mDayPicker.setDividerFillHorizontal(true);

        // Hours are shown as two digits, for example 7 shows as "07".
        mHourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        mHourPicker.setFocusable(true);
        mHourPicker.setFocusableInTouchMode(true);
        mHourPicker.setInputAble(false);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mHourPicker.setOnValueChangedListener(mHourChangedListener);
        mHourPicker.setDividerFillHorizontal(true);

        mMinutePicker.setFocusable(true);
        mMinutePicker.setFocusableInTouchMode(true);
        mMinutePicker.setInputAble(false);
        mMinutePicker.setOnValueChangedListener(mMinuteChangedListener);
        mMinutePicker.setMinValue(0);
        // The values 0 to 11 map one-to-one onto the mMinutes labels.
        mMinutePicker.setMaxValue(mMinutes.length -1);
        mMinutePicker.setWrapSelectorWheel(true);
        mMinutePicker.setDisplayedValues(mMinutes);
        mMinutePicker.setDividerFillHorizontal(true);

        mDayPicker.setSelectorItemCount(NUMBER_PICKER_AMOUNT);
        mHourPicker.setSelectorItemCount(NUMBER_PICKER_AMOUNT);
        mMinutePicker.setSelectorItemCount(NUMBER_PICKER_AMOUNT);

    }

    /**
     * Rounds the minute up to the next 5-minute step. For example, 07 gives index 2 ("10"), and 55
     * stays at index 11. Any minute from 56 to 59 becomes 00 and adds one to the hour (23:56 and
     * later go to 0:00 of the next day).
     * setValueAndNotify runs the listeners, which is what fills mMinuteIndex, mDayIndex and mHour.
     */
    private void setNumberPickerMiddleValues(Calendar initialCalendar) {
        Logger.d(tag, "setNumberPickerMiddleValues");
        if (initialCalendar != null) {
            int min = initialCalendar.get(Calendar.MINUTE), hourAdd = 0;
            // Minutes 56 to 59 cannot round up within 00 to 55, so they become minute 0 of the
            // next hour.
            if (min > 55) {
                min = 0;
                hourAdd = 1;
            }
            // For example, minute 7 gives 7 / 5 = 1 and 1 * 5 < 7, so the index becomes 2 ("10").
            // Minute 10 stays at 2.
            int arrIndex = min / 5;
            if (arrIndex * 5 < min) {
                arrIndex = (arrIndex + 1) % mMinutes.length;
            }

            // The minute goes first. Each setValueAndNotify calls the matching listener, which
            // stores the value in a field.
            mMinutePicker.setValueAndNotify(arrIndex);

            // Only DAY_OF_YEAR is compared. When called with mInitialCalendar the difference is 0,
            // so the day lands on 10 + mDayIndexOffset, or on the next day after 23:55.
            int hour = initialCalendar.get(Calendar.HOUR_OF_DAY) + hourAdd;
            int index = initialCalendar.get(Calendar.DAY_OF_YEAR) - mInitialCalendar.get(Calendar.DAY_OF_YEAR) + 10 + mDayIndexOffset + hour / 24;

            // The day listener sees index 10 or 11 here, not an edge index, so no window shift
            // happens.
            mDayPicker.setValueAndNotify(index);

            // For example, 23:58 gives hour 24, so the day index is 11 and the hour picker shows
            // 0.
            mHourPicker.setValueAndNotify(hour % 24);
        }
    }

    //这里实现滚动无极限
    private NumberPicker.OnValueChangeListener mDayChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // The index is stored first, because the edge handling below reads mDayIndex inside
            // adjustDayArray.
            mDayIndex = newVal;
            if (newVal == mDayPickerMinIndex) {
                //重新定位初始时间和滚动轮的index
                int num = mDayPickerMaxIndex - mDayPickerMinIndex - 1;
                mDayIndexOffset -= num;
                adjustDayArray(false);
                // For example, index 3 becomes 17. Removing 14 entries at the tail and adding 14
                // at the head moves the same date there, since 17 - 10 - 14 = -7 = 3 - 10.
                mDayIndex += (mDayPickerMaxIndex - mDayPickerMinIndex - 1);
                // The second notification runs this listener again with a value that is not an
                // edge, so it only stores the index.
                mDayPicker.setValueAndNotify(mDayIndex);
            }
            else if (newVal == mDayPickerMaxIndex) {
                //重新定位初始时间和滚动轮的index
                int num = mDayPickerMaxIndex - mDayPickerMinIndex - 1;
                mDayIndexOffset += num;
                adjustDayArray(true);
                // For example, index 18 becomes 4. The 14 entries dropped from the head make the
                // old 18 land at 4, and 4 - 10 + 14 = 8 = 18 - 10.
                mDayIndex =  mDayPickerMinIndex + 1;
                mDayPicker.setValueAndNotify(mDayIndex);
            }
        }
    };

    private NumberPicker.OnValueChangeListener mHourChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            Logger.d(tag, "onValueChange: hour "+ newVal);
            mHour = newVal;
        }
    };
    private NumberPicker.OnValueChangeListener mMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            Logger.d(tag, "onValueChange: minute "+ newVal * 5);
            mMinuteIndex = newVal;
        }
    };


    /**
     * false shifts the window to earlier dates, and true shifts it to later ones. The caller has
     * already changed mDayIndexOffset, and the list must end up with 21 entries again.
     */
    private void adjustDayArray(boolean upOrDown) {
        Logger.d(tag, "adjustDayArray: " + upOrDown);
        if (!upOrDown) {
            //上翻
            int tail = 20 - (mDayIndex + 2 + 1);
            int tmp = tail;
            //去掉过去日期
            while (tail > 0) {
                mDaysList.removeLast();
                tail--;
            }
            // Old index 0 stood for 10 days before the initial day. With mDayIndex 3 and the
            // offset already lowered to -14, this is (3 - 10) - 14 + 11 = -10, so the prepended
            // entries continue at -11, -12 and so on.
            int offset = (mDayIndex - 10) + mDayIndexOffset + 11;
            //增加新日期
            Calendar currentCalendar = Calendar.getInstance();
            int currentYear = currentCalendar.get(Calendar.YEAR);
            int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
            //从初始日期开始推算
            currentCalendar.setTimeInMillis(mInitialCalendar.getTimeInMillis());
            // The calendar is placed on the date of the current head entry, and each prepend steps
            // back one day from it.
            currentCalendar.add(Calendar.DAY_OF_YEAR, offset);
            Date tmpDate = new Date();

            while (tmp > 0) {
                currentCalendar.add(Calendar.DATE, -1);
                if (currentYear == currentCalendar.get(Calendar.YEAR) && currentDay == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
                    // Each add(0, ...) pushes the earlier entries right, so the list stays ordered
                    // from oldest to newest.
                    mDaysList.add(0, "今天");
                } else {
                    tmpDate.setTime(currentCalendar.getTimeInMillis());
                    mDaysList.add(0, Utils.getDateStr(tmpDate, "yyyy.MM.dd"));
                }
                --tmp;
            }
        }
        else {
            //下翻
            int head = mDayIndex - 2 + 1 - 3;
            int tmp = head;
            //去掉过去日期
            while (head > 0) {
                mDaysList.removeFirst();
                --head;
            }
            // With mDayIndex 18 and the offset already raised to 14, this is (18 - 21) + 14 - 1 =
            // 10. Old index 20 was initial plus 10, so the appended entries continue at plus 11.
            int offset = (mDayIndex - 21) + mDayIndexOffset - 1;
            //增加新日期
            Calendar currentCalendar = Calendar.getInstance();
            int currentYear = currentCalendar.get(Calendar.YEAR);
            int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
            //从初始日期开始推算
            currentCalendar.setTimeInMillis(mInitialCalendar.getTimeInMillis());
            currentCalendar.add(Calendar.DAY_OF_YEAR, offset);
            Date tmpDate = new Date();

            while (tmp > 0) {
                // Each append moves one day later than the current tail.
                currentCalendar.add(Calendar.DATE, 1);
                if (currentYear == currentCalendar.get(Calendar.YEAR) && currentDay == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
                    mDaysList.add("今天");
                } else {
                    tmpDate.setTime(currentCalendar.getTimeInMillis());
                    mDaysList.add(Utils.getDateStr(tmpDate, "yyyy.MM.dd"));
                }
                --tmp;
            }
        }
    }

    private void onRemindStateChanged() {
        // When a reminder is set, the title shows it as "yy.MM.dd HH:mm". The date comes from
        // mCurrentCalendar, and the hour and minute come from the picker fields.
        if (!StrUtils.isEmpty(mAlarmStr)) {
            StringBuilder sb = new StringBuilder();
            DecimalFormat df = new DecimalFormat("00");

            String year = String.valueOf(mCurrentCalendar.get(Calendar.YEAR));
            // Only the last two digits of the year are shown.
            sb.append(year.charAt(year.length() - 2)).append(year.charAt(year.length() - 1)).append(".");
            sb.append(df.format(mCurrentCalendar.get(Calendar.MONTH) + 1))
                    .append(".").append(df.format(mCurrentCalendar.get(Calendar.DATE))).append(" ")
                    .append(df.format(mHour)).append(":");
            // An index outside 0 to 11 falls back to minute 00. For example, index 3 appends "15".
            if (mMinuteIndex >=0 && mMinuteIndex < mMinutes.length) {
                sb.append(df.format(mMinuteIndex * 5));
                // The minute is also written into mCurrentCalendar, so the calendar matches what
                // the title shows.
                mCurrentCalendar.set(Calendar.MINUTE, mMinuteIndex * 5);
            } else {
                sb.append("00");
                mCurrentCalendar.set(Calendar.MINUTE, 0);
            }
            mTitleRemindTime.setText(sb);
            mTitleRemindTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            mTitleRemindImage.setImageResource(R.drawable.clock_note_detail_active);
            mTitleRemindImage.setVisibility(View.VISIBLE);

            mRemindDelete.setTextColor(getResources().getColor(R.color.location_detail_memo_delete_remind));
            mRemindDelete.setEnabled(true);
        } else {
            // In read-only mode the title is left as it is, and only the clock image stops
            // responding to taps.
            if (mReadOnlyMode) {
                mTitleRemindImage.setClickable(false);
            } else {
                mTitleRemindTime.setText("");
                mTitleRemindImage.setImageResource(R.drawable.clock_note_detail);

                // With no reminder, the delete button is greyed out and disabled.
                mRemindDelete.setTextColor(getResources().getColor(R.color.location_detail_memo_delete_remind_unavailable));
                mRemindDelete.setEnabled(false);
            }
        }
    }

    @Override
    protected void addDayFinishMode(int which) {
        // The alarm for the memo being added is scheduled with the pending reminder before the
        // base class handles the chosen day.
        AlarmTimeTask.setAlarm(this, mLocationMemo, mAlarmStr);
        super.addDayFinishMode(which);
        return;
    }

    //show or hide the reminder layout
    private void toggleRemindLayout() {
        Logger.d(tag, "toggleRemindLayout");
        // A running slide is stopped, and the new one starts from the current margin, so quick
        // repeated taps reverse the panel smoothly.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int duration = mRemindLayoutScrollDuration;
        if (mCurrentRemindLayoutVisible) {
            mCurrentRemindLayoutVisible = false;
            // The duration is scaled by the distance left. For a 400 px panel at margin -200, (400
            // - 200) / 400 * 200 gives 100 ms.
            duration = (int)((-mRemindLayoutMinTopMargin + mRemindLayoutLp.topMargin)
                    / (float)(mRemindLayoutMaxTopMargin - mRemindLayoutMinTopMargin) * mRemindLayoutScrollDuration);
            mAnimator = ValueAnimator.ofInt(mRemindLayoutLp.topMargin, mRemindLayoutMinTopMargin);
        } else {
            //初始化天数数组，将当前中间天数设为默认（实际时间），初始化分钟和小时，选中当前时间
            initDayArray();
            setNumberPickerMiddleValues(mInitialCalendar);
            hideInput();
            mCurrentRemindLayoutVisible = true;
            duration = (int) (Math.abs(
                    (mRemindLayoutMaxTopMargin - mRemindLayoutLp.topMargin)
                            / (float)(mRemindLayoutMaxTopMargin - mRemindLayoutMinTopMargin)
                    ) * mRemindLayoutScrollDuration);
            // Opening from fully hidden (margin -400 for a 400 px panel) takes the full 200 ms.
            mAnimator = ValueAnimator.ofInt(mRemindLayoutLp.topMargin, mRemindLayoutMaxTopMargin);
        }
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(mAnimatorUpdateListener);
        mAnimator.addListener(mAnimatorListener);
        mAnimator.start();
    }

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // The mask must be visible while the panel moves, so that its alpha change can be
            // seen.
            mRemindLayoutMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mRemindLayout != null) {
                // The final visibility is set in a posted runnable that reads the flag when it
                // runs, so it follows the latest toggle even when an animation was cancelled.
                mRemindLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentRemindLayoutVisible) {
                            mRemindLayoutMask.setVisibility(View.VISIBLE);
                        } else {
                            mRemindLayoutMask.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation != null) {
                Object value = animation.getAnimatedValue();
                if (value instanceof Integer) {
                    mRemindLayoutLp.topMargin = (Integer) value;
                    mRemindLayout.setLayoutParams(mRemindLayoutLp);
                    // The mask alpha follows the position. For a 400 px panel at margin -100, the
                    // ratio is 300 / 400 = 0.75, giving alpha 0.675.
                    float ratio = (float)(mRemindLayoutLp.topMargin - mRemindLayoutMinTopMargin)
                            / (mRemindLayoutMaxTopMargin - mRemindLayoutMinTopMargin);
                    mRemindLayoutMask.setAlpha(mRemindLayoutMaskMaxAlpha * ratio);
                }
            }
        }
    };

    private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_detail_memo_dialog_take_photo_icon:
                    takePhoto();
                    break;
                case R.id.location_detail_memo_dialog_photo_icon:
                    pickPics();
                    break;
                case R.id.location_detail_memo_dialog_remind_time_layout:
                    toggleRemindLayout();
                    break;
                case R.id.location_detail_memo_dialog_remind_cancel:
                    toggleRemindLayout();
                    break;
                case R.id.location_detail_memo_dialog_white_mask:
                    toggleRemindLayout();
                    break;
                case R.id.location_detail_memo_dialog_remind_save:
                    toggleReminder(true);
                    break;
                case R.id.location_detail_memo_dialog_remind_delete:
                    toggleReminder(false);
                    break;
                case R.id.memo_add_layout:
                    //争取不再保存其他数据,同时跳转到添加页面
                    if(mLocationMemo == null) {
                        mLocationMemo = new LocationMemo();
                        mLocationMemo.uuid = UUID.randomUUID().toString();
                    }
                    String detail = mTextImageScrollView.getContent();
                    // An empty text adds nothing, and the tap is ignored.
                    if(!StrUtils.isEmpty(detail)) {
                        mLocationMemo.alarmTime = mAlarmStr;
                        mLocationMemo.detail = detail;
                        // A plan id of 0 means none, and the memo keeps its own planId.
                        if(mPlanID != 0){
                            mLocationMemo.planId = mPlanID;
                        }

                        // The manager is cleared first, so it holds only this memo when the
                        // add-day dialog opens.
                        LocationAddManager.getInstance().clearAll();
                        LocationAddManager.getInstance().add(mLocationMemo);
                        showAddDayDialog();
                    }
                    break;
            }
        }
    };

    private void toggleReminder(boolean toggle) {
        if (toggle) {
            // The chosen date is rebuilt from the anchor plus the picker index. For example, index
            // 12 with offset 14 gives initial + 16 days, with mHour and mMinuteIndex * 5 as the
            // time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mInitialCalendar.getTimeInMillis());
            calendar.add(Calendar.DATE, mDayIndex - 10 + mDayIndexOffset);
            calendar.set(Calendar.HOUR_OF_DAY, mHour);
            calendar.set(Calendar.MINUTE, mMinuteIndex * 5);
            Date date = new Date();
            date.setTime(calendar.getTimeInMillis());
            // A time earlier than now is refused with a toast, and the panel stays open.
            if (!oldDate(date)) {
                String dateStr = Utils.getDateStr(date, "yyyy/MM/dd HH:mm");
                Logger.d(tag, "toggleReminder | " + dateStr);
                mAlarmStr = dateStr;
                mCurrentCalendar.setTimeInMillis(calendar.getTimeInMillis());
                // Both calendars move to the chosen time, so the next opening centers the pickers
                // on it.
                mInitialCalendar.setTimeInMillis(calendar.getTimeInMillis());

                //init day Array
                initDayArray();

                //index not changed
                initNumberPickers();

                //re-adjust arrays, picker & reminder title
                onRemindStateChanged();
                // The panel is open when save is tapped, so this toggle closes it.
                toggleRemindLayout();
            } else {
                Toast.show("提醒不能设置为过去时间哦");
            }
        } else {
            // Removing the reminder needs a confirmation first, and mDialogClickListener does the
            // actual clearing.
            showDeleteRemindDialog();
        }
    }

    //判断日期在当前日期之前
    private boolean oldDate(Date d) {
        if (d == null) return true;
        // A time equal to the current millisecond counts as not past.
        return d.getTime() - new Date().getTime() >= 0 ? false : true;
    }

    private void showDeleteRemindDialog() {
        // The dialog is built once and then shown again on later calls.
        if (mDeleteRemindDialog == null) {
            mDeleteRemindDialog = new CommonDialog(this);
            mDeleteRemindDialog.setHasTitleBar(false);
            mDeleteRemindDialog.setTip("确定删除该提醒？");
            mDeleteRemindDialog.setConfirmButtonClickListener(mDialogClickListener);
            mDeleteRemindDialog.setConfirmButtonText("删除");
            mDeleteRemindDialog.setCancelButtonText("取消");
        }
        mDeleteRemindDialog.show();
    }

    private CommonDialog.OnClickListener mDialogClickListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object userInfo) {
            // Clearing the reminder resets both calendars to the current time, so the pickers
            // center on now next time.
            mAlarmStr = null;
            mCurrentCalendar = Calendar.getInstance();
            mInitialCalendar = Calendar.getInstance();

            //init day Array
            initDayArray();

            initNumberPickers();

            //re-adjust arrays, picker & delete remind.
            onRemindStateChanged();
            // The delete button sits in the open panel, so this toggle closes it.
            toggleRemindLayout();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // The camera wrote to mCapturedFile, so that path is inserted at the cursor.
            mTextImageScrollView.addImage2CurrentPosition(mCapturedFile, true);
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            List<String> photos = data.getStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS);
            // An empty or missing list of picked photos inserts nothing.
            if (Utils.emptyCollection(photos)) {
                return;
            }

            for (String path : photos) {
                mTextImageScrollView.addImage2CurrentPosition(path, false);
            }

        }
        else if (requestCode == REQUEST_SHOW_IMAGE) {
            // The viewer has closed, whatever its result, so another image may open it again.
            mIsPhotoViewShowing = false;
        }
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Opens the photo viewer for the given image.
     *
     * @param url
     */
    private void showPhotoView(String url) {
        //暂时只支持查看一张图片，而非一天的，因此不需要传入currentIndex
        if (!mIsPhotoViewShowing) {
            // The viewer gets a one-item list, so the current index is always 0.
            ArrayList<String> photosList = new ArrayList<String>();
            photosList.add(url);
            android.content.Intent intent = new Intent(this, com.jalrarex.brinenex.moudles.common.PhotoViewActivity.class);
            intent.putStringArrayListExtra(PhotoViewActivity.EXTRA_PHOTOS_ARRAY_LIST, photosList);
            intent.putExtra(PhotoViewActivity.EXTRA_CURRENT_INDEX, 0);
            intent.putExtra(PhotoViewActivity.EXTRA_MODE, PhotoViewActivity.MODE_DELETE);
            intent.putExtra(PhotoViewActivity.IS_EDIT, false);

            startActivityForResult(intent, REQUEST_SHOW_IMAGE);
            // The flag blocks a second launch until onActivityResult reports that the viewer has
            // closed.
            mIsPhotoViewShowing = true;
        }
    }

    private void hidePhotoView() {
        // Hiding the in-place view also clears the flag that onBackPressed checks first.
        mLocationPhotoView.setVisibility(View.GONE);
        mIsPhotoViewShowing = false;
    }

    private DraweePhotoView.SingleClickListener mSingleClickListener = new DraweePhotoView.SingleClickListener() {
        @Override
        public void onClicked(DraweePhotoView v) {
            hidePhotoView();
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the photo first, then the open panel in edit mode, and otherwise finishes,
        // which saves through finish().
        if (mIsPhotoViewShowing) {
            hidePhotoView();
        } else if (mReadOnlyMode) {
            finish();
        } else if (mCurrentRemindLayoutVisible) {
            toggleRemindLayout();
        } else {
            finish();
        }
    }

    private CommonDialog.OnClickListener mDialogConfirmListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object userInfo) {
            finish();
        }
    };

    private boolean isLocationDataSaved(String detail, String alarmTime) {
        // The alarm is rescheduled or cancelled only when the reminder differs from the stored
        // one.
        if(alarmChanged()) {
            if(!StrUtils.isEmpty(alarmTime)) {
                // If the alarm cannot be set, a toast is shown and nothing is written to the
                // database.
                if(!AlarmTimeTask.setAlarm(this, mLocationMemo, alarmTime)) {
                    Toast.show("提醒不能设置为过去时间哦");
                    return false;
                }
            } else {
                // The cancel call passes the old detail, because the new detail is assigned only
                // after this step.
                AlarmTimeTask.cancelAlarm(this, mLocationMemo.id, mLocationMemo.uuid, mLocationMemo.detail);
            }
        }

        // The memo must be non-null here, and saveData reaches this method only through finish()
        // with a memo.
        mLocationMemo.detail = detail;
        mLocationMemo.alarmTime = alarmTime;
        LocationService locationService = new LocationService();
        locationService.update(mLocationMemo);

        // The cached plan entry equal to this memo gets the same detail and alarm. The method
        // stops at the first map list that contains it.
        if (BrinenexApplication.mPlanCache.getLocationMap() != null) {
            for (int key : BrinenexApplication.mPlanCache.getLocationMap().keySet()) {
                if (BrinenexApplication.mPlanCache.getLocationMap().get(key) != null
                        && BrinenexApplication.mPlanCache.getLocationMap().get(key).contains(mLocationMemo)) {
                    int index = BrinenexApplication.mPlanCache.getLocationMap().get(key).indexOf(mLocationMemo);
                    IPlanDetailItem item = BrinenexApplication.mPlanCache.getLocationMap().get(key).get(index);
                    if (item instanceof LocationMemo) {
                        LocationMemo tmp = (LocationMemo) item;
                        tmp.detail = detail;
                        tmp.alarmTime = mLocationMemo.alarmTime;
                        return true;
                    }
                }
            }
        }
        // Every path that gets past the alarm check reports success, even when no cached entry
        // matched.
        return true;

    }

    private void saveData() {
        // save() runs before getContent(), so the content read next includes the view's latest
        // edits.
        mTextImageScrollView.save();
        String detail = mTextImageScrollView.getContent();
        boolean isDetailUpdated = false, isAlarmUpdated = false;

        // The detail comparison uses the stored detail, which initData set from setContent's
        // return value.
        if (mLocationMemo != null && !detail.equals(mLocationMemo.detail)) {
            isDetailUpdated = true;
        }
        if (alarmChanged()) {
            isAlarmUpdated = true;
        }

        //save detail & alarmTime into DB
        //如果只有detail, alarmStr变了才需要更新DB
        if ((!isDetailUpdated) && (!isAlarmUpdated)) {
            // With nothing changed, the screen closes without a result and without any database
            // write.
            super.finish();
        } else if (isLocationDataSaved(isDetailUpdated ? detail : mLocationMemo.detail, isAlarmUpdated ? mAlarmStr : mLocationMemo.alarmTime)) {
            setResult(Activity.RESULT_OK);
            super.finish();
        }
    }

    @Override
    public void finish() {
        Logger.w("finish >", "mLocationMemo:"+(mLocationMemo == null));
        // In create mode with nothing added, there is no memo and nothing to save.
        if (mLocationMemo == null) {
            super.finish();
        } else {
            saveData();
        }
    }

    private boolean alarmChanged() {
        // Both empty means no reminder before or after, so nothing changed.
        if (StrUtils.isEmpty(mAlarmStr) && (mLocationMemo == null || StrUtils.isEmpty(mLocationMemo.alarmTime))) {
            return false;
        }

        // For example, a pending "" against a stored non-empty time is a change, and a null
        // pending value counts as a change whenever the stored one is non-empty.
        return mAlarmStr == null || mLocationMemo == null || !mAlarmStr.equals(mLocationMemo.alarmTime);
    }

    private void showSavingDialog() {
        if (mExitDialog == null) {
            mExitDialog = new CommonDialog(this);
            mExitDialog.setHasTitleBar(false);
            mExitDialog.setTip(getString(R.string.location_detail_memo_exit_alert));
            mExitDialog.setConfirmButtonClickListener(mDialogConfirmListener);
        }
        mExitDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(LOCATION_MEMO, mLocationMemo);
        // When the key is missing, onCreate keeps the reminder that initData took from the memo.
        if (alarmChanged()) {
            outState.putString(ALARM_STR, mAlarmStr);
        }
    }

    private TextImageScrollView.EventListener mEventListener = new TextImageScrollView.EventListener() {
        @Override
        public void onImageClicked(String url) {
            showPhotoView(url);
        }
    };

    @Override
    protected void onDestroy() {
        // The content view is cleared before the base activity is torn down.
        mTextImageScrollView.clear();
        super.onDestroy();
    }

}

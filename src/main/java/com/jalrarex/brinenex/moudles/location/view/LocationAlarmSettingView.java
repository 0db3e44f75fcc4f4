/*
 * A FrameLayout with a slide-down panel where the user picks a reminder day, hour and minute, then
 * saves the choice as a "yyyy/MM/dd HH:mm" string or deletes it after a confirmation dialog.
 * setAlarmtime must run before anything else: it parses the string into mInitialCalendar, builds
 * the 21-entry day list and the 5-minute labels, configures the three pickers and selects the
 * stored time. toggleRemindLayout animates the panel's top margin between minus its height and
 * zero while fading a mask. The pickers' change listeners record mDayIndex, mHour and
 * mMinuteIndex, which toggleReminder turns back into a date. The day list is a sliding window that
 * moves 14 days whenever the day picker reaches index 3 or 18, and mDayIndexOffset tracks how far
 * it has moved; results leave through AlarmSettingCallback.
 */
package com.jalrarex.brinenex.moudles.location.view;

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
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class LocationAlarmSettingView extends FrameLayout {
    private static final String tag = LocationAlarmSettingView.class + "_tag";

    private NumberPicker mDayPicker;
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;

    private View mRemindLayout;

    private ValueAnimator mAnimator;
    /**
     * Top margin that parks the panel fully above its parent (minus its measured height). It and
     * the max margin are only valid after the first layout pass.
     */
    private int mRemindLayoutMinTopMargin;
    private int mRemindLayoutMaxTopMargin;
    private int mRemindLayoutScrollDuration = 200;
    /**
     * Mask alpha when the panel is fully shown; the update listener scales it linearly down to 0
     * as the panel hides.
     */
    private float mRemindLayoutMaskMaxAlpha = 0.9f;
    private float mRemindLayoutMaskMinAlpha = 0f;
    private View mRemindLayoutMask;
    private TextView mRemindCancel;
    private TextView mRemindSave;
    private TextView mRemindDelete;
    private FrameLayout.LayoutParams mRemindLayoutLp;

    private CommonDialog mDeleteRemindDialog;
    private String mAlarmStr;

    /**
     * Number of day slots. The centre slot, 21 / 2 = 10, holds mInitialCalendar's day when the
     * window is unshifted.
     */
    private int mDayArraySize = 21;
    private String[] mDaysArray;
    private String[] mMinutes;
    /**
     * A LinkedList so adjustDayArray can drop and insert entries at either end; the same instance
     * is handed to the day picker as its labels.
     */
    private LinkedList<String> mDaysList = new LinkedList<>();
    /**
     * Anchor for all day-index arithmetic: the label at index i is this day plus (i - 10 +
     * mDayIndexOffset) days.
     */
    private Calendar mInitialCalendar;
    private int mHour;
    /**
     * Picker index, not minutes; the minute is mMinuteIndex * 5.
     */
    private int mMinuteIndex;
    private Calendar mCurrentCalendar;

    private Context mContext;

    public LocationAlarmSettingView(Context context) {
        this(context, null);
    }

    public LocationAlarmSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationAlarmSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        // Pre-fills the list with 21 placeholders so initDayArray can use set(i, ...), which would
        // throw on a LinkedList shorter than i + 1.
        for (int i = 0; i < mDayArraySize; i++) {
            mDaysList.add("");
        }
        mInitialCalendar = Calendar.getInstance();
        mCurrentCalendar = Calendar.getInstance();

        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout
                .location_alarm_setting_layout, this, true);
        initView();
    }

    private void initView() {
        mRemindLayout = findViewById(R.id.location_detail_memo_dialog_set_reminder_layout);
        // Gives the panel a click listener so taps on it are consumed there; its id falls through
        // to the default branch and does nothing.
        mRemindLayout.setOnClickListener(mViewOnClickListener);

        mDayPicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_dayPicker);
        mHourPicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_hourPicker);
        mMinutePicker = (NumberPicker) findViewById(R.id.location_detail_memo_dialog_minutePicker);
        mRemindLayoutMask = findViewById(R.id.location_detail_memo_dialog_white_mask);
        mRemindLayoutMask.setOnClickListener(mViewOnClickListener);
        mRemindCancel = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_cancel);
        mRemindCancel.setOnClickListener(mViewOnClickListener);
        mRemindSave = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_save);
        mRemindSave.setOnClickListener(mViewOnClickListener);
        mRemindDelete = (TextView) findViewById(R.id.location_detail_memo_dialog_remind_delete);
        mRemindDelete.setOnClickListener(mViewOnClickListener);

        // The panel's height is unknown until layout, so the hidden margin is computed here. The
        // listener removes itself on its first call so this runs once;
        // removeOnGlobalLayoutListener exists only from API 16, hence the older call below that.
        mRemindLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    mRemindLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRemindLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int h = mRemindLayout.getHeight();
                // With a 400 px panel, hidden is -400 and shown is 0.
                mRemindLayoutMinTopMargin = -h;
                mRemindLayoutMaxTopMargin = 0;

                mRemindLayoutLp = (FrameLayout.LayoutParams)mRemindLayout.getLayoutParams();
                mRemindLayoutLp.topMargin = mRemindLayoutMinTopMargin;
                mRemindLayout.setLayoutParams(mRemindLayoutLp);
                mRemindLayoutMask.setAlpha(mRemindLayoutMaskMinAlpha);
                mCurrentRemindLayoutVisible = false;
            }
        });
    }

    /**
     * An empty or unparseable string falls back to the current time. Order matters: the day labels
     * need mInitialCalendar, the minute picker's range needs mMinutes, and the pickers must be
     * configured before values are selected.
     */
    public void setAlarmtime(String alarmStr) {
        mAlarmStr = alarmStr;
        initCalendarObj();
        setArrays();
        initNumberPickers();

        setNumberPickerMiddleValues(mInitialCalendar);
        onRemindStateChanged();
    }

    /**
     * Selects the calendar's time, rounding minutes up to the next 5-minute slot with carries into
     * hour and day. Examples: 14:07 becomes 14:10; 14:57 becomes 15:00; 23:58 becomes hour 0 with
     * dayCarries 1.
     */
    private void setNumberPickerMiddleValues(Calendar calendar) {
        Logger.d(tag, "setNumberPickerMiddleValues");
        if (calendar != null) {
            int minute = calendar.get(Calendar.MINUTE);
            int hourCarries = 0;
            if (minute > 55) {
                minute = 0;
                hourCarries = 1;
            }
            // Only a minute carry can push the hour to 24, so dayCarries is 0 or 1; for 23:58 it
            // is (23 + 1) / 24 = 1.
            int dayCarries = (calendar.get(Calendar.HOUR_OF_DAY) + hourCarries) / 24;
            int minutePosition = minute / 5;
            // Rounds up: minute 7 gives 7 / 5 = 1, and 1 * 5 < 7, so position 2 (10 minutes).
            if ((minutePosition * 5) < minute) {
                minutePosition = (minutePosition + 1) % mMinutes.length;
            }
            mMinutePicker.setValueAndNotify(minutePosition);

            // Same formula as the label invariant solved for the index. For mInitialCalendar
            // itself the day-of-year difference is 0, giving 10 plus the offset plus any carry,
            // e.g. 11 for 23:58 with offset 0.
            int dayPosition = calendar.get(Calendar.DAY_OF_YEAR) - mInitialCalendar.get(Calendar.DAY_OF_YEAR) + (mDayArraySize / 2) + mDayIndexOffset + dayCarries;
            mDayPicker.setValueAndNotify(dayPosition);

            int hr = calendar.get(Calendar.HOUR_OF_DAY);
            // Hour 23 with a carry wraps to 0.
            mHourPicker.setValueAndNotify((hr + hourCarries) % 24);
        }
    }

    private void initCalendarObj() {
        mInitialCalendar = Calendar.getInstance(Locale.getDefault());
        if (!StrUtils.isEmpty(mAlarmStr)) {
            Date d = Utils.getDate(mAlarmStr, "yyyy/MM/dd HH:mm");
            if (d != null) {
                mInitialCalendar.setTimeInMillis(d.getTime());
            }
        }
        // Both calendars start at the same instant; mCurrentCalendar then follows each saved time.
        mCurrentCalendar.setTimeInMillis(mInitialCalendar.getTimeInMillis());

        Logger.d(tag, "initDate: mInitialCalendar: " + mInitialCalendar.get(Calendar.YEAR) + ", " + (mInitialCalendar.get(Calendar.MONTH) + 1) + ", " + mInitialCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Holds the state the panel is moving to, flipped when a toggle starts rather than when its
     * animation ends.
     */
    private boolean mCurrentRemindLayoutVisible = false;

    /**
     * Reads mRemindLayoutLp and the margins, so it relies on the first layout pass having run.
     * Each new animator starts from the current margin, so reversing mid-slide continues from the
     * panel's present position.
     */
    public void toggleRemindLayout() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }

        int duration = 0;

        if (mCurrentRemindLayoutVisible) {
            mCurrentRemindLayoutVisible = false;
            // Hide duration is proportional to the distance left. With a 400 px panel at margin
            // -200: (400 - 200) / 400 * 200 = 100 ms.
            duration = (int)((-mRemindLayoutMinTopMargin + mRemindLayoutLp.topMargin) / (float)(mRemindLayoutMaxTopMargin - mRemindLayoutMinTopMargin) * mRemindLayoutScrollDuration);
            mAnimator = ValueAnimator.ofInt(mRemindLayoutLp.topMargin, mRemindLayoutMinTopMargin);
        } else {
            // Reopening rebuilds the window around mInitialCalendar and reselects its time,
            // discarding any earlier scrolling that was not saved.
            initDayArray();
            setNumberPickerMiddleValues(mInitialCalendar);
            mCurrentRemindLayoutVisible = true;
            duration = (int)(Math.abs(((mRemindLayoutMaxTopMargin - mRemindLayoutLp.topMargin)) / (float)(mRemindLayoutMaxTopMargin - mRemindLayoutMinTopMargin)) * mRemindLayoutScrollDuration);
            mAnimator = ValueAnimator.ofInt(mRemindLayoutLp.topMargin, mRemindLayoutMaxTopMargin);
        }
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(mAnimatorUpdateListener);
        mAnimator.addListener(mAnimatorListener);
        mAnimator.start();
    }

    private OnClickListener mViewOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.location_detail_memo_dialog_white_mask:
                    toggleRemindLayout();
                    break;
                case R.id.location_detail_memo_dialog_remind_cancel:
                    toggleRemindLayout();
                    break;
                case R.id.location_detail_memo_dialog_remind_save:
                    toggleReminder(true);
                    break;
                case R.id.location_detail_memo_dialog_remind_delete:
                    toggleReminder(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the mask as soon as either slide starts, so it can fade in.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mRemindLayoutMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mRemindLayout != null) {
                // Runs the mask update from a posted Runnable, so it reads
                // mCurrentRemindLayoutVisible when the Runnable executes. On Android, cancel()
                // also reaches onAnimationEnd, and toggleRemindLayout flips the flag after
                // cancelling; the post lets the later value win.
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
                Object obj = animation.getAnimatedValue();
                if (obj instanceof Integer) {
                    mRemindLayoutLp.topMargin = (Integer) obj;
                    mRemindLayout.setLayoutParams(mRemindLayoutLp);
                    // Panel position as a 0..1 fraction; with a 400 px panel at margin -100, (300
                    // / 400) * 0.9 gives alpha 0.675.
                    float remindLayoutAlphaPercent = (mRemindLayoutLp.topMargin - mRemindLayoutMinTopMargin) / (float)(mRemindLayoutMaxTopMargin - mRemindLayoutMinTopMargin);
                    mRemindLayoutMask.setAlpha(mRemindLayoutMaskMaxAlpha * remindLayoutAlphaPercent);
                }
            }
        }
    };

    /**
     * Save rebuilds a date from the picker fields; delete only opens the confirmation dialog,
     * which does the rest.
     */
    private void toggleReminder(boolean isOpen) {
        if (isOpen) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mInitialCalendar.getTimeInMillis());
            // The label invariant applied to the selected index. Index 12 with offset 0 means two
            // days after mInitialCalendar.
            calendar.add(Calendar.DAY_OF_YEAR, mDayIndex - (mDayArraySize / 2) + mDayIndexOffset);
            calendar.set(Calendar.HOUR_OF_DAY, mHour);
            // Seconds and milliseconds are carried over from mInitialCalendar, which are zero when
            // it came from a parsed string.
            calendar.set(Calendar.MINUTE, mMinuteIndex * 5);

            Date d = new Date();
            d.setTime(calendar.getTimeInMillis());
            // A time equal to or later than now is accepted; anything earlier shows a toast and
            // changes nothing.
            if (!oldDate(d)) {
                mAlarmStr = Utils.getDateStr(d, "yyyy/MM/dd HH:mm");
                mCurrentCalendar.setTimeInMillis(calendar.getTimeInMillis());
                mInitialCalendar.setTimeInMillis(calendar.getTimeInMillis());
                // initDayArray resets the offset to 0 around the new anchor before the pickers are
                // reconfigured; toggleRemindLayout then hides the panel, because it is open at
                // this point.
                initDayArray();
                initNumberPickers();
                onRemindStateChanged();
                toggleRemindLayout();
                if (mAlarmSettingCallback != null) {
                    mAlarmSettingCallback.save(mAlarmStr);
                }
            } else {
                Toast.show("提醒不能设置为过去时间哦");
            }
        } else {
            showDeleteRemindDialog();
        }
    }

    private void setArrays() {
        initDayArray();
        setMinuteArray();
    }

    /**
     * Rebuilds all 21 labels around mInitialCalendar: index 10 is that day, 11 to 20 follow it and
     * 9 down to 0 precede it. Any slot that falls on the device's current date gets the today
     * label instead of a yyyy.MM.dd date.
     */
    private void initDayArray() {
        mDayIndexOffset = 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mInitialCalendar.getTimeInMillis());
        c.add(Calendar.DAY_OF_YEAR, mDayIndexOffset);
        Logger.d(tag, "initDayArray | middleCalendar: " + c.get(Calendar.YEAR) + ", " + (c.get(Calendar.MONTH) + 1) + ", " + c.get(Calendar.DAY_OF_MONTH));
        Calendar tmpCalendar = Calendar.getInstance();
        int currentDayOfYear = tmpCalendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = tmpCalendar.get(Calendar.YEAR);
        Date date = new Date();
        // Compares year and day-of-year, so the same day in another year is not labelled today.
        if (currentYear == c.get(Calendar.YEAR) && currentDayOfYear == c.get(Calendar.DAY_OF_YEAR)) {
            mDaysList.set(mDayArraySize / 2, "今天");
        } else {
            date.setTime(c.getTimeInMillis());
            mDaysList.set(mDayArraySize / 2, Utils.getDateStr(date, "yyyy.MM.dd"));
        }
        tmpCalendar.setTimeInMillis(c.getTimeInMillis());
        for (int i = mDayArraySize / 2 + 1; i < mDayArraySize; i++) {
            tmpCalendar.add(Calendar.DATE, 1);
            if (currentYear == tmpCalendar.get(Calendar.YEAR) && currentDayOfYear == tmpCalendar.get(Calendar.DAY_OF_YEAR)) {
                mDaysList.set(i, "今天");
            } else {
                date.setTime(tmpCalendar.getTimeInMillis());
                mDaysList.set(i, Utils.getDateStr(date, "yyyy.MM.dd"));
            }
        }
        tmpCalendar.setTimeInMillis(c.getTimeInMillis());
        for (int i = mDayArraySize / 2 - 1; i >= 0; i--) {
            tmpCalendar.add(Calendar.DATE, -1);
            if (currentYear == tmpCalendar.get(Calendar.YEAR) && currentDayOfYear == tmpCalendar.get(Calendar.DAY_OF_YEAR)) {
                mDaysList.set(i, "今天");
            } else {
                date.setTime(tmpCalendar.getTimeInMillis());
                mDaysList.set(i, Utils.getDateStr(date, "yyyy.MM.dd"));
            }
        }

        // Edge indexes that trigger a window shift, three slots in from each end (3 and 21 - 3 =
        // 18).
        mDayPickerMinIndex = 3;
        mDayPickerMaxIndex = mDayArraySize - mDayPickerMinIndex;
    }

    /**
     * Labels "00", "05", ... "55" for picker indexes 0 to 11.
     */
    private void setMinuteArray() {
        mMinutes = new String[12];
        DecimalFormat df = new DecimalFormat("00");
        for (int i = 0; i < mMinutes.length; i++) {
            mMinutes[i] = df.format(i * 5);
        }
    }

    /**
     * Uses mMinutes and mDaysList, so setArrays must have run. It also runs again after each save
     * or delete.
     */
    private void initNumberPickers() {
        mDayPicker.setFocusable(true);
        mDayPicker.setFocusableInTouchMode(true);
        mDayPicker.setInputAble(false);
        mDayPicker.setOnValueChangedListener(mDayChangedListener);
        mDayPicker.setMinValue(0);
        // 20 is the last index of the 21-entry day list.
        mDayPicker.setMaxValue(20);
        mDayPicker.setWrapSelectorWheel(true);
        mDayPicker.setDisplayedListValues(mDaysList);
        mDayPicker.setDividerFillHorizontal(true);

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
        mMinutePicker.setMaxValue(mMinutes.length - 1);
        mMinutePicker.setWrapSelectorWheel(true);
        mMinutePicker.setDisplayedValues(mMinutes);
        mMinutePicker.setDividerFillHorizontal(true);

        mDayPicker.setSelectorItemCount(5);
        mHourPicker.setSelectorItemCount(5);
        mMinutePicker.setSelectorItemCount(5);
    }

    /**
     * The delete button is enabled only while an alarm string exists. Otherwise mCurrentCalendar's
     * minute is synced to the picker.
     */
    private void onRemindStateChanged() {
        if (StrUtils.isEmpty(mAlarmStr)) {
            mRemindDelete.setTextColor(getResources().getColor(R.color.location_detail_memo_delete_remind_unavailable));
            mRemindDelete.setEnabled(false);
        } else {
            StringBuilder sb = new StringBuilder();
            DecimalFormat df2 = new DecimalFormat("00");
            String year = String.valueOf(mCurrentCalendar.get(Calendar.YEAR));
            sb.append(year.charAt(year.length() - 2));
            sb.append(year.charAt(year.length() - 1));
            sb.append(".");
            sb.append(df2.format(mCurrentCalendar.get(Calendar.MONTH) + 1)).append(".");
            sb.append(df2.format(mCurrentCalendar.get(Calendar.DAY_OF_MONTH))).append(" ");
            sb.append(df2.format(mHour)).append(":");
            // An index outside 0..11 falls back to minute 0.
            if (mMinuteIndex >= 0 && mMinuteIndex < mMinutes.length) {
                sb.append(df2.format(mMinuteIndex * 5));
                mCurrentCalendar.set(Calendar.MINUTE, mMinuteIndex * 5);
            } else {
                sb.append("00");
                mCurrentCalendar.set(Calendar.MINUTE, 0);
            }

            mRemindDelete.setTextColor(getResources().getColor(R.color.location_detail_memo_delete_remind));
            mRemindDelete.setEnabled(true);
        }
    }

    /**
     * Set to 3 and 18 by initDayArray; both stay 0 before it runs.
     */
    private int mDayPickerMinIndex = 0;
    private int mDayPickerMaxIndex = 0;
    private int mDayIndex;

    /**
     * Scrolling to index 3 shifts the window 14 days back and reselects the same date at index 17;
     * reaching 18 shifts it 14 days forward and reselects that date at index 4.
     */
    private NumberPicker.OnValueChangeListener mDayChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mDayIndex = newVal;

            if (newVal == mDayPickerMinIndex) {
                // 18 - 3 - 1 = 14 days.
                int indexJump = mDayPickerMaxIndex - mDayPickerMinIndex - 1;
                mDayIndexOffset -= indexJump;
                adjustDayArray(false);
                mDayIndex += mDayPickerMaxIndex - mDayPickerMinIndex - 1;
                // If setValueAndNotify re-enters this listener, 17 is not an edge, so no second
                // shift happens.
                mDayPicker.setValueAndNotify(mDayIndex);
            } else if (newVal == mDayPickerMaxIndex) {
                int indexJump = mDayPickerMaxIndex - mDayPickerMinIndex - 1;
                mDayIndexOffset += indexJump;
                adjustDayArray(true);
                // Index 4 after a forward shift holds the date that index 18 held before: 4 - 10 +
                // 14 = 18 - 10 + 0 = 8 days from the anchor.
                mDayIndex = mDayPickerMinIndex + 1;
                mDayPicker.setValueAndNotify(mDayIndex);
            }
        }
    };

    /**
     * Days the window has moved from its initial position; negative when shifted back.
     * initDayArray resets it to 0.
     */
    private int mDayIndexOffset = 0;

    private NumberPicker.OnValueChangeListener mHourChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mHour = newVal;
        }
    };

    private NumberPicker.OnValueChangeListener mMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mMinuteIndex = newVal;
        }
    };

    // Shifts the day list when the picker reaches one of its edge indexes
    private void adjustDayArray(boolean moveForward) {
        // Backward example from index 3 with the offset already at -14. The last 14 labels are
        // removed, leaving old indexes 0..6 (anchor -10..-4). The days -11 down to -24 are then
        // prepended, so old index 3 (day -7) becomes index 17.
        if (!moveForward) {
            int aroundIndex = mDayIndex + 2;
            // 21 - 1 - (3 + 2 + 1) = 14 entries, matching the offset change.
            int elementsToRemove = mDayArraySize - 1 - (aroundIndex + 1);
            for (int i = elementsToRemove; i > 0; i --) {
                mDaysList.removeLast();
            }
            // 14 - 10 - 1 - 14 + 1 = -10, the day just after the first new label. Each loop step
            // moves back one day before inserting at the front.
            aroundIndex = elementsToRemove - mDayArraySize / 2 - 1;
            aroundIndex = aroundIndex + mDayIndexOffset;
            aroundIndex ++;
            Calendar c = Calendar.getInstance();
            int currentYear = c.get(Calendar.YEAR);
            int currentDayOfYear = c.get(Calendar.DAY_OF_YEAR);
            c.setTimeInMillis(mInitialCalendar.getTimeInMillis());
            c.add(Calendar.DAY_OF_YEAR, aroundIndex);
            Date date = new Date();
            for (int i = elementsToRemove; i > 0; i--) {
                c.add(Calendar.DATE, -1);
                if (currentYear == c.get(Calendar.YEAR) && currentDayOfYear == c.get(Calendar.DAY_OF_YEAR)) {
                    mDaysList.add(0, "今天");
                } else {
                    date.setTime(c.getTimeInMillis());
                    mDaysList.add(0, Utils.getDateStr(date, "yyyy.MM.dd"));
                }
            }
        } else {
            // Forward example from index 18 with the offset already at +14. The first 16 + 1 - 3 =
            // 14 labels are dropped, leaving days 4..10. Then aroundIndex = 18 - 21 + 14 - 1 = 10,
            // and days 11..24 are appended, restoring 21 entries.
            int aroundIndex = mDayIndex - 2;
            int elementsToRemove = aroundIndex + 1 - 3;
            for (int i = elementsToRemove; i > 0; i--) {
                mDaysList.removeFirst();
            }
            aroundIndex = mDayIndex - mDayArraySize;
            aroundIndex = aroundIndex + mDayIndexOffset;
            aroundIndex --;
            Calendar c = Calendar.getInstance();
            int currentYear = c.get(Calendar.YEAR);
            int currentDayOfYear = c.get(Calendar.DAY_OF_YEAR);
            c.setTimeInMillis(mInitialCalendar.getTimeInMillis());
            c.add(Calendar.DAY_OF_YEAR, aroundIndex);
            Date date = new Date();
            for (int i = elementsToRemove; i > 0; i--) {
                c.add(Calendar.DATE, 1);
                if (currentYear == c.get(Calendar.YEAR) && currentDayOfYear == c.get(Calendar.DAY_OF_YEAR)) {
                    mDaysList.add("今天");
                } else {
                    date.setTime(c.getTimeInMillis());
                    mDaysList.add(Utils.getDateStr(date, "yyyy.MM.dd"));
                }
            }
        }
    }

    /**
     * Null counts as past. A date at or after the current instant is not past.
     */
    private boolean oldDate(Date date) {
        boolean result = true;
        if (date == null) {
            return result;
        }
        Date d = new Date();
        long delta = date.getTime() - d.getTime();
        if (delta >= 0) {
            result = false;
        }
        return result;
    }

    /**
     * The dialog is built once and reused on later deletes; only its confirm button has a listener
     * here.
     */
    private void showDeleteRemindDialog() {
        if (mDeleteRemindDialog == null) {
            mDeleteRemindDialog =  new CommonDialog(getContext());
            mDeleteRemindDialog.setHasTitleBar(false);
            mDeleteRemindDialog.setTip("确定删除该提醒？");
            mDeleteRemindDialog.setConfirmButtonClickListener(mDialogClickListener);
            mDeleteRemindDialog.setConfirmButtonText("删除");
            mDeleteRemindDialog.setCancelButtonText("取消");
        }
        mDeleteRemindDialog.show();
    }

    /**
     * On confirm, clears the alarm and re-anchors both calendars to now. It then rebuilds the
     * window and pickers, disables the delete button through onRemindStateChanged, hides the panel
     * and notifies the callback.
     */
    private CommonDialog.OnClickListener mDialogClickListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object o) {
            mAlarmStr = null;
            mCurrentCalendar = Calendar.getInstance();
            mInitialCalendar = Calendar.getInstance();
            initDayArray();
            initNumberPickers();
            onRemindStateChanged();
            toggleRemindLayout();
            if (mAlarmSettingCallback != null) {
                mAlarmSettingCallback.delete();
            }
        }
    };

    /**
     * save receives the new "yyyy/MM/dd HH:mm" string after a successful save; delete fires after
     * the dialog is confirmed.
     */
    public interface AlarmSettingCallback {
        void delete();
        void save(String alarmStr);
    }

    /**
     * May be left unset; both call sites check for null.
     */
    public void setAlarmSettingCallback(AlarmSettingCallback alarmSettingCallback) {
        this.mAlarmSettingCallback = alarmSettingCallback;
    }

    private AlarmSettingCallback mAlarmSettingCallback;
}

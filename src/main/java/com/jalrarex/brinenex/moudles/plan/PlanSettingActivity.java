/*
 * Collects a plan name, a trip length in days and an optional start date, then returns them to the
 * screen that launched it. onCreate reads the title, mode and initial day count from the launch
 * intent, with title and mode overridden by saved state. It then builds the two picker widgets and
 * either opens the keyboard on the name field or opens the day picker. The picker finish listeners
 * write their values into the text views, and both result paths read only those views. Finish
 * validates and returns RESULT_OK with string extras, while back, the up arrow and the last-step
 * button return PLAN_RESULT_CODE with a bundle.
 */
package com.jalrarex.brinenex.moudles.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.util.DatePickerWidget;
import com.jalrarex.brinenex.common.view.util.DayPickerWidget;
import com.jalrarex.brinenex.model.EventBusModel;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class PlanSettingActivity extends BaseActivity {

	public final static int PLAN_ADD_MODE = 1;

	public final static int PLAN_EDIT_MODE = 2;

	public final static int PLAN_RESULT_CODE = 1000;

	public final static String PLAN_RESULT_DAY = "plan_result_day";

	public final static String PLAN_RESULT_NAME = "plan_result_name";

	public final static String PLAN_NAME = "plan_name";

	public final static String PLAN_DAY_NUM = "plan_day_num";

	public final static String PLAN_DAY_DATE = "plan_day_date";

	public final static String PLAN_ADD_TITLE = "plan_add_title";

	public final static String PLAN_OPERATE_MODE = "plan_operate_mode";

	/**
	 * Value the day picker starts at when no positive day count is passed in; initDay() overrides
	 * it afterwards.
	 */
	public final static int PLAN_DAY_INIT_VALUE = 3;

	private int mPlanMode;

	private String mPlanTitle;

	/**
	 * Read from the launch intent under PLAN_RESULT_DAY, 0 when absent; it is not written in
	 * onSaveInstanceState, so after recreation it still comes from the intent.
	 */
	private int initDay;

	private EditText mPlanNameEt;

	private TextView mPlanDayNumText;

	private TextView mPlanDateText;

	private TextView mPlanLastStep;

	private TextView mPlanFinish;

	// 天数选取器
	private DayPickerWidget mDayPickerWidget;

	// 日期选取器
	private DatePickerWidget mDatePickerWidget;

	// EditText的焦点事件
	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focusing the name field resets both picker fields to the unfocused background, so at
			// most one field looks highlighted.
			if (hasFocus) {
				mPlanDayNumText.setBackgroundResource(R.drawable.text_field_unfocused);
				mPlanDateText.setBackgroundResource(R.drawable.text_field_unfocused);
			}
		}
	};

	// 事件监听
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Returns the current name and day count through setResultInfo, the same path as back
			// and the up arrow.
			case R.id.plan_activity_last_step: // 上一步
                setResultInfo();

				break;
			case R.id.plan_activity_setting_day_num: // 旅行天数
				settingDayClick();
				break;
			case R.id.plan_activity_setting_date: // 旅行时间
				// 处理响应事件
				mPlanNameEt.clearFocus();
				mPlanDayNumText.setBackgroundResource(R.drawable.text_field_unfocused);
				mPlanDateText.setBackgroundResource(R.drawable.text_field_focused);
				if (!mDatePickerWidget.isShowing()) {
					mDatePickerWidget.show();
				}

				break;
			case R.id.plan_activity_finish: // 提交
				// Name and day count are required; the start date is optional.
				if (StrUtils.isEmpty(mPlanNameEt.getText())) {
					Toast.show("计划名称不能为空");
					return;
				}
				if (StrUtils.isEmpty(mPlanDayNumText.getText())) {
					Toast.show("旅行天数不能为空");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra(PLAN_NAME, String.valueOf(mPlanNameEt.getText().toString()));
				intent.putExtra(PLAN_DAY_NUM, String.valueOf(mPlanDayNumText.getText().toString()));
				CharSequence dayCs = mPlanDateText.getText();
				// Text still equal to the default placeholder string counts as no date, so
				// PLAN_DAY_DATE is added only after a date was picked.
				if (!StrUtils.isEmpty(dayCs) && !dayCs.equals(getString(R.string.plan_setting_start_date_default))) {
					intent.putExtra(PLAN_DAY_DATE, String.valueOf(dayCs));
				}

                // RESULT_OK marks a submit; the back paths use PLAN_RESULT_CODE instead, so the
                // caller can tell them apart.
                setResult(RESULT_OK, intent);
				EventBus.getDefault().post(new EventBusModel.CreateScheduleEvent());
                finish();

				break;
			default:
				break;
			}
		}
	};

	// 天数完成点击
	private View.OnClickListener mOnFinishDayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPlanDayNumText.setText(String.valueOf(mDayPickerWidget.getCurrentValue()));
		}
	};

	// 日期完成点击
	private View.OnClickListener mOnFinishDateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The picker value is reformatted from yyyy-MM-dd to yyyy/MM/dd before display, and
			// the submit path passes this displayed form on.
			String formatStr = Utils.getDateStr(mDatePickerWidget.getCurrentValue(), "yyyy-MM-dd",
					"yyyy/MM/dd");
			mPlanDateText.setText(formatStr);
			// Switches from the placeholder colour to black once a real date is shown.
			mPlanDateText.setTextColor(getResources().getColor(R.color.common_black));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_activity_set);
		mPlanTitle = getIntent().getStringExtra(PLAN_ADD_TITLE);
		mPlanMode = getIntent().getIntExtra(PLAN_OPERATE_MODE, PLAN_ADD_MODE);
		initDay = getIntent().getIntExtra(PLAN_RESULT_DAY, 0);

		// On recreation only title and mode come from saved state; initDay still comes from the
		// intent.
		if (savedInstanceState != null) {
			mPlanTitle = savedInstanceState.getString(PLAN_ADD_TITLE);
			mPlanMode = savedInstanceState.getInt(PLAN_OPERATE_MODE, PLAN_ADD_MODE);
		}
        // Order matters: initData writes into views found by initView, and initDay calls
        // setInitValue on the day picker that initData creates.
        initView();
		initData();
		setTitle();
		initDay();

		// With no title the name field takes focus and the keyboard. With a title, the day picker
		// opens only when no positive day count was passed. For example, a title with
		// PLAN_RESULT_DAY 5 opens neither, and the day field shows "5".
		if (mPlanTitle == null || mPlanTitle.length() <= 0) {
			settingNameClick();
		} else {
			if (initDay <= 0) {
				settingDayClick();
			}
		}
	}

	private void initView() {
		mPlanNameEt = (EditText) findViewById(R.id.plan_activity_setting_name);
		mPlanNameEt.setOnFocusChangeListener(mOnFocusChangeListener);
		mPlanDayNumText = (TextView) findViewById(R.id.plan_activity_setting_day_num);
		mPlanDateText = (TextView) findViewById(R.id.plan_activity_setting_date);
		mPlanLastStep = (TextView) findViewById(R.id.plan_activity_last_step);
		mPlanFinish = (TextView) findViewById(R.id.plan_activity_finish);

		mPlanLastStep.setOnClickListener(mOnClickListener);
		mPlanDayNumText.setOnClickListener(mOnClickListener);
		mPlanDateText.setOnClickListener(mOnClickListener);
		mPlanFinish.setOnClickListener(mOnClickListener);
	}

	private void initDay() {
		// Zero or negative values leave the day text empty and the picker at PLAN_DAY_INIT_VALUE.
		if (initDay > 0) {
			mPlanDayNumText.setText("" + initDay);
			mDayPickerWidget.setInitValue(initDay);
		}
	}

	private void setTitle() {
		// A mode other than PLAN_ADD_MODE or PLAN_EDIT_MODE leaves the title unchanged.
		if (mPlanMode == PLAN_ADD_MODE) {
			setTitle(R.string.plan_setting_title_add);
		} else if (mPlanMode == PLAN_EDIT_MODE) {
			setTitle(R.string.plan_setting_title_edit);
		}
	}

	private void initData() {
		if (!StrUtils.isEmpty(mPlanTitle)) {
			// Prefills the name field with the title inserted into the format string resource.
			mPlanNameEt.setText(String.format(getString(R.string.plan_setting_format_title), mPlanTitle));
		}
		mDayPickerWidget = new DayPickerWidget(this);
		mDayPickerWidget.setInitValue(PLAN_DAY_INIT_VALUE);
		mDayPickerWidget.setOnFinishClickListener(mOnFinishDayClickListener);

		mDatePickerWidget = new DatePickerWidget(this);
		// Sets the earliest date the picker allows.
		mDatePickerWidget.setMinValue("1970/01/01");
		mDatePickerWidget.setOnFinishClickListener(mOnFinishDateClickListener);
	}

	private void settingDayClick() {
		// 处理响应事件
		mPlanNameEt.clearFocus();
		mPlanDayNumText.setBackgroundResource(R.drawable.text_field_focused);
		mPlanDateText.setBackgroundResource(R.drawable.text_field_unfocused);
		if (!mDayPickerWidget.isShowing()) {
			mDayPickerWidget.show();
		}
	}

	private void settingNameClick() {

		mPlanNameEt.setFocusable(true);
		mPlanNameEt.setFocusableInTouchMode(true);
		mPlanNameEt.requestFocus();
		// The keyboard is requested after 500 ms on a new Timer thread, after focus was requested
		// above; each call creates its own Timer.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mPlanNameEt.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mPlanNameEt, 0);
			}
		}, 500);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Only title and mode are saved here; the entered name, days and date are not put into
		// this bundle.
		outState.putString(PLAN_ADD_TITLE, mPlanTitle);
		outState.putInt(PLAN_OPERATE_MODE, mPlanMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
        // super is not called; setResultInfo sets the result and finishes the activity instead.
        setResultInfo();
	}

	private void setResultInfo() {
        Intent intent = new Intent(PlanSettingActivity.this, PlanAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(PLAN_RESULT_NAME, mPlanNameEt.getText().toString());
        // The day count is added only when the field has text; that text is set only from the
        // picker value or the initDay int, so Integer.valueOf gets digits.
        if (!StrUtils.isEmpty(mPlanDayNumText.getText().toString())) {
            bundle.putInt(PLAN_RESULT_DAY, Integer.valueOf(mPlanDayNumText.getText().toString()));
        }
        intent.putExtras(bundle);
        // Result code PLAN_RESULT_CODE (1000), with an intent aimed at PlanAddActivity carrying
        // the name and, if set, the day count.
        setResult(PLAN_RESULT_CODE, intent);
        finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
                // The up arrow returns the same result as back before the default handling runs.
                setResultInfo();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}

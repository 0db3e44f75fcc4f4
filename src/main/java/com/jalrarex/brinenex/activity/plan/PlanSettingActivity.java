/*
 * Collects the name, day count and start date for a new plan and returns them as strings to
 * PlanAddActivity, which creates the plan. The title and operate mode come from the intent, and
 * saved state replaces them after recreation. The title prefills the name through a format string,
 * and the mode picks the screen title. The pickers write confirmed values into the text views, and
 * finish reads those views back into the result extras.
 */
package com.jalrarex.brinenex.activity.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.util.StringUtil;
import com.jalrarex.brinenex.view.DayCountPicker;
import com.jalrarex.brinenex.view.DepartureDatePicker;

public class PlanSettingActivity extends BaseActivity {
	
	EditText nameEdit;
	TextView dayNumText;
	TextView dateText;

	private String title;
	private TextView lastStepText;
	private TextView finishText;

	private int operateMode;
	DayCountPicker dayNumPicker;
	DepartureDatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_activity_set);
		
		title = getIntent().getStringExtra("plan_add_title");
		operateMode = getIntent().getIntExtra("plan_operate_mode", 1);
		
		
		// Saved state, when present, replaces the intent values.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("plan_add_title");		
			operateMode = savedInstanceState.getInt("plan_operate_mode", 1);
		}		

		initActionBar();		
		initPickers();		
		addActionBarBackground();
	}

	/** 初始化视图. */
	private void initActionBar() {
		nameEdit = (EditText) findViewById(R.id.plan_activity_setting_name);
		nameEdit.setOnFocusChangeListener(focusListener);
		dayNumText = (TextView) findViewById(R.id.plan_activity_setting_day_num);
		dateText = (TextView) findViewById(R.id.plan_activity_setting_date);
		lastStepText = (TextView) findViewById(R.id.plan_activity_last_step);
		finishText = (TextView) findViewById(R.id.plan_activity_finish);
		
		lastStepText.setOnClickListener(clickListener);

		dayNumText.setOnClickListener(clickListener);
		dateText.setOnClickListener(clickListener);
		
		finishText.setOnClickListener(clickListener);
	}

	/** 根据操作模式设置标题. */
	private void addActionBarBackground() {
		// Mode 1 sets the add title and mode 2 the edit title; any other value leaves the title
		// unchanged.
		if (operateMode == 1) {
			setTitle(R.string.plan_setting_title_add);
		} else if (operateMode == 2) {
			setTitle(R.string.plan_setting_title_edit);
		}
	}

	/** 初始化选择框. */
	private void initPickers() {
		if (!StringUtil.isEmpty(title)) {
			nameEdit.setText(String.format(getString(R.string.plan_setting_format_title), title));
		}

		dayNumPicker = new DayCountPicker(this);
		// The day picker starts at three days.
		dayNumPicker.setDayNum(3);
		dayNumPicker.setOnConfirmListener(dayNumListener);
		
		datePicker = new DepartureDatePicker(this);
		datePicker.setOnConfirmListener(dateListener);
		
	}

	/** 点击按钮的响应. */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plan_activity_last_step:
				finish();
				break;
			case R.id.plan_activity_setting_day_num:			
				dayNumPicker.show();
				break;
			case R.id.plan_activity_setting_date:				
				datePicker.show();
				break;
			case R.id.plan_activity_finish:
				// 确认选择值，并回传
				String date = dateText.getText().toString();
				// The default text means no date and is sent as an empty string. Otherwise only
				// the part before the first escaped separator is kept, and whatever follows it is
				// dropped.
				if (getString(R.string.plan_setting_start_date_default).equals(date)) {
					date = "";
				} else {
					date = date.split("\uff0c")[0];
				}
				Intent i = new Intent();
				i.putExtra("plan_name", nameEdit.getText().toString());
				i.putExtra("plan_day_date", date);
				// The day count is sent as text, and PlanAddActivity parses it with
				// Integer.valueOf.
				i.putExtra("plan_day_num", dayNumText.getText().toString());

				setResult(RESULT_OK, i);
				finish();
				break;
			}
		}
	};

	/** 天数选择确认. */
	private View.OnClickListener dayNumListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dayNumText.setText(String.valueOf(dayNumPicker.getDayNum()));
		}
	};

	/** 日期选择确认. */
	private View.OnClickListener dateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dateText.setText(datePicker.getDateText());
			dateText.setTextColor(getResources().getColor(R.color.common_black));
		}
	};
	
	@Override
	protected void onSaveInstanceState(android.os.Bundle outState) {
		outState.putString("plan_add_title", title);
		outState.putInt("plan_operate_mode", operateMode);		
		super.onSaveInstanceState(outState);	
	};
	
	/** 根据标题是否为空，改变完成按钮颜色. */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.plan_activity_setting_name:
				// When the name field loses focus, the finish text turns gray for an empty name
				// and green otherwise. This is only a color cue: finish still works with an empty
				// name. The check is skipped while the screen is finishing.
				if (!hasFocus && !isFinishing()) {
					if (StringUtil.isEmpty(nameEdit.getText().toString())) {
						finishText.setTextColor(getResources().getColor(R.color.common_gray));
					} else {
						finishText.setTextColor(getResources().getColor(R.color.common_green));						
					}
				}				
				break;
			}
		}
	};

}

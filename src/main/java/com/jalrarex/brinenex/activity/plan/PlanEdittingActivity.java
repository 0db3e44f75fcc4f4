/*
 * Edits a saved plan. The plan comes from the intent or, after recreation, from saved state; its
 * destinations are read from the database by plan id, and fillPlanData writes them into the form
 * with the title, duration, departure date and public flag. The destination row opens
 * PlanAddActivity in edit mode, and the list it returns is kept in checkedDestinations until
 * saving. Save copies the form back into the plan, hands it and any re-picked destinations to
 * PlanDao.updatePlan, and returns the plan to the caller. Back asks for confirmation through a
 * dialog whenever hasUnsavedChanges reports a difference.
 */
package com.jalrarex.brinenex.activity.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.application.BrinenexApplication;
import com.jalrarex.brinenex.dao.PlanDao;
import com.jalrarex.brinenex.db.DbHelper;
import com.jalrarex.brinenex.dialog.TripCache;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.destination.DestinationItem;
import com.jalrarex.brinenex.util.DateUtils;
import com.jalrarex.brinenex.util.StringUtil;
import com.jalrarex.brinenex.view.DayCountPicker;
import com.jalrarex.brinenex.view.DepartureDatePicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanEdittingActivity extends BaseActivity {
	
	static final String TAG = PlanEdittingActivity.class.getSimpleName();

	/** 逗号分隔符. */
	private final String commaSeparator = "，";
	/** 列表分隔符. */
	private final String listSeparator = "、";

	private TextView destinationText;
	EditText nameEdit;
	TextView dayNumText;
	TextView dateText;
	private CheckBox publicCheckBox;
	private Button saveButton;

	DayCountPicker dayNumPicker;
	DepartureDatePicker datePicker;
	
	/**
	 * Changed in place by savePlan and returned as the activity result.
	 */
	Plan plan;
	private PlanDao planService = new PlanDao();
	/** 存储用到的地点. */
	List destinations;
	/** 重新选择的地点. */
	List checkedDestinations;
	private TripCache confirmDialog;
	RelativeLayout destinationLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyDarkStyle();
		
		setTitle(getString(R.string.plan_editting_actionbar_title));

		setContentView(R.layout.plan_activity_editting);

		plan = (Plan) getIntent().getSerializableExtra("plan_entity");
		// The intent extra wins. On recreation without one, the saved plan is restored and also
		// handed to the application plan cache.
		if (plan == null) {			
			if (savedInstanceState != null) {
				plan = (Plan) savedInstanceState.getSerializable("plan_entity");
				BrinenexApplication.planCache.setPlan(plan);
			}
		}
		
		// The views must be found before fillPlanData writes into them.
		addActionBarBackground();
		fillPlanData();

		// 设置标题
		setTitle(R.string.plan_setting_title_edit);
	}

	/** 初始化视图. */
	private void addActionBarBackground() {
		destinationText = (TextView) findViewById(R.id.plan_activity_setting_destination);
		destinationLayout = (RelativeLayout) findViewById(R.id.plan_activity_setting_destination_layout);
		destinationLayout.setOnClickListener(clickListener);
		
		nameEdit = (EditText) findViewById(R.id.plan_activity_setting_name);
		nameEdit.setOnFocusChangeListener(focusListener);
		dayNumText = (TextView) findViewById(R.id.plan_activity_setting_day_num);
		dateText = (TextView) findViewById(R.id.plan_activity_setting_date);
		publicCheckBox = (CheckBox) findViewById(R.id.plan_activity_setting_note_public_cb);

		dayNumPicker = new DayCountPicker(this);
		dayNumPicker.setOnConfirmListener(dayNumListener);
		
		datePicker = new DepartureDatePicker(this);
		datePicker.setOnConfirmListener(dateListener);

		dayNumText.setOnClickListener(clickListener);
		dateText.setOnClickListener(clickListener);

		saveButton = (Button) findViewById(R.id.plan_editting_activity_save);		
		saveButton.setOnClickListener(clickListener);
	}

	/** 填充旅途记录. */
	private void fillPlanData() {
		// With no plan, the form keeps its layout defaults.
		if (plan != null) {	
			loadDestinations();
			
			// 目的地
			destinationText.setText(destinationNames());
			
			// 标题
			if (!StringUtil.isEmpty(plan.title)) {
				nameEdit.setText(plan.title);
			}

			// 天数			
			dayNumText.setText(String.valueOf(plan.duration));

			// 日期
			Date date;
			// The date text is the stored date, the comma separator and the weekday; savePlan and
			// hasUnsavedChanges split on that separator to recover the date. A date that is empty
			// or does not parse as yyyy/MM/dd shows the gray default text instead.
			if (!StringUtil.isEmpty(plan.departure_date) && (date = DateUtils.parse(plan.departure_date, "yyyy/MM/dd")) != null) {
				dateText.setText(plan.departure_date 
						+ commaSeparator
						+ DateUtils.getWeekday(date));
				dateText.setTextColor(getResources().getColor(R.color.common_black));
			} else {
				dateText.setText(R.string.plan_setting_start_date_default);
				dateText.setTextColor(getResources().getColor(R.color.common_gray));
			}

			// 公开程度
			if (plan.is_notes_public == 0) {
				publicCheckBox.setChecked(false);
			} else {
				publicCheckBox.setChecked(true);
			}
			
			// The pickers start from the stored duration and date.
			dayNumPicker.setDayNum(plan.duration.intValue());
			datePicker.setDate(plan.departure_date);
		}

	}
	
	/** 保存instance. */
	@Override
	protected void onSaveInstanceState(android.os.Bundle outState) {
		outState.putSerializable("plan_entity", plan);		
		super.onSaveInstanceState(outState);	
	};

	/** 获得Plan的destination地点. */
	private void loadDestinations() {
		DbHelper helper = new DbHelper();
		// Loads the PlanDestination rows whose plan_id equals this plan's id.
		destinations = helper.queryList(PlanDestination.class, "plan_id", plan.id);	
	}
	
	/** 目的地名字拼接字符串.  */
	private String destinationNames() {
		StringBuilder s = new StringBuilder();
		// Each name is followed by the one-character separator, and the last separator is then
		// removed; for example, A and B give A、B. No destinations give an empty string.
		for (PlanDestination destination : (List<PlanDestination>) destinations) {
			s.append(destination.name + listSeparator);
		}	
		
		if (s.length() > 0) {
			s.deleteCharAt(s.length() - 1);
		}
		return s.toString();
	}
	
	/** 被选中的地点的字符串. */
	private String checkedDestinationNames() {
		StringBuilder s = new StringBuilder();
		// Uses the same joining for the list returned by PlanAddActivity, and is only called after
		// onActivityResult sets that list.
		for (DestinationItem destination : (List<DestinationItem>) checkedDestinations) {
			s.append(destination.name + listSeparator);
		}
		
		if (s.length() > 0) {
			s.deleteCharAt(s.length() - 1);
		}
		return s.toString();
	}

	/** 用户确认是否有需要丢掉的数据. */
	private boolean confirmDiscard() {
		boolean hasUnsavedChanges = hasUnsavedChanges();
		// Returns true when nothing changed, so back proceeds. Otherwise it shows the dialog,
		// built once and reused, whose OK finishes the screen, and returns false so the back press
		// is held.
		if (!hasUnsavedChanges) {
			return true;
		} else {		
			if (confirmDialog == null) {
				confirmDialog = new TripCache(PlanEdittingActivity.this);
				confirmDialog.setCancelVisible(false);
				confirmDialog.setMessage("操作尚未保存，确定放弃？");
				confirmDialog.setListener(new TripCache.DialogListener() {
					@Override
					public void onOkButton() {
						finish();
					}
				});
			}
			confirmDialog.show();
		}

		return false;
	}

	/** 按返回按钮的确认. */
	@Override
	public void onBackPressed() {
		if (confirmDiscard()) {
			super.onBackPressed();
		}
	};
	
	/** 点击按钮的响应. */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plan_activity_setting_date:				
				datePicker.show();
				break;
			case R.id.plan_activity_setting_day_num:			
				dayNumPicker.show();
				break;
			case R.id.plan_editting_activity_save:
				// Saving always returns the plan and finishes, even when nothing changed.
				savePlan();
				returnResult();
				break;
			case R.id.plan_activity_setting_destination_layout:
				Intent i = new Intent(PlanEdittingActivity.this, PlanAddActivity.class);
				// Passing the current destinations puts PlanAddActivity in edit mode.
				i.putExtra("plan_add_checked_list", (Serializable) destinations);
				startActivityForResult(i, 1);
				break;
			}
		}
	};


	/** 回传计划表的旅途. */
	final void returnResult() {
		Intent i = new Intent();
		i.putExtra("plan_entity", plan);
		setResult(RESULT_OK, i);
		finish();
	}
	
	/** 保存计划表旅途. */
	final void savePlan() {
		plan.title = nameEdit.getText().toString();
		// The day text comes from the plan or the day picker; Integer.valueOf needs it to be a
		// whole number.
		plan.duration = Integer.valueOf(dayNumText.getText().toString());
		
		// The default text means no date and is stored as empty. Otherwise the part after the
		// separator is dropped, reversing the format fillPlanData writes.
		if (getString(R.string.plan_setting_start_date_default).equals(dateText.getText())) {
			plan.departure_date = "";			
		} else {
			String pureDate = dateText.getText().toString().split(commaSeparator)[0];
			plan.departure_date = pureDate;
		}	

		plan.is_notes_public = publicCheckBox.isChecked() ? 1 : 0;
		
		List newDestinations = null;
		// Null is passed when the user did not re-pick destinations. Otherwise each returned
		// DestinationItem is copied into a new PlanDestination by name and destinations.
		if (checkedDestinations != null) {
			newDestinations = new ArrayList();
			for (DestinationItem destination : (List<DestinationItem>) checkedDestinations) {
				PlanDestination planDestination = new PlanDestination();
				planDestination.name = destination.name;
				planDestination.destinations = destination.destinations;
				newDestinations.add(planDestination);
			}
		}
		
		planService.updatePlan(plan, newDestinations, true);	
	}

	/** 按天更新地点记录. */
	private void saveWhichDay(int whichDay) {
		DbHelper helper = new DbHelper();
		helper.update(Location.class, "whichday", Integer.valueOf(whichDay), "plan_id", plan.id);
	}

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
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

	/** 判断数据是否改变. */
	final boolean hasUnsavedChanges() {
		// Starts as changed. It becomes false only when the public flag matches, no destinations
		// were re-picked, the title field matches (an empty stored title counts as matching), the
		// day text equals the duration, and the date text is the default or its date part equals
		// the stored date. A changed day count, for example duration 3 with text 5, leaves it true
		// and also flags the application plan cache as changed.
		boolean result = true;
		
		// 公开标志、地点列表、标题都未改变时，再比较天数和日期
		if ((publicCheckBox.isChecked() ? 1 : 0) == plan.is_notes_public && checkedDestinations == null
				&& (StringUtil.isEmpty(plan.title) || plan.title.equals(nameEdit.getText().toString()))) {
			// 天数：改变
			if (dayNumText.getText() != null && !String.valueOf(plan.duration).equals(dayNumText.getText().toString())) {
				if (BrinenexApplication.planCache != null) {
					BrinenexApplication.planCache.changed = true;
				}
			} else {
				// 日期: 为默认文字 或者 未改变
				CharSequence text = dateText.getText();
				if (!getResources().getString(R.string.plan_setting_start_date_default).equals(text)) {
					if (text.toString().split(commaSeparator)[0].equals(plan.departure_date)) {
						result = false;
					}
				} else {
					result = false;
				}
			}
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:
				// The DestinationItem list from PlanAddActivity's finish action; it replaces the
				// shown names until the plan is saved.
				checkedDestinations = (List) data.getSerializableExtra("plan_add_checked_list");
				destinationText.setText(checkedDestinationNames());
				
				break;
			}
		}
	}
}

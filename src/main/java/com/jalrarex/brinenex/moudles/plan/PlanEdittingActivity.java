/*
 * Edits one stored travel plan. It loads the plan from the launching intent or from saved state,
 * fills a form with destinations, name, day count, departure date, note visibility and cover, and
 * writes the changes back through PlanService on save. Destinations and cover come from child
 * activities whose results arrive in onActivityResult, and day count and date come from picker
 * widgets whose finish listeners write into text views. Those text views hold the edited values:
 * isDataChanged and updatePlan parse them back and compare them with mPlan. Shrinking the day
 * count removes the later days' locations from the shared plan cache and the database, and a new
 * cover is copied asynchronously before the activity finishes.
 */
package com.jalrarex.brinenex.moudles.plan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.SlidingCheckbox;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.util.DatePickerWidget;
import com.jalrarex.brinenex.common.view.util.DayPickerWidget;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.VO.DestinationVO;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.sxu.permission.CheckPermission;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Callers pass the plan under PLAN_ENTITY and can hide the delete menu by passing
 * PLAN_DELETE_PLAN_MODE as false. A save returns RESULT_OK with the updated plan under
 * "plan_entity", and a delete returns RESULT_OK with DELETE_PLAN set to true.
 */
public class PlanEdittingActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell the cover picker result from the destination
     * picker result.
     */
    public static final int REQUEST_CODE_PICK_PICS = 2;
    private static final String tag = PlanEdittingActivity.class.getSimpleName();
    /**
     * Extra keys are prefixed with the class name, and onSaveInstanceState reuses them as bundle
     * keys.
     */
    public static final String PLAN_ENTITY = PlanEdittingActivity.class.getName() + ".plan_entity";
    public static final String DELETE_PLAN = PlanEdittingActivity.class.getName() + ".delete_plan";
    public static final String PLAN_DELETE_PLAN_MODE = PlanEdittingActivity.class.getName() + ".delete_plan_mode";
    public static final int PLAN_EDIT_LOCATION_REQUEST_CODE = 1;
    /**
     * Sits between the date and the weekday in the date text view. updatePlan and isDataChanged
     * split on it to recover the date alone, so it must never appear inside a date string.
     */
    private final String mDateWeekSeparator = "，";
    /**
     * The formatters remove the trailing separator by deleting exactly one character, which only
     * works while this separator is a single character.
     */
    private final String mDestinationSeparator = "、";
    /**
     * Destinations currently shown. It is filled from the database in getDestinationList, replaced
     * in onActivityResult, and sent to PlanAddActivity as the pre-checked list.
     */
    private final ArrayList<PlanDestination> mPlanDestList = new ArrayList<>();
    private Plan mPlan;
    private TextView mPlanDestinationText;
    private TextView mPlanDayNumText;
    private TextView mPlanDateText;
    private EditText mPlanNameText;
    private SlidingCheckbox mPlanNotePublicCheckBox;
    private DayPickerWidget mDayPickerWidget;
    private DatePickerWidget mDatePickerWidget;
    private BaseSimpleDraweeView mCoverDraweeView;
    private Button mSave;
    /**
     * Null until the destination picker returns. Any non-null value counts as a change in
     * isDataChanged and makes updatePlan rewrite the destinations.
     */
    private ArrayList<DestinationVO> mCheckedDestinationList;
    /**
     * Path of the newly picked cover. A non-null value marks a cover change and makes updatePlan
     * take the asynchronous copy path.
     */
    private String mNewCoverFilename;
    /**
     * Chooses the thumbnail loader in onNewCoverSelected and is handed to the image copier in
     * updatePlan.
     */
    private boolean mIsNewTakenPhoto;
    private RelativeLayout mPlanDestinationLayout;
    /**
     * Set while the cover copy runs, so onBackPressed ignores back presses until the copy callback
     * finishes the activity.
     */
    private boolean mInterceptBackEvent = false;
    private CommonDialog mExitDialog;
    private CommonDialog mDeleteDialog;
    private PlanService mPlanService = new PlanService();
    /**
     * When false, onCreateOptionsMenu skips inflating the menu, so the delete item never appears.
     */
    private boolean mIsPlanCanDelete = true;
    /**
     * 用于更新CoverDraweeView的LayoutParams的高度，调整其为适当高度以符合显示要求
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // 重要，防止多次回调造成不必要开销
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // API levels from JELLY_BEAN_MR1 on use the renamed removal method; older ones
                // fall back to the deprecated name.
                mCoverDraweeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                mCoverDraweeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCoverDraweeView.getLayoutParams();
            // Only an explicit pixel width is positive; MATCH_PARENT and WRAP_CONTENT are negative
            // constants and skip the resize.
            if (layoutParams != null && layoutParams.width > 0) {
                // Keeps a 5:4 width-to-height ratio; a width of 500 gives a height of 400.
                layoutParams.height = layoutParams.width * 4 / 5;
                mCoverDraweeView.setLayoutParams(layoutParams);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setDarkActionBar();
        setTitle(R.string.plan_editting_actionbar_title);
        setContentView(R.layout.plan_activity_editting);

        // 获取传入的数据
        mPlan = getIntent().getParcelableExtra(PLAN_ENTITY);
        // With no extra given, deleting is allowed.
        mIsPlanCanDelete = getIntent().getBooleanExtra(PLAN_DELETE_PLAN_MODE, true);

        // The intent's plan takes precedence. Saved state is read only when the intent has none,
        // and the restored plan is also loaded into the shared plan cache.
        if (mPlan == null) {
            if (savedInstanceState != null) {
                mPlan = savedInstanceState.getParcelable(PLAN_ENTITY);
                BrinenexApplication.mPlanCache.init(mPlan);
            }
        }

        // A flag in saved state overrides the value read from the intent.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PLAN_DELETE_PLAN_MODE)) {
                mIsPlanCanDelete = savedInstanceState.getBoolean(PLAN_DELETE_PLAN_MODE, true);
            }
        }

        // initView must come first, because initData writes into the views and picker widgets that
        // initView creates.
        initView();
        initData();
    }

    private void initView() {

        mPlanDestinationText = (TextView) findViewById(R.id.plan_activity_setting_destination);
        mPlanDestinationLayout = (RelativeLayout) findViewById(R.id.plan_activity_setting_destination_layout);
        mPlanDestinationLayout.setOnClickListener(mOnClickListener);
        mPlanNameText = (EditText) findViewById(R.id.plan_activity_setting_name);
        mPlanNameText.setOnFocusChangeListener(mOnFocusChangeListener);

        mPlanDayNumText = (TextView) findViewById(R.id.plan_activity_setting_day_num);
        mPlanDateText = (TextView) findViewById(R.id.plan_activity_setting_date);
        mPlanNotePublicCheckBox = (SlidingCheckbox) findViewById(R.id.plan_activity_setting_note_public_cb);

        mDayPickerWidget = new DayPickerWidget(this);
        mDayPickerWidget.setOnFinishClickListener(mOnFinishDayClickListener);
        mDatePickerWidget = new DatePickerWidget(this);
        // The date picker will not go below this date.
        mDatePickerWidget.setMinValue("1970/01/01");
        mDatePickerWidget.setOnFinishClickListener(mOnFinishDateClickListener);

        mPlanDayNumText.setOnClickListener(mOnClickListener);
        mPlanDateText.setOnClickListener(mOnClickListener);

        mSave = (Button) findViewById(R.id.plan_editting_activity_save);
        mSave.setOnClickListener(mOnClickListener);

        mCoverDraweeView = (BaseSimpleDraweeView) findViewById(R.id.plan_editting_activity_cover);
        // Sizes the cover once its first layout pass gives it a width.
        mCoverDraweeView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        mCoverDraweeView.setOnClickListener(mOnClickListener);
        // Null makes setCoverImage load the plan's stored cover, which reads mPlan, so mPlan must
        // be set before initView runs.
        setCoverImage(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the stored plan on resume only while none is loaded, then fills the form from it.
        if (mPlan == null && new PlanService().getPlan(mPlanID) != null) {
            mPlan = new PlanService().getPlan(mPlanID);
            initData();
        }
    }

    private void initData() {

        // With no plan, every field keeps its layout default.
        if (mPlan != null) {

            // Reloads destinations from the database so the text matches what is stored for this
            // plan id.
            getDestinationList();
            mPlanDestinationText.setText(formatDestinationList());
            if (!StrUtils.isEmpty(mPlan.title)) {
                mPlanNameText.setText(mPlan.title);
            }
            mPlanDayNumText.setText(String.valueOf(mPlan.duration));
            if (!StrUtils.isEmpty(mPlan.departure_date)) {

                // Stored departure dates are parsed as yyyy/MM/dd. A date that fails to parse
                // falls back to the gray placeholder, the same as an empty date.
                Date date = Utils.getDate(mPlan.departure_date, "yyyy/MM/dd");
                if (date != null) {
                    // Shows the date, the separator, then the weekday. The save and change checks
                    // later split this text on the separator.
                    mPlanDateText.setText(mPlan.departure_date + mDateWeekSeparator + Utils.getWeekOfDate(date));
                    mPlanDateText.setTextColor(getResources().getColor(R.color.common_black));
                } else {
                    mPlanDateText.setText(R.string.plan_setting_start_date_default);
                    mPlanDateText.setTextColor(getResources().getColor(R.color.common_dark_gray));
                }
            } else {
                mPlanDateText.setText(R.string.plan_setting_start_date_default);
                mPlanDateText.setTextColor(getResources().getColor(R.color.common_dark_gray));
            }

            // Zero leaves the public switch off; any other value turns it on.
            if (mPlan.is_notes_public == 0) {
                mPlanNotePublicCheckBox.setChecked(false);
            } else {
                mPlanNotePublicCheckBox.setChecked(true);
            }

            // 设置滚轮初始值
            mDayPickerWidget.setInitValue(mPlan.duration);
            mDatePickerWidget.setInitValue(mPlan.departure_date);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true still displays the menu bar; only the delete item depends on the flag.
        if (mIsPlanCanDelete) {
            getMenuInflater().inflate(R.menu.plan_editting_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // if click home
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.plan_editting_menu_detele_plan:
                wantDeletePlan();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the dialog once and reuses it. Dismissing first means a dialog that is already open
     * is shown fresh.
     */
    private void wantDeletePlan() {
        if (mDeleteDialog == null) {
            mDeleteDialog = new CommonDialog(this);
            mDeleteDialog.setHasTitleBar(false);
            mDeleteDialog.setTip("确定删除此行程？");
            mDeleteDialog.setConfirmButtonClickListener(mDeletePlanListener);
        }
        if (mDeleteDialog.isShowing()) {
            mDeleteDialog.dismiss();
        }
        mDeleteDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Storing the plan lets onCreate restore it when a recreated activity's intent carries
        // none.
        outState.putParcelable(PLAN_ENTITY, mPlan);
        outState.putBoolean(PLAN_DELETE_PLAN_MODE, mIsPlanCanDelete);
        super.onSaveInstanceState(outState);
    }

    private void getDestinationList() {

        mPlanDestList.clear();
        // Loads every PlanDestination row whose plan_id matches this plan. A null result leaves
        // the list empty.
        List<PlanDestination> query = new DBHelper<PlanDestination>().queryForAll(PlanDestination.class, "plan_id", mPlan.id);
        if (query != null) {
            mPlanDestList.addAll(query);
        }
    }

    /**
     * Joins names with the separator; names A and B become A, separator, B, with no trailing
     * separator. An empty list gives an empty string.
     */
    private String formatDestinationList() {

        StringBuilder result = new StringBuilder();
        for (PlanDestination pd : mPlanDestList) {
            result.append(pd.name).append(mDestinationSeparator);
        }
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    /**
     * Same joining as formatDestinationList, but over the picker's result. It is called only after
     * mCheckedDestinationList has been set.
     */
    private String formatDestinationVOList() {
        StringBuilder result = new StringBuilder();
        for (DestinationVO pd : mCheckedDestinationList) {
            result.append(pd.name).append(mDestinationSeparator);
        }
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    /**
     * Returns true when nothing changed, so the back press proceeds. Otherwise it shows a reused
     * confirm dialog, whose confirm button finishes the activity, and returns false so the back
     * press stops here.
     */
    private boolean onExit() {

        if (isDataChanged()) {
            if (mExitDialog == null) {
                mExitDialog = new CommonDialog(this);
                mExitDialog.setHasTitleBar(false);
                mExitDialog.setTip("操作尚未保存，确定放弃？");
                mExitDialog.setConfirmButtonClickListener(new CommonDialog.OnClickListener() {

                    @Override
                    public void onClick(Object arg) {
                        finish();
                    }
                });
            }
            mExitDialog.show();
            return false;
        }

        return true;
    }

    /**
     * The annotation from the permission library ties this call to the read-storage permission.
     */
    @CheckPermission(permissions = Manifest.permission.READ_EXTERNAL_STORAGE)
    private void onSetCoverClicked() {

        Intent photoPickIntent = new Intent(this, PhotoPickActivity.class);
        photoPickIntent.putExtra(PhotoPickActivity.EXTRA_MAX_PHOTO_NUMBER, 0);
        startActivityForResult(photoPickIntent, REQUEST_CODE_PICK_PICS);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Logger.d(tag, "onClick");
            switch (v.getId()) {

                // 目的地
                case R.id.plan_activity_setting_destination_layout: {

                    // Clears focus from the name field and hides the keyboard before leaving for
                    // the destination picker.
                    mPlanNameText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mPlanNameText.getWindowToken(), 0);

                    // Each field click highlights its own field and resets the other two, so only
                    // one field looks focused at a time.
                    mPlanDestinationLayout.setBackgroundResource(R.drawable.text_field_focused);
                    mPlanDayNumText.setBackgroundResource(R.drawable.text_field_unfocused);
                    mPlanDateText.setBackgroundResource(R.drawable.text_field_unfocused);

                    Intent intent = new Intent(PlanEdittingActivity.this, PlanAddActivity.class);
                    // Passes the current destinations so the picker opens with them checked; the
                    // result comes back under the same key.
                    intent.putParcelableArrayListExtra("plan_add_checked_list", mPlanDestList);
                    startActivityForResult(intent, PLAN_EDIT_LOCATION_REQUEST_CODE);
                }
                break;

                // 活动时间
                case R.id.plan_activity_setting_day_num:
                    mPlanNameText.clearFocus();
                    mPlanDayNumText.setBackgroundResource(R.drawable.text_field_focused);
                    mPlanDateText.setBackgroundResource(R.drawable.text_field_unfocused);
                    mPlanDestinationLayout.setBackgroundResource(R.drawable.text_field_unfocused);

                    if (!mDayPickerWidget.isShowing()) {
                        mDayPickerWidget.show();

                        // Starts the wheel at the shown day count, such as 3 for the text "3". A
                        // value that is not positive starts it at 1.
                        int currDayTemp = -1;
                        if (mPlanDayNumText.getText() != null) {
                            currDayTemp = Integer.parseInt(mPlanDayNumText.getText().toString());
                        }
                        if (currDayTemp > 0) {
                            mDayPickerWidget.setValue(currDayTemp);
                        } else {
                            mDayPickerWidget.setValue(1);
                        }
                    }
                    break;

                // 出发日期
                case R.id.plan_activity_setting_date:
                    mPlanNameText.clearFocus();
                    mPlanDateText.setBackgroundResource(R.drawable.text_field_focused);
                    mPlanDayNumText.setBackgroundResource(R.drawable.text_field_unfocused);
                    mPlanDestinationLayout.setBackgroundResource(R.drawable.text_field_unfocused);
                    if (!mDatePickerWidget.isShowing()) {
                        mDatePickerWidget.show();
                    }
                    break;

                case R.id.plan_editting_activity_cover: {
                    onSetCoverClicked();
                    break;
                }
                case R.id.plan_editting_activity_save: {
                    Logger.d(tag, "onClick | save clicked");

                    // Blocks the save only when the picker returned an empty list. A null list,
                    // meaning the picker never returned, passes this check.
                    if (mCheckedDestinationList != null && mCheckedDestinationList.size() < 1) {
                        Toast.show("目的地不能为空！");
                    } else if (StrUtils.isEmpty(mPlanNameText.getText().toString())) {
                        Toast.show("计划名称不能为空！");
                    } else if (isDataChanged()) {
                        final int curPlanDayNum = Integer.valueOf(mPlanDayNumText.getText().toString());
                        // Shrinking triggers a confirmation. Going from 5 to 3 days reports 2 days
                        // lost, and on confirm it removes day indexes 3 and 4 from the cache and
                        // the database.
                        if (mPlan.duration > curPlanDayNum) {

                            CommonDialog dialog = new CommonDialog(PlanEdittingActivity.this);
                            dialog.setHasTitleBar(false);
                            dialog.setTip("旅行天数少于当前行程，最后" + (mPlan.duration - curPlanDayNum) + "天行程将被删除");
                            dialog.setConfirmButtonText("确定删除");
                            dialog.setConfirmButtonTextColor(getResources().getColor(R.color.common_red));
                            dialog.setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(Object arg) {

                                    if (BrinenexApplication.mPlanCache.getLocationMap() != null) {
                                        for (int i = curPlanDayNum; i < mPlan.duration; i++) {
                                            BrinenexApplication.mPlanCache.getLocationMap().remove(i);
                                        }
                                    }
                                    // These loops must run before updatePlan, because updatePlan
                                    // overwrites mPlan.duration, which is their upper bound.
                                    for (int i = curPlanDayNum; i < mPlan.duration; i++) {
                                        removePlanOfDay(i);
                                    }
                                    updatePlan();
                                }
                            });
                            dialog.show();

                        } else {
                            // Growing from 3 to 5 days adds empty location lists under keys 3 and
                            // 4 in the cache; the database is left as it is.
                            if (BrinenexApplication.mPlanCache.getLocationMap() != null) {
                                for (int i = mPlan.duration; i < curPlanDayNum; i++) {
                                    BrinenexApplication.mPlanCache.getLocationMap().put(i, new ArrayList<>());
                                }
                            }
                            updatePlan();
                        }
                    } else {
                        Logger.d(tag, "onClick | no change");
                        finish();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    private CommonDialog.OnClickListener mDeletePlanListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object arg) {
            // Deletes the plan and returns DELETE_PLAN as true so the caller can drop it.
            new PlanService().delete(mPlan);
            Intent intent = new Intent();
            intent.putExtra(DELETE_PLAN, true);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focusing the name field clears the highlight from the other three fields.
            if (hasFocus) {
                mPlanDestinationLayout.setBackgroundResource(R.drawable.text_field_unfocused);
                mPlanDayNumText.setBackgroundResource(R.drawable.text_field_unfocused);
                mPlanDateText.setBackgroundResource(R.drawable.text_field_unfocused);
            }
        }
    };


    @Override
    public void onBackPressed() {
        // While the cover copy is running, back presses are swallowed.
        if (mInterceptBackEvent) {
            return;
        }
        if (onExit()) {
            super.onBackPressed();
        }
    }

    /**
     * 完成按钮点击之后，将表单内容保存到行程，然后返回结果并结束页面
     */
    private void updatePlan() {

        // Copies the form's text values into mPlan. The day text must parse as an integer here.
        mPlan.title = mPlanNameText.getText().toString();
        mPlan.duration = Integer.valueOf(mPlanDayNumText.getText().toString());
        // Placeholder text means no date was chosen, so an empty string is stored.
        if (getString(R.string.plan_setting_start_date_default).equals(mPlanDateText.getText())) {
            mPlan.departure_date = "";
        } else {
            String dateText = mPlanDateText.getText().toString();
            // Drops the weekday suffix, leaving only the date part.
            String departureDateStr = dateText.split(mDateWeekSeparator)[0];
            // A date shown as stored (yyyy/MM/dd) does not convert and is kept as it is.
            String newDepartureDate = Utils.getDateStr(departureDateStr, "yyyy-MM-dd", "yyyy/MM/dd");
            // The picker produces yyyy-MM-dd, while stored dates are read as yyyy/MM/dd, so the
            // conversion keeps stored dates in one format.
            if (!StrUtils.isEmpty(newDepartureDate)) {
                departureDateStr = newDepartureDate;
            }
            mPlan.departure_date = departureDateStr;
        }
        mPlan.is_notes_public = mPlanNotePublicCheckBox.isChecked() ? 1 : 0;

        // Stays null when the destination picker never returned, and is passed to update as null.
        List<PlanDestination> planDestinationListCopy = null;
        if (mCheckedDestinationList != null) {
            planDestinationListCopy = new ArrayList<PlanDestination>();
            for (DestinationVO checkedDestination : mCheckedDestinationList) {
                PlanDestination destination = new PlanDestination();
                destination.name = checkedDestination.name;
                destination.destinations = checkedDestination.destinations;
                planDestinationListCopy.add(destination);
            }
        }


        // For a new cover, it names the cover, saves the plan, blocks back presses, shows the
        // loading bar and starts the copy. mCopyCallback then returns the result and finishes.
        if (mNewCoverFilename != null) {

            // The stored cover name is a fixed prefix plus a random name generated from the source
            // path.
            mPlan.cover_name = "usercover_" + FileUtil.generateRandomFileName(mNewCoverFilename);
            mPlanService.update(mPlan, planDestinationListCopy, true);
            mInterceptBackEvent = true;
            showLoadingBar();
            ImageUtil.ForUser.copyAsUserImageAsynchronously(mNewCoverFilename, mPlan.cover_name, mIsNewTakenPhoto, mCopyCallback);

        } else {
            // Without a new cover, it saves, returns the plan and finishes at once.
            mPlanService.update(mPlan, planDestinationListCopy, true);
            Intent data = new Intent();
            data.putExtra("plan_entity", mPlan);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void removePlanOfDay(int day) {
        // 清理多余天数数据
        DBHelper<Location> helper = new DBHelper<Location>();
        // Deletes every Location row for that zero-based day index of this plan.
        helper.removeAll(Location.class, "whichday", day, "plan_id", mPlan.id);
    }

    /**
     * Checks run in order and the first difference returns true. The day count check also sets the
     * cache's dayChanged flag, but only when no earlier check has already returned.
     */
    private boolean isDataChanged() {
        // 图片更改
        if (mNewCoverFilename != null) {
            return true;
        }

        // 公开程度改变了
        if ((mPlanNotePublicCheckBox.isChecked() ? 1 : 0) != mPlan.is_notes_public) {
            return true;
        }

        // 目的地更改
        if (mCheckedDestinationList != null) {
            // Any picker return counts as a change, even if the same destinations were chosen.
            return true;
        }

        // 标题更改
        if (!(mPlan.title == null ? "" : mPlan.title).equals(mPlanNameText.getText().toString())) {
            return true;
        }

        // 天数更改
        if (mPlanDayNumText.getText() != null && !String.valueOf(mPlan.duration).equals(mPlanDayNumText.getText().toString())) {
            if (BrinenexApplication.mPlanCache != null) {
                BrinenexApplication.mPlanCache.dayChanged = true;
            }
            return true;
        }

        CharSequence departureDate = mPlanDateText.getText();
        // Placeholder text counts as unchanged.
        if (getResources().getString(R.string.plan_setting_start_date_default).equals(departureDate)) {
            return false;
        } else {
            // The date is normalized the same way as in updatePlan before it is compared with the
            // stored value.
            String departureDateStr = departureDate.toString().split(mDateWeekSeparator)[0];
            if (!StrUtils.isEmpty(departureDateStr)) {
                String newDepartureDate = Utils.getDateStr(departureDateStr, "yyyy-MM-dd", "yyyy/MM/dd");
                if (!StrUtils.isEmpty(newDepartureDate)) {
                    departureDateStr = newDepartureDate;
                }
            }
            if (StrUtils.isEmpty(departureDateStr)) {
                return false;
            } else {
                if (departureDateStr.equals(mPlan.departure_date)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers leave the form untouched.
        if (resultCode == RESULT_OK) {
            if (data != null && requestCode == PLAN_EDIT_LOCATION_REQUEST_CODE) {

                // The new destinations are written to storage here at once, not on Save, and then
                // shown.
                mCheckedDestinationList = data.getParcelableArrayListExtra("plan_add_checked_list");
                mPlanDestList.clear();
                for (DestinationVO checkedDestination : mCheckedDestinationList) {
                    PlanDestination destination = new PlanDestination();
                    destination.name = checkedDestination.name;
                    destination.destinations = checkedDestination.destinations;
                    mPlanDestList.add(destination);
                }
                new PlanService().update(mPlan, mPlanDestList, true);
                mPlanDestinationText.setText(formatDestinationVOList());

            } else if (data != null && requestCode == REQUEST_CODE_PICK_PICS) {
                ArrayList<String> photoListPicked = data.getStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS);
                boolean isNewTakenPhoto = data.getBooleanExtra(PhotoPickActivity.RESULT_EXTRA_RESULT_NEW_PHOTO, false);

                // Only the first picked photo is used.
                if (!Utils.emptyCollection(photoListPicked)) {
                    onNewCoverSelected(photoListPicked.get(0), isNewTakenPhoto);
                }
            }
        }
    }

    private void onNewCoverSelected(String filename, boolean isNewTakenPhoto) {

        // A null path or a failed thumbnail keeps the old cover, and no cover change is recorded.
        if (filename == null) {
            return;
        }

        // 读取 Thumbnail
        Bitmap coverThumbnail;
        if (isNewTakenPhoto) {
            // Newly taken photos are read with their orientation corrected.
            coverThumbnail = ImageUtil.getImageThumbnailWithFixedOrientation(filename, 560);
        } else {
            coverThumbnail = ImageUtil.getImageThumbnailOfDefaultWidth(filename);
        }

        if (coverThumbnail == null) {
            return;
        }

        setCoverImage(coverThumbnail);
        // Recorded only after the thumbnail is shown, so isDataChanged reports a cover change only
        // for an image that actually loaded.
        mNewCoverFilename = filename;
        mIsNewTakenPhoto = isNewTakenPhoto;
    }

    private void setCoverImage(Bitmap bitmap) {
        if (bitmap == null) {
            // Loads the plan's cover by its stored name. On failure it falls back to the cover id
            // built from the plan id, posted to the UI thread because it updates a view.
            ImageUtil.displayImage(mPlan.cover_name, mCoverDraweeView, new ImageUtil.Callback() {
                @Override
                public void onSuccess(Object data, Bitmap bitmap) {

                }

                @Override
                public void onFail(Object data) {
                    PlanEdittingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageUtil.displayImage(ImageUtil.ForUser.getCoverId(mPlan.id), mCoverDraweeView);
                        }
                    });

                }
            }, null);
        } else {
            // Swaps in the new bitmap first, then recycles the previous one if it was a plain
            // bitmap drawable.
            Drawable drawable = mCoverDraweeView.getDrawable();
            Bitmap oldBitmap = null;
            if (drawable instanceof BitmapDrawable) {
                oldBitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            mCoverDraweeView.setImageBitmap(bitmap);
            if (oldBitmap != null) {
                oldBitmap.recycle();
            }
        }
    }

    /**
     * callback to be called after files copied successfully
     */
    private FileUtil.FileCopyCallback mCopyCallback = new FileUtil.FileCopyCallback() {
        @Override
        public void copied(String source, String destination) {
            // image copied successfully, upload the saved cover image
            ImageUploader.getInstance().uploadSavedUserImage(0, null, mPlan.cover_name);
            returnPlanAndFinish();
        }

        private void returnPlanAndFinish() {
            // finish this activity in main(UI) thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra("plan_entity", mPlan);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        @Override
        public void fail(String source, String destination) {
            // the plan is already saved, so return the result as after a copy
            returnPlanAndFinish();
        }
    };

    private View.OnClickListener mOnFinishDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Writes the wheel value into the text view, which save and isDataChanged later parse.
            mPlanDayNumText.setText(String.valueOf(mDayPickerWidget.getCurrentValue()));
        }
    };

    private View.OnClickListener mOnFinishDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker value is parsed as yyyy-MM-dd to find the weekday, and the weekday is
            // appended after the separator that the save code later strips.
            String selectedDateStr = String.valueOf(mDatePickerWidget.getCurrentValue());
            //获取完日期  后面跟着语句显示 周几
            Date date = Utils.getDate(selectedDateStr, "yyyy-MM-dd");
            mPlanDateText.setText(selectedDateStr + mDateWeekSeparator + Utils.getWeekOfDate(date));
        }
    };
}

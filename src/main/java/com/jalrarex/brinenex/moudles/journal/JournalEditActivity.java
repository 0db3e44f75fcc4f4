/*
 * Edits the travel journal of one plan as a list: a cover and author header, an intro header of
 * trip fields and a reward banner, then for each day a section row followed by its location rows
 * with comments, and a summary footer. onCreate restores the plan and builds the views. initData
 * loads the journal and comments and builds the rows on a worker thread; JournalHandler applies
 * that result, rebuilding it if the departure date changed meanwhile. Taps open editor screens
 * whose answers onActivityResult routes by request code into mListItems, the adapter and the
 * stores. Summary, intro, day, new-comment and preview actions need a logged-in user.
 */
package com.jalrarex.brinenex.moudles.journal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.logic.ISyncTaskHandler;
import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.poicomment.PoiCommentPublishView;
import com.jalrarex.brinenex.common.view.util.DatePickerWidget;
import com.jalrarex.brinenex.common.view.util.LabelPicketWidget;
import com.jalrarex.brinenex.model.Daily;
import com.jalrarex.brinenex.model.Journal;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.service.DailyService;
import com.jalrarex.brinenex.model.service.JournalService;
import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.service.PoiCommentService;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;
import com.jalrarex.brinenex.moudles.dialog.JournalLabelDialogActivity;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.impression.PoiCommentEditActivity;
import com.jalrarex.brinenex.moudles.journal.adapter.JournalEditAdapter;
import com.jalrarex.brinenex.moudles.journal.view.JournalEditFrameLayout;
import com.jalrarex.brinenex.moudles.plan.PlanEdittingActivity;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sxu.permission.CheckPermission;
import com.sxu.permission.PermissionAspect;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class JournalEditActivity extends BaseActivity {

    /** Host of the reward banner image; a setting (the tests, the start command) may point it elsewhere. */
    public static String REWARD_HOST = "http://travel.example";

    /**
     * Key for the Plan parcelable in the launching intent, in the result that finish() returns, in
     * the PLAN_SETTING answer and in saved instance state.
     */
    public static final String PLAN_ENTITY = "plan_entity";
    private final String tag = JournalEditActivity.class.getSimpleName();
    /**
     * Message code for the item list that the worker thread started in initData hands to
     * JournalHandler.
     */
    public static final int MESSAGE_GET_LIST_CODE = 201;
    /**
     * 行程设置
     */
    public static final int PLAN_SETTING = 100;
    /**
     * 评论编辑
     */
    public static final int IMPRESSION_EDIT = 101;
    /**
     * 游记总结编辑
     */
    public static final int JOURNAL_SUMMARY_EDIT = 102;
    /**
     * Request code for the one-photo picker opened by openCoverPicker; its answer is passed on to
     * onNewCoverSelected.
     */
    public static final int REQUEST_CODE_PICK_PICS = 103;
    /**
     * 游记简介编辑
     */
    public static final int JOURNAL_INTRO_EDIT = 104;
    /**
     * 游记日总结编辑
     */
    public static final int JOURNAL_DAILY_EDIT = 105;
    /**
     * 游记发表状态变化后是否需要关闭页面
     */
    public static final int JOURNAL_PUBLISHED_CHANGED_NEED_FINISH_CODE = 106;
    /**
     * 编辑标签返回的结果码
     */
    public static final int JOURNAL_EDIT_LABEL = 107;
    /**
     * 动画时长，单位毫秒
     */
    public static final int TRANSLATION_TIME = 500;


    private ListView mLocationListView;
    private TextView mListHeaderNameView;
    private ImageView mListHeadImageView;
    private RelativeLayout relaBanner;
    private TextView mListHeaderDescView;
    private BaseSimpleDraweeView mListHeaderImageView;
    private BaseSimpleDraweeView mListHeaderAvatarView;
    private View mListHeaderView;
    private View mListHeaderIntroLayout;
    private View mListFooterView;
    private TextView mListHeaderIntroView;
    private TextView mFooterSummaryView;
    private TextView mFooterSummaryNoDataView;
    private ProgressBar mProgressBar;
    private JournalEditAdapter mJournalEditAdapter;
    private JournalEditFrameLayout mFrameLayout;
    private TextView mListHeadTxtSpending;
    private TextView mListHeadTxtLabel;
    private TextView mTxtEditDegree;
    private TextView mTxtEditDegreeInfo;
    private TextView mTxtEditTime;
    private TextView mTxtEditCommon;
    private RelativeLayout mListHeadRelativeLabel;
    //横幅的高度
    private int mImageViewHeight;
    //整个的列表高度
    private int mListViewHeight;

    private RelativeLayout mListHeadRelativeTime;
    private RelativeLayout mListHeadRelativeCommon;
    private RelativeLayout mListHeadRelativeDegree;
    private RelativeLayout mListHeadRelativeSpending;

    private TextView txtEditInit;
    private TextView mTxtEditCancel;
    private TextView mTxtEditClear;
    private TextView mTxtEditConfirm;

    private DatePickerWidget mDatePickerWidget;
    private LabelPicketWidget mLabelPickWidget;

    private RelativeLayout mRelaEditGroup;
    private EditText mEditSpending;
    /**
     * Last accepted per-person spending, kept as bare number text without the currency sign; null
     * or empty means unset. screenPlan copies it into the plan, and the text watcher restores it
     * when input goes over the limit.
     */
    private String mEditString;


    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * constructor binds it to the main looper and handleMessage runs on the UI thread.
     */
    private JournalHandler mHandler = new JournalHandler();

    class JournalHandler extends Handler {
        public JournalHandler() {
            super();
        }

        public JournalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the list built by getListItemsData on the worker thread; one built before
            // a later date change is built again. mListItems is replaced before the adapter is
            // refreshed, so click handlers index the same rows the adapter shows.
            if (msg.what == MESSAGE_GET_LIST_CODE) {
                List<ListItem> listItems = (List<ListItem>) msg.obj;
                if (msg.arg1 != mListVersion) {
                    listItems = getListItemsData(mCommentList);
                }
                mListItems.clear();
                mListItems.addAll(listItems);
                mJournalEditAdapter.refreshList(listItems);
                if (mJournal != null && !StrUtils.isEmpty(mJournal.summary)) {
                    mFooterSummaryView.setText(mJournal.summary);
                }
                checkJournalSummaryShow();
                checkJournalIntroShow();
                updateHeaderViewShow();
                // The cover is shown only once the data has loaded; if loading cover_name fails,
                // mShowCoverCallback falls back to the cover derived from the plan id.
                ImageUtil.displayImage(mPlan.cover_name, mListHeaderImageView, mShowCoverCallback, mPlan.cover_name);
                mProgressBar.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Plan being edited. onCreate sets it from the intent or saved state, and a PLAN_SETTING
     * answer can replace it. initView and the click paths dereference it without a check, so a
     * plan must be supplied.
     */
    private Plan mPlan;
    /**
     * Journal row for the plan, or null until a summary or intro is first saved, which creates it.
     */
    private Journal mJournal;
    /**
     * Comments loaded once in initData; every later rebuild of the rows reuses this list.
     */
    private List<PoiComment> mCommentList;
    /**
     * Copy of the rows the adapter shows, indexed by adapter position (list position minus header
     * views). Click and result handlers look rows up here, so it is replaced every time the
     * adapter is refreshed.
     */
    private List<ListItem> mListItems = new ArrayList<>();
    /**
     * Raised on every departure-date change; JournalHandler rebuilds a worker result stamped with
     * an older value.
     */
    private int mListVersion;
    /**
     * Comments keyed by location_uuid, filled by generateCommentCache; when two comments share a
     * key, the later one in the list wins.
     */
    private Map<String, PoiComment> mCommentCache = new HashMap<>();
    private boolean mHasDataChanged;
    /**
     * Taken from EXTRA_DISABLE_PREVIEW; when true the preview menu is never inflated.
     */
    private boolean mDisablePreview;
    private JournalService mJournalService = new JournalService();
    /**
     * Forwarded to the preview screen. It is read from the intent first and from saved state only
     * when the intent gives false.
     */
    private boolean mIsJournalPublishedNeedFinish = false;
    /**
     * Built from JournalDetailActivity's class name, so both screens use the same extra key for
     * this flag.
     */
    public static final String JOURNAL_PUBLISHED_CHANGED_NEED_FINISH = JournalDetailActivity.class.getName()
            + "_journal_published_changed_need_finish";

    public View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The avatar view's tag must hold the user id as decimal text; a non-numeric tag
            // throws NumberFormatException.
            int uid = Integer.valueOf(v.getTag().toString());
            // 去到该用户的profile页面
            Intent profileIntent = new Intent(JournalEditActivity.this, ProfileActivity.class);
            profileIntent.putExtra(ProfileActivity.EXTRA_UID, uid);
            startActivity(profileIntent);
        }
    };

    /**
     * After a login started from the preview menu, opens the preview that was asked for.
     */
    private LoginDialog.LoginCallBack mLoginShowJournalCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object object) {
        }

        @Override
        public void success(Object object) {
            openJournalPreview();
            updateHeaderUserAvatar();
        }

        @Override
        public void cancel(Object object) {
        }
    };
    private PoiCommentPublishView poiCommentPublishView;

    /**
     * The object handed back is the position passed to showLoginDialog, so a login started by a
     * row tap continues with that same row.
     */
    private LoginDialog.LoginCallBack mLoginClickCommentCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object object) {
        }

        @Override
        public void success(Object object) {
            updateHeaderUserAvatar();
            if (object != null) {
                operationPoiComment(Integer.valueOf(object.toString()));
            }
        }

        @Override
        public void cancel(Object object) {
        }
    };

    /**
     * Day-section edit taps. Without a user, the position travels through the login dialog and
     * mEditDailyCallBack reopens that day's editor after login.
     */
    private JournalEditAdapter.DailyEditCallback mDailyEditCallback = new JournalEditAdapter.DailyEditCallback() {
        @Override
        public void select(int pos) {
            if (BrinenexApplication.getUser_2() != null) {
                editDailyContent(pos);
            } else {
                showLoginDialog(pos, mEditDailyCallBack);
            }
        }
    };

    private void updateHeaderUserAvatar() {
    }

    private void updateHeaderViewShow() {
    }

    /**
     * Used for every cover display; a successful load needs no further action.
     */
    private ImageUtil.Callback mShowCoverCallback = new ImageUtil.Callback() {
        @Override
        public void onSuccess(Object object, Bitmap bitmap) {
        }

        @Override
        public void onFail(Object object) {
            // The fallback is posted to the UI thread because it changes the header view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageUtil.displayImage(ImageUtil.ForUser.getCoverId(mPlan.id.intValue()), mListHeaderImageView);
                }
            });
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions count the two header views, so they are subtracted first: list
            // position 5 becomes index 3. A tap on the footer gives an index equal to the size,
            // which is out of range and ignored.
            int adapterPosition = position - mLocationListView.getHeaderViewsCount();
            if (adapterPosition >= 0 && adapterPosition < mListItems.size()) {
                ListItem item = mListItems.get(adapterPosition);
                if (item.isSection()) {
                    return;
                }
                if (item instanceof JournalItemVO) {
                    JournalItemVO vo = (JournalItemVO) item;
                    if (vo != null) {
                        // A location without a comment needs a user, because operationPoiComment
                        // fills the new comment's user_id from the logged-in account; an existing
                        // comment opens without login.
                        if (vo.comment == null) {
                            if (BrinenexApplication.getUser_2() == null) {
                                showLoginDialog(adapterPosition);
                            } else {
                                operationPoiComment(adapterPosition);
                            }
                        } else {
                            operationPoiComment(adapterPosition);
                        }
                    }
                }
            }
        }
    };
    private View.OnClickListener mOnFinishDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlan.departure_date = Utils.getDateStr(mDatePickerWidget.getCurrentValue(), "yyyy-MM-dd", "yyyy/MM/dd");
            // Raising the version first makes any worker result still in flight be rebuilt against
            // the new date. The synchronous rebuild here gives each day section its new calendar
            // date right away.
            mListVersion++;
            List<ListItem> listItems = getListItemsData(mCommentList);
            mListItems.clear();
            mListItems.addAll(listItems);
            mJournalEditAdapter.refreshList(listItems);
            mTxtEditTime.setText(Utils.getDateStr(mDatePickerWidget.getCurrentValue(), "yyyy-MM-dd", "yyyy/MM/dd"));
            mTxtEditTime.setTextColor(JournalEditActivity.this.getResources().getColor(R.color.jouranle_edit_label));
        }
    };

    //干扰标签回调
    private LabelPicketWidget.OnTypeClickListener mOnFinishTypeClickListener = new LabelPicketWidget.OnTypeClickListener() {

        @Override
        public void onType(int type, String content) {
            // Type 1 comes from showLabelPicket(1), the companions field. Any other type is the
            // disturbance field, which also refreshes the line with the day and location counts.
            if (type == 1) {
                mTxtEditCommon.setText(content);
                mTxtEditCommon.setTextColor(JournalEditActivity.this.getResources().getColor(R.color.jouranle_edit_label));
            } else {
                initDegreeInfoText();
                mTxtEditDegree.setText(content);
                mTxtEditDegree.setTextColor(JournalEditActivity.this.getResources().getColor(R.color.jouranle_edit_label));
            }
        }

        @Override
        public void onClear(int type) {
            // Clearing restores the grey placeholder; for disturbance, the count line is emptied
            // as well.
            if (type == 1) {
                mTxtEditCommon.setText(getResources().getString(R.string.journal_preview_default_setting));
                mTxtEditCommon.setTextColor(JournalEditActivity.this.getResources().getColor(R.color.common_6c));
            } else {
                mTxtEditDegreeInfo.setText("");
                mTxtEditDegree.setText(getResources().getString(R.string.journal_preview_default_setting));
                mTxtEditDegree.setTextColor(JournalEditActivity.this.getResources().getColor(R.color.common_6c));
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves every header, footer and spending-editor view and dispatches on
            // the view id.
            switch (v.getId()) {
                case R.id.pull_zoom_image:
                    // Goes through the permission check before the picker opens; see
                    // requestChangeCover.
                    requestChangeCover();
                    break;
                case R.id.journal_header_setting:
                    Intent intent = new Intent(JournalEditActivity.this, PlanEdittingActivity.class);
                    intent.putExtra(PlanEdittingActivity.PLAN_ENTITY, mPlan);
                    intent.putExtra(PlanEdittingActivity.PLAN_DELETE_PLAN_MODE, false);
                    // The edited plan comes back through onActivityResult under PLAN_SETTING.
                    startActivityForResult(intent, PLAN_SETTING);
                    break;
                case R.id.journal_edit_txt_confirm:
                    // The text goes through a float and back, so "12" is stored and shown as
                    // "12.0", for example "￥12.0/人". Empty input, or no number such as a lone
                    // ".", resets the field to the grey placeholder.
                    mEditString = mEditSpending.getText().toString();
                    if (!StrUtils.isEmpty(mEditString)) {
                        try {
                            float mark = Float.valueOf(mEditString);
                            mEditString = String.valueOf(mark);
                        } catch (NumberFormatException e) {
                            mEditString = "";
                        }
                        if (mEditString.length() > 0) {
                            mListHeadTxtSpending.setText("￥" + mEditString + "/人");
                            mListHeadTxtSpending.setTextColor(JournalEditActivity.this.getResources().getColor(R.color.jouranle_edit_label));
                        } else {
                            mEditString = "";
                            mListHeadTxtSpending.setText(JournalEditActivity.this.getResources().getString(R.string.journal_preview_default_setting));
                            mListHeadTxtSpending.setTextColor(JournalEditActivity.this.getResources().getColor(R.color.common_6c));
                        }
                    } else {
                        mEditString = "";
                        mListHeadTxtSpending.setText(JournalEditActivity.this.getResources().getString(R.string.journal_preview_default_setting));
                        mListHeadTxtSpending.setTextColor(JournalEditActivity.this.getResources().getColor(R.color.common_6c));
                    }
                    closeKeyBoard();
                    break;
                case R.id.journal_edit_txt_clear:
                    // Clearing empties mEditString as well as the label, so screenPlan later
                    // stores no spending.
                    mEditString = "";
                    mListHeadTxtSpending.setText(JournalEditActivity.this.getResources().getString(R.string.journal_preview_default_setting));
                    mListHeadTxtSpending.setTextColor(JournalEditActivity.this.getResources().getColor(R.color.common_6c));
                    closeKeyBoard();
                    break;
                case R.id.journal_edit_txt_cancel:
                    closeKeyBoard();
                    break;
                case R.id.journal_edit_summary_text:
                    if (BrinenexApplication.getUser_2() != null) {
                        // The summary editor needs a user; after login, mEditSummaryCallBack opens
                        // it.
                        editSummaryTextShow();
                    } else {
                        showLoginDialog(mEditSummaryCallBack);
                    }
                    break;
                case R.id.journal_edit_intro_img:
                    //点击后横幅在0.5秒内淡出
                    ObjectAnimator animate = ObjectAnimator.ofFloat(relaBanner, "Alpha", 1f, 0f);
                    animate.setDuration(TRANSLATION_TIME);
                    animate.start();
                    // The listener is attached right after start(), well before the 500 ms fade
                    // ends. When it runs, it records the banner as seen and slides the list up.
                    animate.addListener(new MyAnimationListener());
                    break;
                case R.id.journal_edit_banner:
                    // Opens the reward event page, using a fixed event path and page address.
                    EventVO eventVO = new EventVO();
                    eventVO.eventUrl = "/events/41";
                    eventVO.url = "http://travel.example/journal_reward_url";
                    Intent eventIntent = new Intent(JournalEditActivity.this, FindEventCommentActivity.class);
                    eventIntent.putExtra("find_event_vo_object", eventVO);
                    startActivity(eventIntent);
                    break;
                case R.id.journal_edit_intro_text:
                    if (BrinenexApplication.getUser_2() != null) {
                        editIntroTextShow();
                    } else {
                        showLoginDialog(mEditIntroCallBack);
                    }
                    break;
                case R.id.journal_edit_intro_spending://人均旅费
                    initSpendingText();
                    break;
                case R.id.journal_edit_intro_time://旅行去过
                    // The picker is built once. Its starting value is parsed from the shown date
                    // only on that first build, and only when the text is not the placeholder.
                    // That parse needs three numbers separated by '/', read as year, month and
                    // day.
                    if (mDatePickerWidget == null) {
                        mDatePickerWidget = new DatePickerWidget(JournalEditActivity.this);
                        mDatePickerWidget.setOnPickerClearListener(mClearListener);
                        mDatePickerWidget.setMinValue("1970/01/01");
                        if (!mTxtEditTime.getText().equals("未设置")) {
                            String timeStr = mTxtEditTime.getText().toString();
                            String dateParts[] = timeStr.split("/");
                            int year = Integer.valueOf(dateParts[0]).intValue();
                            int month = Integer.valueOf(dateParts[1]).intValue();
                            int day = Integer.valueOf(dateParts[2]).intValue();
                            mDatePickerWidget.setPickValue(year, month, day);
                        }
                        mDatePickerWidget.setOnFinishClickListener(mOnFinishDateClickListener);
                    }
                    if (!mDatePickerWidget.isShowing()) {
                        mDatePickerWidget.show();
                    }
                    break;
                case R.id.journal_edit_intro_common://同行人
                    // 1 selects the companions field and 2 the disturbance field; see
                    // showLabelPicket.
                    showLabelPicket(1);
                    break;
                case R.id.journal_edit_intro_degree://干扰
                    showLabelPicket(2);
                    break;
                case R.id.journal_edit_intro_label:
                    // The label screen answers with result code JOURNAL_EDIT_LABEL.
                    JournalLabelDialogActivity.newInstance(JournalEditActivity.this, mListHeadTxtLabel.getText().toString());
                    break;
            }
        }
    };

    /**
     * Runs after the banner fade. It remembers this plan's banner as seen, grows the list by the
     * banner height and slides it up by the same amount, so the list covers the gap the banner
     * leaves.
     */
    private class MyAnimationListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            String uuid = BrinenexApplication.getString(SHOW_IMAGE_UUID);
            // Only the first 8 characters of the plan uuid are stored, so the uuid must have at
            // least 8 characters.
            String replaceUUID = mPlan.uuid.substring(0, 8);
            StringBuilder mStringBuilder = new StringBuilder();
            // Entries are joined with '&': a stored "aaaaaaaa" plus the prefix "bbbbbbbb" becomes
            // "aaaaaaaa&bbbbbbbb", which watchTitleImage splits again.
            if (uuid != null) {
                mStringBuilder.append(uuid + "&" + replaceUUID);
            } else {
                mStringBuilder.append(replaceUUID);
            }
            BrinenexApplication.save(SHOW_IMAGE_UUID, mStringBuilder.toString());

            // The heights come from MyGlobalLayoutListener. With list height H and banner height
            // B, the list is made H+B tall and moved up by B, so its bottom edge stays where it
            // was.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLocationListView.getLayoutParams();
            params.height = mListViewHeight + mImageViewHeight;
            mLocationListView.setLayoutParams(params);
            ObjectAnimator slideUp = ObjectAnimator.ofFloat(mLocationListView, "TranslationY", 0f, -mImageViewHeight);
            slideUp.setDuration(TRANSLATION_TIME);
            slideUp.start();
        }
    }

    private DatePickerWidget.OnPickerClearListener mClearListener = new DatePickerWidget.OnPickerClearListener() {

        @Override
        public void onClear() {
            // Clearing only resets the text; screenPlan later maps the placeholder to a null
            // departure_date.
            mTxtEditTime.setText(JournalEditActivity.this.getResources().getString(R.string.journal_preview_default_setting));
            mTxtEditTime.setTextColor(JournalEditActivity.this.getResources().getColor(R.color.common_6c));
        }
    };

    private LoginDialog.LoginCallBack mEditSummaryCallBack = new LoginDialog.LoginCallBack() {

        @Override
        public void start(Object object) {
        }

        @Override
        public void success(Object object) {
            // After a login started from the summary tap, opens the summary editor.
            updateHeaderUserAvatar();
            editSummaryTextShow();
        }

        @Override
        public void cancel(Object object) {
        }
    };

    private LoginDialog.LoginCallBack mEditDailyCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object object) {
        }

        @Override
        public void success(Object object) {
            updateHeaderUserAvatar();
            // The object is the day position that was passed to showLoginDialog together with this
            // callback.
            if (object != null) {
                editDailyContent(Integer.valueOf(object.toString()));
            }
        }

        @Override
        public void cancel(Object object) {
        }
    };

    private LoginDialog.LoginCallBack mEditIntroCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void start(Object object) {
        }

        @Override
        public void success(Object object) {
            // After a login started from the intro tap, opens the intro editor.
            updateHeaderUserAvatar();
            editIntroTextShow();
        }

        @Override
        public void cancel(Object object) {
        }
    };


    private void initView() {
        // Inflates the cover and author header, the intro header with the trip fields and banner,
        // and the summary footer, and finds the spending editor views. It must run before
        // initData, whose handler writes into these views.
        poiCommentPublishView = (PoiCommentPublishView) findViewById(R.id.journal_poi_comment_publish);

        mListHeaderView = LayoutInflater.from(this).inflate(R.layout.journal_edit_pull_header_layout, null);
        //封面图
        mListHeaderImageView = (BaseSimpleDraweeView) mListHeaderView.findViewById(R.id.pull_zoom_image);
        // Tapping the cover starts the permission-checked cover change.
        mListHeaderImageView.setOnClickListener(mOnClickListener);
        //设置人物
        mListHeaderNameView = (TextView) mListHeaderView.findViewById(R.id.journal_header_name);
        mListHeaderAvatarView = (BaseSimpleDraweeView) mListHeaderView.findViewById(R.id.journal_header_avatar);
        mListHeaderDescView = (TextView) mListHeaderView.findViewById(R.id.journal_header_desc);
        //游记的简介
        mListHeaderIntroLayout = LayoutInflater.from(this).inflate(R.layout.journal_edit_activity_intro_header, null);
        mListHeaderIntroView = (TextView) mListHeaderIntroLayout.findViewById(R.id.journal_edit_intro_text);

        mListHeadRelativeLabel = (RelativeLayout) mListHeaderIntroLayout.findViewById(R.id.journal_edit_intro_label);
        mListHeadRelativeLabel.setOnClickListener(mOnClickListener);
        mListHeadTxtSpending = (TextView) mListHeaderIntroLayout.findViewById(R.id.journal_edit_text_spending);
        mListHeadTxtLabel = (TextView) mListHeaderIntroLayout.findViewById(R.id.journal_edit_text_label);

        mTxtEditDegree = (TextView) mListHeaderIntroLayout.findViewById(R.id.journal_edit_text_degree);
        mTxtEditDegreeInfo = (TextView) mListHeaderIntroLayout.findViewById(R.id.journal_edit_text_degree_info);
        mTxtEditCommon = (TextView) mListHeaderIntroLayout.findViewById(R.id.journal_edit_text_common);
        mListHeadRelativeSpending = (RelativeLayout) mListHeaderIntroLayout.findViewById(R.id.journal_edit_intro_spending);
        mListHeadRelativeSpending.setOnClickListener(mOnClickListener);
        mListHeadRelativeTime = (RelativeLayout) mListHeaderIntroLayout.findViewById(R.id.journal_edit_intro_time);
        mListHeadRelativeTime.setOnClickListener(mOnClickListener);
        mListHeadRelativeCommon = (RelativeLayout) mListHeaderIntroLayout.findViewById(R.id.journal_edit_intro_common);
        mListHeadRelativeCommon.setOnClickListener(mOnClickListener);
        mListHeadRelativeDegree = (RelativeLayout) mListHeaderIntroLayout.findViewById(R.id.journal_edit_intro_degree);
        mListHeadRelativeDegree.setOnClickListener(mOnClickListener);

        relaBanner = (RelativeLayout) mListHeaderIntroLayout.findViewById(R.id.journal_edit_banner);
        mListHeadImageView = (ImageView) mListHeaderIntroLayout.findViewById(R.id.journal_edit_intro_img);
        relaHeadImageGroup = (SimpleDraweeView) mListHeaderIntroLayout.findViewById(R.id.journal_edit_intro_img_group);
        // The reward banner image is loaded from REWARD_HOST.
        relaHeadImageGroup.setImageURI(Uri.parse(REWARD_HOST + "/journal_reward_img"));
        //如果看过它  不显示
        if (!watchTitleImage()) {
            // While the banner is unseen, heights are measured on each layout pass for the later
            // slide-up; once it has been seen, the banner and its close icon are hidden.
            mListHeadImageView.setOnClickListener(mOnClickListener);
            relaBanner.getViewTreeObserver().addOnGlobalLayoutListener(new MyGlobalLayoutListener());
        } else {
            mListHeadImageView.setVisibility(View.GONE);
            relaBanner.setVisibility(View.GONE);
        }
        relaBanner.setOnClickListener(mOnClickListener);

        //游记的总结
        mListFooterView = LayoutInflater.from(this).inflate(R.layout.journal_edit_activity_footer, null);
        mFooterSummaryView = (TextView) mListFooterView.findViewById(R.id.journal_edit_summary_text);
        mFooterSummaryNoDataView = (TextView) mListFooterView.findViewById(R.id.journal_edit_summary_no_data);

        mProgressBar = (ProgressBar) findViewById(R.id.journal_edit_progressbar);
        mLocationListView = (ListView) findViewById(R.id.journal_edit_list_view);

        txtEditInit = (TextView) findViewById(R.id.journal_edit_edit_init);
        mEditSpending = (EditText) findViewById(R.id.journal_edit_edit_spending);
        mRelaEditGroup = (RelativeLayout) findViewById(R.id.journal_edit_rela_edit);
        mTxtEditCancel = (TextView) findViewById(R.id.journal_edit_txt_cancel);
        mTxtEditCancel.setOnClickListener(mOnClickListener);
        mTxtEditClear = (TextView) findViewById(R.id.journal_edit_txt_clear);
        mTxtEditClear.setOnClickListener(mOnClickListener);
        mTxtEditConfirm = (TextView) findViewById(R.id.journal_edit_txt_confirm);
        mTxtEditConfirm.setOnClickListener(mOnClickListener);
        mTxtEditTime = (TextView) mListHeaderIntroLayout.findViewById(R.id.journal_edit_text_time);

        mFrameLayout = (JournalEditFrameLayout) findViewById(R.id.journal_edit_frame_group);
        // A taller frame means the soft keyboard has closed, so the spending editor is hidden as
        // well.
        mFrameLayout.setOnKeyboardSizeChange(new JournalEditFrameLayout.OnKeyboardSizeChange() {
            @Override
            public void sizeChange(int w, int h, int oldw, int oldh) {
                if (oldh < h) {
                    closeKeyBoard();
                }
            }
        });

        mJournalEditAdapter = new JournalEditAdapter(this);
        mJournalEditAdapter.setDailyEditCallback(mDailyEditCallback);
        //添加头文件、内容、总结
        mLocationListView.addHeaderView(mListHeaderView);
        // Header order fixes the offset used in onItemClick: the cover header is list position 0,
        // the intro header position 1, and adapter rows start at 2.
        mLocationListView.addHeaderView(mListHeaderIntroLayout);
        mLocationListView.addFooterView(mListFooterView);
        // Headers and the footer are added before setAdapter, which older ListView versions
        // require.
        mLocationListView.setAdapter(mJournalEditAdapter);
    }

    /**
     * Attaches listeners to views found in initView, so it must run after initView.
     */
    private void initListener() {
        mFooterSummaryView.setOnClickListener(mOnClickListener);
        mListHeaderIntroView.setOnClickListener(mOnClickListener);
        mListHeadImageView.setOnClickListener(mOnClickListener);
        mLocationListView.setOnItemClickListener(mOnItemClickListener);
    }

    private void initData() {
        // The journal and comments are read on the calling thread; only cache filling and row
        // building move to the worker. Both of those are synchronized on the activity, so they do
        // not interleave with a rebuild on the UI thread.
        if (mPlan != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mJournal = new JournalService().getJournal(mPlan.uuid);
            mCommentList = new PoiCommentService().getPoiCommentListByPlanUUID(mPlan.uuid);
            // Captured now so JournalHandler can tell whether the date changed while the worker
            // ran: if 0 is captured and the date changes once, mListVersion is 1 and the result is
            // rebuilt.
            final int listVersion = mListVersion;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    generateCommentCache(mCommentList);
                    List<ListItem> listItems = getListItemsData(mCommentList);
                    Message msg = new Message();
                    msg.what = MESSAGE_GET_LIST_CODE;
                    msg.obj = listItems;
                    msg.arg1 = listVersion;
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
        // Runs whether or not a plan exists; setJournalRead checks for the plan itself.
        setJournalRead();
    }

    /**
     * True when this plan's 8-character uuid prefix is among the '&'-separated entries stored by
     * MyAnimationListener; when nothing is stored, the banner counts as never seen.
     */
    private boolean watchTitleImage() {
        //获取UUID显示
        String replaceUUID = mPlan.uuid.substring(0, 8);

        //拿出uuid，进行匹配
        String uuid = BrinenexApplication.getString(SHOW_IMAGE_UUID);
        if (uuid != null) {
            String array[] = uuid.split("&");
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(replaceUUID)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fills the intro header from the stored plan fetched by id, not from the intent copy; each
     * non-empty field replaces its placeholder.
     */
    private void initPlanLable() {
        if (mPlan != null) {
            Plan plan = new PlanService().getPlan(mPlan.id.intValue());
            if (plan != null) {
                String time = "";
                if (!StrUtils.isEmpty(plan.departure_date)) {
                    time = plan.departure_date;
                }
                String degree = plan.compact_degree;
                String spending = plan.capita_spending;
                String common = plan.with_whom;
                String label = plan.plan_label;

                screenText(mTxtEditTime, time);
                screenText(mTxtEditDegree, degree);
                screenText(mListHeadTxtSpending, spending);
                screenText(mTxtEditCommon, common);
                screenText(mListHeadTxtLabel, label);
            }
        }
    }

    /**
     * Null or empty values leave the placeholder in place. Spending is kept bare in mEditString
     * and shown decorated, so "12" shows as "￥12/人"; disturbance also fills the count line.
     */
    private void screenText(TextView mTextView, String str) {
        if (str != null && !StrUtils.isEmpty(str)) {
            if (mTextView == mListHeadTxtSpending) {
                mEditString = str;
                mTextView.setText("￥" + mEditString + "/人");
            } else if (mTextView == mTxtEditDegree) {
                initDegreeInfoText();
                mTextView.setText(str);
            } else {
                mTextView.setText(str);
            }
            mTextView.setTextColor(getResources().getColor(R.color.jouranle_edit_label));
        }
    }

    /**
     * Shows the duration and the location count, for example duration 3 with 5 locations gives
     * "(3天,5个地点)". Each call queries all locations of the plan.
     */
    private void initDegreeInfoText() {
        List<Location> locationList = new LocationService().queryAll(mPlan.id);
        mTxtEditDegreeInfo.setText("(" + mPlan.duration + "天," + locationList.size() + "个地点" + ")");
    }

    private void initSpendingText() {
        // Shows the spending editor filled from mEditString, with the prefix "￥" when a value
        // exists and "￥0" otherwise, then focuses the field and brings up the keyboard.
        mRelaEditGroup.setVisibility(View.VISIBLE);
        if (mEditString != null && mEditString.length() > 0) {
            txtEditInit.setText("￥");
            mEditSpending.setText(mEditString);
        } else {
            txtEditInit.setText("￥0");
            mEditSpending.setText("");
        }
        mEditSpending.setText(mEditString);
        mEditSpending.addTextChangedListener(new MyTextWatcherListener());

        mEditSpending.setFocusable(true);
        mEditSpending.setFocusableInTouchMode(true);
        mEditSpending.requestFocus();
        mEditSpending.findFocus();
        InputMethodManager inputManager = (InputMethodManager) mEditSpending.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void setJournalRead() {
        if (mPlan != null && !StrUtils.isEmpty(mPlan.uuid)) {
            // Clears the plan's need-read flag as soon as the editor opens.
            BrinenexApplication.setJournalNeedRead(mPlan.uuid, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With preview disabled no menu is inflated, so the preview item never appears.
        if (mDisablePreview) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.journal_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.journal_edit_preview_menu) {
            if (mDisablePreview) {
                return super.onOptionsItemSelected(item);
            }
            // The preview needs a user; after login, mLoginShowJournalCallBack opens it.
            if (BrinenexApplication.getUser_2() != null) {
                openJournalPreview();
            } else {
                showLoginDialog(mLoginShowJournalCallBack);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openJournalPreview() {
        // Does nothing while the rows are still loading and mListItems is empty. Header fields are
        // saved into the plan first so the preview shows them; the answer returns under
        // JOURNAL_PUBLISHED_CHANGED_NEED_FINISH_CODE.
        if (mPlan != null && mListItems != null && mListItems.size() > 0) {
            setLabelData();
            Intent intent = new Intent(JournalEditActivity.this, JournalDetailActivity.class);
            intent.putExtra(PLAN_ENTITY, mPlan);
            intent.putExtra("journal_entity", mJournal);
            intent.putExtra(JournalDetailActivity.EXTRA_DISABLE_EDIT, true);
            intent.putExtra(JournalDetailActivity.JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, mIsJournalPublishedNeedFinish);
            startActivityForResult(intent, JOURNAL_PUBLISHED_CHANGED_NEED_FINISH_CODE);
        }
    }

    private void setLabelData() {
        // Copies the header fields into mPlan and stores the plan.
        screenPlan();
        new PlanService().update(mPlan, null, false);
    }

    private boolean getScreen(String str) {
        // True only for a real value, meaning text that is neither empty nor the placeholder
        // string.
        return !StrUtils.isEmpty(str) && !str.equals(getResources().getString(R.string.journal_preview_default_setting));
    }

    private void screenPlan() {
        // Reverse of initPlanLable: each header field is copied into the plan, or set to null when
        // it is empty or shows the placeholder.
        if (getScreen(mTxtEditTime.getText().toString())) {
            mPlan.departure_date = mTxtEditTime.getText().toString();
        } else {
            mPlan.departure_date = null;
        }
        if (getScreen(mTxtEditDegree.getText().toString())) {
            mPlan.compact_degree = mTxtEditDegree.getText().toString();
        } else {
            mPlan.compact_degree = null;
        }

        // Spending is taken from mEditString, not from the decorated text. Both checks matter
        // because typing and then cancelling leaves new text in mEditString while the field still
        // shows the placeholder.
        if (mEditString != null && mEditString.length() > 0 && !mListHeadTxtSpending.getText().equals(getResources().getString(R.string.journal_preview_default_setting))) {
            mPlan.capita_spending = mEditString;
        } else {
            mPlan.capita_spending = null;
        }
        if (mTxtEditCommon.getText().toString().length() > 0 && !mTxtEditCommon.getText().equals(getResources().getString(R.string.journal_preview_default_setting))) {
            mPlan.with_whom = mTxtEditCommon.getText().toString();
        } else {
            mPlan.with_whom = null;
        }
        if (mListHeadTxtLabel.getText().toString().length() > 0 && !mListHeadTxtLabel.getText().equals(getResources().getString(R.string.journal_preview_default_setting))) {
            mPlan.plan_label = mListHeadTxtLabel.getText().toString();
        } else {
            mPlan.plan_label = null;
        }
    }


    /**
     * The dialog is created once and reused; each call that shows it binds the comment callback.
     * The position given to show() comes back to the callback's success() as its argument.
     */
    private void showLoginDialog(int pos) {
        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(this, mLoginClickCommentCallBack);
        }
        // An already visible dialog is left alone, so a second tap neither rebinds the callback
        // nor changes the position.
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.setLoginCallBack(mLoginClickCommentCallBack);
            mLoginDialog.show(pos);
        }
    }

    /**
     * Same reuse rule as above, binding the given callback.
     */
    private void showLoginDialog(int pos, LoginDialog.LoginCallBack callBack) {
        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(this, callBack);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.setLoginCallBack(callBack);
            mLoginDialog.show(pos);
        }
    }

    /**
     * Builds the rows. For each day key of the shared plan cache it adds a Daily section (the
     * stored one, or a new one carrying only the day) followed by one JournalItemVO per Location.
     * Each section gets its cities and, when departure_date parses, a weekday and a date. Without
     * a plan it returns an empty list.
     */
    private synchronized List<ListItem> getListItemsData(List<PoiComment> comments) {
        List<ListItem> items = new ArrayList<>();
        if (mPlan != null) {
            // The cache is initialised from the plan id only when it holds no locations; otherwise
            // its current contents are used.
            if (BrinenexApplication.mPlanCache.getLocationMap() == null || BrinenexApplication.mPlanCache.getLocationMap().size() == 0) {
                BrinenexApplication.mPlanCache.init(mPlan.id.intValue());
            }
            List<Daily> dailyList = new DailyService().getDailyList(mPlan.id.intValue());
            Map<Integer, Daily> dailyMap = new HashMap<>();
            if (dailyList != null) {
                for (Daily daily : dailyList) {
                    dailyMap.put(daily.day, daily);
                }
            }

            // Day keys follow the insertion order of this LinkedHashMap, which sets the order of
            // the sections.
            LinkedHashMap<Integer, List<IPlanDetailItem>> dayItemList = BrinenexApplication.mPlanCache.getLocationMap();
            if (mPlan != null && dayItemList != null) {
                items.clear();
                Set<Integer> dayIdKeys = dayItemList.keySet();
                Map<String, String> mDestinationsMap = new LinkedHashMap<String, String>();
                for (Integer dayId : dayIdKeys) {
                    Daily daily;
                    // A day with no stored Daily gets a fresh one carrying only the day number.
                    // Having no uuid, it is created in the store on its first day edit.
                    if (dailyMap.get(dayId) != null) {
                        daily = dailyMap.get(dayId);
                    } else {
                        daily = new Daily();
                        daily.day = dayId;
                    }

                    items.add(daily);
                    // The city map is reused for each day. Being a LinkedHashMap, it keeps
                    // first-seen order and drops repeats: cities A, A, B give "A-B".
                    mDestinationsMap.clear();
                    for (int i = 0; i < dayItemList.get(dayId).size(); i++) {
                        IPlanDetailItem item = dayItemList.get(dayId).get(i);
                        // Plan items that are not a Location produce no row.
                        if (item instanceof Location) {
                            Location location = (Location) item;
                            JournalItemVO vo = getPoiCommentByLocation(location);
                            items.add(vo);
                            if (!StrUtils.isEmpty(location.city)) {
                                mDestinationsMap.put(location.city, location.city);
                            }
                        }
                    }
                    Date calDate = null;
                    // departure_date must parse as yyyy/MM/dd; otherwise no weekday or date is set
                    // here.
                    if (!StrUtils.isEmpty(mPlan.departure_date)) {
                        Date startDate = Utils.getDate(mPlan.departure_date, "yyyy/MM/dd");
                        if (startDate != null) {
                            // Each day's date is the start date moved by the day key through
                            // Utils.addDay.
                            calDate = Utils.addDay(startDate, dayId);
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    Iterator iter = mDestinationsMap.keySet().iterator();
                    while (iter.hasNext()) {
                        Object key = iter.next();
                        sb.append(key).append("-");
                    }
                    // Removes the trailing '-' left by the loop.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    daily.destinations = sb.toString();
                    if (calDate != null) {
                        daily.weekday = Utils.getWeekOfDate(calDate);
                        daily.departureDate = Utils.getDateStr(calDate);
                    }
                }
            }
        }
        return items;
    }

    /**
     * 编辑当天的总结
     */
    private void editDailyContent(int pos) {
        if (pos >= 0 && pos < mListItems.size()) {
            ListItem item = mListItems.get(pos);
            if (item instanceof Daily && item.isSection()) {
                Daily daily = (Daily) item;

                Intent intent = new Intent(this, JournalEditTipActivity.class);
                intent.putExtra("summary_text", daily.desc);
                // The position goes out as summary_tag and comes back in the JOURNAL_DAILY_EDIT
                // answer, which uses it to find the same Daily in mListItems.
                intent.putExtra("summary_tag", pos);
                intent.putExtra("tip_title", getString(R.string.journal_daily_title));
                startActivityForResult(intent, JOURNAL_DAILY_EDIT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Editor answers are handled here only with RESULT_OK. The label screen falls to the other
        // branch because it answers with its own result code.
        if (resultCode == RESULT_OK) {
            /**
             * 编辑行程的结果
             */
            if (requestCode == PLAN_SETTING && data != null && data.hasExtra(PLAN_ENTITY)) {
                Plan mReturnPlan = data.getParcelableExtra(PLAN_ENTITY);
                if (mReturnPlan != null) {
                    mHasDataChanged = true;
                    // The cover is redisplayed only when the returned plan names a different,
                    // non-null cover.
                    if (mReturnPlan.cover_name != null && !mReturnPlan.cover_name.equals(mPlan.cover_name)) {
                        ImageUtil.displayImage(mReturnPlan.cover_name, mListHeaderImageView, mShowCoverCallback, mReturnPlan.cover_name);
                    }
                    //天数相等
                    if (mReturnPlan.duration == mPlan.duration) {
                        // Same day count: the cache is reloaded from the returned plan and the
                        // rows are rebuilt, so mListItems and the adapter stay in step.
                        BrinenexApplication.mPlanCache.init(mReturnPlan);
                        mPlan = mReturnPlan;
                        updateHeaderViewShow();
                        List<ListItem> listItems = getListItemsData(mCommentList);
                        mListItems.clear();
                        mListItems.addAll(listItems);
                        mJournalEditAdapter.refreshList(listItems);
                    } else {//天数不相等
                        // Different day count: only the plan and header are swapped, and the rows
                        // stay as they were.
                        mPlan = mReturnPlan;
                        updateHeaderViewShow();
                    }
                }
            } else if (requestCode == IMPRESSION_EDIT && data != null && data.hasExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT)) {
                boolean isOK = data.getBooleanExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT_RESULT, false);
                PoiComment comment = (PoiComment) data.getParcelableExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT);
                if(isOK){
                    // The publish view is shown only when the comment editor reports success.
                    poiCommentPublishView.setPoiComment(comment);
                    poiCommentPublishView.show();
                }

                Integer adapterPos = (Integer) data.getSerializableExtra(PoiCommentEditActivity.EXTRA_EXTRA_SERIALIZABLE_USER_DATA);
                // The position is the user data set in operationPoiComment. Index 0 is always a
                // day section, so starting the check at 1 skips no comment row.
                if (adapterPos != null && adapterPos > 0 && adapterPos < mListItems.size()) {
                    ListItem item = mListItems.get(adapterPos);
                    if (item instanceof JournalItemVO) {
                        JournalItemVO vo = (JournalItemVO) item;
                        if (vo != null) {
                            // A returned comment with content sets or replaces the row's comment,
                            // and a null answer removes an existing one; a returned comment
                            // without content leaves the row unchanged.
                            if (vo.comment != null && comment != null && comment.hasComment()) {
                                vo.comment = comment;
                                mJournalEditAdapter.notifyDataSetChanged();
                            } else if (vo.comment == null && comment != null && comment.hasComment()) {
                                vo.comment = comment;
                                mJournalEditAdapter.notifyDataSetChanged();
                            } else if (vo.comment != null && comment == null) {
                                vo.comment = null;
                                mJournalEditAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }//总结编辑的结果
            else if (requestCode == JOURNAL_SUMMARY_EDIT && data != null && data.hasExtra("summary_text")) {
                String strResult = data.getStringExtra("summary_text");
                if (strResult != null) {
                    // With an existing journal, the summary is saved only when it changed. Without
                    // one, a journal for this plan and user is created only when the text is
                    // non-empty and a user is logged in.
                    if (mJournal != null && !strResult.equals(mJournal.summary)) {
                        mJournal.summary = strResult;
                        mJournalService.update(mJournal);
                        mFooterSummaryView.setText(mJournal.summary);
                        mHasDataChanged = true;
                    } else if (mJournal == null && !StrUtils.isEmpty(strResult) && mPlan != null && BrinenexApplication.getUser_2() != null) {
                        mJournal = new Journal();
                        mJournal.summary = strResult;
                        mJournal.plan_uuid = mPlan.uuid;
                        mJournal.user_id = BrinenexApplication.getUser_2().main_account;
                        mJournalService.create(mJournal);
                        mFooterSummaryView.setText(mJournal.summary);
                        mHasDataChanged = true;
                    }
                    // Runs even when nothing changed, so the text alignment and the empty hint
                    // always match the journal.
                    checkJournalSummaryShow();
                }
            }
            //编辑前言
            else if (requestCode == JOURNAL_INTRO_EDIT && data != null && data.hasExtra("summary_text")) {
                String strResult = data.getStringExtra("summary_text");
                if (strResult != null) {
                    // Same rules as the summary branch, applied to the intro.
                    if (mJournal != null && !strResult.equals(mJournal.intro)) {
                        mJournal.intro = strResult;
                        mJournalService.update(mJournal);
                        mListHeaderIntroView.setText(mJournal.intro);
                        mHasDataChanged = true;
                    } else if (mJournal == null && !StrUtils.isEmpty(strResult) && mPlan != null && BrinenexApplication.getUser_2() != null) {
                        mJournal = new Journal();
                        mJournal.intro = strResult;
                        mJournal.plan_uuid = mPlan.uuid;
                        mJournal.user_id = BrinenexApplication.getUser_2().main_account;
                        mJournalService.create(mJournal);
                        mListHeaderIntroView.setText(mJournal.intro);
                        mHasDataChanged = true;
                    }
                    checkJournalIntroShow();
                }
            } else if (requestCode == JOURNAL_DAILY_EDIT && data != null && data.hasExtra("summary_text")) {
                String strResult = data.getStringExtra("summary_text");
                if (strResult != null && data.hasExtra("summary_tag")) {
                    // summary_tag is the position sent by editDailyContent; the row there must
                    // still be a Daily section.
                    int adapterPos = Integer.valueOf(data.getSerializableExtra("summary_tag").toString());
                    if (adapterPos >= 0 && adapterPos < mListItems.size()) {
                        ListItem item = mListItems.get(adapterPos);
                        if (item instanceof Daily && item.isSection()) {
                            Daily daily = (Daily) item;
                            daily.desc = strResult;
                            // A Daily without a uuid was made up in getListItemsData and is stored
                            // for the first time; one with a uuid is updated.
                            if (StrUtils.isEmpty(daily.uuid)) {
                                daily.plan_uuid = mPlan.uuid;
                                new DailyService().create(daily);
                            } else {
                                new DailyService().update(daily);
                            }
                            mHasDataChanged = true;
                            mJournalEditAdapter.notifyDataSetChanged();
                        }
                    }
                    checkJournalIntroShow();
                }
            } else if (data != null && requestCode == REQUEST_CODE_PICK_PICS) {
                List<String> newPhotos = data.getStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS);
                boolean useCamera = data.getBooleanExtra(PhotoPickActivity.RESULT_EXTRA_RESULT_NEW_PHOTO, false);
                // Only the first picked path is used, matching the one-photo limit; the camera
                // flag is passed on as needDelete.
                if (!Utils.emptyCollection(newPhotos)) {
                    String sourcePath = newPhotos.get(0);
                    onNewCoverSelected(sourcePath, useCamera);
                }
            } else if (data != null && requestCode == JOURNAL_PUBLISHED_CHANGED_NEED_FINISH_CODE) {
                boolean isNeedFinish = data.getBooleanExtra(JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, false);
                // The preview reports that the journal must close. The plan goes back with the
                // flag, and superFinish skips finish()'s save and result so this result stands.
                if (isNeedFinish) {
                    Intent intent = new Intent();
                    intent.putExtra(JOURNAL_PUBLISHED_CHANGED_NEED_FINISH, true);
                    intent.putExtra(JournalEditActivity.PLAN_ENTITY, mPlan);
                    setResult(RESULT_OK, intent);
                    superFinish();
                }else {
                    // Otherwise the journal is reloaded when the preview reports a status change.
                    if(data.hasExtra("journal_status")){
                        if (mPlan != null && !StrUtils.isEmpty(mPlan.uuid)) {
                            mJournal = new JournalService().getJournal(mPlan.uuid);
                        }
                    }
                }
            }
        }
        //获取当前的编辑标签
        else {
            if (resultCode == JOURNAL_EDIT_LABEL && data != null) {
                Bundle bundle = data.getExtras();
                String labelList = bundle.getString(JournalLabelDialogActivity.EDIT_LABEL);
                // Empty label text restores the grey placeholder.
                if (labelList.length() == 0) {
                    mListHeadTxtLabel.setText(getResources().getString(R.string.journal_preview_default_setting));
                    mListHeadTxtLabel.setTextColor(getResources().getColor(R.color.common_6c));
                } else {
                    mListHeadTxtLabel.setText(labelList);
                    mListHeadTxtLabel.setTextColor(getResources().getColor(R.color.jouranle_edit_label));
                }
            }
        }
    }

    /**
     * Copies the picked image to a new name prefixed "usercover_", queues its upload for the plan
     * and shows it at once; nothing happens when the copy fails. mPlan.cover_name is not changed
     * here.
     */
    private void onNewCoverSelected(String sourcePath, boolean needDelete) {
        if (sourcePath == null) return;
        String destCoverName = "usercover_" + FileUtil.generateRandomFileName(sourcePath);
        if (ImageUtil.ForUser.copyAsUserImage(sourcePath, destCoverName, needDelete)) {
            ImageUploader.getInstance().uploadSavedUserImage(ISyncTaskHandler.TYPE_COVER, mPlan.uuid, destCoverName);
            ImageUtil.displayImage(destCoverName, mListHeaderImageView, mShowCoverCallback, destCoverName);
        }
    }

    /**
     * Walks back from pos to the nearest day section, which is the day the row belongs to: rows
     * [day1, loc, day2, loc, loc] with pos 4 give day2. Returns null only when no section comes
     * before pos.
     */
    private Daily getDaily(int pos) {
        for (int i = pos; i >= 0; i--) {
            ListItem item = mListItems.get(i);
            if (item.isSection() && item instanceof Daily) {
                return (Daily) item;
            }
        }
        return null;
    }

    /**
     * 编辑评论
     */
    private void operationPoiComment(int pos) {
        if (pos >= 0 && pos < mListItems.size()) {
            ListItem item = mListItems.get(pos);
            if (item.isSection()) {
                return;
            }

            // Non-section rows are taken to be JournalItemVO, which is how getListItemsData builds
            // them.
            JournalItemVO vo = (JournalItemVO) item;
            if (vo != null) {
                PoiComment comment = null;
                Location location = null;

                if (vo.comment != null && vo.comment instanceof PoiComment) {
                    comment = (PoiComment) vo.comment;
                }

                if (vo.poi != null && vo.poi instanceof Location) {
                    location = (Location) vo.poi;
                }

                // A location without a comment gets a fresh one bound to its poi, the plan and the
                // logged-in user; callers make sure a user exists on this path.
                if (comment == null && location != null) {
                    comment = new PoiComment();
                    comment.poi_id = location.poi_id;
                    comment.poi_name = location.getName();
                    comment.setPoiCategory(location.category, location.images);
                    comment.user_id = BrinenexApplication.getUser_2().main_account;
                    comment.location_uuid = location.uuid;
                    comment.plan_uuid = mPlan.uuid;
                }

                if (comment != null) {
                    Daily daily = getDaily(pos);
                    Intent intent = new Intent(this, PoiCommentEditActivity.class);
                    intent.putExtra(PoiCommentEditActivity.EXTRA_POI_COMMENT, comment);
                    /**
                     * 用来记录评论的位置
                     */
                    intent.putExtra(PoiCommentEditActivity.EXTRA_EXTRA_SERIALIZABLE_USER_DATA, pos);
                    // The travel date is the section's date reformatted by getDotDateStr; it is
                    // left out when the section has no date.
                    if (daily != null && !StrUtils.isEmpty(daily.departureDate)) {
                        intent.putExtra(PoiCommentEditActivity.EXTRA_POI_TRAVEL_DATE, Utils.getDotDateStr(daily.departureDate, "yyyy-MM-dd"));
                    }
                    startActivityForResult(intent, IMPRESSION_EDIT);
                }
            }
        }
    }

    private void closeKeyBoard() {
        // Hides the spending editor and the keyboard; the keyboard step is skipped while the
        // window has no decor view.
        mRelaEditGroup.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = null;
        View decorVie = JournalEditActivity.this.getWindow().peekDecorView();
        if (decorVie != null) {
            inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(decorVie.getWindowToken(), 0);
        }
    }

    private void showLabelPicket(int from) {
        // A new picker is made on each call, preset with the field's current text, which may be
        // the placeholder.
        mLabelPickWidget = new LabelPicketWidget(this, from);
        if (from == 2) {
            mLabelPickWidget.setLabelValue(mTxtEditDegree.getText().toString());

        } else {
            mLabelPickWidget.setLabelValue(mTxtEditCommon.getText().toString());
        }

        mLabelPickWidget.setOnFinishClickListener(mOnFinishTypeClickListener);
        if (!mLabelPickWidget.isShowing()) {
            mLabelPickWidget.show();
        }
    }

    private void editSummaryTextShow() {
        // Opens the shared text editor with the current summary, or with empty text when there is
        // no journal; the answer returns under JOURNAL_SUMMARY_EDIT as summary_text.
        Intent intent = new Intent(JournalEditActivity.this, JournalEditTipActivity.class);
        if (mJournal != null) {
            intent.putExtra("summary_text", mJournal.summary);
        } else {
            intent.putExtra("summary_text", "");
        }
        intent.putExtra("tip_content", getString(R.string.journal_summary_tip));
        intent.putExtra("tip_title", getString(R.string.journal_summary_title));
        startActivityForResult(intent, JOURNAL_SUMMARY_EDIT);
    }

    private void editIntroTextShow() {
        // Same editor and extras as for the summary, for the intro and without a tip line.
        Intent intent = new Intent(JournalEditActivity.this, JournalEditTipActivity.class);
        if (mJournal != null) {
            intent.putExtra("summary_text", mJournal.intro);
        } else {
            intent.putExtra("summary_text", "");
        }
        intent.putExtra("tip_title", getString(R.string.journal_intro_title));
        startActivityForResult(intent, JOURNAL_INTRO_EDIT);
    }

    private void checkJournalSummaryShow() {
        // With a summary, the text is top-aligned and the empty hint hidden; without one, the text
        // is cleared and centred and the hint shown.
        if (mJournal != null && !StrUtils.isEmpty(mJournal.summary)) {
            // 更改重心，顶端对齐
            mFooterSummaryView.setGravity(Gravity.TOP);
            mFooterSummaryNoDataView.setVisibility(View.GONE);
        } else {
            mFooterSummaryNoDataView.setVisibility(View.VISIBLE);
            mFooterSummaryView.setText("");
            // 更改重心，居中对齐
            mFooterSummaryView.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    private void checkJournalIntroShow() {
        // The intro header mirrors mJournal.intro and is empty when there is none.
        if (mJournal != null && !StrUtils.isEmpty(mJournal.intro)) {
            mListHeaderIntroView.setText(mJournal.intro);
        } else {
            mListHeaderIntroView.setText("");
        }
    }

    /**
     * Keeps spending input within MAX_MARK. An edit above 1000000 is reverted to the last accepted
     * text in mEditString; any other edit becomes the new mEditString. Text that is not a number
     * counts as 0 and is accepted.
     */
    private class MyTextWatcherListener implements TextWatcher {

        private float MIN_MARK = 0;
        private float MAX_MARK = 1000000;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (start > 1 && MIN_MARK != -1.0f && MAX_MARK != -1.0f) {
                float mark = Float.valueOf(s.toString());
                if (mark > MAX_MARK) {
                    String strMax = String.valueOf(MAX_MARK);
                    mEditSpending.setText(mEditString);
                } else if (mark < MIN_MARK) {
                    String strMin = String.valueOf(MIN_MARK);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable != null && !editable.equals("")) {
                if (editable.toString().length() > 0) {
                    // The prefix shows "￥" while there is input and "￥0" when the field is empty.
                    txtEditInit.setText("￥");
                } else {
                    txtEditInit.setText("￥0");
                }

                if (MIN_MARK != -1.0f && MAX_MARK != -1.0f) {
                    float mark = 0;
                    try {
                        mark = Float.valueOf(editable.toString()).floatValue();
                    } catch (NumberFormatException e) {
                    }

                    // With "100000" accepted, typing a 0 gives "1000000", which is accepted; one
                    // more 0 gives "10000000", which is reverted with the caret moved to the end.
                    // The revert re-enters this watcher with the old text, which passes, so it
                    // stops there.
                    if (mark > MAX_MARK) {
                        mEditSpending.setText(mEditString);
                        mEditSpending.setSelection(mEditSpending.getText().toString().length());
                    } else {
                        mEditString = editable.toString();
                    }
                }
            }
        }
    }

    private synchronized void generateCommentCache(List<PoiComment> commentList) {
        // Indexes comments by location_uuid; a null list leaves the cache as it is.
        if (commentList != null) {
            for (PoiComment comment : commentList) {
                mCommentCache.put(comment.location_uuid, comment);
            }
        }
    }

    private JournalItemVO getPoiCommentByLocation(Location location) {
        // Wraps a location as a row. Its comment is looked up first by location uuid, then by
        // custom_poi_uuid, and stays null when neither matches.
        JournalItemVO vo = new JournalItemVO();
        if (location != null) {
            vo.poi = location;
        }
        PoiComment comment = null;
        if (mCommentCache != null && location != null) {
            if (mCommentCache.containsKey(location.uuid)) {
                comment = mCommentCache.get(location.uuid);
            } else if (mCommentCache.containsKey(location.custom_poi_uuid)) {
                comment = mCommentCache.get(location.custom_poi_uuid);
            }
        }

        vo.comment = comment;
        return vo;
    }

    /**
     * Every normal close saves the header fields into the plan, stores it, refreshes the shared
     * plan cache and returns the plan with RESULT_OK. The cover is the stored one, which
     * JournalCoverSyncTaskHandler sets once a newly picked cover is uploaded.
     */
    @Override
    public void finish() {
        if (mPlan != null) {
            screenPlan();
            Plan stored = new PlanService().getPlan(mPlan.uuid);
            if (stored != null) mPlan.cover_name = stored.cover_name;
            new PlanService().update(mPlan, null, false);
        }
        // Runs even when mPlan is null, so the cache and the result get whatever mPlan holds.
        BrinenexApplication.mPlanCache.init(mPlan);
        Intent data = new Intent();
        data.putExtra(PLAN_ENTITY, mPlan);
        setResult(RESULT_OK, data);
        super.finish();
    }

    private void superFinish() {
        // Closes without finish()'s save and result, leaving in place the result the caller set.
        super.finish();
    }

    private SimpleDraweeView relaHeadImageGroup;
    public static final String SHOW_IMAGE;

    static {
        SHOW_IMAGE = JournalEditActivity.class.getSimpleName() + "_show_image";
    }

    /**
     * Storage key for the '&'-joined list of plan uuid prefixes whose banner has been seen.
     */
    public static final String SHOW_IMAGE_UUID;

    static {
        SHOW_IMAGE_UUID = JournalEditActivity.class.getSimpleName() + "_show_image_uuid";
    }

    /**
     * Intent extra; true hides the preview menu.
     */
    public static final String EXTRA_DISABLE_PREVIEW;

    static {
        EXTRA_DISABLE_PREVIEW = JournalEditActivity.class.getName() + "_" + "disable_preview";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The plan and flag are saved so onCreate can restore them when the intent lacks them.
        outState.putParcelable(PLAN_ENTITY, mPlan);
        outState.putBoolean(JOURNAL_PUBLISHED_CHANGED_NEED_FINISH,mIsJournalPublishedNeedFinish);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisablePreview = getIntent().getBooleanExtra(EXTRA_DISABLE_PREVIEW, false);
        mPlan = getIntent().getParcelableExtra(PLAN_ENTITY);
        mIsJournalPublishedNeedFinish = getIntent().getBooleanExtra(JOURNAL_PUBLISHED_CHANGED_NEED_FINISH,false);

        // The intent's plan wins; saved state is read only when the intent has none.
        if (mPlan == null && savedInstanceState != null) {
            if (savedInstanceState.containsKey(PLAN_ENTITY)) {
                Parcelable parcelable = savedInstanceState.getParcelable(PLAN_ENTITY);
                if (parcelable != null) {
                    mPlan = (Plan) parcelable;
                }
            }
        }

        // The saved flag is read only when the intent's flag is false.
        if(!mIsJournalPublishedNeedFinish&&savedInstanceState != null){
            if(savedInstanceState.containsKey(JOURNAL_PUBLISHED_CHANGED_NEED_FINISH)){
                mIsJournalPublishedNeedFinish = savedInstanceState.getBoolean(JOURNAL_PUBLISHED_CHANGED_NEED_FINISH);
            }
        }

        setContentView(R.layout.journal_edit_activity_layout);
        setTitle(R.string.journal_edit_title);

        // Order matters: views first, then listeners on them, then the data whose handler fills
        // them, then the header fields.
        initView();
        initListener();
        initData();
        initPlanLable();
    }

    /**
     * Records the list and banner heights on every layout pass, for the slide-up in
     * MyAnimationListener.
     */
    private class MyGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            mListViewHeight = mLocationListView.getHeight();
            mImageViewHeight = relaBanner.getHeight();
        }
    }


    // 权限检查切面的连接点
    private static JoinPoint.StaticPart requestChangeCoverPoint;

    static {
        // Builds the static join point when the class loads, before any instance can call
        // requestChangeCover.
        initJoinPoints();
    }

    // 经权限检查切面后再打开图片选择页
    @CheckPermission(permissions = { Manifest.permission.READ_EXTERNAL_STORAGE })
    private void requestChangeCover() {
        // Wraps this activity and a join point for this call in a ChangeCoverClosure and hands it
        // to PermissionAspect; openCoverPicker is reached only through the closure's run.
        PermissionAspect.aspectOf().checkPermission(new ChangeCoverClosure(new Object[]{
                this,
                Factory.makeJP(requestChangeCoverPoint, this, this)
        }).linkClosureAndJoinPoint(69648));
    }

    static final void openCoverPicker(final JournalEditActivity journalEditActivity, JoinPoint joinPoint) {
        // Opens the photo picker limited to one photo; the answer returns under
        // REQUEST_CODE_PICK_PICS. The join point argument is not read.
        Intent intent = new Intent(journalEditActivity, PhotoPickActivity.class);
        intent.putExtra(PhotoPickActivity.EXTRA_MAX_PHOTO_NUMBER, 1);
        journalEditActivity.startActivityForResult(intent, REQUEST_CODE_PICK_PICS);
    }

    private static void initJoinPoints() {
        // Describes the execution of requestChangeCover as the static join point that the
        // permission aspect receives.
        Factory factory = new Factory("JournalEditActivity.java", JournalEditActivity.class);
        requestChangeCoverPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "requestChangeCover", "com.jalrarex.brinenex.moudles.journal.JournalEditActivity", "", "", "", "void"), 707);
    }



}

/*
 * Wraps each screen's layout in a shared frame that holds a toolbar, a content area and a progress
 * overlay, installs that toolbar as the support action bar with a custom title view on the right,
 * and works out which plan the screen belongs to. onCreate hands any "notify" extra to the push
 * callback, then resolves mPlanID from the intent, then from the application's plan cache, then
 * from saved state; onSaveInstanceState writes it back for that last step. Every setContentView
 * overload except the NoToolbar ones goes through setViewWithToolBar, and the toolbar, title and
 * progress helpers check the fields it fills. Dialogs and the guide popup are created lazily,
 * reused, and dismissed in onDestroy, while resume and pause are reported to two analytics agents.
 */
package com.jalrarex.brinenex.moudles.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.avos.avoscloud.AVAnalytics;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.FundDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.view.TitleMenuView;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.moudles.plan.PlanAddActivity;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.pushservice.common.PushConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends com.jalrarex.common.base.BaseActivity {


	/**
	 * Plan this screen works on; 0 means none was found by onCreate.
	 */
	public int mPlanID;

	/**
	 * Key used both for the intent extra and for the saved-state entry of mPlanID.
	 */
	public static final String PLAN_ID = "plan_id";
	/**
	 * The integer codes 1 to 6 here and ADD_PLAN_OK (11) are all distinct, so one onActivityResult
	 * can tell them apart.
	 */
	public static final int ADD_POI_RESULT = 1;
	public static final int LOCATION_EDIT_PLAN = 2;
	public static final int PLAN_SETTING = 3;
	public static final int LOCATION_EDIT = 4;
	public static final String ADD_LOCATION_TO_DAY = "add_location_to_day";
	public static final int PLAN_ARRANGE = 6;
	public static final int REQUEST_CODE_PICK_PICS = 5;
	public static final String HTTP_SECRET = "<HTTP_SECRET>";
	/**
	 * Request code used when wantCreateNewPlanAfterLogin starts PlanAddActivity.
	 */
	protected static final int ADD_PLAN_OK = 11;

	/**
	 * Filled by initActionBar, so it stays null until a toolbar-wrapped content view is set.
	 */
	protected TitleMenuView mTitleMenuView;
	protected View mTitleView;
	/**
	 * True between onResume and onPause.
	 */
	protected boolean mIsActive;
	/**
	 * Set only by setViewWithToolBar; after setContentViewNoToolbar it stays null, and the title
	 * helpers then do nothing.
	 */
	protected Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screens set their own Toolbar as the support action bar, so the window brings none.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A launch from a notification carries its payload in the "notify" extra, which is passed
		// on only when a push callback is registered.
		if(getIntent() != null && getIntent().hasExtra("notify")){
			if(PushConfig.pushCallBack != null){
				PushConfig.pushCallBack.onMessageClick(this.getApplication(),getIntent().getStringExtra("notify"));
			}
		}
		// Hook for subclasses to read their own extras; it runs before mPlanID is resolved and
		// gets the saved bundle, which is null on a first launch.
		pullExtras(savedInstanceState);
		mHasAlreadyAddActionLine = false;

		// Resolution order is intent extra, then a positive cache id, then saved state. Example:
		// recreated with no extra and a cache id of 0, a saved value of 42 becomes mPlanID.
		mPlanID = getIntent().getIntExtra(PLAN_ID, 0);
		if (mPlanID == 0 && BrinenexApplication.mPlanCache.getPlanId() > 0) {
			mPlanID = BrinenexApplication.mPlanCache.getPlanId();
		}

		if (mPlanID == 0) {
			if (savedInstanceState != null && savedInstanceState.containsKey(PLAN_ID)) {
				mPlanID = savedInstanceState.getInt(PLAN_ID);
				// Restoring from saved state also re-seeds the shared cache, so later screens
				// started without the extra find the same plan.
				BrinenexApplication.mPlanCache.init(mPlanID);
			}
		}
	}

	/**
	 * 适用于大多数Activity,会使用默认的toolbar
	 *
	 * @param layoutId
	 */
	@Override
	public void setContentView(int layoutId) {
		// Inflating with a null parent drops the layout root's own layout attributes; the view is
		// then placed inside the shared frame's content area.
		setViewWithToolBar(LayoutInflater.from(this).inflate(layoutId, null));
	}

	/**
	 * 适用于大多数Activity,会使用默认的toolbar
	 *
	 * @param layoutId
	 */
	public void setContentView(int layoutId, boolean isHiddenActionbar) {
		// Hiding must come after wrapping, because toggleActionBar acts only once
		// setViewWithToolBar has installed the support action bar.
		setViewWithToolBar(LayoutInflater.from(this).inflate(layoutId, null));
		if (isHiddenActionbar) {
			toggleActionBar(false);
		}
	}

	/**
	 * 适用于大多数Activity,可以使用当前的titlebar
	 *
	 * @param layoutId
	 */
	public void setContentViewNoToolbar(int layoutId) {
		// Skips the shared frame, so mToolbar and the progress overlay stay null and the helpers
		// that use them do nothing.
		super.setContentView(layoutId);
	}

	/**
	 * 适用于大多数Activity,会使用默认的toolbar
	 *
	 * @param view
	 */
	@Override
	public void setContentView(View view) {
		setViewWithToolBar(view);
	}

	/**
	 * 适用于大多数Activity,会使用默认的toolbar
	 *
	 * @param view
	 */
	public void setContentView(View view, boolean isHiddenActionbar) {
		setViewWithToolBar(view);
		if (isHiddenActionbar) {
			toggleActionBar(false);
		}
	}

	/**
	 * 适用于大多数Activity,可以使用当前的titlebar
	 *
	 * @param view
	 */
	public void setContentViewNoToolbar(View view) {
		super.setContentView(view);
	}


	/**
	 * The order matters: the content is added to base_content before the frame becomes the content
	 * view, and initActionBar needs setToolBar to have run, since getSupportActionBar is null
	 * until then.
	 */
	private void setViewWithToolBar(View view) {
		View toolBarView = LayoutInflater.from(this).inflate(R.layout.base_layout_with_toolbar, null);
		toolBarView.setBackgroundColor(getResources().getColor(R.color.common_white));
		mToolbar = (Toolbar) toolBarView.findViewById(R.id.base_toolbar);
		FrameLayout frameLayout = (FrameLayout) toolBarView.findViewById(R.id.base_content);
		mBaseProgrssLayout = getViewById(toolBarView, R.id.base_progress_layout);
		frameLayout.addView(view);
		super.setContentView(toolBarView);
		setToolBar();
		initActionBar();
	}

	/**
	 * Overlay inside the shared frame; null for screens built with setContentViewNoToolbar.
	 */
	private RelativeLayout mBaseProgrssLayout;

	/**
	 * Does nothing on screens without the shared frame, so fragments can call it on any
	 * BaseActivity.
	 */
	public void onShowProgressBar() {
		if (mBaseProgrssLayout != null) {
			mBaseProgrssLayout.setVisibility(View.VISIBLE);
		}
	}

	public void onDismissProgressBar() {
		if (mBaseProgrssLayout != null) {
			mBaseProgrssLayout.setVisibility(View.GONE);
		}
	}

	private void setToolBar() {
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// 顶部关闭按钮
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// setDisplayOptions replaces the whole option mask at once; DISPLAY_SHOW_CUSTOM is
			// what lets the title view set below appear.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
					| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
			mTitleView = LayoutInflater.from(this).inflate(R.layout.actionbar_title_layout, null);
			mTitleMenuView = (TitleMenuView) mTitleView.findViewById(R.id.action_title_menu_layout);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// RIGHT gravity with WRAP_CONTENT width keeps the title menu at the toolbar's end
			// instead of filling it.
			lp.gravity = Gravity.RIGHT;
			actionBar.setCustomView(mTitleView, lp);
		}
	}

	private FundDialog mFundDialog;

	/**
	 * One dialog per activity is reused; it is shown only if hidden, and setData runs on every
	 * call, so a second call updates the dialog already on screen.
	 */
	public void showFundDialog(String reason, Double amount) {
		if (mFundDialog == null) {
			mFundDialog = new FundDialog(this);
		}
		if (!mFundDialog.isShowing()) {
			mFundDialog.show();
		}
		mFundDialog.setData(reason, amount);
	}

	/**
	 * 获取actionbar默认高度
	 *
	 * @return
	 */
	public int getActionBarSize() {
		int defaultHeight = ViewUtils.getPixels(48f);// actionBar 标准高度 单位是dp
		//动态获取actionbarSize的height
		TypedValue typedValue = new TypedValue();
		// The theme's actionBarSize replaces the 48dp fallback when it resolves. Example: 56dp at
		// density 2.0 gives 112 pixels.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) { // actionBar的大小
			defaultHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
		}
		return defaultHeight;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsActive = true;

		// These reporting calls pair with the ones in onPause.
		AVAnalytics.onResume(this);
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onStart() {

		View view = getWindow().getDecorView();
		if (view != null) {
			if (view instanceof ViewGroup) {
			}
		}

		super.onStart();
		// Reports the launching intent on every start, including returns from the background.
		AVAnalytics.trackAppOpened(getIntent());
	}

	@Override
	protected void onStop() {
		View view = getWindow().getDecorView();
		if (view != null) {
			if (view instanceof ViewGroup) {
			}
		}
		super.onStop();
	}

	private void findAndCallAttachForBaseSimpleDraweeView(ViewGroup viewGroup) {
		if (viewGroup == null)
			return;
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = viewGroup.getChildAt(i);
			if (childView != null) {
				if (childView instanceof BaseSimpleDraweeView) {
					((BaseSimpleDraweeView) childView).callOnAttachedToWindow();
				} else if (childView instanceof ViewGroup) {
					findAndCallAttachForBaseSimpleDraweeView((ViewGroup) childView);
				}
			}
		}
	}

	/**
	 * Recursively calls detach on every BaseSimpleDraweeView in the view tree.
	 *
	 * @param viewGroup
	 */
	private void findAndCallDetachForBaseSimpleDraweeView(ViewGroup viewGroup) {
		if (viewGroup == null)
			return;
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = viewGroup.getChildAt(i);
			if (childView != null) {
				if (childView instanceof BaseSimpleDraweeView) {
					((BaseSimpleDraweeView) childView).callOnDetachedFromWindow();
				} else if (childView instanceof ViewGroup) {
					findAndCallDetachForBaseSimpleDraweeView((ViewGroup) childView);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home arrow enabled in initActionBar closes this activity instead of navigating
			// to a parent screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Black title on a white background; any exception is logged and not rethrown, so callers
	 * never fail here.
	 */
	protected void setLightActionBar() {
		try {
			if (getSupportActionBar() != null) {
				setTitleColor(getResources().getColor(R.color.common_black));
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			}
		} catch (Exception ex) {
			Logger.e(getClass().getName() + "_setLightActionBar", ex.toString());
		}
	}

	protected void setDarkActionBar() {
	}

	@Override
	public void setTitle(final int titleId) {
		// The title is posted rather than set at once, and mToolbar is checked only when the post
		// runs, so a call made before setContentView still works if the toolbar exists by then.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (mToolbar != null) {
					mToolbar.setTitle(titleId);
				}
			}
		});
	}

	/**
	 * An empty title sets the subtitle to "" instead of leaving the earlier one in place.
	 */
	public void setSubtitle(final CharSequence title) {
		if (!StrUtils.isEmpty(title)) {
			if (mToolbar != null) {
				mToolbar.setSubtitle(title);
			}
		} else {
			if (mToolbar != null) {
				mToolbar.setSubtitle("");
			}
		}
	}

	@Override
	public void setTitleColor(int color) {
		// The colour goes to the toolbar, because the toolbar stands in for the window's own
		// title.
		if (mToolbar != null) {
			mToolbar.setTitleTextColor(color);
		}
	}

	@Override
	public void setTitle(final CharSequence title) {
		// Deferred for the same reason as the int overload above.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (mToolbar != null) {
					mToolbar.setTitle(title);
				}
			}
		});
	}

	// used to measure action bar height
	private int mActionBarHeight;
	protected View mActionbarLine;
	private boolean mHasAlreadyAddActionLine = false;

	private void setWindowContentOverlayCompat() {
		if (!mHasAlreadyAddActionLine) {
			mHasAlreadyAddActionLine = true;
			View contentView = findViewById(android.R.id.content);

			mActionbarLine = LayoutInflater.from(this).inflate(R.layout.action_bar_bg,
					null);
			try {
				ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),
						PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
				if (activityInfo != null && activityInfo.metaData != null) {
					if (activityInfo.metaData.getBoolean("IsFloatActionBar", false)) {
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						TypedValue tv = new TypedValue();
						mActionBarHeight = 0;
						if (getTheme().resolveAttribute(
								android.R.attr.actionBarSize, tv, true)) {
							mActionBarHeight = TypedValue.complexToDimensionPixelSize(
									tv.data, getResources().getDisplayMetrics());
						}
						lp.topMargin = mActionBarHeight;
						if (contentView != null && contentView instanceof FrameLayout) {
							((FrameLayout) contentView).addView(mActionbarLine, lp);
						}
					} else {
						if (contentView != null && contentView instanceof FrameLayout) {
							((FrameLayout) contentView).addView(mActionbarLine);
						}
					}
				} else {
					if (contentView != null && contentView instanceof FrameLayout) {
						((FrameLayout) contentView).addView(mActionbarLine);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	/**
	 * Finds the action-bar container by resource name: before Honeycomb in the app's own package,
	 * later in the system package. If the name does not resolve, targetId stays 0 and nothing
	 * changes. INVISIBLE keeps the space the bar took.
	 */
	protected void toggleActionBarWithNoAnimation(boolean show) {
		View decorView = getWindow().getDecorView();
		int targetId = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			targetId = getResources().getIdentifier("action_bar_container", "id", getPackageName());
		} else {
			targetId = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
		}
		if (targetId != 0) {
			int visibility;
			if (show) {
				visibility = View.VISIBLE;
			} else {
				visibility = View.INVISIBLE;
			}
			View targetView = decorView.findViewById(targetId);
			if (targetView != null) {
				targetView.setVisibility(visibility);
			}
			if (mActionbarLine != null) {
				mActionbarLine.setVisibility(visibility);
			}
		}
	}

	/**
	 * Acts only when a support action bar exists; GONE frees the toolbar's space, so the content
	 * moves up.
	 */
	protected void toggleActionBar(boolean show) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (show) {
				if (mToolbar != null) {
					mToolbar.setVisibility(View.VISIBLE);
				}
			} else {
				if (mToolbar != null) {
					mToolbar.setVisibility(View.GONE);
				}
			}
		}
	}

	private void toggleActionBarLine(boolean show) {
		TranslateAnimation translateAnimation;
		if (show) {
			translateAnimation = new TranslateAnimation(0, 0, -mActionBarHeight, 0);
		} else {
			translateAnimation = new TranslateAnimation(0, 0, 0, -mActionBarHeight);
		}
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(250);
		mActionbarLine.startAnimation(translateAnimation);
	}

	// ==================================
	// ==== load bar manipulation
	// ==================================

	private View mLoadingLayout;

	/**
	 * One overlay is inflated lazily. Removing it before adding avoids an exception for a view
	 * that already has a parent, and it keeps the overlay as the topmost child on repeated calls.
	 */
	protected void showLoadingBar() {
		if (mLoadingLayout == null) {
			mLoadingLayout = LayoutInflater.from(this).inflate(R.layout.loading_progress_layout, null);
		}
		FrameLayout contentView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
		contentView.removeView(mLoadingLayout);
		contentView.addView(mLoadingLayout);
	}

	/**
	 * Does nothing if showLoadingBar was never called.
	 */
	protected void hideLoadingBar() {
		if (mLoadingLayout != null) {
			FrameLayout contentView = (FrameLayout) getWindow()
					.getDecorView().findViewById(android.R.id.content);
			contentView.removeView(mLoadingLayout);
		}
	}


	protected LoginDialog mLoginDialog;

	/**
	 * The overloads funnel into the three-argument form, with null filling the missing callback or
	 * object.
	 */
	public void showLoginDialog(Object object) {
		showLoginDialog(null,object);
	}

	protected void showLoginDialog(LoginDialog.LoginCallBack callBack) {
		showLoginDialog(callBack,null);
	}

	/**
	 * The dialog is created once; each call passes its callback, null included, before showing the
	 * dialog with the given object.
	 */
	protected void showLoginDialog(LoginDialog.LoginCallBack callBack,Object object) {
		if (mLoginDialog == null) {
			mLoginDialog = new LoginDialog(BaseActivity.this);
		}
		mLoginDialog.setLoginCallBack(callBack);
		mLoginDialog.show(object);
	}

	// ==================================
	// ==== Guide image manipulation
	// ==================================

	private PopupWindow mGuidePopwindow;

	protected void showGuideImage(int imgId, View anchorView) {
		// Offsets of 0 and a time of 0 keep the image under the anchor until it is hidden.
		showGuideImage(imgId, anchorView, 0, 0, 0);
	}

	protected void showGuideImage(int imgId, View anchorView, int offsetX, int offsetY) {
		showGuideImage(imgId, anchorView, offsetX, offsetY, 0);
	}

	/**
	 * time is in milliseconds, and 0 keeps the popup until hideGuideImage or onDestroy.
	 * UNSPECIFIED measuring sizes the popup to the image's intrinsic size. Each call dismisses
	 * the earlier popup before replacing mGuidePopwindow.
	 */
	protected void showGuideImage(int imgId, View anchorView, int offsetX, int offsetY, int time) {
		// A null anchor shows nothing and leaves any earlier popup as it is.
		if (anchorView != null) {
			ImageView imgView = new ImageView(this);
			imgView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			imgView.setImageResource(imgId);
			imgView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			hideGuideImage();
			mGuidePopwindow = new PopupWindow(imgView, imgView.getMeasuredWidth(),
					imgView.getMeasuredHeight());
			mGuidePopwindow.showAsDropDown(anchorView, offsetX, offsetY);
			if (time != 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hideGuideImage();
					}
				}, time);
			}
		}
	}

	/**
	 * The field is cleared only when the popup was showing at the time.
	 */
	protected void hideGuideImage() {
		if (mGuidePopwindow != null && mGuidePopwindow.isShowing()) {
			mGuidePopwindow.dismiss();
			mGuidePopwindow = null;
		}
	}

	// ==================================
	// ==== Guide image manipulation
	// ==================================
	protected void pullExtras(Bundle savedInstanceState) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so onCreate can restore the plan after recreation when the intent and the cache
		// both give 0.
		outState.putInt(BaseActivity.PLAN_ID, mPlanID);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared before the analytics pause calls, so subclasses see the screen as inactive from
		// here on.
		mIsActive = false;

		AVAnalytics.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Open windows are dismissed before super.onDestroy, so none of them outlives the
		// activity's window.
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
		}
		if (mGuidePopwindow != null && mGuidePopwindow.isShowing()) {
			mGuidePopwindow.dismiss();
		}
		if (mFundDialog != null && mFundDialog.isShowing()) {
			mFundDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public <T extends View> T getViewById(View view, int id) {
		// The return type is inferred at the call site, so a wrong view type shows up there as a
		// ClassCastException.
		return view.findViewById(id);
	}

	@Override
	public <T extends View> T getViewById(int id) {
		return findViewById(id);
	}

	/**
	 * 创建计划流程逻辑
	 */
	private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
		@Override
		public void success(Object object) {
			wantCreateNewPlanAfterLogin();
		}

		@Override
		public void cancel(Object object) {

		}

		@Override
		public void start(Object object) {

		}
	};

	/**
	 * Starts PlanAddActivity for a result; subclasses change the flow by overriding
	 * wantCreateNewPlanAfterLogin.
	 */
	public void createNewPlan() {
		wantCreateNewPlanAfterLogin();
	}

    protected void wantCreateNewPlanAfterLogin() {
        Intent i = new Intent(this, PlanAddActivity.class);
        // The result comes back to onActivityResult with requestCode ADD_PLAN_OK.
        startActivityForResult(i, ADD_PLAN_OK);
    }

	/**
	 * No signed-in user gives false, after logging. A user with the shared flag set gives true.
	 * Otherwise the local plans stored under the user's main_account are counted: 2 gives true, 3
	 * or more gives false.
	 */
	protected boolean canCreateNewPlan() {
		if (BrinenexApplication.getUser_2() != null){
			if (!BrinenexApplication.getBoolean("key_has_shared_wx_" + BrinenexApplication.getUser_2().main_account)) {
				DBHelper<Plan> planDb = new DBHelper<>();
				List<Plan> plans = planDb.queryForAll(Plan.class, "uid", BrinenexApplication.getUser_2().main_account);
				if (plans != null && plans.size() >= 3) return false;
			}
		}else {
			Logger.e("wantCreateNewPlanAfterLogin","wantCreateNewPlanAfterLogin | error: user not login");
			return false;
		}
		return true;
	}
}

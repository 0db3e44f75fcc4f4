/*
 * Screen shell that shows a loading view first, then swaps in content or a status panel on handler
 * messages. onCreate builds a navigation bar, a loading layout, a lazy status ViewStub and a
 * content container. It runs preProcessActivity and initData, then styles the bar from flags those
 * hooks set. Subclasses load data and call notifyLoadFinish with a status code, and handleMsg
 * hides the loading view. It then inflates the subclass layout once, reruns initActivity, or shows
 * the empty, failure or login panel.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.adapter.BaseCommonAdapter;
import com.jalrarex.brinenex.moudles.custom.utils.CommonAnimationUtils;
import com.jalrarex.brinenex.moudles.custom.view.CommonNavigationBar;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 自定义加载loading过程的基类
 */
public abstract class BaseProgressActivity extends AppCompatActivity {

	protected BaseCommonAdapter commonAdapter;

	public CommonNavigationBar navigationBar;

	private ViewStub resultStub;

	private View loadingLayout;

	private View emptyLayout;

	private TextView tipsText;

	private Button reloadButton;

	private FrameLayout containerLayout;

	protected Context mContext;

	// 状态
	protected static final int MSG_LOAD_EMPTY = -1;         // 空白状态

	protected static final int MSG_LOAD_FINISH = -2;        // 请求完成

	protected static final int MSG_REFRESH_FINISH = -3;     // 刷新完成

	protected static final int MSG_LOAD_MORE = -4;          // 加载更多

	protected static final int MSG_LOADING = -5;            // Loading

	protected static final int MSG_LOADING_DONE = -6;       // Loading完成

	protected static final int MSG_LOAD_FAILURE = -7;       // 加载失败

	protected static final int MSG_LOAD_NO_LOGIN = -8;      // 需要登录

	protected static final int MSG_NO_MORE = -9;            // 加载完

	/**
	 * A navigation title equal to this hides the bar instead of showing text.
	 */
	protected final String TAG_HIDDEN = "hidden";

	protected int currentPage = 1; // 分页

	protected int mScrWidth; // 屏幕宽度

	private boolean canRefresh; // 是否可刷新

	/**
	 * Set on the first MSG_LOAD_FINISH, so the subclass layout is inflated into the container and
	 * getViews runs only once.
	 */
	private boolean isInflated; // 主布局是否已加载

	private String emptyTips; // 用于显示空白text

	private boolean isFloating; // navBar是否浮动

	private boolean hideBottomLine;

	/**
	 * 0 keeps the bar's own background.
	 */
	private int backgroundColor;

	private String navigationTitle; // navBar的title

	private boolean isTransparent; // navBar是否透明

	private boolean foregroundIsWhite; // navBar的前景色是否是白色

	private boolean hideProgressBar; // 隐藏进度条

	/**
	 * Bound to the thread that constructs the activity, normally the main thread, so handleMsg
	 * runs there and can touch views.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg);
		}
	};

	protected abstract int getLayoutResId();

	protected abstract void getViews();

	protected abstract void initActivity();

	protected void initData() {
	}

	protected void preProcessActivity() {

	}

	protected void setNavigationTitle(String title) {
		navigationTitle = title;
	}

	protected void setEmptyText(String text) {
		emptyTips = text;
	}

	protected void setCanRefresh(boolean refresh) {
		canRefresh = refresh;
	}

	protected void setCommonAdapter() {
	}

	protected void setHideProgressBar(boolean hide) {
		hideProgressBar = hide;
	}

	protected void setNavigationBarFloating(boolean isFloating) {
		setNavigationBarFloating(isFloating, false, false);
	}

	protected void setNavigationBarFloating(boolean isFloating, boolean isTransparent) {
		setNavigationBarFloating(isFloating, isTransparent, false);
	}

	/**
	 * These flags are read only in onCreate after preProcessActivity and initData, so later calls
	 * do not restyle the bar.
	 */
	protected void setNavigationBarFloating(boolean isFloating, boolean isTransparent, boolean foregroundIsWhite) {
		this.isFloating = isFloating;
		this.isTransparent = isTransparent;
		this.foregroundIsWhite = foregroundIsWhite;
	}

	protected void setNavigationBarBackground(int color, boolean needHideBottomLine) {
		this.backgroundColor = color;
		this.hideBottomLine = needHideBottomLine;
	}

	/**
	 * 自定义Message
	 *
	 * @param status
	 */
	protected void notifyLoadFinish(int status) {
		// Queued rather than handled inline, so the view changes happen after the caller returns,
		// on the handler's thread.
		mHandler.sendEmptyMessage(status);
	}

	protected void handleMsg(Message msg) {

		Animation inAnimation = CommonAnimationUtils.getFadeInAnimation(100);
		Animation outAnimation = CommonAnimationUtils.getFadeOutAnimation(100);

		// Every status first fades out the loading view.
		loadingLayout.setAnimation(outAnimation);
		loadingLayout.setVisibility(View.GONE);

		switch (msg.what) {

			// Refresh keeps the inflated layout and only reruns initActivity.
			case MSG_REFRESH_FINISH:
				if (tipsText != null) {
					tipsText.setText("");
				}

				initActivity();
				break;

			case MSG_LOAD_MORE:
				setCommonAdapter();
				break;

			case MSG_LOAD_FINISH:
				if (tipsText != null) {
					tipsText.setText("");
				}

				int layoutResId  = getLayoutResId();

				// With layout id 0 nothing is inflated and only initActivity runs, on the existing
				// views.
				if (layoutResId == 0 || isInflated) {
					initActivity();
				} else {
					isInflated = true;
					containerLayout.setAnimation(inAnimation);
					LayoutInflater.from(this).inflate(layoutResId, containerLayout);
					getViews();
					initActivity();
				}

				break;

			case MSG_NO_MORE:
				Toast.show("没有更多数据啦");
				break;

			// Codes without their own case, such as MSG_LOADING or MSG_LOADING_DONE, also reach
			// showEmptyLayout, which then just shows the panel.
			default:
				showEmptyLayout(msg.what, inAnimation, outAnimation);
				break;

		}

	}

	private void showEmptyLayout(int status, final Animation inAnimation, final Animation outAnimation) {
		// A ViewStub inflates only once, so the inflated panel and its text and button are cached
		// for later statuses.
		if (emptyLayout == null) {
			emptyLayout = resultStub.inflate();
			emptyLayout.setAnimation(inAnimation);
			tipsText = (TextView) emptyLayout.findViewById(R.id.tips_text);
			reloadButton = (Button) emptyLayout.findViewById(R.id.reload_button);
		} else {
			emptyLayout.setAnimation(inAnimation);
			emptyLayout.setVisibility(View.VISIBLE);
		}

		if (status == MSG_LOAD_EMPTY) { // 空白
			reloadButton.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(emptyTips)) {
				tipsText.setText(emptyTips);
			} else {
				tipsText.setText("暂无数据");
			}

			// The retry listener is set only when refresh was enabled. It swaps the panel for the
			// loading view and reruns initData, which is expected to send a new status.
			if (canRefresh) {
				tipsText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emptyLayout.setAnimation(outAnimation);
						loadingLayout.setAnimation(inAnimation);
						emptyLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
						initData();
					}
				});
			}

		} else if (status == MSG_LOAD_FAILURE) { // 加载失败
			// Failure always offers the reload button, whether or not canRefresh is set.
			tipsText.setText("网络异常，轻击屏幕重新加载");
			reloadButton.setVisibility(View.VISIBLE);
			reloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emptyLayout.setAnimation(outAnimation);
					loadingLayout.setAnimation(inAnimation);
					emptyLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					initData();
				}
			});
		} else if (status == MSG_LOAD_NO_LOGIN) { // 未登陆
			tipsText.setText("你还未登陆，请先登录");
			reloadButton.setText("登录");
			reloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Runs before the content view is set, so it cannot use the views found below.
		preProcessActivity();
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.activity_progress_layout, null);
		setContentView(view);
		loadingLayout = findViewById(R.id.loading_layout);
		navigationBar = (CommonNavigationBar) findViewById(R.id.base_navigate_layout);
		resultStub = (ViewStub) findViewById(R.id.result_stub);
		containerLayout = (FrameLayout) findViewById(R.id.container_layout);
		// Runs after the shell views are found but before the flags below are read, so subclasses
		// set the title, floating mode and background here.
		initData();
		mScrWidth = AndroidPlatformUtil.getDeviceScreenWidth(this);

		if (!TextUtils.isEmpty(navigationTitle)) {
			//为hidden的状态不设置标题
			if (navigationTitle.equals(TAG_HIDDEN)) {
				navigationBar.setVisibility(View.GONE);
			} else {
				navigationBar.setTitle(navigationTitle);
			}
		}

		if (hideProgressBar) {
			loadingLayout.setVisibility(View.GONE);
		}

		// A non-floating bar sits above the content, which is pushed 48dp down; a floating bar
		// overlays the content.
		if (!isFloating) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
			params.topMargin = AndroidPlatformUtil.dpToPx(48, this);
			containerLayout.setLayoutParams(params);

			if (backgroundColor != 0) {
				navigationBar.setBackgroundColor(backgroundColor);
			}

			if (hideBottomLine) {
				navigationBar.hideBottomLine();
			}
		} else if (isTransparent) { // 透明背景
			navigationBar.setTransparentBackground(false);
			if (foregroundIsWhite) {
				navigationBar.setBackIconResource(R.drawable.nav_back_white_icon);
				navigationBar.setTitleColor(Color.WHITE);
			}
		} else {
			navigationBar.setDarkBackground();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getAnalyticsName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getAnalyticsName());
	}

	@Override
	public void finish() {
		super.finish();
		AndroidPlatformUtil.hideSoftInput(this);
	}

	@Override
	protected void onDestroy() {
		// Drops queued status messages so handleMsg does not touch views after teardown.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Page name for onPageStart and onPageEnd; the class name unless a subclass overrides it.
	 */
	public String getAnalyticsName() {
		return getClass().getName();
	}

}

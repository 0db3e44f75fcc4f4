/*
 * Runs the launch sequence: it ends a duplicate launcher start, fetches start-up config, and holds
 * everything else behind a usage-tips dialog until that dialog has been agreed to once.
 * initDeviceInfo then starts background requests whose results go to preferences, reads the guide
 * flags and picks a path. A later start shows a fixed splash image and opens Home after 1500 ms. A
 * first start fetches a Welcome config and shows a guide pager. Delayed steps share mHandler,
 * which onDestroy clears, and the routes out open Home, a web page over Home or a plan detail
 * screen, then finish this activity.
 */
package com.jalrarex.brinenex.moudles.welcome;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.filedownloader.DownloadProgressListener;
import com.jalrarex.brinenex.common.filedownloader.FileDownloaderManager;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.viewpager.ViewPagerCircleIndicator;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Partner;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.PartnerService;
import com.jalrarex.brinenex.model.service.PlanService;
import com.jalrarex.brinenex.model.welcome.Welcome;
import com.jalrarex.brinenex.moudles.custom.model.ActivityBean;
import com.jalrarex.brinenex.moudles.custom.model.DiscountInfoBean;
import com.jalrarex.brinenex.moudles.custom.model.InitAppBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmCachedHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.ACache;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.brinenex.moudles.home.HomeActivity;
import com.jalrarex.brinenex.moudles.plan.PlanDetailActivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.cache.DiscoveryIndexCache;
import com.jalrarex.brinenex.util.cache.ProfileUserCache;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.BaseTaskListener;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.sxu.permission.CheckPermission;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 启动页面
 */
public class WelcomeActivity extends Activity {

    /**
     * Extra keys are used both ways: initDeviceInfo reads the incoming plan and location under
     * them, and the plan-detail intents built here write under the same keys.
     */
    public static final String LOCATION_ENTITY = "location_entity";
    public static final String PLAN_ENTITY = "plan_entity";

    /**
     * Filled from the launching intent's extras. actionAfterGuide opens plan detail directly only
     * when both this and mLocation are non-null.
     */
    private Plan mPlan;
    private Location mLocation;
    /**
     * Source of the Welcome splash config, fetched by the HttpTask queued on the first-start path.
     */
    private String url = "https://www.app-host.example/v2/discovery/splash_screen.json";

    /** Host of the splash image; a setting (the tests, the start command) may point it elsewhere. */
    public static String SPLASH_IMAGE_HOST = "http://img.app-host.example";

    /**
     * Built from SPLASH_IMAGE_HOST when the instance is constructed, so changing the host
     * afterwards does not affect an activity that already exists. enterHomeActivity compares the
     * Welcome image against this value to choose its route.
     */
    private final String SPLASH_IMAGE_URL = SPLASH_IMAGE_HOST + "/18149adc150a0e74d7b7472d4a201520.jpg";

    /**
     * Each of these four flags holds the result of contains() read before the matching save().
     * True therefore means the key was already stored by an earlier launch, so that guide counts
     * as already shown.
     */
    boolean mHasShownGuideOfOldVersion;
    private boolean mHasShownGuideOfPlanPartner;
    boolean mHasNewGuiOfMxp;
    private boolean mHasNewVersion;
    /**
     * Set only when mHasShownGuideOfOldVersion is true; otherwise it keeps its default of false.
     */
    boolean mHasShownGuideOfBelieve;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不是任务根且由桌面图标启动时，直接结束
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // Both checks must match, so any other intent still runs initApp even when this
                // activity is not the task root.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && action != null && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
        }
        initApp();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed runnables (splash timeout, mActionAfterDelayed, Welcome
        // timeout) so none of them touches views or starts an activity after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Both callbacks lead into processData, so a failed request does not stop start-up; it simply
     * continues with null config.
     */
    private void initApp() {
        BaseHttpQuery.OnQueryFinishListener<InitAppBean> completionListener = new BaseHttpQuery.OnQueryFinishListener<InitAppBean>() {
            @Override
            public void onFinish(InitAppBean data) {
                processData(data.data);
            }

            @Override
            public void onError(int code, String msg) {
                processData(null);
            }
        };
        ZnmCachedHttpQuery<InitAppBean> httpQuery = new ZnmCachedHttpQuery<>(
                WelcomeActivity.this, InitAppBean.class, completionListener);
        httpQuery.doGetQuery(ServerConfig.urlWithSuffix("tripapi/startInit?ostype=android"));
    }

    /**
     * On the first pass with non-empty tips and the flag unset, the dialog is shown and nothing
     * else runs. Agreeing stores the flag and re-enters with the same data; the flag check now
     * fails, so the else branch runs. Null data skips the dialog and falls back to the bundled
     * protocol pages.
     */
    private void processData(InitAppBean.InitAppItemBean data) {
        if (data != null && !TextUtils.isEmpty(data.cfb_using_tips) && !PreferencesUtils.getBoolean("key_shown_protocol_dialog")) {
            ProtocolDialog protocolDialog = new ProtocolDialog(WelcomeActivity.this, data.cfb_using_tips);
            protocolDialog.setAgreeListener(v -> {
                PreferencesUtils.putBoolean("key_shown_protocol_dialog", true);
                processData(data);
            });
            // Exiting finishes without storing the flag, so the dialog appears again on the next
            // launch.
            protocolDialog.setExitListener(v -> WelcomeActivity.this.finish());
            protocolDialog.show();
        } else {
            initDeviceInfo();
            if (data != null)
                saveData(data);
            else
                loadProtocolUrl(null, false);
        }
    }

    /**
     * Starts a request and does not wait for it. On success it caches the alert image bitmap under
     * "rewardIcon" and stores four activity fields in preferences. Errors are ignored, which
     * leaves earlier values in place.
     */
    private void requestActivityInfo() {
        BaseHttpQuery.OnQueryFinishListener<ActivityBean> completionListener = new BaseHttpQuery.OnQueryFinishListener<ActivityBean>() {
            @Override
            public void onFinish(ActivityBean data) {
                if (data.data != null && data.data.data != null) {
                    // 下载图片并缓存
                    NetworkImageView.downloadImage(WelcomeActivity.this, data.data.data.alert_img, true, new NetworkImageView.DownloadListener() {
                        @Override
                        public void downloadFinish(Bitmap bitmap) {
                            // A recycled bitmap can no longer be drawn, so it is not cached.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                ACache.get(getApplication()).put("rewardIcon", bitmap);
                            }
                        }

                        @Override
                        public void downloadFailure(Throwable throwable) {

                        }
                    });
                    // The four values are staged without committing and then written together by
                    // the single commit that follows.
                    PreferencesUtils.putStringNoCommit("key_free_customize_bubble_icon", data.data.data.flag_img);
                    PreferencesUtils.putStringNoCommit("key_new_user_free_customize", data.data.data.alert_img);
                    PreferencesUtils.putStringNoCommit("key_free_customize_detail_url", data.data.data.activity_url);
                    PreferencesUtils.putStringNoCommit("key_first_order_free_rule", data.data.data.rule);
                    PreferencesUtils.commit();
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        };
        ZnmCachedHttpQuery<ActivityBean> httpQuery = new ZnmCachedHttpQuery<>(
                WelcomeActivity.this, ActivityBean.class, completionListener);
        httpQuery.doGetQuery(ServerConfig.urlWithSuffix("activity/get?activity_key=order_first_day_free"));
    }

    /**
     * Reads the device ID first, then starts the two background requests, then derives the guide
     * flags. After that it inflates the layout and takes either the returning path (fixed splash,
     * then Home) or the first-start path (Welcome fetch, then guide pager).
     */
    @CheckPermission(permissions = {Manifest.permission.READ_PHONE_STATE})
    private void initDeviceInfo() {
        AndroidPlatformUtil.initPhoneDeviceID(this);
        requestActivityInfo();
        requestDiscountForNewUser();
        // getParcelableExtra returns null when the extra is absent, which turns off the direct
        // plan-detail route in actionAfterGuide.
        mPlan = getIntent().getParcelableExtra(PLAN_ENTITY);
        mLocation = getIntent().getParcelableExtra(LOCATION_ENTITY);
        // Contains-then-save pattern: the first launch reads false and writes 1, so every later
        // launch reads true.
        mHasShownGuideOfOldVersion = BrinenexApplication.contains("has_shown_guide");
        BrinenexApplication.save("has_shown_guide", 1);

        mHasShownGuideOfPlanPartner = BrinenexApplication.contains("has_shown_guide_plan_partner");
        BrinenexApplication.save("has_shown_guide_plan_partner", 1);

        mHasNewGuiOfMxp = BrinenexApplication.contains("has_shown_guide_mxp1");
        BrinenexApplication.save("has_shown_guide_mxp1", 1);

        mHasNewVersion = BrinenexApplication.contains("has_new_version");
        BrinenexApplication.save("has_new_version", 1);

        //查看引导页是否显示过
        if (mHasShownGuideOfOldVersion) {
            mHasShownGuideOfBelieve = BrinenexApplication.contains("has_show_guide_believe1");
            BrinenexApplication.save("has_show_guide_believe1", 1);
        }

        Log.i("out", "mHasShownGuideOfOldVersion=" + mHasShownGuideOfOldVersion
                + " mHasShownGuideOfPlanPartner" + mHasShownGuideOfPlanPartner
                + " mHasNewGuiOfMxp" + mHasNewGuiOfMxp
                + " mHasNewVersion" + mHasNewVersion);

        // The layout must be set before any of the findViewById calls here, in the listener and in
        // mActionAfterDelayed. simpleDraweeView is reused later for the Welcome image.
        setContentView(R.layout.welcome_activity_layout);
        simpleDraweeView = (BaseSimpleDraweeView) findViewById(R.id.new_feature_guide_image);
        // The preference defaults to true when unset. It is cleared to false right after the
        // first-start task is queued, so every later launch takes this splash branch.
        if (!PreferencesUtils.getBoolean("key_is_first_enter", true)) {
            ImageUtil.displayImage(SPLASH_IMAGE_URL, simpleDraweeView);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // wel is still null on this path, so this opens plain Home.
                    enterHomeActivity(false);
                }
            }, 1500);

            return;
        } else {
            // Only onComplate does work. It runs whether the fetch succeeded or failed, so the
            // guide appears even without a Welcome config.
            BaseTaskListener welcomeTaskListener = new BaseTaskListener() {

                @Override
                public void onFail(BaseTask baseTask, Exception e) {
                    super.onFail(baseTask, e);
                }

                @Override
                public void onSuccess(BaseTask baseTask, Object o) {
                    super.onSuccess(baseTask, o);
                }

                @Override
                public void onComplate(BaseTask baseTask, Exception e, Object o) {
                    super.onComplate(baseTask, e, o);
                    // Only a Welcome result is kept; anything else leaves wel null, which later
                    // routes straight to Home.
                    if (o != null && o instanceof Welcome) {
                        wel = (Welcome) o;
                    }
                    // Schedules mActionAfterDelayed 2000 ms ahead. The pager adapter is assigned
                    // below in this same callback, before that delay runs out.
                    packageOfNormal();
                    // page_1 holds the pager and stays hidden until mActionAfterDelayed fades it
                    // in.
                    View page1 = findViewById(R.id.page_1);
                    if (null != page1) {
                        page1.setVisibility(View.GONE);
                    }
                    ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

                    // Priority order: the four-page first-install guide, then a one-page guide
                    // while the believe flag is false, then the same one-page guide while the mxp
                    // flag is false. If none of these applies, no adapter is set.
                    if (!mHasShownGuideOfOldVersion) {
                        viewPager.setAdapter(createPagerAdapterForFirstTimeInstall());
                    } else if (!mHasShownGuideOfBelieve) {
                        // A single page of the plan-partner layout with its "last" part hidden and
                        // "new_version" shown. Both buttons open plain Home without the
                        // Welcome-click routing.
                        viewPager.setAdapter(new PagerAdapter() {
                            @Override
                            public boolean isViewFromObject(View view, Object object) {
                                return view == object;
                            }

                            @Override
                            public int getCount() {
                                return 1;
                            }

                            @Override
                            public Object instantiateItem(ViewGroup container, final int position) {
                                View view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.welcome_activity_plan_partner_guide, container, false);
                                view.findViewById(R.id.last).setVisibility(View.GONE);
                                view.findViewById(R.id.new_version).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        enterHomeActivity(false);
                                    }
                                });
                                view.findViewById(R.id.break_out).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        enterHomeActivity(false);
                                    }
                                });
                                container.addView(view);
                                return view;
                            }

                            @Override
                            public void destroyItem(ViewGroup container, int position, Object object) {
                                container.removeView((View) object);
                            }
                        });
                    } else if (!mHasNewGuiOfMxp) {
                        // Same content as the previous single page, used when the believe guide
                        // was shown before but the mxp key was not.
                        viewPager.setAdapter(new PagerAdapter() {
                            @Override
                            public boolean isViewFromObject(View view, Object object) {
                                return view == object;
                            }

                            @Override
                            public int getCount() {
                                return 1;
                            }

                            @Override
                            public Object instantiateItem(ViewGroup container, final int position) {
                                View view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.welcome_activity_plan_partner_guide, container, false);
                                view.findViewById(R.id.last).setVisibility(View.GONE);
                                view.findViewById(R.id.new_version).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        enterHomeActivity(false);
                                    }
                                });
                                view.findViewById(R.id.break_out).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        enterHomeActivity(false);
                                    }
                                });
                                container.addView(view);
                                return view;
                            }

                            @Override
                            public void destroyItem(ViewGroup container, int position, Object object) {
                                container.removeView((View) object);
                            }
                        });
                    }

                    // Starts loading discovery index data and, unless "poi_update" is set, user
                    // profile data while the guide is on screen.
                    DiscoveryIndexCache.loadDiscoveryIndexData(WelcomeActivity.this);
                    boolean poi_update = BrinenexApplication.getBoolean("poi_update");
                    if (!poi_update) {
                        ProfileUserCache.getUserData(BrinenexApplication.getContext());
                    }
                }
            };

            HttpTask downdTask = new HttpTask(0, "httpGet", Welcome.class, welcomeTaskListener, url);
            BrinenexApplication.app.addTask(downdTask);
            // Cleared right after queueing, not when the task finishes, so a failed fetch still
            // sends the next launch down the splash branch.
            PreferencesUtils.putBoolean("key_is_first_enter", false);
        }
    }

    /**
     * Uses the uncached query, unlike the other two requests. It always writes key_discount_text,
     * with an empty string when the note is missing or the request fails, so text left from an
     * earlier launch is cleared.
     */
    private void requestDiscountForNewUser() {
        BaseHttpQuery.OnQueryFinishListener<DiscountInfoBean> onQueryFinishListener = new BaseHttpQuery.OnQueryFinishListener<DiscountInfoBean>() {
            @Override
            public void onFinish(DiscountInfoBean data) {
                if (data.data != null && data.data.data != null && !TextUtils.isEmpty(data.data.data.note)) {
                    PreferencesUtils.putString("key_discount_text", data.data.data.note);
                } else {
                    PreferencesUtils.putString("key_discount_text", "");
                }
            }

            @Override
            public void onError(int code, String msg) {
                PreferencesUtils.putString("key_discount_text", "");
            }
        };
        ZnmHttpQuery<DiscountInfoBean> queryHttp = new ZnmHttpQuery<>(this, DiscountInfoBean.class, onQueryFinishListener);
        // With no arguments and no format specifiers in the pattern, String.format returns the
        // text unchanged.
        queryHttp.doGetQuery(ServerConfig.urlWithSuffix(String.format("activity/get?activity_key=168daaf7317497ce85b2b3c26a5fdacd")));
    }

    private void downloadProtocol(final String saveKey, String url) {
        FileDownloaderManager.getInstance().download(this, url, "0", getCacheDir().getPath(), new DownloadProgressListener() {
            @Override
            public void onDownloadSize(int downloadSize, int fullSize) {

            }

            @Override
            public void onDownloadFinish(String filePath) {
                PreferencesUtils.putString(saveKey, "file://" + filePath);
            }

            @Override
            public void onDownLoadFail() {
                loadProtocolUrl(null, false);
            }
        });
    }

    /**
     * initAppItemBean is read only when loadFromRemote is true, and is null on the local path.
     */
    private void loadProtocolUrl(InitAppBean.InitAppItemBean initAppItemBean, boolean loadFromRemote) {
        // The two downloads run independently and store their results whenever each finishes; this
        // method returns before either does.
        if (loadFromRemote) {
            String protocolUrl = initAppItemBean.user_access_protocol;
            downloadProtocol("key_user_service_protocol", protocolUrl);
            protocolUrl = initAppItemBean.user_privacy_protocol;
            downloadProtocol("key_user_privacy_protocol", protocolUrl);
        } else {
            // Writes the bundled asset page only when nothing is stored yet, so a previously
            // downloaded file URI is never overwritten.
            if (TextUtils.isEmpty(PreferencesUtils.getString("key_user_service_protocol"))) {
                PreferencesUtils.putString("key_user_service_protocol", "file:///android_asset/service_protocol.html");
            }
            if (TextUtils.isEmpty(PreferencesUtils.getString("key_user_privacy_protocol"))) {
                PreferencesUtils.putString("key_user_privacy_protocol", "file:///android_asset/privacy_protocol.html");
            }
        }
    }

    /**
     * Starts the protocol downloads first, then stages the server config values and writes them in
     * a single commit. key_znm_private_protocol keeps the raw remote privacy URL, while
     * key_user_privacy_protocol later receives the local file URI of the download.
     */
    private void saveData(InitAppBean.InitAppItemBean initAppItemBean) {
        loadProtocolUrl(initAppItemBean, true);
        PreferencesUtils.putStringNoCommit("key_consult_order_price", initAppItemBean.consult_order_price);
        PreferencesUtils.putStringNoCommit("aboutUrl", initAppItemBean.znm_about);
        PreferencesUtils.putStringNoCommit("key_znm_private_protocol", initAppItemBean.user_privacy_protocol);
        PreferencesUtils.putStringNoCommit("key_znm_reserve_protocol", initAppItemBean.booking_protocol);
        PreferencesUtils.putBooleanNoCommit("key_received_card", initAppItemBean.is_get_seven_day_card);
        PreferencesUtils.putStringNoCommit("key_package_free_customize_bubble_icon", initAppItemBean.inner_seven_card_img);
        PreferencesUtils.putStringNoCommit("key_free_customize_path", initAppItemBean.seven_day_mini_program);
        PreferencesUtils.putStringNoCommit("key_new_user_award_text_icon", initAppItemBean.new_user_welfare_888yuan);
        PreferencesUtils.putStringNoCommit("key_new_user_award_value", initAppItemBean.new_user_welfare_val);
        PreferencesUtils.putStringNoCommit("key_travel_complain", initAppItemBean.cfb_complaint_hotline);
        PreferencesUtils.putStringNoCommit("key_bad_info_report", initAppItemBean.cfb_tip_off_hotline);
        PreferencesUtils.commit();
    }

    /**
     * Created during construction on the main thread, so its runnables run on the main thread. It
     * is shared by every delayed step and cleared in onDestroy.
     */
    private Handler mHandler = new Handler();

    /**
     * Four pages. Positions 0 to 2 map to guide drawables. Position 3 leaves resId at 0, because
     * generated resource IDs are nonzero, and so inflates the last page with the version label and
     * the go button.
     */
    final PagerAdapter createPagerAdapterForFirstTimeInstall() {
        return new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                int resId = 0;
                if (position == 0)
                    resId = R.drawable.guide_0;
                else if (position == 1)
                    resId = R.drawable.guide_1;
                else if (position == 2)
                    resId = R.drawable.guide_2;
                if (resId > 0) {
                    ImageView view = new ImageView(WelcomeActivity.this);
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    view.setImageResource(resId);
                    container.addView(view);
                    return view;
                } else {
                    // Inflated with a null parent, so the layout's root layout params are not
                    // applied before addView.
                    View view = View.inflate(WelcomeActivity.this, R.layout.guide_last_page, null);
                    String versionName = getVersionName();
                    // The label is skipped when getVersionName returns null. A name of "2.3", for
                    // example, is shown as "V2.3".
                    if (!TextUtils.isEmpty(versionName)) {
                        TextView versionNameText = (TextView) view.findViewById(R.id.version_anme);
                        versionNameText.setText("V" + versionName);
                    }
                    view.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            enterHomeActivity(false);
                        }
                    });
                    container.addView(view);
                    return view;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    private PagerAdapter createPagerAdapterForPlanPartner() {
        return new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.welcome_activity_plan_partner_guide, container, false);
                view.findViewById(R.id.welcome_plan_partner_guide_no_interest).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        actionAfterGuide(false);
                    }
                });
                view.findViewById(R.id.welcome_plan_partner_guide_check_new_feature).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(WelcomeActivity.this, HomeActivity.class).putExtra("find_event_url", "/events/6"));
                        finish();
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    private PagerAdapter createPagerAdapterForBelieve() {
        return new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.welcome_activity_believe_guide, container, false);
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.welcomne_drawee);
                imageView.getHierarchy().setActualImageFocusPoint(new PointF(0.0f, 0.0f));
                imageView.setImageURI(Uri.parse("res://com.jalrarex.brinenex/" + R.drawable.welcome));
                Button btn = (Button) view.findViewById(R.id.welcome_btn);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                params.setMargins(0, 0, 0, ViewUtils.getScreenHeight() / 20);

                TextView versionTv = (TextView) view.findViewById(R.id.welcome_txt_version);
                versionTv.setText("");
                view.findViewById(R.id.welcome_txt_home).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionAfterGuide(true);
                    }
                });
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                        intent.putExtra("position", true);
                        startActivity(intent);
                        finish();
                    }
                });

                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    /**
     * Reads versionName from this app's own PackageInfo. It returns null when the package lookup
     * throws.
     */
    private String getVersionName() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 取不到版本号时返回 null
        }
        return null;
    }

    /**
     * Hides the logo image when the layout contains it, then schedules the guide or route step
     * 2000 ms later.
     */
    final void packageOfNormal() {
        ImageView shanping = (ImageView) findViewById(R.id.welcome_activity_shan_ping);
        if (shanping != null) {
            shanping.setVisibility(View.GONE);
        }
        mHandler.postDelayed(mActionAfterDelayed, 2000);
    }

    private void packageOfXiaomiShoufa() {
        ImageView shanping = (ImageView) findViewById(R.id.welcome_activity_shan_ping);
        shanping.setVisibility(View.VISIBLE);
        shanping.setImageResource(R.drawable.shanp_mi);
        mHandler.postDelayed(mActionAfterDelayed, 1500);
    }

    private void packageOfPp() {
        ImageView shanping = (ImageView) findViewById(R.id.welcome_activity_shan_ping);
        shanping.setVisibility(View.VISIBLE);
        shanping.setImageResource(R.drawable.logo_pp);
        mHandler.postDelayed(mActionAfterDelayed, 1500);
    }

    private void packageOfSamsungShoufa() {
        ImageView shanping = (ImageView) findViewById(R.id.welcome_activity_shan_ping);
        shanping.setVisibility(View.VISIBLE);
        shanping.setImageResource(R.drawable.shanp_san);
        mHandler.postDelayed(mActionAfterDelayed, 1500);
    }

    private void packageOfLeshiShoufa() {
        ImageView shanping = (ImageView) findViewById(R.id.welcome_activity_shan_ping);
        shanping.setVisibility(View.VISIBLE);
        shanping.setImageResource(R.drawable.shanp_les);
        mHandler.postDelayed(mActionAfterDelayed, 2000);
    }

    private void packageOfOppoShoufa() {
        ImageView shanping = (ImageView) findViewById(R.id.welcome_activity_shan_ping);
        shanping.setVisibility(View.VISIBLE);
        shanping.setImageResource(R.drawable.shanping_oppo);
        mHandler.postDelayed(mActionAfterDelayed, 1500);
    }

    private void packageOf360ShouFa() {
        ImageView shanping = (ImageView) findViewById(R.id.welcome_activity_shan_ping);
        shanping.setVisibility(View.VISIBLE);
        shanping.setImageResource(R.drawable.logo_360_shoufa);
        mHandler.postDelayed(mActionAfterDelayed, 1500);
    }

    private void packageOfHuaweiShouFa() {
        ImageView shanping = (ImageView) findViewById(R.id.welcome_activity_shan_ping);
        shanping.setVisibility(View.VISIBLE);
        shanping.setImageResource(R.drawable.logo_huawei);
        mHandler.postDelayed(mActionAfterDelayed, 1500);
    }

    private void packageOf360Pgy() {
        ImageView shanping = (ImageView) findViewById(R.id.welcome_activity_shan_ping);
        shanping.setVisibility(View.VISIBLE);
        shanping.setImageResource(R.drawable.logo_360_pgy);
        mHandler.postDelayed(mActionAfterDelayed, 1500);
    }

    private void packageOfXiaoHongHua() {
        ImageView shanping = (ImageView) findViewById(R.id.welcome_activity_shan_ping);
        shanping.setVisibility(View.VISIBLE);
        shanping.setImageResource(R.drawable.logo_yingyongbao_xhh);
        mHandler.postDelayed(mActionAfterDelayed, 1500);
    }

    /**
     * Gathers the user's own plans plus the plan of each active partner, looked up by server id.
     * It picks the first plan where now lies between the departure date and
     * Utils.addDay(departure, duration), both ends inclusive, opens its detail with "task_top"
     * set, finishes and returns true. It returns false when there is no user or no plan matches.
     */
    private boolean checkDBPlan() {
        User user = BrinenexApplication.getUser_2();
        if (user != null) {
            PlanService service = new PlanService();
            List<Plan> plans = service.getPlans(user.getId());
            // Partners are looked up by the user's main_account, while the user's own plans are
            // looked up by getId().
            List<Partner> partners = new PartnerService().getActivePartners(BrinenexApplication.getUser_2().main_account);
            if (!Utils.emptyCollection(partners)) {
                for (Partner p : partners) {
                    if (p == null) continue;
                    Plan partnerPlan = service.getPlanByServerId(p.plan_id);
                    if (partnerPlan != null)
                        plans.add(partnerPlan);
                }
            }
            if (plans != null && plans.size() > 0) {
                Date now = Calendar.getInstance().getTime();
                for (int i = 0; i < plans.size(); i++) {
                    Plan plan = plans.get(i);
                    // Plans with an empty departure date are skipped. A date that fails to parse
                    // as yyyy/MM/dd ends the whole scan with false, so later plans are not
                    // checked.
                    if (plan.departure_date != null && plan.departure_date.length() > 0) {
                        Date departureDate = Utils.getDate(plan.departure_date, "yyyy/MM/dd");
                        if (departureDate == null) {
                            return false;
                        }
                        if (plan != null && plan.duration >= 0 && departureDate.getTime() <= now.getTime() && Utils.addDay(departureDate, plan.duration).getTime() >= now.getTime()) {
                            Intent intent = new Intent(WelcomeActivity.this, PlanDetailActivity.class);
                            intent.putExtra("plan_id", plan.id);
                            intent.putExtra(PLAN_ENTITY, plan);
                            intent.putExtra("task_top", true);
                            startActivity(intent);
                            finish();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Routes in priority order: an incoming plan with a location opens plan detail. Otherwise an
     * enabled Welcome is shown on page_0 for 2500 ms, and tapping it leaves early with isClick
     * true. Otherwise a plan that is current today opens its detail. Otherwise plain Home opens.
     */
    private void actionAfterGuide(final boolean isClick) {
        if (mPlan != null && mLocation != null) {
            Intent intent = new Intent(WelcomeActivity.this, PlanDetailActivity.class);
            intent.putExtra(PLAN_ENTITY, mPlan);
            intent.putExtra(LOCATION_ENTITY, mLocation);
            startActivity(intent);
            finish();
        } else if (wel != null && wel.getOn()) {
            findViewById(R.id.page_0).setVisibility(View.VISIBLE);
            ImageUtil.displayImage(wel.getImg(), simpleDraweeView);
            simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = true;
                    enterHomeActivity(true);
                }
            });
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // clicked is set by a tap on the image, so the timeout does not start Home a
                    // second time.
                    if (!clicked) {
                        enterHomeActivity(isClick);
                    }
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }, 2500);
        } else if (!checkDBPlan()) {
            enterHomeActivity(isClick);
        }

    }


    /**
     * Assigned in initDeviceInfo after setContentView. It shows the fixed splash on later launches
     * and the Welcome image in actionAfterGuide.
     */
    BaseSimpleDraweeView simpleDraweeView;

    /**
     * With all four guide flags true, it skips the guide and routes directly. Otherwise it fades
     * page_0 out over 300 ms, hiding it when the fade ends, and fades the pager page in.
     * mHasNewVersion plays no part in this choice.
     */
    private Runnable mActionAfterDelayed = new Runnable() {

        @Override
        public void run() {
            if (mHasShownGuideOfOldVersion && mHasShownGuideOfPlanPartner && mHasNewGuiOfMxp && mHasShownGuideOfBelieve) {
                actionAfterGuide(false);
            }
            else {
                final Animation animation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.fade_out);
                animation.setDuration(300);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation anim) {
                        findViewById(R.id.page_0).setVisibility(View.GONE);

                    }

                    public void onAnimationRepeat(Animation anim) {

                    }

                    public void onAnimationStart(Animation anim) {

                    }

                });
                findViewById(R.id.page_0).startAnimation(animation);
                View page1 = findViewById(R.id.page_1);
                page1.setVisibility(View.VISIBLE);
                // The dot indicator is attached only when both flags are false, which is the
                // four-page first-install guide. For example, a first install reads old-version
                // false and believe false, so the indicator appears.
                if (mHasShownGuideOfOldVersion || mHasShownGuideOfBelieve) {
                    findViewById(R.id.view_pager_indicator).setVisibility(View.GONE);
                } else {
                    ViewPagerCircleIndicator viewPagerCircleIndicator = (ViewPagerCircleIndicator) findViewById(R.id.view_pager_indicator);
                    viewPagerCircleIndicator.setVisibility(View.VISIBLE);
                    viewPagerCircleIndicator.setForegroundIndicatorDrawable(R.drawable.shape_circle_no_border_white_solid);
                    viewPagerCircleIndicator.setViewPager((ViewPager) findViewById(R.id.view_pager));
                }
                page1.startAnimation(AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.fade_in));
            }
        }

    };
    /**
     * Set only by a tap on the Welcome image in actionAfterGuide.
     */
    private boolean clicked = false;

    /**
     * A tapped Welcome whose image equals SPLASH_IMAGE_URL opens Home with currentPager 1. Any
     * other tapped Welcome starts Home with a WebViewActivity on top carrying its title and URL,
     * so leaving the page lands on Home. Every other case opens plain Home, and this activity
     * always finishes.
     */
    final void enterHomeActivity(boolean isClick) {
        if (wel != null && isClick) {
            Intent[] intents;
            Log.i("i", "url===" + wel.getImg());
            if (SPLASH_IMAGE_URL.equals(wel.getImg())) {
                Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                intent.putExtra("currentPager", 1);
                startActivity(intent);
            } else {
                intents = new Intent[2];
                intents[0] = new Intent(WelcomeActivity.this, HomeActivity.class);
                intents[1] = new Intent(WelcomeActivity.this, WebViewActivity.class);
                intents[1].putExtra(WebViewActivity.TITLE, wel.getTitle());
                intents[1].putExtra(WebViewActivity.URL, wel.getUrl());
                startActivities(intents);
            }
        } else {
            Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Stays null until the first-start fetch completes with a Welcome. It is read by
     * actionAfterGuide and enterHomeActivity, and remains null on the splash path.
     */
    Welcome wel = null;
}

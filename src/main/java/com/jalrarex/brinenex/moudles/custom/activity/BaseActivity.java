/*
 * Base screen lifecycle. onCreate can inflate the subclass layout, then runs initData, getViews
 * and initActivity in that order. InnerHandler passes queued messages back to handleMsg without
 * keeping the activity alive. onPause reports the page end to the analytics agent and hides the
 * soft keyboard.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity {

    protected final static int ASYNC_TIMEOUT = 15 * 1000;
    protected Activity context;
    /**
     * onDestroy empties this handler's queue, so no message reaches handleMsg after teardown.
     */
    protected final InnerHandler mHandler = new InnerHandler(this);
    protected FragmentManager _fragmentManager;
    public Bundle mParamBundle;

    protected abstract int getLayoutResId();

    protected abstract void getViews();

    protected abstract void initActivity();

    protected void handleMsg(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the saved state, so it is null on a fresh launch.
        mParamBundle = savedInstanceState;
        context = this;
        _fragmentManager = getSupportFragmentManager();
        int layoutResourceId = getLayoutResId();

        // A subclass returning 0 skips inflation and can set its own content view.
        if (layoutResourceId != 0) {
            View view = View.inflate(this, layoutResourceId, null);
            setContentView(view);
            view.requestFocus();
        }

        // The order matters: getViews can use what initData prepared, and initActivity uses the
        // views found. An exception skips the remaining steps and is only printed, and the
        // activity stays open.
        try {
            initData();
            getViews();
            initActivity();
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        AndroidPlatformUtil.hideSoftInput(this);
        System.gc();
    }

    public void resetTime(long time) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getAnalyticsName());
        AndroidPlatformUtil.hideSoftInput(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public static class InnerHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a finished activity in memory; once the
         * activity is collected, handleMessage drops the message.
         */
        private final WeakReference<BaseActivity> mActivity;

        public InnerHandler(BaseActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity baseActivity = mActivity.get();
            if (baseActivity != null) {
                baseActivity.handleMsg(msg);
            }
        }
    }

    public String getAnalyticsName() {
        return getClass().getName();
    }

}

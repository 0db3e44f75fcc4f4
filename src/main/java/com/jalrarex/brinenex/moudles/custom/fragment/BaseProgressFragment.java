/*
 * Base for fragments that show a loading view first, then either the subclass's own layout or an
 * empty or failure view. onCreateView builds the shared frame once and starts loadData. The
 * subclass later calls notifyLoadFinish with a status code, which is posted to the main thread and
 * handled in handleMsg. On the first finish, the subclass layout is inflated into the container
 * and getViews runs once; initFragment runs on every finish or refresh. A failure shows a reload
 * button that restarts loadData.
 */
package com.jalrarex.brinenex.moudles.custom.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.utils.CommonAnimationUtils;
import com.jalrarex.common.utils.AndroidPlatformUtil;

/**
 * 带加载过程的 Fragment 基类, 与 BaseProgressActivity 相同: 先显示加载中, 子类在 loadData 里请求,
 * 以 notifyLoadFinish 报告结果; 请求完成 (-2) 时才把子类布局放进容器, 再依次调用 getViews 和 initFragment.
 */
public abstract class BaseProgressFragment extends Fragment {

    protected static final int MSG_LOAD_EMPTY = -1;         // 空白状态
    protected static final int MSG_LOAD_FINISH = -2;        // 请求完成
    protected static final int MSG_REFRESH_FINISH = -3;     // 刷新完成
    protected static final int MSG_LOAD_FAILURE = -7;       // 加载失败

    protected FragmentActivity mContext;
    /**
     * 子类的布局; 请求完成前为 null.
     */
    protected View mContentView;
    protected int mScrWidth;

    /**
     * Bound to the main looper, so notifyLoadFinish may be called from any thread while the views
     * are still touched on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    private View rootView;
    private View loadingLayout;
    private View emptyLayout;
    private ViewStub resultStub;
    private FrameLayout containerLayout;
    private TextView tipsText;
    private Button reloadButton;

    protected abstract int getLayoutResId();

    protected abstract void getViews();

    protected abstract void initFragment();

    /**
     * 子类在此请求数据 (须先调 super), 完成后调 notifyLoadFinish.
     */
    protected void loadData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity; any other context fails this cast.
        mContext = (FragmentActivity) context;
        mScrWidth = AndroidPlatformUtil.getDeviceScreenWidth(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame is kept across view recreation, so loadData runs only on the first call. Later
        // calls detach the kept frame from its old parent, which Android requires before the view
        // can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_progress_layout, container, false);
            // The shared layout carries a navigation bar, which the fragment hides.
            rootView.findViewById(R.id.base_navigate_layout).setVisibility(View.GONE);
            loadingLayout = rootView.findViewById(R.id.loading_layout);
            resultStub = (ViewStub) rootView.findViewById(R.id.result_stub);
            containerLayout = (FrameLayout) rootView.findViewById(R.id.container_layout);
            loadData();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected void notifyLoadFinish(int status) {
        mHandler.sendEmptyMessage(status);
    }

    protected void handleMsg(Message msg) {
        // A message arriving before the view exists or after the fragment is detached is dropped.
        if (rootView == null || !isAdded()) {
            return;
        }
        Animation inAnimation = CommonAnimationUtils.getFadeInAnimation(100);
        // Every status ends the loading phase, so the loading view is hidden before the branch.
        loadingLayout.setVisibility(View.GONE);
        switch (msg.what) {
            case MSG_LOAD_FINISH:
            case MSG_REFRESH_FINISH:
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.GONE);
                }
                // Content is inflated only once; later finish or refresh messages only call
                // initFragment again. getViews still runs when the layout id is 0.
                if (mContentView == null) {
                    int layoutResId = getLayoutResId();
                    if (layoutResId != 0) {
                        mContentView = LayoutInflater.from(mContext).inflate(layoutResId, containerLayout, false);
                        containerLayout.addView(mContentView);
                        containerLayout.setAnimation(inAnimation);
                    }
                    getViews();
                }
                initFragment();
                break;
            default:
                // Any status other than -2 and -3 reaches this branch, including -1 and any
                // unlisted code.
                showEmptyLayout(msg.what, inAnimation);
                break;
        }
    }

    private void showEmptyLayout(int status, Animation inAnimation) {
        // A ViewStub can be inflated only once, so the inflated layout and its views are kept for
        // later statuses.
        if (emptyLayout == null) {
            emptyLayout = resultStub.inflate();
            tipsText = (TextView) emptyLayout.findViewById(R.id.tips_text);
            reloadButton = (Button) emptyLayout.findViewById(R.id.reload_button);
        }
        emptyLayout.setAnimation(inAnimation);
        emptyLayout.setVisibility(View.VISIBLE);
        // Only -7 offers a reload; every other status that reaches here shows the no-data text
        // without a button.
        if (status == MSG_LOAD_FAILURE) {
            tipsText.setText("网络异常，轻击屏幕重新加载");
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Calls loadData directly, so a subclass's loadData can run more than once
                    // after failures.
                    loadData();
                }
            });
        } else {
            reloadButton.setVisibility(View.GONE);
            tipsText.setText("暂无数据");
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending status messages so none is handled after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

/*
 * Base fragment that fixes the lifecycle order for subclasses. onAttach keeps the host activity
 * and onCreate reads the screen width. onCreateView calls loadData and inflates getLayoutResId().
 * onViewCreated then calls getViews before initFragment, so views are looked up before
 * initialisation uses them. It also reports page start and end to MobclickAgent from the
 * visibility hint, keyed by class name.
 */
package com.jalrarex.brinenex.moudles.custom.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
    protected FragmentActivity mContext;
    protected int mScrWidth;
    protected View mContentView;
    protected boolean isCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        mContext = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScrWidth = AndroidPlatformUtil.getDeviceScreenWidth(mContext);
        setHasOptionsMenu(false);
        // Marks onCreate as done so that setUserVisibleHint ignores hints delivered before it.
        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContext != null && !mContext.isFinishing()) {
            // loadData runs before the view is inflated, so overrides must not touch views; it is
            // skipped while the activity is finishing.
            loadData();
        }

        if (getLayoutResId() != 0) {
            // Inflated with no parent, so the root's layout_ attributes get no LayoutParams. A
            // layout id of 0 returns mContentView unchanged, which is null on the first call.
            mContentView = inflater.inflate(getLayoutResId(), null);
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getViews();
        initFragment();
    }

    protected abstract int getLayoutResId();

    protected abstract void getViews();

    protected abstract void initFragment();

    protected void loadData() {

    }

    public void resetTime(long days) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isCreated) {
            return;
        }
        // A visible hint starts the page and a hidden hint ends it, both under getAnalyticsName(),
        // so an override must return the same name for both calls.
        if (isVisibleToUser) {
            MobclickAgent.onPageStart(getAnalyticsName());
        } else {
            MobclickAgent.onPageEnd(getAnalyticsName());
        }
    }

    protected void setVisibility(View view, boolean isShow) {
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public String getAnalyticsName() {
        return this.getClass().getName();
    }

    public <E extends View> E findView(@IdRes int resId) {
        // Returns null until onCreateView has inflated a layout.
        if (mContentView != null) {
            return mContentView.findViewById(resId);
        }
        return null;
    }

    public <E extends View> E findView(View v, @IdRes int resId) {
        if (v != null) {
            return v.findViewById(resId);
        }
        return null;
    }
}

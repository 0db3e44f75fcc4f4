/*
 * Base fragment that keeps its root view and a view cache built from it, and finds child views
 * through that root. It passes each click on to child fragments that listen for clicks. It turns
 * task completion into onFail or onSuccess calls, posted to the UI thread when the task sets
 * needSyncTask. The view cache lives from onViewCreated until onDestroyView.
 */
package com.jalrarex.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

public class BaseFragment extends Fragment implements BaseInterface {

    protected BaseViewCache viewCache;

    /**
     * Root view set in onViewCreated; getViewById(int) dereferences it, so it must not be called
     * before then.
     */
    protected View layout;

    protected void init() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layout = view;
        // The cache wraps the current root and is cleared again in onDestroyView, before the view
        // is torn down.
        viewCache = new BaseViewCache(layout);
    }

    @Override
    public void finish() {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {

        // The click goes to each child fragment that implements OnClickListener, in manager order;
        // no child can stop it reaching the others.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof View.OnClickListener) {
                    View.OnClickListener listener = (View.OnClickListener) fragment;
                    listener.onClick(v);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        viewCache.clear();
        super.onDestroyView();
    }

    @Override
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        // When the fragment is detached, the action is dropped rather than queued.
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

	public void onNetWorkChange(int netCode) {

	}

    @Override
    public <T extends View> T getViewById(int id) {
        // Unchecked cast: a wrong T gives a ClassCastException where the caller assigns the
        // result.
        return (T) layout.findViewById(id);
    }

    @Override
    public <T extends View> T getViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * 同步任务时回调，在UI线程完成
     */
    protected TaskListener taskListener = new BaseTaskListener() {
        // A non-null e counts as failure even if retObj is set; needSyncTask decides between
        // posting the handler and calling it on the current thread.
        public void onComplate(final BaseTask task, final Exception e, final Object retObj) {

            if (task.needSyncTask) {
                if (e != null) {
                    BaseFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BaseFragment.this.onFail(task, e);
                            task.listener = null;
                        }
                    });


                } else {
                    BaseFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BaseFragment.this.onSuccess(task, retObj);
                            task.listener = null;

                        }
                    });

                }

            } else {
                if (e != null) {
                    BaseFragment.this.onFail(task, e);
                } else {
                    BaseFragment.this.onSuccess(task, retObj);
                }
                // The listener is cleared only after the handler returns, so handlers can still
                // read it.
                task.listener = null;
            }
        }

    };

    public void onFail(BaseTask task, Exception e) {
        task.listener = null;
    }

    public void onSuccess(BaseTask task, Object retObj) {
        task.listener = null;
    }

}

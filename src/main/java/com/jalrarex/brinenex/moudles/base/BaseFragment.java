/*
 * Keeps the fragment's root view, calls init once the view exists, and queues runnables posted
 * before that moment, sending them to the view's message queue once it is created. Queued and
 * direct tasks are held only through weak references in SafeRunnableWrapper, so a caller must keep
 * its own reference for the task to run. The fragment also puts plan creation behind login and a
 * plan limit, and forwards progress-bar calls to the host BaseActivity.
 */
package com.jalrarex.brinenex.moudles.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.ShareBrinenexDialog;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.moudles.plan.PlanAddActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends com.jalrarex.common.base.BaseFragment {

    /**
     * Set in onAttach; null before the fragment is attached.
     */
    protected Context mContext;
    /**
     * Created on the first showLoginDialog call and reused after that.
     */
    private LoginDialog mLoginDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // layout is set before init so init can use it, and from here on handleAction posts tasks
        // directly instead of queueing them.
        this.layout = view;
        init();

        // handle pending actions
        if (mPendingActions.size() > 0) {
            // Posting the flush instead of looping here defers the queued tasks until init and the
            // current message have finished.
            layout.post(mHandlePendingActions);
        }
    }

    /**
     * A null runnable is ignored; the task runs with no extra delay once the view exists.
     */
    public final void postAfterViewCreated(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        SafeRunnableWrapper wrapper = new SafeRunnableWrapper(runnable, 0L);
        handleAction(wrapper);
    }

    public final void postDelayAfterViewCreated(Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }

        SafeRunnableWrapper wrapper = new SafeRunnableWrapper(runnable, delay);
        handleAction(wrapper);
    }

    /**
     * With a view, the task is posted at once and any leftover queue is flushed; without one it
     * waits. The delay counts from posting, so a 500 ms task queued early runs about 500 ms after
     * the flush.
     */
    private void handleAction(SafeRunnableWrapper runnable) {
        if (layout != null) {
            layout.postDelayed(runnable, runnable.mDelay);
            if (mPendingActions.size() > 0) {
                layout.post(mHandlePendingActions);
            }
        } else {
            mPendingActions.add(runnable);
        }
    }

    private final List<SafeRunnableWrapper> mPendingActions = new ArrayList<>(10);

    private Runnable mHandlePendingActions = new Runnable() {

        @Override
        public void run() {
            // Clearing after posting means each queued wrapper is posted once.
            for (SafeRunnableWrapper runnable : mPendingActions) {
                layout.postDelayed(runnable, runnable.mDelay);
            }
            mPendingActions.clear();
        }
    };

    /**
     * Holds the task weakly and clears the reference on run, so one wrapper runs its task at most
     * once even if posted twice.
     */
    private static class SafeRunnableWrapper implements Runnable {

        private final long mDelay;
        private final WeakReference<Runnable> mRunnableRef;

        private SafeRunnableWrapper(Runnable runnable, long delay) {
            mRunnableRef = new WeakReference<>(runnable);
            mDelay = delay;
        }

        @Override
        public void run() {
            Runnable runnable = mRunnableRef.get();
            mRunnableRef.clear();
            // If the caller dropped its last reference and the task was collected, nothing runs.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * A signed-in user goes straight to the plan check; otherwise the login dialog runs it after a
     * successful login, through mLoginCallBack.
     */
    public void createNewPlan() {
        if (BrinenexApplication.getUser_2() != null) {
            wantCreateNewPlanAfterLogin();
        } else {
            showLoginDialog(mLoginCallBack);
        }
    }

    /**
     * Without the shared flag, a user with 3 or more local plans gets the share dialog instead of
     * PlanAddActivity; 2 plans still open it. With no user, nothing happens.
     */
    private void wantCreateNewPlanAfterLogin() {
        if (BrinenexApplication.getUser_2() != null) {
        boolean hasShare = BrinenexApplication.getBoolean("key_has_shared_wx_"+ BrinenexApplication.getUser_2().main_account);
        if (!hasShare) {
            DBHelper<Plan> planDb = new DBHelper<>();
            List<Plan> plans = planDb.queryForAll(Plan.class, "uid", BrinenexApplication.getUser_2().main_account);
            if (plans != null && plans.size() >= 3) {
                ShareBrinenexDialog dialog = new ShareBrinenexDialog(getActivity());
                dialog.show();
                return;
            }
        }
        startActivity(new Intent(getActivity(), PlanAddActivity.class));
        }
    }

    private LoginDialog.LoginCallBack mLoginCallBack = new LoginDialog.LoginCallBack() {
        @Override
        public void cancel(Object object) {
        }

        @Override
        public void success(Object object) {
            wantCreateNewPlanAfterLogin();
        }

        @Override
        public void start(Object object) {
        }
    };

    /**
     * One dialog is reused with the newest callback, and show is skipped while it is already open.
     */
    protected void showLoginDialog(LoginDialog.LoginCallBack callBack) {
        if (mLoginDialog == null) {
            mLoginDialog = new LoginDialog(getActivity(), callBack, false);
        } else {
            mLoginDialog.setLoginCallBack(callBack);
        }
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    /**
     * Default reports the back press as not handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Needs an attached host that is a BaseActivity; the cast fails otherwise.
     */
    protected void showProgressBar() {
        ((BaseActivity) getActivity()).onShowProgressBar();
    }

    protected void dismissProgressBar() {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).onDismissProgressBar();
    }


}

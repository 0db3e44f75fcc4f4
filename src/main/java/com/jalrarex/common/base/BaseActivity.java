/*
 * Base activity that records each instance in the AcUtils lists on create and removes it again on
 * finish and destroy. It owns a view cache and sends task results to onSuccess or onFail through
 * taskListener. Clicks it receives are forwarded to its fragments. Activities other than the home
 * one also join a close list, which the home activity empties with finishClose when it finishes or
 * is destroyed.
 */
package com.jalrarex.common.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalrarex.common.utils.AcUtils;
import com.jalrarex.common.utils.ConstantUtil;

import java.util.List;

public class BaseActivity extends AdjustedRequestCodeActionBarActivity implements BaseInterface {
    protected BaseViewCache viewCache;
    /**
     * Runs when a task ends. It marks HTTP tasks complete and clears the task's listener field. It
     * then calls onFail if ex is non-null and onSuccess otherwise, posting the call with
     * runOnUiThread when needSyncTask is set, or making it on the calling thread when it is not.
     */
    protected TaskListener taskListener=new BaseTaskListener() {

        @Override
        public void onComplate(final BaseTask task, final Exception ex, final Object retObj) {

            if(task instanceof HttpTask){//请求完成后将请求标记为已完成
                ((HttpTask) task).setIsComplate(true);
            }

            task.listener = null;


            //是否需要切回UI线程回调
            if (task.needSyncTask) {

                if (ex != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            BaseActivity.this.onFail(task ,ex);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            BaseActivity.this.onSuccess(task, retObj);
                        }
                    });
                }
            } else {
                if (ex != null) {
                    BaseActivity.this.onFail(task,ex);
                } else {
                    BaseActivity.this.onSuccess(task, retObj);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AcUtils.add(this);
        // The test compares the simple class name, so a subclass of the home activity with a
        // different name counts as non-home.
        if(!ConstantUtil.HOME_ACTIVITY.equals(this.getClass().getSimpleName()))//不是首页的Actvity 一律加入到和首页统一Finish起的队列Activity中
            AcUtils.addClose(this);
        viewCache = new BaseViewCache(this);
    }

    @Override
    public void finish() {
        // onDestroy repeats this same cleanup, so for a finished activity the remove calls, or
        // finishClose for the home activity, run twice.
        AcUtils.remove(this);
        if(!ConstantUtil.HOME_ACTIVITY.equals(this.getClass().getSimpleName()))
            AcUtils.removeClose(this);
        else{
            AcUtils.finishClose();
        }
        super.finish();
    }


    @Override
    protected void onDestroy() {

        // The catch makes sure a failure in clearing the cache or the lists still reaches
        // super.onDestroy.
        try{
            viewCache.clear();
            AcUtils.remove(this);
            if(!ConstantUtil.HOME_ACTIVITY.equals(this.getClass().getSimpleName()))
                AcUtils.removeClose(this);
            else{
                AcUtils.finishClose();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void onSuccess(BaseTask task, Object obj) {

    }

    /**
     * The default only clears the listener; subclasses override this method and onSuccess to
     * handle results.
     */
    public void onFail(BaseTask task,Exception e) {
        task.listener = null;
    }

    // 做统一点击事件
    @Override
    public void onClick(View v) {
        // Each fragment that implements OnClickListener receives the click; this is the listener
        // that AnnUtils sets on views with the click annotation.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null && list.size() > 0) {
            for (Fragment fm : list) {
                if (fm instanceof View.OnClickListener)
                    ((View.OnClickListener) fm).onClick(v);
            }
        }
    }

    @Override
    public void onNetWorkChange(int netWorkState) {
    }

    public TaskListener getTaskListener() {
        return taskListener;
    }

    @Override
    public <T extends View> T getViewById(int id) {
        // The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller
        // assigns the result.
        return (T) findViewById(id);
    }

    @Override
    public <T extends View> T getViewById(View base, int id) {
        return (T) base.findViewById(id);
    }
}

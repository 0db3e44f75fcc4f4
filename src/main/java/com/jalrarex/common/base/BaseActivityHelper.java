/*
 * Helper bound to one activity that shares its view cache and looks up views and strings through
 * it. It must be created after the activity's onCreate, because viewCache is null before then.
 */
package com.jalrarex.common.base;

import android.view.View;

public class BaseActivityHelper<A extends BaseActivity> {
    protected A context;
    protected BaseViewCache viewCache;

    public BaseActivityHelper(A context) {
        this.context = context;
        viewCache = context.viewCache;
    }

    public <T extends View> T getViewById(int id) {
        return context.getViewById(id);
    }
    protected String getString(int id){
        return context.getResources().getString(id);
    }
}

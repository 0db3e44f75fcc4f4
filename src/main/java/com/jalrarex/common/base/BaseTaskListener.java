/*
 * No-op TaskListener so that subclasses such as the one in BaseFragment override only the
 * callbacks they need.
 */
package com.jalrarex.common.base;

public class BaseTaskListener implements TaskListener {

	@Override
	public void onStart(BaseTask task) {

	}

	@Override
	public void onFail(BaseTask task, Exception e) {

	}

	@Override
	public void onSuccess(BaseTask task, Object retObj) {

	}

	@Override
	public void onComplate(BaseTask task, Exception e, Object retObj) {

	}


}

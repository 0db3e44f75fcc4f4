package com.jalrarex.common.base;

/**
 * Callbacks for a BaseTask's start, failure, success and completion.
 */
public interface TaskListener {

	public void onStart(BaseTask task);

	public void onFail(BaseTask task, Exception e);


	public void onSuccess(BaseTask task, Object retObj);

	/**
	 * 异步完成，统一回调
	 *
	 * @param task
	 * @param e
	 * @param retObj
	 */
	public void onComplate(BaseTask task, Exception e, Object retObj);

}

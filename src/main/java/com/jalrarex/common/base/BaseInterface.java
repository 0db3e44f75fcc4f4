package com.jalrarex.common.base;

import android.view.View;

/**
 * Shared contract for closing, UI-thread posting, click handling and view lookup.
 */
public interface BaseInterface extends View.OnClickListener {

	public void finish();

	public void runOnUiThread(Runnable action);

	/**
	 * View findViewById(int)
	 * @param id
	 * @return
	 */
	public <T extends View> T getViewById(int id);

	/**
	 * View findViewById(int)
	 * @param view
	 * @param id
	 * @return
	 */
	public <T extends View> T getViewById(View view, int id);

	public void onNetWorkChange(int netCode);
}

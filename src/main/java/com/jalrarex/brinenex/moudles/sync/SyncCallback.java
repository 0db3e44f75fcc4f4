/*
 * Listener that a sync round uses to report its progress and outcome.
 */
package com.jalrarex.brinenex.moudles.sync;

public interface SyncCallback {
	void syncStart();
	void syncSaveDataSuccessed(boolean isRefresh);
	void syncGetDataSuccessed();
	void syncFail();
	void syncCancel();
}

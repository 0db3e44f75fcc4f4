/*
 * Keeps five push-notification preferences in step between the server, which stores them as one
 * integer with a bit per preference, and the local NotificationSettingHelper. loadSetting fetches
 * the integer and writes each bit into the helper; saveSetting rebuilds the integer from the
 * helper and uploads it. init runs one load for the current user unless an earlier load has
 * already marked the settings as initialised.
 */
package com.jalrarex.brinenex.task;

import android.content.Context;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.NotificationSettingConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.util.NotificationSettingHelper;

public class NotificationSettingTask {
	
	public interface NotificationSettingCallBack {
		public void loadingSuccess();
		
		public void loadingFail();
	}
	
	public static void init(Context context) {
		// The flag is set only after a successful load that returned a value, so a failed load
		// lets a later init try again.
		if (NotificationSettingHelper.isInit()) return;
		if (context == null) return;
		
		NotificationSettingHelper helper = new NotificationSettingHelper(context);
		loadSetting(helper, BrinenexApplication.getUser_2(), null);
	}
	
	public static void loadSetting(final NotificationSettingHelper helper, User user,
			final NotificationSettingCallBack callBack) {
		
		if (helper == null) return;
		if (BrinenexApplication.getContext() == null) return;
		if (user == null) return;
		
		NotificationSettingConnectionManager.getPushSettings(BrinenexApplication.getContext(), user.auth_token,
				new HttpResponseHandler<Integer>() {
			
					@Override
					public void onFailure(int statusCode, Throwable content) {
						if (callBack != null) {
							callBack.loadingFail();
						}
					}
			
					@Override
					public void onSuccess(int statusCode, Integer pushSettingCode) {
						// Each preference is on when its bit is set, e.g. a code of 5 (bits 0 and
						// 2) turns on follow-you and private-message reminders and the other three
						// off. A null code leaves the helper untouched but still reports success.
						if (pushSettingCode != null) {
							NotificationSettingHelper.setInit(true);
							// Bit 0 has the value 1, so this test is the same as comparing with
							// the bit itself as the lines below do.
							helper.saveFollowYouRemind((pushSettingCode & (1 << 0)) == 1);// 提醒我关注你的人
							helper.saveCommentReplyRemind((pushSettingCode & (1 << 1)) == 1 << 1);// 评论和回复
							helper.savePrivateMsgRemind((pushSettingCode & (1 << 2)) == 1 << 2);// 私信
							helper.saveCollectJournalRemind((pushSettingCode & (1 << 3)) == 1 << 3);// 收藏我的游记
							helper.saveCommentUsefulRemind((pushSettingCode & (1 << 4)) == 1 << 4);// 评论有用
						}
						if (callBack != null) {
							callBack.loadingSuccess();
						}
					}
				});
	}
	
	public static void saveSetting(NotificationSettingHelper helper, User user) {
		
		if (helper == null) return;
		if (BrinenexApplication.getContext() == null) return;
		if (user == null) return;
		
		// The code is the sum of the set bits, e.g. follow-you, private-message and comment-useful
		// on gives 1 + 4 + 16 = 21.
		int pushSettingCode = 0;
		pushSettingCode += helper.getFollowYouRemind() ? 1 << 0 : 0;// 提醒我关注你的人
		pushSettingCode += helper.getCommentReplyRemind() ? 1 << 1 : 0;// 评论和回复
		pushSettingCode += helper.getPrivateMsgRemind() ? 1 << 2 : 0;// 私信
		pushSettingCode += helper.getCollectJournalRemind() ? 1 << 3 : 0;// 收藏我的游记
		pushSettingCode += helper.getCommentUsefulRemind() ? 1 << 4 : 0;// 评论有用
		
		// Both handlers are empty, so the outcome of the upload changes no local state and is not
		// reported.
		NotificationSettingConnectionManager.updatePushSettings(BrinenexApplication.getContext(), pushSettingCode,
				user.auth_token, new HttpResponseHandler<String>() {
					
					@Override
					public void onFailure(int statusCode, Throwable content) {
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
					}
				});
		
	}
}

/*
 * Loads a page of notifications for one user from the local database or the server and reports it
 * through a callback. excute decides by the requested id and by the highest and lowest ids stored
 * for the user: id 0 asks for the newest page, a positive id for older ones, and an empty cache
 * always goes to the server. Server results are written to the database before being reported, so
 * later pages can be read from it. isLoading lets one load run at a time, and every branch clears
 * it either directly or in its request handler.
 */
package com.jalrarex.brinenex.task;

import android.content.Context;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.connection.NotificationConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.Notification;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.enumType.NotificationType;
import com.jalrarex.brinenex.util.NetWork;

import java.util.List;

public class NotificationLoadTask {
	
	/**
	 * Set while this task's load runs; excute returns early while it is set.
	 */
	public boolean isLoading = false;
	
	private Context mContext;
	private DBHelper<Notification> mDbHelper = new DBHelper<Notification>();
	private NotificationLoadTaskCallBack mNotificationLoadGetCallBack;
	/**
	 * Page size for reads from the local database.
	 */
	private static int DB_LOAD_LIMIT = 20;
	/**
	 * Supplies the token for requests and the account id used to tag and query notifications; may
	 * be null.
	 */
	public User user;
	
	public interface NotificationLoadTaskCallBack {
		public void getNotifications(List<Notification> notificationList);
	}
	
	public NotificationLoadTask(Context context, User user) {
		this.user = user;
		this.mContext = context;
	}
	
	public void excute(int id, NotificationLoadTaskCallBack callBack) {
		
		// The callback is stored before the busy check, so a call made during a load replaces the
		// callback that the running load notifies when it finishes.
		this.mNotificationLoadGetCallBack = callBack;
		
		if (isLoading) return;
		
		isLoading = true;
		List<Notification> notificationList = null;
		// Both ids are taken over rows whose user_id is 0 or the main account; a maxId of 0 or
		// below leads to the server request in the last branch.
		int maxId = mDbHelper.queryMaxID(Notification.class, "user_id", getUserIds());
		int minId = mDbHelper.queryMinID(Notification.class, "user_id", getUserIds());
		
		// Newest page with a non-empty cache: offline it reads up to 20 cached rows; online it
		// asks the server with maxId and falls back to the cache on failure or an empty answer.
		if (maxId > 0 && id == 0) {
			if (NetWork.isAvailable() == false) {
				notificationList = mDbHelper.queryForAllIn(Notification.class, "user_id", getUserIds(), "id", false,
						Long.valueOf(DB_LOAD_LIMIT));
				if (mNotificationLoadGetCallBack != null) {
					mNotificationLoadGetCallBack.getNotifications(notificationList);
				}
				isLoading = false;
			} else {
				NotificationConnectionManager.getNotificationList(BrinenexApplication.getContext(), 0, maxId,
						getUserToken(), new HttpResponseHandler<List<Notification>>() {
							@Override
							public void onFailure(int statursCode, Throwable error) {
								List<Notification> notificationList = mDbHelper.queryForAllIn(Notification.class,
										"user_id", getUserIds(), "id", false, Long.valueOf(DB_LOAD_LIMIT));
								if (mNotificationLoadGetCallBack != null) {
									mNotificationLoadGetCallBack.getNotifications(notificationList);
								}
								isLoading = false;
							}
							
							@Override
							public void onSuccess(int statursCode, List<Notification> notifications) {
								List<Notification> notificationList = null;
								
								if ((notifications != null) && (notifications.size() > 0)) {
									for (Notification temp : notifications) {
										// Non-official notifications are tagged with the main
										// account so the user_id queries find them; official ones
										// keep the user_id they arrived with.
										if (temp.category != NotificationType.OFFICIAL.value()) {
											temp.user_id = getUserId();
										}
										mDbHelper.createOrUpdate(temp);
									}
									
									// A short server page is topped up from the cache below its
									// last id, e.g. 4 received gives a query for up to 16 more, 20
									// in all; pages of 10 or more are reported as received.
									if (notifications.size() < 10) {
										int tempId = notifications.get(notifications.size() - 1).id;
										notificationList = mDbHelper.queryForAllBelowId(Notification.class, "user_id",
												getUserIds(), tempId, "id", false,
												(long) (DB_LOAD_LIMIT - notifications.size()));
										if (notificationList.size() > 0) {
											notifications.addAll(notificationList);
										}
									}
									
									notificationList = notifications;
									if (mNotificationLoadGetCallBack != null) {
										mNotificationLoadGetCallBack.getNotifications(notificationList);
									}
									
								} else {
									notificationList = mDbHelper.queryForAllIn(Notification.class, "user_id",
											getUserIds(), "id", false, Long.valueOf(DB_LOAD_LIMIT));
									if (mNotificationLoadGetCallBack != null) {
										mNotificationLoadGetCallBack.getNotifications(notificationList);
									}
								}
								isLoading = false;
							}
						});
			}
		} else if (minId > 0 && id > 0) {
			// Older page: if id is above the lowest cached id, rows below it are read from the
			// database; if it equals the lowest, the server is asked; if it is lower still,
			// nothing is reported.
			if (minId < id) {
				notificationList = mDbHelper.queryForAllBelowId(Notification.class, "user_id", getUserIds(), id, "id",
						false, (long) DB_LOAD_LIMIT);
				if (mNotificationLoadGetCallBack != null) {
					mNotificationLoadGetCallBack.getNotifications(notificationList);
				}
			} else if (minId == id) {
				
				NotificationConnectionManager.getNotificationList(BrinenexApplication.getContext(), id, 0,
						getUserToken(), new HttpResponseHandler<List<Notification>>() {
							
							@Override
							public void onFailure(int statursCode, Throwable error) {
								// A failure here reports null, unlike the newest-page request,
								// which falls back to cached rows.
								if (mNotificationLoadGetCallBack != null) {
									mNotificationLoadGetCallBack.getNotifications(null);
								}
								isLoading = false;
							}
							
							@Override
							public void onSuccess(int statursCode, List<Notification> notifications) {
								if ((notifications != null) && (notifications.size() > 0)) {
									for (Notification temp : notifications) {
										if (temp.category != NotificationType.OFFICIAL.value()) {
											temp.user_id = getUserId();
										}
										mDbHelper.createOrUpdate(temp);
									}
								}
								if (mNotificationLoadGetCallBack != null) {
									// The server list is reported as received, which may be empty
									// or null.
									mNotificationLoadGetCallBack.getNotifications(notifications);
								}
								isLoading = false;
							}
						});
				
			}
			// The flag is cleared here only on paths that started no request; the handlers
			// clear it when they finish.
			if (minId != id) {
				isLoading = false;
			}
		} else if (maxId <= 0) {
			
			// Empty cache: the server is asked with both ids 0, and what it returns is stored and
			// reported.
			NotificationConnectionManager.getNotificationList(BrinenexApplication.getContext(), 0, 0, getUserToken(),
					new HttpResponseHandler<List<Notification>>() {
						
						@Override
						public void onFailure(int statursCode, Throwable error) {
							if (mNotificationLoadGetCallBack != null) {
								mNotificationLoadGetCallBack.getNotifications(null);
							}
							isLoading = false;
						}
						
						@Override
						public void onSuccess(int statursCode, List<Notification> notifications) {
							if ((notifications != null) && (notifications.size() > 0)) {
								for (Notification temp : notifications) {
									if (temp.category != NotificationType.OFFICIAL.value()) {
										temp.user_id = getUserId();
									}
									mDbHelper.createOrUpdate(temp);
								}
							}
							if (mNotificationLoadGetCallBack != null) {
								mNotificationLoadGetCallBack.getNotifications(notifications);
							}
							isLoading = false;
						}
					});
			
		} else {
			// Reached with a non-empty cache and either a negative id, or a positive id while
			// minId is 0 or below; no callback is made.
			isLoading = false;
		}
	}
	
	private String getUserToken() {
		return (null == user) ? null : user.auth_token;
	}
	
	private int getUserId() {
		// 0 when no user is set.
		return (null == user) ? 0 : user.main_account;
	}
	
	private Object[] getUserIds() {
		// Filter values for user_id: 0 always, plus the main account when a user is set.
		return (null == user) ? new Object[] { 0 } : new Object[] { 0, user.main_account };
	}
	
}

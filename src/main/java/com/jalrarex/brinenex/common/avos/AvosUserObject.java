/*
 * Stores a user's name and avatar as CfbUser objects on AVOS Cloud and records the saved object's
 * objectId through BrinenexApplication.saveUserObjectId. getUser runs a background query by
 * userId. saveUser queues a save, then queries again to learn the id. saveUserSynchronous saves on
 * the calling thread and returns the id directly.
 */
package com.jalrarex.brinenex.common.avos;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.jalrarex.brinenex.app.BrinenexApplication;

import java.util.List;

public class AvosUserObject {

    public static final String AVOS_USER_NAME = "CfbUser";
    public static final String AVOS_USER_USER_NAME = "name";
    public static final String AVOS_USER_AVATAR = "avatar";
    public static final String AVOS_USER_ID = "userId";

    /**
     * Exceptions while building the query are swallowed, and in that case the callback is never
     * called.
     */
    public static void getUser(final int userId, FindCallback<AVObject> callback) {
        try {
            AVQuery<AVObject> query = new AVQuery<AVObject>(AVOS_USER_NAME);
            query.whereEqualTo(AVOS_USER_ID, userId);
            query.findInBackground(callback);
        } catch (Exception e) {
        }
    }

    public static void saveUser(final int userId, String avatar, String userName) {
        try {
            // A new object is created on each call without looking up an existing one, so repeated
            // calls add more rows for the same userId.
            AVObject avObject = new AVObject(AVOS_USER_NAME);
            avObject.put(AVOS_USER_ID, userId);
            avObject.put(AVOS_USER_AVATAR, avatar);
            avObject.put(AVOS_USER_USER_NAME, userName);
            avObject.saveEventually(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // Runs whatever the save outcome, since e is not checked; the stored id comes
                    // from the first row found for userId.
                    getUser(userId, new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (list != null && list.size() > 0) {
                                AVObject obj = list.get(0);
                                BrinenexApplication.saveUserObjectId(userId, obj.getObjectId());
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Blocks on the network, so it must run off the main thread. It returns null and stores
     * nothing when the save throws AVException.
     */
    public static String saveUserSynchronous(final int userId, String avatar, String userName) {
        AVObject avObject = new AVObject(AVOS_USER_NAME);
        avObject.put(AVOS_USER_ID, userId);
        avObject.put(AVOS_USER_AVATAR, avatar);
        avObject.put(AVOS_USER_USER_NAME, userName);
        try {
            avObject.save();
            BrinenexApplication.saveUserObjectId(userId, avObject.getObjectId());
            return avObject.getObjectId();
        } catch (AVException e) {
        }
        return null;
    }
}

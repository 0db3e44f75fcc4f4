/*
 * Receives push-service callbacks and keeps this device's installation record on a push HTTP
 * service in step with them. onToken registers with a POST unless a registration saved for the
 * current user can be read back. onRefreashToken, onRefrashUser and onLogout send PUTs to the
 * installation id held in mPushRegist, or to id 0 before any is known. Each request is queued on
 * the application with this object as listener, and onComplate routes the reply to onSuccess.
 * onSuccess keeps any reply carrying a positive id and saves its JSON under the user's id for the
 * next onToken.
 */
package com.jalrarex.brinenex.app;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarex.brinenex.model.PushRegist.PushRegist;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;
import com.jalrarex.common.base.TaskListener;
import com.jalrarex.pushservice.common.PushCallBack;

public class PushCallBackImpl implements PushCallBack, TaskListener {

    private PushRegist mPushRegist;
    private int platform = 1;
    private String token = null;
    private static final String tag = "PushCallBackImpl";
    /**
     * Task ids 0x1000 to 0x1003 that onSuccess switches on; it handles all four the same way.
     */
    private final static int REG_TOKEN = 4096;
    private final static int REFRESH_TOKEN = 4097;
    private final static int DELETE_TOKEN = 0x1002;
    private final static int MESSAGE_CLICK = 0x1003;
    private final static String action = "com.jalrarex.brinenex.ONRECIVEDMSG";

    @Override
    public void onToken(int platform, String token) {
        Logger.w("onToken>", "platform:" + platform + "   token:" + token);
        // For platform 3, once a token is held, only the server copy is updated; the stored
        // platform and token are not replaced.
        if (platform == 3 && this.token != null) {
            onRefreashToken(token);
        } else {
            this.platform = platform;
            this.token = token;

            // Registers afresh when no user is logged in or no registration JSON has been saved
            // under the user's id by onSuccess.
            if (BrinenexApplication.getUser_2() == null || BrinenexApplication.getString("" + BrinenexApplication.getUser_2().getId()) == null) {
                HttpTask task = new HttpTask(REG_TOKEN, "httpPost", null, this, "https://push.service.example/1.0/installations");

                task.params.put("platform", platform);
                task.params.put("token", token);
                // user_id is "0" when no user is logged in.
                task.params.put("user_id", BrinenexApplication.getUser_2() != null ? BrinenexApplication.getUser_2().getId() : "0");
                BrinenexApplication.app.addTask(task);

            } else {
                try {
                    // Reuses the saved registration instead of posting again; if it cannot be
                    // parsed, the catch falls back to the same POST.
                    mPushRegist = new ObjectMapper().readValue(BrinenexApplication.getString("" + BrinenexApplication.getUser_2().getId()), PushRegist.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    HttpTask task = new HttpTask(REG_TOKEN, "httpPost", null, this, "https://push.service.example/1.0/installations");
                    task.params.put("platform", platform);
                    task.params.put("token", token);
                    task.params.put("user_id", BrinenexApplication.getUser_2() != null ? BrinenexApplication.getUser_2().getId() : "0");
                    BrinenexApplication.app.addTask(task);
                }

            }
        }


    }

    @Override
    public void onRecivedMessage(Context context, String msg) {
        Logger.w("onRecivedMessage>", msg);
        Intent intent = new Intent(action);
        // Addressed to this app, so the manifest's MessageReceiver gets it (Android 8+ drops
        // implicit broadcasts to manifest receivers).
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", msg);
        context.sendBroadcast(intent);
    }

    @Override
    public void onMessageClick(Context context, String id) {
        Logger.w("onMessageClick >>", id);
        HttpTask task = HttpTask.optTask(MESSAGE_CLICK, "httpGet", null, this, String.format("https://push.service.example/1.0/push/%s/click", id));
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onRefreashToken(String token) {
        Logger.w("onRefreashToken>", token);
        // Before any registration has been parsed, the PUT targets installation 0.
        String url = String.format("https://push.service.example/1.0/installations/%s", mPushRegist != null ? "" + mPushRegist.getId() : "0");
        HttpTask task = new HttpTask(REFRESH_TOKEN, "httpPut", null, this, url);
        task.params.put("token", token);

        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onRefrashUser(String uid) {
        Logger.w("onRefrashUser>", "uid:" + uid);

        String url = String.format("https://push.service.example/1.0/installations/%s", mPushRegist != null ? "" + mPushRegist.getId() : "0");
        HttpTask task = new HttpTask(REFRESH_TOKEN, "httpPut", null, this, url);
        task.params.put("user_id", uid);

        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onLogout() {
        Logger.w("onLogout>", "id:" + (mPushRegist != null ? mPushRegist.getId() : null));
        // Removes the saved registration first so the next onToken for this user registers again;
        // the PUT then sets user_id to 0 on the installation.
        BrinenexApplication.remove(BrinenexApplication.getUser_2() != null ? "" + BrinenexApplication.getUser_2().getId() : "");
        String url = String.format("https://push.service.example/1.0/installations/%s", mPushRegist != null ? "" + mPushRegist.getId() : "0");
        HttpTask task = new HttpTask(DELETE_TOKEN, "httpPut", null, this, url);
        task.params.put("user_id", "0");
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onStart(BaseTask task) {
    }

    @Override
    public void onSuccess(BaseTask task, Object body) {
        Logger.w("onSuccess >", body.toString());
        switch (task.id) {
            case REG_TOKEN:
            case REFRESH_TOKEN:
            case DELETE_TOKEN:
            case MESSAGE_CLICK:
                try {
                    PushRegist parsed = new ObjectMapper().readValue(body.toString(), PushRegist.class);
                    // Replies that fail to parse or carry an id of 0 or less leave mPushRegist and
                    // the saved copy unchanged; the copy is saved only while a user is logged in.
                    if (parsed != null && parsed.getId().intValue() > 0) {
                        this.mPushRegist = parsed;
                        if (BrinenexApplication.getUser_2() != null)
                            BrinenexApplication.save("" + BrinenexApplication.getUser_2().getId(), body.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        Logger.w("PushCallBackImpl", "onFail:" + e.getMessage());
    }

    @Override
    public void onComplate(BaseTask task, Exception excption, Object result) {

        if (excption == null) {
            onSuccess(task, result);
        } else {
            onFail(task, excption);
        }
        // Drops the listener reference once the reply has been handled.
        task.listener = null;
    }

}

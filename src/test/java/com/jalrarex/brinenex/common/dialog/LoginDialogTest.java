/*
 * Drives the login dialog through three sign-in paths against a local test backend with canned
 * replies: account and password, phone sign-up with an SMS code, and Weibo through ShareSDK. Each
 * test registers a reply for the exact path and query it expects, then opens the dialog on a fresh
 * activity, fills fields by id and clicks. It then waits for the dialog to close and reads the
 * stored user back through UserService. The signed-in user and the sync flag are static, so they
 * are reset before and after every test to keep one test's login from reaching the next.
 */
package com.jalrarex.brinenex.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.gson.JsonObject;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.sync.SyncService;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /** The sync a login starts may still run when a test ends; its flag is static. */
    @Before
    @After
    public void signOut() {
        // Because this runs before each test as well as after, every test starts signed out with
        // no sync flagged, whatever ran earlier in the same process.
        BrinenexApplication.setUser(null);
        SyncService.isSyncinng = false;
    }

    private LoginDialog open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the work the dialog queued while opening, before the test looks up its views.
        LoginDialog dialog = LoginDialog.login(host);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Sets a field's text by view id; the cast fails if that id is not an EditText.
     */
    private static void type(LoginDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    @Test
    public void accountLoginStoresUser() {
        BackendServer server = TestBackend.server();
        // The canned reply carries the id, name and token that the assertions below read back.
        server.put("/users/login.json", "{\"id\":7,\"name\":\"小明\",\"auth_token\":\"tok7\",\"gender\":1}");
        final LoginDialog d = open();
        type(d, R.id.login_mail, "13812345678");
        type(d, R.id.login_pwd, "secret1");
        d.findViewById(R.id.login_button).performClick();

        // waitFor returns false if the dialog is still showing when it stops waiting, which fails
        // the test.
        assertTrue(TestBackend.waitFor(() -> !d.isShowing()));
        // The server keeps each request body it receives; the phone number typed into the mail
        // field goes out as the email field.
        JsonObject sent = server.records("/users/login.json").get(0).getAsJsonObject();
        assertEquals("13812345678", sent.get("email").getAsString());
        User stored = new UserService().getUser();
        assertEquals("小明", stored.name);
        // The name is checked on the stored user, and the token on the in-memory user.
        assertEquals("tok7", BrinenexApplication.getUser_2().auth_token);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneSignUpSendsCodeThenRegisters() {
        BackendServer server = TestBackend.server();
        // The code request carries the operation and the phone number in its query, so the phone
        // is typed before the send button is pressed.
        server.put("/v2/users/request_sms_code?op=register&phone=13812345678", "{\"status\":\"ok\"}");
        server.put("/v2/users/verify_sms_code.json", "{\"status\":\"ok\",\"id\":9,\"auth_token\":\"tok9\"}");
        final LoginDialog d = open();
        d.findViewById(R.id.login_title_sign_in).performClick();
        type(d, R.id.login_sign_in_phone, "13812345678");
        d.findViewById(R.id.btn_send_code).performClick();
        // After one idle pass the send button shows a countdown starting at 59 seconds.
        ShadowLooper.idleMainLooper();
        assertEquals("59秒后重新发送", ((android.widget.Button) d.findViewById(R.id.btn_send_code)).getText().toString());
        type(d, R.id.login_sign_in_code, "1234");
        type(d, R.id.login_sign_in_nickname, "新用户");
        type(d, R.id.login_sign_in_pwd, "secret1");
        type(d, R.id.login_sign_in_pwd_confirm, "secret1");
        ((android.widget.CheckBox) d.findViewById(R.id.protocol_check)).setChecked(true);
        d.findViewById(R.id.login_sign_in_button).performClick();

        assertTrue(TestBackend.waitFor(() -> !d.isShowing()));
        assertEquals("1234", server.records("/v2/users/verify_sms_code.json").get(0).getAsJsonObject().get("code").getAsString());
        User stored = new UserService().getUser();
        // The id from the verify reply becomes main_account, which is 9 here.
        assertEquals(9, stored.main_account);
        assertEquals("新用户", stored.name);
    }

    @Test
    public void weiboSignInStoresPlatformUser() {
        Map<String, Object> info = new HashMap<>();
        info.put("gender", "f");
        info.put("description", "爱旅行");
        // Registers a Weibo account in ShareSDK with uid wb1, plus extra profile fields for gender
        // and description.
        ShareSDK.giveAccount(SinaWeibo.NAME, "wb1", "wtok", "微博用户", "http://img/a.png", 0, info);
        BackendServer server = TestBackend.server();
        // Query parameters are listed in alphabetical order; the Weibo gender f is sent as 2 and
        // the description as intro.
        server.put("/users/token2.json?gender=2&image=http://img/a.png&intro=爱旅行&name=微博用户&provider=weibo&uid=wb1",
                "{\"id\":11,\"auth_token\":\"tok11\"}");
        final LoginDialog d = open();
        d.findViewById(R.id.login_weibo).performClick();

        assertTrue(TestBackend.waitFor(() -> !d.isShowing()));
        User stored = new UserService().getUser();
        assertEquals(11, stored.main_account);
        assertEquals("微博用户", stored.name);
        assertEquals("wb1", stored.weibo_uid);
        // The same mapping holds in storage, where f becomes gender 2.
        assertEquals(2, stored.gender);
    }

    @Test
    public void accountLoginWhileASyncRunsClosesTheDialog() {
        TestBackend.server().put("/users/login.json", "{\"id\":7,\"name\":\"小明\",\"auth_token\":\"tok7\"}");
        // A sync already flagged as running must not keep the dialog from closing after login;
        // signOut clears the flag afterwards.
        SyncService.isSyncinng = true;
        final LoginDialog d = open();
        type(d, R.id.login_mail, "13812345678");
        type(d, R.id.login_pwd, "secret1");
        d.findViewById(R.id.login_button).performClick();

        assertTrue(TestBackend.waitFor(() -> !d.isShowing()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboSignInRefusedByTheServerStoresNoUser() {
        ShareSDK.giveAccount(SinaWeibo.NAME, "wb2", "wtok", "微博用户", "http://img/b.png", 0, new HashMap<String, Object>());
        // With no profile extras, the query carries gender=0 and has no intro parameter.
        TestBackend.server().put("/users/token2.json?gender=0&image=http://img/b.png&name=微博用户&provider=weibo&uid=wb2",
                "{\"error\":\"invalid_token\",\"message\":\"授权已失效\"}");
        final LoginDialog d = open();
        d.findViewById(R.id.login_weibo).performClick();

        // Waits on the toast rather than on the dialog, because a refused login leaves the dialog
        // open; the toast shows the reply's message field.
        assertTrue(TestBackend.waitFor(() -> "授权已失效".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(d.isShowing());
        assertNull(BrinenexApplication.getUser_2());
    }
}

/*
 * Exercises the settings menu and the screens it opens, under Robolectric and against a stubbed
 * backend. Before each test a user is stored through UserService and set on the application, and
 * after each test it is cleared. start builds the menu and drains the main looper. follow consumes
 * the next started intent, checks its target class and builds that activity from it, so screens
 * open in the order their rows were clicked. The tests cover navigation and logout, profile edits
 * sent to the server, push switches, complaints, and signing in from a signed-out menu.
 */
package com.jalrarex.brinenex.moudles.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.SlidingCheckbox;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils;
import com.jalrarex.brinenex.moudles.user.UserEditIntroActivity;
import com.jalrarex.brinenex.moudles.user.UserEditNameActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingMenuActivityTest {

    private User user;

    @Before
    public void signIn() {
        // The user is stored as well as set, because the logout and profile tests read it back
        // through UserService.
        user = new User();
        user.main_account = 42;
        user.auth_token = "tok42";
        user.name = "小明";
        user.intro = "爱旅行";
        new UserService().createUser(user);
        // Account 42 and token tok42 reappear later in request bodies and in the complaint's
        // user_id.
        BrinenexApplication.setUser(user);
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /** Settings as the home menu starts it. */
    private static SettingMenuActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingMenuActivity.class);
        SettingMenuActivity a = Robolectric.buildActivity(SettingMenuActivity.class, intent).setup().get();
        // Draining the looper runs work the menu posted while starting, so texts such as the
        // profile name are filled before they are read.
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The shadow removes the intent it returns, so each call sees the next start in order. A
        // second follow from the same activity needs a second click.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The next screen is built from the very intent the menu sent, so it sees the same extras.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void rowsOpenTheirScreensAndLogOutForgetsTheUser() {
        // This is set before the menu starts. The about page must hand this exact url to
        // WebViewActivity.
        PreferencesUtils.putString("aboutUrl", "http://x/about");
        SettingMenuActivity a = start();
        assertEquals("小明", ((TextView) a.findViewById(R.id.profile_edit_name)).getText().toString());
        a.findViewById(R.id.personal_center_clear_cache_layout).performClick();
        assertEquals("已清空缓存", ShadowToast.getTextOfLatestToast());
        // After clearing, the size label reads zero, formatted to two decimals with an M suffix.
        assertEquals("0.00 M", ((TextView) a.findViewById(R.id.personal_center_current_cache_size)).getText().toString());

        a.findViewById(R.id.personal_center_about_brinenex_layout).performClick();
        AboutUsActivity about = follow(a, AboutUsActivity.class);
        about.findViewById(R.id.about_us_page_layout).performClick();
        assertEquals("http://x/about", shadowOf(about).getNextStartedActivity().getStringExtra(WebViewActivity.URL));
        a.findViewById(R.id.complain_layout).performClick();
        assertEquals(ComplainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.protocol_layout).performClick();
        // The first child of the terms container opens the user protocol url taken from the string
        // resource.
        ProtocolActivity terms = follow(a, ProtocolActivity.class);
        ((ViewGroup) terms.findViewById(R.id.container_layout)).getChildAt(0).performClick();
        assertEquals(terms.getString(R.string.user_protocol_url), shadowOf(terms).getNextStartedActivity().getStringExtra(WebViewActivity.URL));

        // Logout goes through a CommonDialog. Only its confirm button clears the user from both
        // the application and the store, and finishes the menu.
        a.findViewById(R.id.setting_btn_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CommonDialog);
        confirm.findViewById(R.id.common_dialog_confirm_btn).performClick();
        assertNull(BrinenexApplication.getUser_2());
        assertNull(new UserService().getUser());
        assertTrue(a.isFinishing());
    }

    @Test
    public void profileEditIsSentThenStoredOrResetWhenRefused() {
        BackendServer server = TestBackend.server();
        SettingMenuActivity a = start();
        a.findViewById(R.id.profile_edit_name_layout).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        // The name screen receives the current name as its extra.
        assertEquals("小明", edit.getStringExtra(UserEditNameActivity.EXTRA_NAME));
        // receiveResult plays back the name screen returning OK with the new name, as
        // onActivityResult would get it. The update is then sent and the stored user changes only
        // after the reply.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra(UserEditNameActivity.EXTRA_NAME, "大明"));
        assertTrue(TestBackend.waitFor(() -> "大明".equals(new UserService().getUser().name)));
        // The first recorded request body holds the form fields, including the new name and the
        // signed-in user's token.
        JsonObject sent = server.records("/users/update.json").get(0).getAsJsonObject();
        assertEquals("大明", sent.get("name").getAsString());
        assertEquals("tok42", sent.get("auth_token").getAsString());

        // From here on, the update endpoint answers with an error and a message. The refused intro
        // must reach neither the view nor the store.
        server.put("/users/update.json", "{\"error\":1,\"message\":\"简介含有敏感词\"}");
        a.findViewById(R.id.profile_edit_desc_layout).performClick();
        edit = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra(UserEditIntroActivity.EXTRA_INTRO, "坏简介"));
        // The toast shows the message text from the server's error reply.
        assertTrue(TestBackend.waitFor(() -> "简介含有敏感词".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("爱旅行", ((TextView) a.findViewById(R.id.profile_edit_desc)).getText().toString());
        assertEquals("爱旅行", new UserService().getUser().intro);
    }

    @Test
    public void notificationSwitchesLoadFromServerAndAreSavedOnLeave() {
        // The push settings reply is a bare number. With 8, the journal-collect switch ends up on
        // and the friend-follow switch off.
        TestBackend.server().put("/users/get_push_settings.json", "8");
        SettingMenuActivity a = start();
        a.findViewById(R.id.personal_center_notification_setting_layout).performClick();
        NotificationSettingActivity n = follow(a, NotificationSettingActivity.class);
        SlidingCheckbox journal = n.findViewById(R.id.notification_setting_journal_collect);
        SlidingCheckbox reply = n.findViewById(R.id.notification_setting_comment_reply);
        assertTrue(TestBackend.waitFor(journal::isChecked));
        assertFalse(((SlidingCheckbox) n.findViewById(R.id.notification_setting_friend_follow)).isChecked());
        reply.performClick();
        // Runs main-thread work queued within a second of the click before the switch state is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(reply.isChecked());
        // Settings are saved on leaving the screen. Finishing sends the update, and with the reply
        // switch turned on the sent value is 10 instead of the loaded 8.
        n.finish();
        assertTrue(TestBackend.waitFor(() -> TestBackend.server().records("/users/update_push_settings.json").size() > 0));
        assertEquals("10", TestBackend.server().records("/users/update_push_settings.json").get(0).getAsJsonObject().get("settings").getAsString());
    }

    @Test
    public void complaintIsSentWithTheAccount() {
        // The text shown on the complaint screen comes from this preference.
        PreferencesUtils.putString("key_travel_complain", "旅行投诉电话：400-1");
        SettingMenuActivity a = start();
        a.findViewById(R.id.complain_layout).performClick();
        ComplainActivity complain = follow(a, ComplainActivity.class);
        assertEquals("旅行投诉电话：400-1", ((TextView) complain.findViewById(R.id.travel_complain_text)).getText().toString());
        complain.findViewById(R.id.complain_submit_btn).performClick();
        // Empty content is rejected with a toast, and the screen stays open.
        assertEquals("请填写投诉内容", ShadowToast.getTextOfLatestToast());

        ((EditText) complain.findViewById(R.id.complain_content_edit)).setText("导游迟到两小时");
        complain.findViewById(R.id.complain_submit_btn).performClick();
        // After a successful send the screen finishes itself. That finish is the signal for
        // reading the recorded request.
        assertTrue(TestBackend.waitFor(complain::isFinishing));
        JsonObject sent = TestBackend.server().records("/v3/tripapi/feedback").get(0).getAsJsonObject();
        assertEquals("导游迟到两小时", sent.get("content").getAsString());
        // user_id is the signed-in user's main_account, 42, sent as a string.
        assertEquals("42", sent.get("user_id").getAsString());
        assertEquals("提交成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginForTheComplaintShowsTheSignedInRows() {
        // Removes the user from both the store and the application, so the menu starts signed out.
        new UserService().removeUser(user);
        BrinenexApplication.setUser(null);
        TestBackend.server().put("/users/login.json", "{\"id\":42,\"name\":\"小明\",\"auth_token\":\"tok42\"}");
        SettingMenuActivity a = start();
        View notifications = a.findViewById(R.id.personal_center_notification_setting_layout);
        // While signed out, the notification row is hidden.
        assertEquals(View.GONE, notifications.getVisibility());
        a.findViewById(R.id.complain_layout).performClick();
        // Tapping the complaint row while signed out shows a login dialog instead of opening the
        // screen.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_mail)).setText("13812345678");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // Once the staged login reply arrives, the complaint screen opens. The notification row
        // then appears without the menu being restarted.
        assertTrue(TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(ComplainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, notifications.getVisibility());
    }
}

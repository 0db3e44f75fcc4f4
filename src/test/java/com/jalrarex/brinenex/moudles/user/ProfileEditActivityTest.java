/*
 * Tests profile editing for user 7, named 旅人, stored and signed in. start opens the edit screen.
 * startedFrom clicks a row, checks which activity that click started and builds it from the same
 * intent. handBack feeds the child's result code and intent back through receiveResult, as the
 * platform would on return. The tests cover name and intro edits reaching the server and the local
 * store, an avatar that is picked, cropped and uploaded, and phone binding with an SMS code. They
 * also cover the editors' input checks and a name the server turns down.
 */
package com.jalrarex.brinenex.moudles.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.service.UserService;
import com.jalrarex.brinenex.moudles.common.PhotoPickActivity;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {

    @Before
    public void signIn() {
        User user = new User();
        user.main_account = 7;
        user.auth_token = "t7";
        user.name = "旅人";
        new UserService().createUser(user);
        BrinenexApplication.setUser(user);
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    /** As the profile page's editProfile starts it. */
    private static ProfileEditActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class);
        return Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
    }

    /** Runs the screen that edit started from its row, lets it act, and hands its result back. */
    private static <T extends Activity> T startedFrom(ProfileEditActivity edit, int row, Class<T> cls) {
        edit.findViewById(row).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivity();
        // Checking the class first makes a wrong target fail on the class name rather than later
        // on a missing view.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void handBack(ProfileEditActivity edit, Activity child) {
        // The child was built from the intent the edit screen started, so its getIntent() matches
        // that start and receiveResult routes the result to the right request.
        shadowOf(edit).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void editNameAndIntro() {
        BackendServer server = TestBackend.server();
        ProfileEditActivity edit = start();
        UserEditNameActivity name = startedFrom(edit, R.id.profile_edit_name_layout, UserEditNameActivity.class);
        EditText nameEdit = name.findViewById(R.id.user_name_edit_name);
        // The name editor opens prefilled with the current name.
        assertEquals("旅人", nameEdit.getText().toString());
        nameEdit.setText("山海旅人");
        // clickMenuItem returns true only if the menu item was handled.
        assertTrue(shadowOf(name).clickMenuItem(R.id.menu_user_name_edit));
        handBack(edit, name);
        assertTrue(TestBackend.waitFor(() -> "山海旅人".equals(BrinenexApplication.getUser_2().name)));
        // The first body recorded at /users/update.json carries the new name.
        assertEquals("山海旅人", server.records("/users/update.json").get(0).getAsJsonObject().get("name").getAsString());

        UserEditIntroActivity intro = startedFrom(edit, R.id.profile_edit_desc_layout, UserEditIntroActivity.class);
        ((EditText) intro.findViewById(R.id.user_intro_edit_intro)).setText("走遍山海");
        assertTrue(shadowOf(intro).clickMenuItem(R.id.menu_user_name_edit));
        handBack(edit, intro);
        assertTrue(TestBackend.waitFor(() -> "走遍山海".equals(BrinenexApplication.getUser_2().intro)));
        // The stored user holds both edits, so the intro update did not undo the earlier name
        // change.
        User stored = new UserService().getUser(7);
        assertEquals("山海旅人", stored.name);
        assertEquals("走遍山海", stored.intro);
        assertEquals("走遍山海", ((TextView) edit.findViewById(R.id.profile_edit_desc)).getText().toString());
    }

    @Test
    public void avatarIsCroppedAndUploaded() throws Exception {
        // Granted before the avatar click, which this test expects to start the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // avatars go up on Wi-Fi only
        // A 40×40 JPEG at quality 90 in the app's files directory serves as the picked photo.
        // try-with-resources closes the stream before the file is read.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ProfileEditActivity edit = start();
        edit.findViewById(R.id.profile_edit_avatar).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getAbsolutePath());
        // Returns one picked path, as the picker's result would.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPickActivity.RESULT_EXTRA_PICKED_PHOTOS, photos));

        Intent cropIntent = shadowOf(edit).getNextStartedActivity();
        // On getting the pick, the edit screen starts cropping with that path as the source file.
        assertEquals(photo.getAbsolutePath(), cropIntent.getStringExtra(ImageCropActivity.EXTRA_SOURCE_FILE));
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        // Lets the crop screen load the source image before it is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.image_crop_actionbar_menu).performClick();
        // Confirming the crop writes a non-empty destination file.
        assertTrue(new File(cropIntent.getStringExtra(ImageCropActivity.EXTRA_DESTINATION_FILE)).length() > 0);
        handBack(edit, crop);

        assertTrue(TestBackend.waitFor(() -> "头像已上传".equals(ShadowToast.getTextOfLatestToast())));
        String avatar = BrinenexApplication.getUser_2().avatar;
        // The new avatar URL starts with the test server's URL and ends in .jpg.
        assertTrue(avatar.startsWith(TestBackend.server().url()) && avatar.endsWith(".jpg"));
        // The stored user gets the same avatar as the signed-in one.
        assertEquals(avatar, new UserService().getUser(7).avatar);
    }

    @Test
    public void bindPhone() {
        BackendServer server = TestBackend.server();
        server.put("/v2/users/request_sms_code?op=bind&phone=13812345678", "{\"status\":\"ok\"}");
        server.put("/v2/users/verify_sms_code", "{\"status\":\"ok\"}");
        ProfilePhoneActivity phone = startedFrom(start(), R.id.profile_edit_phone_layout, ProfilePhoneActivity.class);
        TextView sendCode = phone.findViewById(R.id.profile_phone_send_code);
        ((EditText) phone.findViewById(R.id.profile_phone_edit)).setText("1381234567");
        sendCode.performClick();
        assertEquals("请输入正确格式的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.profile_phone_edit)).setText("13812345678");
        sendCode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The send button is disabled once the code request has gone out.
        assertFalse(sendCode.isEnabled());
        ((EditText) phone.findViewById(R.id.profile_phone_code)).setText("2468");
        phone.findViewById(R.id.profile_phone_bind).performClick();
        // Binding is asynchronous, and the screen finishing marks its end.
        assertTrue(TestBackend.waitFor(phone::isFinishing));
        JsonObject sent = server.records("/v2/users/verify_sms_code").get(0).getAsJsonObject();
        assertEquals("2468", sent.get("code").getAsString());
        // The bound number is written to the stored user.
        assertEquals("13812345678", new UserService().getUser(7).bind_phone);
    }

    @Test
    public void nameAndIntroChecks() {
        // Starts with an empty name, so saving right away gives the empty-name toast.
        UserEditNameActivity name = Robolectric.buildActivity(UserEditNameActivity.class,
                new Intent().putExtra(UserEditNameActivity.EXTRA_NAME, "")).setup().get();
        EditText nameEdit = name.findViewById(R.id.user_name_edit_name);
        shadowOf(name).clickMenuItem(R.id.menu_user_name_edit);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // Contains a space, which the name rule rejects, so the screen stays open.
        nameEdit.setText("旅 人");
        shadowOf(name).clickMenuItem(R.id.menu_user_name_edit);
        assertEquals("4-30个字符，支持中英文、数字、\"_\"或减号", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        nameEdit.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多余");
        // The text is 32 characters and gets cut to 30. The indicator then shows 30 − 30 = 0 left.
        assertEquals(30, nameEdit.length());
        assertEquals("0", ((TextView) name.findViewById(R.id.user_name_edit_indicator)).getText().toString());

        UserEditIntroActivity intro = Robolectric.buildActivity(UserEditIntroActivity.class,
                new Intent().putExtra(UserEditIntroActivity.EXTRA_INTRO, "旧的签名")).setup().get();
        EditText introEdit = intro.findViewById(R.id.user_intro_edit_intro);
        // The four-character intro leaves 140 − 4 = 136.
        assertEquals("还可以输入136个字", ((TextView) intro.findViewById(R.id.user_intro_edit_indicator)).getText().toString());
        StringBuilder longIntro = new StringBuilder();
        // 150 characters, 10 over the 140 limit, so the field keeps 140.
        for (int i = 0; i < 150; i++) {
            longIntro.append('山');
        }
        introEdit.setText(longIntro);
        assertEquals(140, introEdit.length());
        shadowOf(intro).clickMenuItem(R.id.menu_user_name_edit);
        // The saved result carries the trimmed 140 characters.
        assertEquals(140, shadowOf(intro).getResultIntent().getStringExtra(UserEditIntroActivity.EXTRA_INTRO).length());

        // a name the server turns down: its message shows and the old name comes back
        TestBackend.server().put("/users/update.json", "{\"error\":1,\"message\":\"昵称已被占用\"}");
        ProfileEditActivity edit = start();
        edit.findViewById(R.id.profile_edit_name_layout).performClick();
        Intent nameIntent = shadowOf(edit).getNextStartedActivity();
        // The name result is delivered directly, without running the name editor.
        shadowOf(edit).receiveResult(nameIntent, Activity.RESULT_OK, new Intent().putExtra(UserEditNameActivity.EXTRA_NAME, "小王"));
        assertTrue(TestBackend.waitFor(() -> "昵称已被占用".equals(ShadowToast.getTextOfLatestToast())));
        // After the server rejects the update, both the shown name and the application user keep
        // 旅人.
        assertEquals("旅人", ((TextView) edit.findViewById(R.id.profile_edit_name)).getText().toString());
        assertEquals("旅人", BrinenexApplication.getUser_2().name);
    }
}

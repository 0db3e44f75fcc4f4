/*
 * Tests chat-module screens under Robolectric, each started the way the app starts it. Where the
 * app has an entry point (CustomerPresenter.type, PrivateConsultantActivity.enter), it is called
 * on a plain host activity, and the intent it started is used to build the screen. Backend calls
 * go to TestBackend's stub server, and its recorded requests are checked afterwards. A user with
 * main_account 9 is signed in before each test; after it the user is cleared and ChatManager is
 * disconnected.
 */
package com.jalrarex.brinenex.moudles.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.wildfirechat.message.Message;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import com.brinenex.chatuikit.conversation.ConversationActivity;
import com.google.gson.JsonObject;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.moudles.product.CustomerPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Before
    public void signIn() {
        User user = new User();
        user.main_account = 9;
        user.auth_token = "t9";
        BrinenexApplication.setUser(user);
    }

    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
        // Disconnecting ends the chat session the test opened, along with clearing the user.
        ChatManager.Instance().disconnect(false);
    }

    @Test
    public void productServiceChatSendsTheTypedQuestion() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Product product = new Product();
        product.setTitle("冲绳五日游");
        // Type 0 with a product opens the customer-service chat, with the question about that
        // product already typed in.
        CustomerPresenter.type(0, host, product);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        assertEquals("示例客服", chat.getTitle().toString());
        EditText input = chat.findViewById(R.id.inputEditText);
        assertEquals("咨询产品：冲绳五日游", input.getText().toString());

        chat.findViewById(R.id.sendButton).performClick();
        // Sending posts work to the main looper, which must be drained before reading the stored
        // messages.
        shadowOf(Looper.getMainLooper()).idle();

        // Reads back up to 10 messages of the single conversation with "kefu1"; exactly one must
        // exist, sent as the user's main_account "9", with the typed text.
        List<Message> sent = ChatManager.Instance().getMessages(
                new Conversation(Conversation.ConversationType.Single, "kefu1"), 0, true, 10, null);
        assertEquals(1, sent.size());
        assertEquals("9", sent.get(0).sender);
        assertEquals("咨询产品：冲绳五日游", ((TextMessageContent) sent.get(0).content).getContent());
        // After sending, the input is cleared and the list shows the one message.
        assertEquals("", input.getText().toString());
        RecyclerView list = chat.findViewById(R.id.msgRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void consultantOrderGreetsAndOpensTheConsultantChat() {
        BackendServer server = TestBackend.server();
        // The code request is stubbed with the exact phone number and type in the query, so a
        // different number would get no answer.
        server.put("/v3/userapi/getVerifyCode?account=13800138000&type=5", "{\"code\":1,\"msg\":\"\"}");
        server.put("/v3/cfbOrder/addCfbOrder", "{\"code\":1,\"msg\":\"\",\"data\":{\"order_no\":\"CF1\"}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument "c5" is the adviser id that the order and the opened chat must carry.
        PrivateConsultantActivity.enter(host, "12", "京都赏枫", "c5");
        PrivateConsultantActivity page = Robolectric.buildActivity(PrivateConsultantActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        ((EditText) page.findViewById(R.id.phone_edit)).setText("13800138000");
        page.findViewById(R.id.send_code_text).performClick();
        // The send-code reply is async; its success toast shows the code request went through.
        assertTrue(TestBackend.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) page.findViewById(R.id.code_edit)).setText("4321");
        page.findViewById(R.id.next_step_text).performClick();
        // The page finishes only after the next step has placed the order.
        assertTrue(TestBackend.waitFor(page::isFinishing));

        JsonObject order = server.records("/v3/cfbOrder/addCfbOrder").get(0).getAsJsonObject();
        assertEquals("13800138000", order.get("user_phone").getAsString());
        assertEquals("c5", order.get("booking_adviser_id").getAsString());
        // The order_no "CF1" from addCfbOrder's data must be passed on to addSessionRecord, which
        // shows the calls are chained.
        assertEquals("CF1", server.records("/v3/cfbOrder/addSessionRecord").get(0).getAsJsonObject().get("order_no").getAsString());
        // The greeting to /admin/message/send can arrive after the page finishes, so it gets its
        // own wait; its sender is the adviser "c5".
        assertTrue(TestBackend.waitFor(() -> server.records("/admin/message/send").size() == 1));
        assertEquals("c5", server.records("/admin/message/send").get(0).getAsJsonObject().get("sender").getAsString());
        Intent chat = shadowOf(page).getNextStartedActivity();
        // The chat opened last targets the adviser, taken from the conversation extra.
        assertEquals("c5", ((Conversation) chat.getParcelableExtra(ConversationActivity.EXTRA_CONVERSATION)).target);
    }

    @Test
    public void bigImageShowsTheLocalPictureAndATapCloses() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 40×30 PNG into the cache dir for the viewer to load from a file uri.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShowBigImage page = Robolectric.buildActivity(ShowBigImage.class,
                new Intent().putExtra("uri", Uri.fromFile(file))).setup().get();
        ImageView image = page.findViewById(R.id.image);
        // A width of 40 shows the file was decoded at full size into the image view.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void videoGridReturnsThePickedVideo() {
        ContentValues video = new ContentValues();
        video.put(MediaStore.MediaColumns.TITLE, "海边");
        video.put(MediaStore.MediaColumns.DISPLAY_NAME, "sea.mp4");
        video.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
        video.put(MediaStore.Video.Media.DURATION, 15000);
        // Inserts one video row into MediaStore with a 15000 ms duration, for the grid to list.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        ImageGridActivity page = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        // The grid is the content frame's first child, so it is looked up by position rather than
        // by id.
        GridView grid = (GridView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The cell shows the title, a line break, then the duration in whole seconds followed by a
        // double quote: 15000 ms gives 15".
        assertEquals("海边\n15\"", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        // Picking the first cell finishes with RESULT_OK; the "path" extra holds the relative path
        // and file name, and "dur" holds the raw milliseconds.
        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getStringExtra("path").contains("DCIM/sea"));
        assertEquals(15000, shadowOf(page).getResultIntent().getIntExtra("dur", 0));
    }

    @Test
    public void reserveProcessShowsItsTitle() {
        ReserveProcessActivity page = Robolectric.buildActivity(ReserveProcessActivity.class).setup().get();
        // The screen sets its title on navigationBar during setup.
        assertEquals("指南喵预订流程和预订承诺", page.navigationBar.getTitleText().getText().toString());
    }
}

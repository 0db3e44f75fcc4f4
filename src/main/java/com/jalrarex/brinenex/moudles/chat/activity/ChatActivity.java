package com.jalrarex.brinenex.moudles.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.ChatManager;

import com.brinenex.chatuikit.conversation.ConversationActivity;
import com.jalrarex.brinenex.moudles.chat.Constant;
import com.jalrarex.common.utils.BrinenexChatUtils;

/**
 * The chat with a user or the customer service ("to_user_id", shown as "tn" with the avatar
 * "ta"); without a user it is the official service account. A service chat about a product
 * ("SERVICE", "product_name") starts with the product named in the input box. Unless
 * SHOW_OPERATION_MENU is false, the menu can clear the chat history.
 */
public class ChatActivity extends ConversationActivity {

    public static final String SHOW_OPERATION_MENU = "show_operation_menu";
    public static final String EXTRA_TO_USER_ID = "to_user_id";
    public static final String EXTRA_TITLE_NAME = "tn";
    public static final String EXTRA_TO_AVATAR = "ta";

    private static final int MENU_CLEAR_HISTORY = 1;

    /**
     * When set (to this machine's backend stand-in, by the tests and the start command), it takes
     * the place of the scheme and host of the avatar shown for the other side, whatever host it names.
     */
    public static String AVATAR_HOST = null;

    private boolean mShowOperationMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String toUserId = intent.getStringExtra(EXTRA_TO_USER_ID);
        String title = intent.getStringExtra(EXTRA_TITLE_NAME);
        String avatar = intent.getStringExtra(EXTRA_TO_AVATAR);
        if (TextUtils.isEmpty(toUserId)) {
            toUserId = Constant.OFFICIAL_NAME_ID;
            title = Constant.OFFICIAL_NAME;
            avatar = Constant.OFFICIAL_AVATAR;
        }
        if (AVATAR_HOST != null && avatar != null) {
            avatar = avatar.replaceFirst("^https?://[^/]+", AVATAR_HOST);
        }
        intent.putExtra(EXTRA_CONVERSATION, new Conversation(Conversation.ConversationType.Single, toUserId));
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_PORTRAIT, avatar);
        mShowOperationMenu = intent.getBooleanExtra(SHOW_OPERATION_MENU, true);
        // the chat client may not be connected yet in this run (as before opening any chat)
        BrinenexChatUtils.connectIM(this, null);
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        String productName = intent.getStringExtra(Constant.PRODUCT_NAME);
        if (intent.getBooleanExtra(Constant.SERVICE, false) && !TextUtils.isEmpty(productName)) {
            inputEditText.setText("咨询产品：" + productName);
            inputEditText.setSelection(inputEditText.getText().length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mShowOperationMenu) {
            menu.add(Menu.NONE, MENU_CLEAR_HISTORY, Menu.NONE, "清空聊天记录");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CLEAR_HISTORY) {
            ChatManager.Instance().clearMessages(conversation);
            reloadMessages();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Hosts the chat kit's conversation list in the R.id.fragment child slot and, for three hard-coded
 * user ids, shows a search bar that finds a chat session by order number. getLayoutResId, getViews
 * and initFragment are hooks of BaseFragment; initSearchLayout uses the views that getViews binds
 * from mContentView. A search sends a GET request whose session id, when present, goes to the
 * child list's showConversationResult, while the clear icon sends null there instead.
 */
package com.jalrarex.brinenex.moudles.chat.fragment;

import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.moudles.chat.model.OrderInfoBean;
import com.jalrarex.brinenex.moudles.custom.fragment.BaseFragment;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.utils.InputMethodUtil;
import com.jalrarex.brinenex.util.Toast;

public class ConversationListFragment extends BaseFragment {
    private EditText searchEdit;
    private View searchLayout;
    private View clearIcon;

    private com.brinenex.chatuikit.conversationlist.ConversationListFragment fragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_conversation_list_layout;
    }

    @Override
    protected void getViews() {
        searchEdit = (EditText) mContentView.findViewById(R.id.search_edit);
        searchLayout = (View) mContentView.findViewById(R.id.search_layout);
        clearIcon = (View) mContentView.findViewById(R.id.clear_icon);
    }

    @Override
    protected void initFragment() {
        // The current user's id is compared as a decimal string with each entry, so id 520578
        // matches the second one and turns search on; for any other user the search views get no
        // listeners.
        String studentIds = "480945,520578,520704";
        String[] studentIdArr = studentIds.split(",");
        User user = BrinenexApplication.getUser_2();
        // Nothing is set up when getUser_2 returns null.
        if (user == null || studentIdArr == null || studentIdArr.length <= 0) return;
        for (String s : studentIdArr) {
            if ((user.getId() + "").equals(s)) {
                initSearchLayout();
            }
        }
    }

    private void initSearchLayout() {
        searchLayout.setVisibility(View.VISIBLE);
        // Only the IME search action triggers a lookup and is consumed; other actions return false
        // and get default handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getConversationInfo(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the box, hides the keyboard and sends null to the child list in
                // place of a session id.
                searchEdit.setText("");
                InputMethodUtil.hideKeyboard(mContext);
                showConversationResult(null);
            }
        });
    }

    private void getConversationInfo(String orderNo) {
        // An empty or null order number shows a prompt toast and sends no request.
        if (TextUtils.isEmpty(orderNo)) {
            Toast.show("请先输入订单号~");
            return;
        }

        // The order number goes into the query string URL-encoded.
        new ZnmHttpQuery<>(mContext, OrderInfoBean.class, new BaseHttpQuery.OnQueryFinishListener<OrderInfoBean>() {
            @Override
            public void onFinish(OrderInfoBean data) {
                // Without data, or with an empty session_id, the server's msg is shown; only a
                // non-empty session id reaches the child list.
                if (data.data == null || TextUtils.isEmpty(data.data.session_id)) {
                    Toast.show(data.msg);
                } else {
                    showConversationResult(data.data.session_id);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Request failures show the error message as given.
                Toast.show(errorMsg);
            }
        }).doGetQuery(ServerConfig.urlWithSuffix(String.format("cfbOrder/getSessionId?order_no=%s", Uri.encode(orderNo))));
    }

    private void showConversationResult(String sessionId) {
        // Looks up whatever sits in the R.id.fragment slot of the child manager; if it is absent
        // or of another type, the result is dropped.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof com.brinenex.chatuikit.conversationlist.ConversationListFragment) {
            ((com.brinenex.chatuikit.conversationlist.ConversationListFragment) fragment).showConversationResult(sessionId);
        }
    }
}

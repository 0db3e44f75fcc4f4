/*
 * Shows a list screen inflated from fragment_conversation_history with pull-to-refresh, row taps
 * that open ChatActivity for a result, a delete item in the context menu and a touch hook that
 * hides the soft keyboard. onActivityCreated does every view lookup and listener setup, so the
 * handlers and refresh depend on it having passed the conflict check. refresh runs on the pull
 * gesture and whenever the fragment is shown again after being hidden; it notifies the adapter if
 * one is set and stops the spinner. Two static nested listeners offer the service WeChat id in a
 * dialog and copy it to the clipboard.
 */
package com.jalrarex.brinenex.moudles.chat.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.FeedFragmentSwipeRefreshLayout;
import com.jalrarex.brinenex.moudles.chat.activity.ChatActivity;
import com.jalrarex.brinenex.moudles.chat.utils.HXUser;
import com.jalrarex.brinenex.util.Logger;

public class ChatAllHistoryFragment extends Fragment {
    private FeedFragmentSwipeRefreshLayout refreshLayout;
    public RelativeLayout errorItem;
    public TextView errorText;

    /**
     * Request code handed to startActivityForResult when a row opens ChatActivity.
     */
    public static final int HANDLE_CHAT = 102;

    private BaseAdapter adapter;
    private boolean hidden;
    private InputMethodManager inputMethodManager;
    private ListView listView;
    public ChatAllHistoryFragment() {
        // required empty constructor
    }

    public static ChatAllHistoryFragment newInstance() {
        return new ChatAllHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 若保存的状态标记为冲突，不走下面的初始化方法
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
        // Every view field and listener is assigned only past the conflict check above; refresh,
        // hideSoftKeyboard and the item handlers use them without null checks.
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
        listView = (ListView) getView().findViewById(R.id.list);
        refreshLayout = ((FeedFragmentSwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout));
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Turns the spinner on explicitly, then refresh() turns it off after
                        // notifying the adapter synchronously, so it shows only for that call.
                        refreshLayout.setRefreshing(true);
                        refresh();
                    }
                }
        );

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift adapter positions: with one header view, a tap at position 2
                // gives history index 1.
                int historyPosition = position - listView.getHeaderViewsCount();
                if ("".equals(HXUser.getUserId(BrinenexApplication.getUser_2()))) {
                    Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT)
                            .show();
                } else {

                    // The intent carries no extras; the result comes back tagged with HANDLE_CHAT.
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    startActivityForResult(intent, HANDLE_CHAT);
                }

            }
        });
        registerForContextMenu(listView);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hideSoftKeyboard();
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles row clicks after the keyboard is hidden.
                return false;
            }
        });



    }
    /**
     * Hides the keyboard unless the window's softInputMode equals SOFT_INPUT_STATE_HIDDEN as a
     * whole value or no view has focus; HIDE_NOT_ALWAYS keeps a keyboard that was shown with
     * SHOW_FORCED. Needs inputMethodManager from onActivityCreated.
     */
    void hideSoftKeyboard() {

        if (getActivity().getWindow().getAttributes().softInputMode !=

                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

            View view = getActivity().getCurrentFocus();

            if (view != null) {

                inputMethodManager.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }

        }

    }
    /**
     * 隐藏未读提示
     */
    private void hideUnreadLabel(int position) {
        // Turns an adapter position into an index among the on-screen child rows: position 5 with
        // first visible position 3 and one header gives child 3; a row scrolled off screen gives
        // null and nothing changes.
        int historyPosition = position - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount();
        View itemView = listView.getChildAt(historyPosition);
        if (itemView != null) {
            // 把未读条数隐藏
            View unRead = itemView.findViewById(R.id.unread_msg_number);
            if (unRead != null) {
                unRead.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Only delete_message is handled: it re-notifies the adapter, logs any exception under
        // "delete_conversation" and still returns true; other items go to the superclass.
        if (item.getItemId() == R.id.delete_message) {
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Logger.e("delete_conversation", e.toString());
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        // Also stops the swipe spinner, so it serves both pull-to-refresh and refreshes started in
        // code. No conversation adapter is set when the chat kit's list is not there.
        if (adapter != null) adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Only the switch back to visible refreshes; the new state is also kept in the hidden
        // field.
        if (!hidden) {

            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        readAllMsg();
    }

    public void readAllMsg() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Click handler that offers the service WeChat id in a dialog; its confirm button
     * (CopyWechatClickListener) copies the id.
     */
    static class ServiceWechatClickListener implements View.OnClickListener {
        /**
         * Outer fragment, also read by CopyWechatClickListener to reach the activity for the
         * clipboard service and the string resource.
         */
        final ChatAllHistoryFragment fragment;

        ServiceWechatClickListener(ChatAllHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            CommonDialog dialog = new CommonDialog(fragment.getActivity());
            dialog.setHasTitleBar(false)
                    .setTip("客服微信：" + fragment.getString(R.string.wechat_no))
                    .setConfirmButtonText("复制");
            dialog.setConfirmButtonClickListener(new CopyWechatClickListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Confirm-button handler for the dialog built above; it holds the dialog so it can close it
     * once the id is copied.
     */
    static class CopyWechatClickListener implements CommonDialog.OnClickListener {
        final ServiceWechatClickListener serviceWechatClick;
        final CommonDialog dialog;

        CopyWechatClickListener(ServiceWechatClickListener serviceWechatClick,
                                CommonDialog dialog) {
            this.serviceWechatClick = serviceWechatClick;
            this.dialog = dialog;
        }

        @Override
        public void onClick(Object obj) {
            // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
            ClipboardManager clipboardmanager = (ClipboardManager) serviceWechatClick.fragment.getActivity()
                    .getSystemService("clipboard");
            // The clip has no label, and its text is read from the wechat_no resource again rather
            // than taken from the dialog's tip.
            ClipData clipdata = ClipData.newPlainText(null,
                    serviceWechatClick.fragment.getActivity().getString(R.string.wechat_no));
            clipboardmanager.setPrimaryClip(clipdata);
            com.jalrarex.brinenex.util.Toast.show("复制成功");
            dialog.dismiss();
        }
    }
}

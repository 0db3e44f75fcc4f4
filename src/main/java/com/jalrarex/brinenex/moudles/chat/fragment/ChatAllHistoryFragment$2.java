package com.jalrarex.brinenex.moudles.chat.fragment;

import android.view.View;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.CommonDialog;

/**
 * Click handler of ChatAllHistoryFragment that offers the service WeChat id in a dialog; its
 * confirm button (ChatAllHistoryFragment$2$1) copies the id.
 */
class ChatAllHistoryFragment$2 implements View.OnClickListener {
    final ChatAllHistoryFragment this$0;

    ChatAllHistoryFragment$2(ChatAllHistoryFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(View v) {
        CommonDialog dialog = new CommonDialog(this$0.getActivity());
        dialog.setHasTitleBar(false)
                .setTip("客服微信：" + this$0.getString(R.string.wechat_no))
                .setConfirmButtonText("复制");
        dialog.setConfirmButtonClickListener(new ChatAllHistoryFragment$2$1(this, dialog));
        dialog.show();
    }
}

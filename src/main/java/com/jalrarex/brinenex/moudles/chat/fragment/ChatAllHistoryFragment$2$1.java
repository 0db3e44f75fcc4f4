package com.jalrarex.brinenex.moudles.chat.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.util.Toast;

/**
 * Dialog click handler: copies the wechat_no string resource to the clipboard, shows a
 * confirmation toast, then closes the dialog.
 */
class ChatAllHistoryFragment$2$1 implements CommonDialog.OnClickListener {
    final ChatAllHistoryFragment$2 this$1;
    final CommonDialog val$dialog;

    ChatAllHistoryFragment$2$1(ChatAllHistoryFragment$2 outer,
                               CommonDialog dialog) {
        this$1 = outer;
        val$dialog = dialog;
    }

    @Override
    public void onClick(Object obj) {
        ClipboardManager clipboardmanager = (ClipboardManager) this$1.this$0.getActivity()
                .getSystemService("clipboard");
        // A null label is accepted for plain-text clip data.
        ClipData clipdata = ClipData.newPlainText(null,
                this$1.this$0.getActivity().getString(R.string.wechat_no));
        clipboardmanager.setPrimaryClip(clipdata);
        Toast.show("复制成功");
        val$dialog.dismiss();
    }
}

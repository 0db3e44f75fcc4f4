/*
 * Offers three customer-service channels from a slide-up menu: an in-app chat, a phone call and a
 * text instruction for a messaging service account. showDialog fills a three-entry list whose
 * positions 0, 1 and 2 feed type, which handles each channel. The chat channel needs a signed-in
 * user; without one a login dialog runs first and opens the same chat on success.
 */
package com.jalrarex.brinenex.moudles.product;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.dialog.LoginDialog;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.moudles.chat.activity.ChatActivity;
import com.jalrarex.brinenex.moudles.chat.applib.controller.HXSDKHelper;
import com.jalrarex.brinenex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CustomerPresenter {

    /**
     * Positions outside 0 to 2 match no case and do nothing.
     */
    public static void type(int pos, final Context ctx, final Product product) {
        switch (pos) {
            case 0: //在线
                // A non-null user means the chat can open at once; otherwise login comes first.
                if (BrinenexApplication.getUser_2() != null) {
                    // Any exception from the chat helper is logged and swallowed, so the chat
                    // still opens.
                    checkOfficialConversations(ctx);
                    Intent intent = new Intent(ctx, ChatActivity.class);
                    intent.putExtra("tn", "示例客服");
                    intent.putExtra("to_user_id", "kefu1");
                    intent.putExtra("ta", "http://assets.example/share/logo.png");
                    intent.putExtra(ChatActivity.SHOW_OPERATION_MENU, false);
                    //客服会话
                    intent.putExtra("SERVICE", true);
                    // Product id and title are attached only when a product was given, so the chat
                    // also opens without product context.
                    if (product != null) {
                        intent.putExtra("product_id", product.getProductId());
                        intent.putExtra("product_name", product.getTitle());
                    }
                    ctx.startActivity(intent);
                } else {
                    // The chat intent is built only after login succeeds, with the same extras as
                    // the signed-in path; a cancelled login opens nothing.
                    LoginDialog.login(ctx, null, new LoginDialog.LoginCallBack() {
                        @Override
                        public void start(Object status) {
                        }

                        @Override
                        public void success(Object status) {
                            Intent intent = new Intent(ctx, ChatActivity.class);
                            intent.putExtra("tn", "示例客服");
                            intent.putExtra("to_user_id", "kefu1");
                            intent.putExtra("ta", "http://assets.example/share/logo.png");
                            intent.putExtra(ChatActivity.SHOW_OPERATION_MENU, false);
                            //客服会话
                            intent.putExtra("SERVICE", true);
                            if (product != null) {
                                intent.putExtra("product_id", product.getProductId());
                                intent.putExtra("product_name", product.getTitle());
                            }
                            ctx.startActivity(intent);
                        }

                        @Override
                        public void cancel(Object status) {
                        }
                    });
                }
                break;
            case 1:
                // Nothing is dialed until the user confirms; cancelling just dismisses.
                final CommonDialog dialog = new CommonDialog(ctx);
                dialog.setHasTitleBar(false);
                dialog.setTip(" 拨打客服电话？\n400-000-0000");
                dialog.setCancelButtonText("取消");
                dialog.setCancelButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object data) {
                        dialog.dismiss();
                    }
                });
                dialog.setConfirmButtonText("拨打");
                dialog.setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object data) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:400-000-0000"));
                        ctx.startActivity(intent);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case 2:
                // A notice with a single confirm button that only dismisses it.
                final CommonDialog serviceDialog = new CommonDialog(ctx);
                serviceDialog.setHasTitleBar(false);
                serviceDialog.setTip("打开微信搜索 示例服务号\n关注公众号客服");
                serviceDialog.setConfirmButtonText("我知道了");
                serviceDialog.setHasCancelButton(false);
                serviceDialog.setConfirmButtonClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Object data) {
                        serviceDialog.dismiss();
                    }
                });
                serviceDialog.show();
                break;
        }
    }

    private static void checkOfficialConversations(Context context) {
        try {
            HXSDKHelper.getInstance().isLogined();
        } catch (Exception e) {
            Logger.e("checkOfficialConversations", e.toString());
        }
    }

    /**
     * Reuses the given dialog or creates one when null, and returns it so the caller can pass it
     * back next time. Each call resets the title, the entries and the click listener, so a reused
     * dialog acts on the latest product.
     */
    public static SlideUpMenuDialog showDialog(SlideUpMenuDialog dialog, final Context context, final Product product) {
        if (dialog == null)
            dialog = new SlideUpMenuDialog(context);
        dialog.setTitle("联系客服");
        // The order of these entries must match the case numbers in type.
        List<String> data = new ArrayList<>();
        data.add("在线客服");
        data.add("电话客服：400-000-0000");
        data.add("微信客服：示例服务号");
        dialog.setData(data);
        dialog.show();
        dialog.setOnItemClickListener(new SlideUpMenuDialog.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                type(pos, context, product);
            }
        });
        return dialog;
    }
}

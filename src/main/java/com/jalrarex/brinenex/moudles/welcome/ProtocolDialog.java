/*
 * Shows a dialog, which touching outside does not close, with HTML agreement text plus agree and
 * exit buttons. The HTML is rendered into the text view, and each link in it is swapped for a span
 * that opens the address in the app's web view screen without an underline. Callers register agree
 * and exit listeners through setters; each button runs its listener if one is set and then
 * dismisses the dialog either way. The listeners are read at click time, so they may be set after
 * the dialog is shown.
 */
package com.jalrarex.brinenex.moudles.welcome;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.common.utils.AndroidPlatformUtil;

public class ProtocolDialog extends AlertDialog {
    private String protocolContent;
    private View.OnClickListener agreeListener;
    private View.OnClickListener exitListener;

    public ProtocolDialog(@NonNull Context context, String protocolContent) {
        super(context, R.style.NewCommonDialog);
        this.protocolContent = protocolContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_protocol_layout);
        View contentLayout = findViewById(cn.wildfirechat.push.R.id.content_layout);
        TextView protocol = findViewById(R.id.protocol_text);
        TextView agree = findViewById(R.id.agree_text);
        TextView exit = findViewById(R.id.exit_text);

        setProtocolContent(protocol);
        ViewBgUtils.setShapeBg(agree, 0, ContextCompat.getColor(getContext(), R.color.z1), AndroidPlatformUtil.dpToPx(20));
        ViewBgUtils.setShapeBg(contentLayout, 0, Color.WHITE, AndroidPlatformUtil.dpToPx(8));

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != agreeListener) {
                    agreeListener.onClick(v);
                }
                dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != exitListener) {
                    exitListener.onClick(v);
                }
                dismiss();
            }
        });

    }

    private void setProtocolContent(TextView protocol) {
        protocol.setText(Html.fromHtml(protocolContent));
        protocol.setMovementMethod(LinkMovementMethod.getInstance());//如果不加，setLinsterner无效
        CharSequence text = protocol.getText();

        int end = text.length();
        // Only Spannable text is rewritten; any other text keeps whatever spans setText produced.
        if (text instanceof Spannable) {
            Spannable htmlStr = (Spannable) text;
            // Link positions are read from the original text, because the copy below loses all
            // spans once they are cleared.
            URLSpan[] spans = htmlStr.getSpans(0, end, URLSpan.class);
            // Copying and then clearing drops every span, including any bold or color styling from
            // the HTML, so only the link spans re-added below carry formatting.
            SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
            stylesBuilder.clearSpans();//这里是重设下内容
            for (URLSpan span : spans) {
                MyClickSpan myClickSpan = new MyClickSpan(span.getURL());
                // Each replacement keeps the original start and end offsets; EXCLUSIVE_EXCLUSIVE
                // stops the span from spreading over text inserted at its edges.
                stylesBuilder.setSpan(myClickSpan, htmlStr.getSpanStart(span), htmlStr.getSpanEnd(span),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            protocol.setText(stylesBuilder);
        }
    }

    public void setAgreeListener(View.OnClickListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    public void setExitListener(View.OnClickListener exitListener) {
        this.exitListener = exitListener;
    }

    /**
     * A per-link span that holds only the target URL and opens it through the dialog's context,
     * which it reaches as an inner class.
     */
    private class MyClickSpan extends ClickableSpan {
        private String url;

        public MyClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);//去掉下划线
        }


        @Override
        public void onClick(View view) {
            WebViewActivity.enter(getContext(), "", url);
        }
    }

}

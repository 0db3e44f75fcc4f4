/*
 * Shows an image at a fixed height with a translucent strip of up to three white text lines over
 * its bottom edge, all built in code. Callers fill the card through setImageUri and the three text
 * setters in any order. Each text line stays hidden until it gets non-empty text, so with no text
 * set the strip is only its padding.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

/**
 * A feed card's picture with its title, subtitle and description laid over the bottom. Texts
 * left empty are hidden.
 */
public class FeedTypeDraweeView extends FrameLayout {

    private BaseSimpleDraweeView mDraweeView;
    private TextView mTitleText;
    private TextView mSubTitleText;
    private TextView mDescriptionText;

    public FeedTypeDraweeView(Context context) {
        super(context);
        initView(context);
    }

    public FeedTypeDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mDraweeView = new BaseSimpleDraweeView(context);
        // The image always takes the full width and the height ViewUtils.getPixels(180) returns,
        // whatever the text strip needs.
        addView(mDraweeView, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.getPixels(180)));
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // Alpha 0x66 over black darkens the image behind the strip so the white text stays
        // readable.
        textLayout.setBackgroundColor(0x66000000);
        int padding = ViewUtils.getPixels(10);
        textLayout.setPadding(padding, padding, padding, padding);
        mTitleText = createText(context, 16);
        mSubTitleText = createText(context, 13);
        mDescriptionText = createText(context, 13);
        textLayout.addView(mTitleText);
        textLayout.addView(mSubTitleText);
        textLayout.addView(mDescriptionText);
        // The strip is added after the image, so this FrameLayout draws it on top, pinned to the
        // bottom and as tall as its visible lines plus padding.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(textLayout, lp);
    }

    /**
     * Every line starts GONE and only appears once setText gives it text.
     */
    private static TextView createText(Context context, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setVisibility(View.GONE);
        return textView;
    }

    private static void setText(TextView textView, String text) {
        textView.setText(text);
        // Null and empty text both hide the line, which also removes its height from the strip.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setImageUri(String url) {
        ImageUtil.displayImage(url, mDraweeView);
    }

    public void setTitle(String title) {
        setText(mTitleText, title);
    }

    public void setSubTitle(String subTitle) {
        setText(mSubTitleText, subTitle);
    }

    public void setDescription(String description) {
        setText(mDescriptionText, description);
    }
}

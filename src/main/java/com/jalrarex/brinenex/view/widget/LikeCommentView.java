/*
 * Inflates like_comment_widget_view into this LinearLayout and keeps references to its like image
 * and like text. Only the context-and-attributes constructor is provided.
 */
package com.jalrarex.brinenex.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

public class LikeCommentView extends LinearLayout {

    /**
     * Set in the constructor before initView runs, because initView takes its LayoutInflater from
     * this context.
     */
    private Context context;
    private ImageView likeImage;
    private TextView likeText;

    private View.OnClickListener clickListener = new LikeCommentClickListener(this);

    public LikeCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // attachToRoot set to true adds the inflated children directly under this view, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.like_comment_widget_view, this, true);
        likeImage = (ImageView) findViewById(R.id.like_image);
        likeText = (TextView) findViewById(R.id.like_text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}

/*
 * Compound view that shows a like icon and a like count, filled in by setData; it handles no taps
 * itself.
 */
package com.jalrarex.brinenex.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

public class LikeCommentView extends LinearLayout{
    private Context mContext;
    private ImageView mLikeImageView;
    private TextView mLikeTextView;
    /**
     * Delegates with null attributes so that init runs once, from the two-argument constructor.
     */
    public LikeCommentView(Context context) {
        this(context, null);
    }

    public LikeCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        // Attaches the inflated layout to this view, so the findViewById calls below resolve its
        // children.
        LayoutInflater.from(mContext).inflate(R.layout.like_comment_widget_view, LikeCommentView.this, true);
        mLikeImageView = (ImageView) findViewById(R.id.like_image);
        mLikeTextView = (TextView) findViewById(R.id.like_text);
    }

    public void setData(String jsonString, int liked_count, boolean isLiked) {


        if (isLiked) {
            mLikeImageView.setImageResource(R.drawable.impression_usefull_checked);
        } else {
            mLikeImageView.setImageResource(R.drawable.pc_card_unlike);
        }
        // Shows the raw count with no cap, so 150 appears as 150; zero or less falls back to the
        // label text.
        if (liked_count > 0) {
            mLikeTextView.setText(String.valueOf(liked_count));
        } else {
            mLikeTextView.setText("赞");
        }

    }

    private OnClickListener mLikeClikcListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}

/*
 * Shows a topic image and name as one clickable tile, and tapping anywhere on it opens
 * TopicDetailActivity for the name currently shown. setImageUrl loads the image through ImageUtil
 * into the drawee, and setTopicText sets the label that the click later reads.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.moudles.topic.TopicDetailActivity;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class TopicDraweeView extends RelativeLayout implements View.OnClickListener{
    private BaseSimpleDraweeView simpleDraweeView;
    private TextView txtTopic;

    public TopicDraweeView(Context context) {
        super(context);
        initView(context);
    }

    public TopicDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_topic_drawee, this, true);
        simpleDraweeView = (BaseSimpleDraweeView)findViewById(R.id.topic_drawee_discovery);
        txtTopic = (TextView) findViewById(R.id.topic_txt_discovery);
        // The whole tile is the click target, not just the image or the text.
        this.setOnClickListener(this);
    }

    public void setImageUrl(String imageUrl){
        ImageUtil.displayImage(imageUrl, simpleDraweeView);
    }

    public void setTopicText(String topicText){
        txtTopic.setText(topicText);
    }

    @Override
    public void onClick(View v) {
        // The extra is the label's current CharSequence. That is whatever setTopicText last set,
        // or the text the layout inflated with if it was never called.
        getContext().startActivity(new Intent(getContext(), TopicDetailActivity.class)
                    .putExtra(TopicDetailActivity.EXTRA_TOPIC_NAME, txtTopic.getText()));
    }
}

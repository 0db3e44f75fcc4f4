/*
 * Tag tile that shows a title and an image, which comes from either a URL or a drawable resource,
 * and makes the image clickable only when one of them is present. Each setter stores its values in
 * fields and then calls updateView, which redraws from that stored state. The stored URL takes
 * priority over the resource id. title and clickCallback have package access, so other classes in
 * this package can reach them.
 */
package com.jalrarex.brinenex.view.tag;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.callback.TagClickCallback;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.util.image.ImageLoader;
import com.jalrarex.brinenex.model.VO.TagVO;
import com.jalrarex.brinenex.view.fresco.BaseSimpleDraweeView;

public class TagWithTitleView extends RelativeLayout {

    private TextView titleView;
    private BaseSimpleDraweeView imageView;
    String title;
    private String imageUrl;
    private int imageResId;
    private Context context;
    TagClickCallback clickCallback;
    /**
     * One listener instance, built with this view, is attached by enableClick and detached by
     * disableClick on every update.
     */
    private OnClickListener clickListener = new TagClickListener(this);

    public TagWithTitleView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TagWithTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.tag_with_title_view_layout, this, true);
        titleView = (TextView) findViewById(R.id.tag_title);
        imageView = (BaseSimpleDraweeView) findViewById(R.id.tag_simple_drawee_view);
    }

    public void setTitleAndUrl(String title, String url) {
        this.title = title;
        imageUrl = url;
        updateView();
    }

    public void setTitleAndImage(String title, int resId, TagClickCallback callback) {
        this.title = title;
        imageResId = resId;
        setTagClickCallback(callback);
        updateView();
    }

    /**
     * A null VO is ignored, leaving the previous title and image in place.
     */
    public void setTagVO(TagVO vo) {
        if (vo != null) {
            setTitleAndUrl(vo.title, vo.imageUrl);
        }
    }

    public void bindTag(TagVO tag, TagClickCallback callback) {
        setTagVO(tag);
        setTagClickCallback(callback);
    }

    private void updateView() {
        // An empty title leaves the previous text on screen instead of clearing it.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // imageUrl is never reset, so once a URL has been set, a later setTitleAndImage still
        // shows that URL rather than the resource.
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoader.displayUri(Uri.parse(imageUrl), imageView, null, null);
            enableClick();
        } else if (imageResId > 0) {
            ImageLoader.displayResource(imageResId, imageView);
            enableClick();
        } else {
            disableClick();
        }
    }

    private void enableClick() {
        imageView.setOnClickListener(clickListener);
    }

    private void disableClick() {
        imageView.setOnClickListener(null);
    }

    public void setTagClickCallback(TagClickCallback callback) {
        clickCallback = callback;
    }
}

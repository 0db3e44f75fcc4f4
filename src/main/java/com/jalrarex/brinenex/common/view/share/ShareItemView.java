/*
 * Share entry view that stacks its inflated image and text children vertically and offers a setter
 * for each. Both constructors go through initViews, so the child references exist before any
 * setter runs.
 */
package com.jalrarex.brinenex.common.view.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;

public class ShareItemView extends LinearLayout {

	private ImageView imageView;
	private TextView textView;

	public ShareItemView(Context context) {
		this(context, null);
	}

	public ShareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// attachToRoot true adds the layout's children directly under this view, which is why
		// findViewById on this finds them right after.
		LayoutInflater.from(getContext()).inflate(R.layout.share_item_view_layout, this, true);
		imageView = (ImageView) findViewById(R.id.share_item_image_view);
		textView = (TextView) findViewById(R.id.share_item_text_view);
	}

	public void setImage(int resId) {
		imageView.setImageResource(resId);
	}

	public void setText(String name) {
		textView.setText(name);
	}

	public void setNoData() {
		// INVISIBLE rather than GONE keeps the empty item's space, so an empty item still takes
		// its place among the others.
		imageView.setVisibility(INVISIBLE);
		textView.setVisibility(INVISIBLE);
	}
}

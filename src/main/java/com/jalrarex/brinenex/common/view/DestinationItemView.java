/*
 * Shows one Guide as a tile: an image loaded through SimpleDraweeView, the guide's English name in
 * a font from the app assets, and its name. setData must be called before a tap does anything;
 * onClick then opens DestinationInfoActivity with the guide's id. setImageUri can replace the
 * image afterwards without touching the stored guide.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.Destination.Guide;
import com.jalrarex.brinenex.moudles.destination.DestinationInfoActivity;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class DestinationItemView extends LinearLayout implements View.OnClickListener {

    private SimpleDraweeView draweeView;

    private Guide mGuide;

    private TextView txtAddress;
    private TextView txtName;

    private ImageView imgMask;

    public DestinationItemView(Context context) {
        super(context);
        initView(context);
    }

    public DestinationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DestinationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The whole item is its own click target, routed to onClick below.
        setOnClickListener(this);
        LayoutInflater.from(context).inflate(R.layout.view_destination_item, this, true);
        imgMask = (ImageView) findViewById(R.id.view_mask);
        draweeView = (SimpleDraweeView) findViewById(R.id.view_destination_item_drawee);
        txtAddress = (TextView) findViewById(R.id.view_destination_item_address);
        txtName = (TextView) findViewById(R.id.view_destination_item_name);

        // The font file is read from assets each time an item is constructed.
        Typeface typeFace = Typeface.createFromAsset(
                context.getAssets(), "fonts/Rundkursiv.ttf");
        txtAddress.setTypeface(typeFace);

        // The cast needs the mask's parent in view_destination_item to be a RelativeLayout; the
        // mask height is half the screen height less getPixels(8), independent of the item's own
        // size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgMask.getLayoutParams();
        params.height = ViewUtils.getScreenHeight() / 2 - ViewUtils.getPixels(8);
        imgMask.setLayoutParams(params);

    }

    public void setData(Guide mGuide) {
        this.mGuide = mGuide;
        // Unlike setImageUri, this passes the URL through ImageUtil.filterUrl first.
        draweeView.setImageURI(Uri.parse(ImageUtil.filterUrl(mGuide.getImg(), true)));
        txtAddress.setText(mGuide.getNameEn());
        txtName.setText(mGuide.getName());

    }

    public void setImageUri(String uri) {
        draweeView.setImageURI(Uri.parse(uri));
    }

    @Override
    public void onClick(View v) {
        if (mGuide != null) {
            Intent intent = new Intent(getContext(), DestinationInfoActivity.class);
            intent.putExtra(DestinationInfoActivity.DESTINATION_ID, mGuide.getId());
            getContext().startActivity(intent);
        }
    }
}

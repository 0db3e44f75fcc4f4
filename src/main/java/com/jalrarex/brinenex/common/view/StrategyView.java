/*
 * Shows one Guide as a tappable card. The layout is inflated into this LinearLayout, and setData
 * fills the image, the titles and a count line. A tap then opens DestinationInfoActivity for the
 * stored guide. setData must run before a tap does anything, and searchMode restyles the same
 * child views for a light background.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.Destination.Guide;
import com.jalrarex.brinenex.moudles.destination.DestinationInfoActivity;

public class StrategyView extends LinearLayout implements View.OnClickListener {

    private TextView txtDesc;
    private TextView txtTitle;
    private TextView txtSubTitle;
    private SimpleDraweeView draweeView;

    /**
     * Set only by setData and read by onClick, so a card that never got data ignores taps;
     * setImageUrl leaves it unchanged.
     */
    private Guide mGuide;

    public StrategyView(Context context) {
        super(context);
        initView(context);
    }

    public StrategyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StrategyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below find them here.
        LayoutInflater.from(context).inflate(R.layout.view_strategy, this, true);
        draweeView = (SimpleDraweeView) findViewById(R.id.view_strategry_item_drawee);
        txtDesc = (TextView)findViewById(R.id.strategy_txt_desc);
        txtTitle = (TextView)findViewById(R.id.strategy_txt_title);
        txtSubTitle = (TextView)findViewById(R.id.strategy_txt_subtitle);
        // The font is loaded from assets anew for each instance and is applied only to the
        // subtitle.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Rundkursiv.ttf");
        txtSubTitle.setTypeface(typeface);

        setOnClickListener(this);
    }

    public void setData(Guide guide) {
        mGuide = guide;
        // Uri.parse does not accept null, so getImg must return a string.
        draweeView.setImageURI(Uri.parse(guide.getImg()));
        txtTitle.setText(guide.getName());
        txtSubTitle.setText(guide.getNameEn());
        // Example: 3 routes and 5 themes give "3篇行程,5篇去处".
        txtDesc.setText(guide.getRouteCount() + "篇行程," + guide.getThemeCount() + "篇去处");
    }

    public void setImageUrl(String imageUrl) {
        draweeView.setImageURI(Uri.parse(imageUrl));
    }

    public void searchMode() {
        // A shadow radius of 0 clears the text shadow; no method here puts the shadows or the
        // earlier colors back.
        txtTitle.setShadowLayer(0, 0, 0, 0);
        txtSubTitle.setShadowLayer(0, 0, 0, 0);
        txtTitle.setTextColor(getResources().getColor(R.color.common_black));
        txtSubTitle.setTextColor(getResources().getColor(R.color.color_999));
        txtDesc.setTextColor(getResources().getColor(R.color.color_999));
        findViewById(R.id.strategy_view_line).setBackgroundColor(getResources().getColor(R.color.black_10));
    }

    @Override
    public void onClick(View v) {
        if (mGuide == null) {
            return;
        }

        Intent intent = new Intent(getContext(), DestinationInfoActivity.class);
        intent.putExtra(DestinationInfoActivity.DESTINATION_ID, mGuide.getId());
        getContext().startActivity(intent);
    }
}

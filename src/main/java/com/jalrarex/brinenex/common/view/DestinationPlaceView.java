/*
 * Section view that shows either places or itineraries as a column of DiscoveryCardView cards
 * under a title row. setId and setDate store the id, title and type, and setDate also sets the
 * heading texts by type and adds one card per item. Tapping the title row opens
 * DestinationMoreActivity with the stored id, title and type.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.discovery.DiscoveryCardView;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.destination.more.DestinationMoreActivity;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

public class DestinationPlaceView extends LinearLayout implements View.OnClickListener {

    //true是去处，false是行程
    private boolean dataType;
    private int mId;
    private String mTitle;

    private TextView txtTitle;

    private TextView txtSubTitle;

    private TextView txtMore;

    private LinearLayout linGroup;

    private RelativeLayout relaMore;

    public DestinationPlaceView(Context context) {
        super(context);
        initView(context);
    }

    public DestinationPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DestinationPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_destination_place, this, true);
        txtTitle = (TextView) findViewById(R.id.view_place_txt_title);
        txtSubTitle = (TextView) findViewById(R.id.view_place_txt_subtitle);
        txtMore = (TextView) findViewById(R.id.view_place_txt_more);
        relaMore = (RelativeLayout) findViewById(R.id.view_more_title);
        relaMore.setOnClickListener(this);

        linGroup = (LinearLayout) findViewById(R.id.destination_group);
    }

    /**
     * Overrides View.setId so the value is kept only in mId, which onClick sends as the
     * destination id; the view's own id stays unchanged.
     */
    @Override
    public void setId(int id) {
        this.mId = id;
    }

    public void setDate(boolean dataType, String title, List<DiscoveryItemVO> datas) {
        this.dataType = dataType;
        mTitle = title;
        // The font file is read from assets on each call.
        Typeface fontFace = Typeface.createFromAsset(
                getContext().getAssets(), "fonts/Rundkursiv.ttf");
        txtSubTitle.setTypeface(fontFace);
        // true picks the place headings and false the itinerary headings; the same flag later
        // picks DESTINATION_PLACE or DESTINATION_ROUTE in onClick.
        if (dataType) {
            txtTitle.setText("去处");
            txtMore.setText("更多去处");
            txtSubTitle.setText("Place");
        } else {
            txtTitle.setText("行程");
            txtMore.setText("更多行程");
            txtSubTitle.setText("Itinerary");
        }

        int margin = ViewUtils.getPixels(7);

        // Each call appends cards to linGroup without removing earlier ones, and an empty list
        // adds none; every card fills the width less getPixels(7) on the left and right.
        for (int i = 0; i < datas.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            DiscoveryCardView cardView = new DiscoveryCardView(getContext());
            cardView.setData(datas.get(i));
            cardView.setLayoutParams(params);
            linGroup.addView(cardView);
        }
    }

    @Override
    public void onClick(View v) {
        // relaMore is the only view registered with this listener, so its clicks always pass this
        // check.
        if (v.getId() == R.id.view_more_title) {
            Intent intent = new Intent(getContext(), DestinationMoreActivity.class);
            intent.putExtra(DestinationMoreActivity.DESTINATION_ID, mId);
            intent.putExtra(DestinationMoreActivity.DESTINATION_TITLE, mTitle);
            if (dataType) {
                intent.putExtra(DestinationMoreActivity.DESTINATION_TYPE, DestinationMoreActivity.DESTINATION_PLACE);
            } else {
                intent.putExtra(DestinationMoreActivity.DESTINATION_TYPE, DestinationMoreActivity.DESTINATION_ROUTE);
            }
            getContext().startActivity(intent);
        }
    }
}

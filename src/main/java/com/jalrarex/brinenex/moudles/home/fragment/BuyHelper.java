/*
 * Builds header views for the buy page from destination lists and a fixed experience banner, and
 * keeps no state, so each call returns a new view tree. Each destination view gets a click that
 * opens RecommendWebActivity, passing the destination's url under the extra key url. initLocations
 * fills a fixed grid of seven boxes plus a box that opens IndexMore; initMoreLocations lays
 * destinations out three to a row; initCustomHint builds a divider and a banner whose text uses a
 * font loaded from the app assets.
 */
package com.jalrarex.brinenex.moudles.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.indexBuy.Destination;
import com.jalrarex.brinenex.moudles.indexMore.IndexMore;
import com.jalrarex.brinenex.moudles.product.RecommendWebActivity;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BuyHelper {

    /**
     * A null view gets no listener, and a null context makes the click do nothing. The url is
     * captured when the listener is set.
     */
    private void setOnclick(View v, final Context context, final String url){
        if(v!=null){
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context !=null){
                        Intent intent = new Intent(context, RecommendWebActivity.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Only the first seven destinations fill box1 to box7, in list order. With fewer destinations,
     * the remaining boxes keep their layout content and get no click; box8 always opens IndexMore.
     */
    public View initLocations(final Context context, List<Destination> destinations) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        View v1 = View.inflate(context, R.layout.index_buy_location_line, null);
        List<View> boxes = new ArrayList<View>();
        boxes.add(v1.findViewById(R.id.box1));
        boxes.add(v1.findViewById(R.id.box2));
        boxes.add(v1.findViewById(R.id.box3));
        boxes.add(v1.findViewById(R.id.box4));
        boxes.add(v1.findViewById(R.id.box5));
        boxes.add(v1.findViewById(R.id.box6));
        boxes.add(v1.findViewById(R.id.box7));
        for(int i = 0; i < destinations.size(); i++){
            if(i < boxes.size()){
                setOnclick(boxes.get(i), context, destinations.get(i).getUrl());
                // An empty title or image leaves whatever the layout already shows in that box.
                if(!StringUtils.isEmpty(destinations.get(i).getTitle())){
                    ((TextView) boxes.get(i).findViewById(R.id.txt)).setText(destinations.get(i).getTitle());
                }
                if(!StringUtils.isEmpty(destinations.get(i).getImage())){
                    ImageUtil.displayAvatar(destinations.get(i).getImage(), (BaseSimpleDraweeView)boxes.get(i).findViewById(R.id.img));
                }
            } else break;
        }
        v1.findViewById(R.id.box8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                breakToMore(context);
            }
        });
        view.addView(v1);
        return view;
    }


    /**
     * Returns a one-pixel divider inset by 8 on each side, followed by the experience layout at a
     * fixed height of 64 with its text in the asset font.
     */
    public View initCustomHint(Context context) {
        LinearLayout view = new LinearLayout(context);

        view.setOrientation(LinearLayout.VERTICAL);
        View line = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        line.setBackgroundColor(context.getResources().getColor(R.color.black_10));
        params.setMargins(ViewUtils.getPixels(8), 0, ViewUtils.getPixels(8), 0);
        view.addView(line, params);

        View v1 = View.inflate(context, R.layout.index_buy_experience, null);
        TextView experienceText = (TextView) v1.findViewById(R.id.experience);
        // The typeface is created from the asset again on every call.
        Typeface typeFace =Typeface.createFromAsset(context.getAssets(),"fonts/Rundkursiv.ttf");
        experienceText.setTypeface(typeFace);
        view.addView(v1,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.getPixels(64)));
        return view;
    }

    public View initMoreLocations(final Context context, List<Destination> destinations) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // Builds one row per three destinations; e.g. seven destinations give rows at i = 0, 3 and
        // 6, and the last row holds only txt1. An empty list returns an empty layout.
        for (int i = 0; i < destinations.size(); i += 3) {
            View v = View.inflate(context, R.layout.index_buy_location_more, null);
            TextView txt1 = (TextView) v.findViewById(R.id.txt1);
            TextView txt2 = (TextView) v.findViewById(R.id.txt2);
            TextView txt3 = (TextView) v.findViewById(R.id.txt3);
            txt1.setText(destinations.get(i).getTitle());
            setOnclick(txt1, context, destinations.get(i).getUrl());

            if (destinations.size() > i + 1) {
                txt2.setText(destinations.get(i + 1).getTitle());
                setOnclick(txt2, context, destinations.get(i+1).getUrl());
                if (destinations.size() > i + 2) {
                    txt3.setText(destinations.get(i + 2).getTitle());
                    setOnclick(txt3, context, destinations.get(i+2).getUrl());
                } else {
                    // INVISIBLE rather than GONE keeps the empty cells' space in the row.
                    txt3.setVisibility(View.INVISIBLE);
                }
            } else {
                txt2.setVisibility(View.INVISIBLE);
                txt3.setVisibility(View.INVISIBLE);
            }
            view.addView(v);
        }
        return view;
    }

    private void breakToMore(Context context){
        Intent intent = new Intent(context, IndexMore.class);
        context.startActivity(intent);
    }
}

/*
 * Section view with a fixed title row and a horizontal RecyclerView of at most seven products for
 * a city. Construction inflates the layout, sets the fixed titles and sizes the list from the
 * screen width; setData then supplies the products and city, and tapping the title row opens
 * ProductActivity with that city under the "address" extra.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.moudles.destination.adapter.OrderAdapter;
import com.jalrarex.brinenex.moudles.product.ProductActivity;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

public class DestinationOrderView extends RelativeLayout implements View.OnClickListener {

    private TextView txtTitle;

    private TextView txtSubTitle;

    private TextView txtMore;

    private RecyclerView recyclerView;

    private RelativeLayout relaMore;

    private String mCity;

    public DestinationOrderView(Context context) {
        super(context);
        initView(context);
    }

    public DestinationOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DestinationOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initMeasure() {
        // The cast needs the RecyclerView's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        int sceenWidth = ViewUtils.getScreenWidth();
        // Integer steps run left to right; e.g. a 1080-pixel screen with getPixels(39) at 120
        // gives 960 / 2 = 480, times 4 is 1920, divided by 5 is 384, plus getPixels(80).
        params.height = (sceenWidth - ViewUtils.getPixels(39)) / 2 * 4 / 5 + ViewUtils.getPixels(80);
        // The width is the full screen width, not the parent's width.
        params.width = sceenWidth;
        recyclerView.setLayoutParams(params);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_destination_impression, this, true);

        txtTitle = (TextView) findViewById(R.id.view_destination_txt_title);
        txtSubTitle = (TextView) findViewById(R.id.view_destination_txt_subtitle);
        txtMore = (TextView) findViewById(R.id.view_destination_txt_more);

        Typeface fontFace = Typeface.createFromAsset(
                context.getAssets(), "fonts/Rundkursiv.ttf");

        txtSubTitle.setTypeface(fontFace);
        txtSubTitle.setText("Order");
        txtTitle.setText("预订");
        txtMore.setText("更多预订");

        // recyclerView has to be assigned before initMeasure reads its layout params.
        recyclerView = (RecyclerView) findViewById(R.id.view_destination_viewpager);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        //设置宽高比
        initMeasure();

        relaMore = (RelativeLayout) findViewById(R.id.view_destination_rela_title);
        relaMore.setOnClickListener(this);
    }

    public void setData(List<Product> products, String city) {
        mCity = city;
        List<Product> dataList = products;
        // Lists longer than seven are cut with subList, a view over the caller's list rather than
        // a copy; shorter lists go to the adapter whole.
        if (products.size() > 7) {
            dataList = products.subList(0, 7);
        }
        recyclerView.setAdapter(new OrderAdapter(getContext(), dataList));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), ProductActivity.class);
        intent.putExtra("address", mCity);
        getContext().startActivity(intent);
    }
}

/*
 * Compound view that inflates an image, a name, a price and a button, filled by one of two setData
 * overloads for two product models. A click on the button or anywhere on the view builds an intent
 * from whichever model was set. The hotel Product opens a web page titled with the vendor label,
 * and the other model opens the product detail screen. If both were set, the hotel Product wins
 * because onClick checks it first.
 */
package com.jalrarex.brinenex.common.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.HotelSubscribe.Product;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class ScheduleView extends LinearLayout implements View.OnClickListener {

    private BaseSimpleDraweeView draweeView;
    private TextView txtName;
    private TextView txtPrice;
    private Button btnSchedule;
    private Product mData;
    private String mVendor;
    private com.jalrarex.brinenex.model.allProduct.Product mProductData;

    public ScheduleView(Context context) {
        super(context);
        initView(context);
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public ScheduleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this LinearLayout makes the layout's children its own, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_location_schedule, this, true);
        draweeView = (BaseSimpleDraweeView) findViewById(R.id.item_drawee);
        txtName = (TextView)findViewById(R.id.item_txt_name);
        txtPrice = (TextView) findViewById(R.id.item_txt_price);
        btnSchedule = (Button) findViewById(R.id.item_btn_schedule);
        btnSchedule.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void setData(Product data, String name) {
        mData = data;
        txtName.setText(name);
        // Null data or a null field leaves the image and the price as they were previously set.
        if (data != null && data.getImage() != null) {
            draweeView.setImageURI(Uri.parse(data.getImage()));
        }
        if (data != null && data.getMinPrice() != null) {
            // Renders the minimum price in a colored font after a currency sign, followed by a
            // fixed suffix.
            txtPrice.setText(Html.fromHtml("<font color =#33cc99>¥" + data.getMinPrice() + "</font>起"));
        }
        // Vendor "booking" picks one button label, and any other vendor or null data picks the
        // other. onClick also uses the label as the web page title.
        if (data != null && "booking".equals(data.getVendor())) {
            mVendor = "Booking预订";
        }else {
            mVendor = "携程预订";
        }
        btnSchedule.setText(mVendor);
    }

    public void setData(com.jalrarex.brinenex.model.allProduct.Product data) {
        mProductData = data;
        // Unlike the other overload, this one dereferences data, so data must not be null.
        txtName.setText(data.getTitle());
        ImageUtil.displayImage(data.getImage(), draweeView);
        // Price and unit come straight from the model; a null unit is concatenated as the text
        // "null".
        txtPrice.setText(Html.fromHtml("<font color =#33cc99>¥" + data.getPrice() + "</font>" + data.getUnit()));
        btnSchedule.setText("预订");
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        if (mData != null) {
            intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra(WebViewActivity.TITLE, mVendor);
            intent.putExtra(WebViewActivity.URL, mData.getUrl());
            intent.putExtra(WebViewActivity.EXTRA_NOT_DARK_BAR, true);
        }else if (mProductData != null) {
            intent = new Intent(getContext(), ProductDetailAcrivity.class);
            // The detail screen gets the title and URL under the web page activity's keys, plus
            // the whole product under PRODUCT.
            intent.putExtra(WebViewActivity.TITLE, "预订");
            intent.putExtra(WebViewActivity.URL, mProductData.getUrl());
            intent.putExtra(ProductDetailAcrivity.PRODUCT, mProductData);
        }
        // With neither model set, a click does nothing.
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }
}

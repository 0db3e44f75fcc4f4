/*
 * Renders one product as a clickable card: image, title, optional category tag, a two-size price
 * and an optional struck-through second price. setData must run before a click, because onClick
 * opens the product detail screen with the product stored by setData as an intent extra. The
 * card's inner group, not the view itself, takes the layout params passed to the FrameLayout
 * overload.
 */
package com.jalrarex.brinenex.common.view.destination;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class OrderView extends RelativeLayout implements View.OnClickListener {

    private TextView txtType;
    private TextView txtTitle;
    private BaseSimpleDraweeView draweeView;
    private TextView txtPrice;
    private TextView txtOriginPrice;
    /**
     * Set by setData and read by onClick; it is null until setData is called.
     */
    private Product mProduct;
    private RelativeLayout relaGroup;

    public OrderView(Context context) {
        super(context);
        initView(context);
    }

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.destination_order_view, this, true);
        draweeView = (BaseSimpleDraweeView) findViewById(R.id.view_order_drawee);
        txtType = (TextView) findViewById(R.id.type);
        txtTitle = (TextView) findViewById(R.id.order_title);
        txtPrice = (TextView) findViewById(R.id.order_price);
        txtOriginPrice = (TextView) findViewById(R.id.order_origin_price);
        // ORs the strike-through flag in, so the paint's existing flags are kept.
        txtOriginPrice.getPaint().setFlags(txtOriginPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        relaGroup = (RelativeLayout) findViewById(R.id.order_group);
        setOnClickListener(this);
    }

    public void setData(Product product) {
        mProduct = product;
        draweeView.setImageURI(Uri.parse(ImageUtil.filterUrl(product.getImage(), true)));
        txtTitle.setText(product.getTitle());
        double price = product.getPrice();
        SpannableString priceSpan;
        // Whole prices drop the fraction: 128.0 gives "¥128", while 99.5 gives "¥99.5".
        if (price % 1 == 0) {
            String priceString = "¥" + ((int) price);
            priceSpan = new SpannableString(priceString);
        } else {
            String priceString = "¥" + price;
            priceSpan = new SpannableString(priceString);
        }

        // The currency sign at index 0 is drawn at 14dp, and everything from index 1 to the end at
        // 18dp; the true flag makes both sizes density-independent.
        priceSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSpan.setSpan(new AbsoluteSizeSpan(18, true), 1, priceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtPrice.setText(priceSpan);

        // When the category is empty the tag is removed from layout, so it takes no space.
        if (StrUtils.isEmpty(product.getCategory())) {
            txtType.setVisibility(GONE);
        } else {
            txtType.setVisibility(VISIBLE);
            txtType.setText(product.getCategory());
        }

        // A positive discount value is shown with the currency sign and struck through; a null,
        // zero or negative one hides the field.
        if (product.getDiscount() != null && product.getDiscount() > 0) {
            txtOriginPrice.setVisibility(VISIBLE);
            txtOriginPrice.setText("¥" + product.getDiscount());
        } else {
            txtOriginPrice.setVisibility(GONE);
        }
    }

    /**
     * The parameter type differs from ViewGroup.setLayoutParams, so this overloads rather than
     * overrides it. Only calls whose argument has the FrameLayout.LayoutParams type reach here,
     * and they size the inner group.
     */
    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        relaGroup.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), ProductDetailAcrivity.class);
        intent.putExtra(ProductDetailAcrivity.PRODUCT, mProduct);
        getContext().startActivity(intent);
    }
}

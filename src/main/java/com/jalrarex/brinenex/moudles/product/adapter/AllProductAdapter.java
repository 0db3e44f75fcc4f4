/*
 * Binds a list of Product objects into RecyclerView rows, each showing an image, title, price,
 * unit, subtitle and an optional struck-through discount, and opens the product detail screen when
 * a row is tapped. The rows come from the base class field `list`. setProducts swaps that list and
 * redraws everything, and getItemCount and onBindViewHolder both treat a null list as empty. Hoder
 * looks up a row's views once per inflated row, and every bind attaches a new click listener that
 * carries that row's product.
 */
package com.jalrarex.brinenex.moudles.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.moudles.product.ProductActivity;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseRecycleAdapter;

import java.util.List;

public class AllProductAdapter extends BaseRecycleAdapter<Product> {

    public AllProductAdapter(Context context, List<Product> products) {
        super(context, products);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout params declared on the XML root are not generated against
        // the RecyclerView parent.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.product_item, null);
        return new Hoder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (list == null)
            return;
        Product product = list.get(position);

        Hoder hoder = (Hoder) holder;
        ImageUtil.displayImage(product.getImage(), hoder.img, ViewUtils.getPixels(86), ViewUtils.getPixels(64), null, null);
        hoder.title.setText(product.getTitle());
        // Concatenating with "" turns the price into text; a bare int passed to setText would be
        // read as a string resource id.
        hoder.price.setText(product.getPrice() + "");
        hoder.unit.setText(" " + product.getUnit());
        // Both branches set the paint flags because holders are recycled, so a row that last
        // showed a discount would otherwise keep its strike-through; setFlags(0) also drops
        // anti-aliasing.
        if (product.getDiscount() != null) {
            hoder.sub_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            hoder.sub_price.setText("￥" + product.getDiscount() + " ");
            hoder.sub_price.setVisibility(View.VISIBLE);
        } else {
            hoder.sub_price.getPaint().setFlags(0);
            hoder.sub_price.setText("");
        }
        hoder.destination.setText(product.getSubtitle());
        // This overwrites the text set in the branch above, so the final text is "￥" plus the
        // discount with no trailing space, or empty when there is no discount.
        hoder.sub_price.setText(product.getDiscount() != null ? ("￥" + product.getDiscount()) : "");
        // A new listener is made on each bind so that the captured product always matches the row
        // currently shown at this position.
        holder.itemView.setOnClickListener(new ItemClickListener(list.get(position)));
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setProducts(List<Product> products) {
        this.list = products;
        notifyDataSetChanged();
    }

    static class Hoder extends RecyclerView.ViewHolder {

        BaseSimpleDraweeView img;
        TextView title;
        TextView price;
        TextView unit;
        TextView sub_price;
        TextView destination;

        public Hoder(View mView) {
            super(mView);
            img = (BaseSimpleDraweeView) getViewById(R.id.item_img, mView);
            title = (TextView) getViewById(R.id.item_title, mView);
            price = (TextView) getViewById(R.id.item_price, mView);
            unit = (TextView) getViewById(R.id.unit, mView);
            sub_price = (TextView) getViewById(R.id.sub_price, mView);
            destination = (TextView) getViewById(R.id.destination, mView);
        }
    }


    static class ItemClickListener implements View.OnClickListener {
        Product product;

        public ItemClickListener(Product product) {
            this.product = product;
        }

        @Override
        public void onClick(View v) {
            // Inside ProductActivity a tap first goes to closeChooseDialog, and the detail screen
            // opens only when that call returns false; any other host opens the detail screen
            // directly. The product travels as an intent extra under
            // ProductDetailAcrivity.PRODUCT.
            if(v.getContext() instanceof ProductActivity){
                if(!((ProductActivity) v.getContext()).closeChooseDialog()){
                    Intent it = new Intent(v.getContext(), ProductDetailAcrivity.class);
                    it.putExtra(ProductDetailAcrivity.PRODUCT, product);
                    v.getContext().startActivity(it);
                }
            }else {
                Intent it = new Intent(v.getContext(), ProductDetailAcrivity.class);
                it.putExtra(ProductDetailAcrivity.PRODUCT, product);
                v.getContext().startActivity(it);
            }
        }
    }
}

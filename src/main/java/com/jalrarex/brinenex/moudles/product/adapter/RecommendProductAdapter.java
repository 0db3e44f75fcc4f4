/*
 * Shows recommended products grouped under headings. The constructor flattens each Recommend group
 * of a Datum into one list of Entity rows and tags each row with its group's index, and binding
 * shows a header only on the first row of a group. Header text comes from up to three Title
 * entries, each with its own text, size and colour. The base class is handed datum.getProducts(),
 * but row count and binding read only the flattened list. Taps open the product detail screen
 * through a listener that assumes the host is ProductActivity.
 */
package com.jalrarex.brinenex.moudles.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.allProduct.Datum;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.allProduct.Recommend;
import com.jalrarex.brinenex.model.allProduct.Title;
import com.jalrarex.brinenex.moudles.product.ProductActivity;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivity;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.BaseRecycleAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendProductAdapter extends BaseRecycleAdapter {
    private List<Entity> products;
    private Datum datum;

    public RecommendProductAdapter(Context context, Datum datum) {
        super(context, datum.getProducts());

        products = new ArrayList<>();
        this.datum=datum;

        // i is the group index and grows once per Recommend group. For example, group A with two
        // products and group B with one give rows with codes 0, 0, 1.
        int i=0;
        // With no datum or no recommend groups the flattened list stays empty, so the adapter
        // shows zero rows.
        if (datum == null || datum.getRecommends() == null)
            return;
        // Flatten all recommend groups; the group index marks where a new header starts
        for (Recommend recommend : datum.getRecommends()) {
            for (Product product : recommend.getProducts()) {
                products.add(new Entity(recommend.getTitle(), product,i));
            }
            i++;
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.product_recommend, null);
        return new Hoder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Entity entity = products.get(position);
        Product product = entity.product;
        Hoder hoder = (Hoder) holder;

        // A header is shown on the first row and wherever the group code changes. With codes 0, 0,
        // 1, positions 0 and 2 show a header and position 1 hides it.
        if (position == 0 || products.get(position - 1).code != entity.code) {
            hoder.header.setVisibility(View.VISIBLE);
            // All three texts are cleared first because a recycled holder may still show titles
            // from a group that had more Title entries than this one.
            hoder.main_title.setText("");
            hoder.title.setText("");
            hoder.recommend.setText("");
            if (entity.title != null && entity.title.size() > 0) {
                for (int i = 0; i < entity.title.size(); i++) {
                    Title title = entity.title.get(i);
                    // Entry 0 fills main_title, entry 1 fills title and entry 2 fills recommend,
                    // and any later entries are ignored. setTextSize reads the integer as sp, and
                    // Color.parseColor throws IllegalArgumentException on a colour string it
                    // cannot parse.
                    if(i==0){
                        hoder.main_title.setText(title.getText());
                        hoder.main_title.setTextSize(title.getSize().intValue());
                        hoder.main_title.setTextColor(Color.parseColor(title.getColor()));
                    }else if(i==1){
                        hoder.title.setText(title.getText());
                        hoder.title.setTextSize(title.getSize().intValue());
                        hoder.title.setTextColor(Color.parseColor(title.getColor()));
                    }else if(i==2){
                        hoder.recommend.setText(title.getText());
                        hoder.recommend.setTextSize(title.getSize().intValue());
                        hoder.recommend.setTextColor(Color.parseColor(title.getColor()));
                    }
                }
            }
        } else {
            // A row that continues a group hides the header with GONE, so the header takes up no
            // space.
            hoder.header.setVisibility(View.GONE);

        }

        ImageUtil.displayImage(product.getImage(), hoder.img, ViewUtils.getPixels(328), ViewUtils.getPixels(185), null, null);
        hoder.desc.setText(product.getTitle());
        hoder.price.setText(product.getPrice() + "");
        hoder.unit.setText(" " + product.getUnit());
        // Appending "" makes both values text whatever their type, so setText gets a String in
        // each case.
        hoder.type.setText(product.getCategory()+"");
        hoder.destination.setText(product.getSubtitle()+"");
        holder.itemView.setOnClickListener(new ItemClickListener(products.get(position).product));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * One flattened row: the product, the title list of its group (the same list object for every
     * row of that group), and code, the group index that decides where headers appear.
     */
    class Entity {
        List<Title> title;
        Product product;
        Integer code;

        public Entity(List<Title> title, Product product, Integer code) {
            this.title = title;
            this.product = product;
            this.code = code;
        }
    }

    class Hoder extends RecyclerView.ViewHolder {

        View header;
        BaseSimpleDraweeView img;
        TextView title;
        TextView price;
        TextView unit;
        TextView destination;
        TextView type;
        TextView recommend;
        TextView main_title;
        TextView desc;

        public Hoder(View mView) {
            super(mView);
            header = getViewById(R.id.header, mView);
            img = (BaseSimpleDraweeView) getViewById(R.id.img, mView);
            title = (TextView) getViewById(R.id.title, mView);
            price = (TextView) getViewById(R.id.price, mView);
            unit = (TextView) getViewById(R.id.unit, mView);
            destination = (TextView) getViewById(R.id.destination, mView);
            type = (TextView) getViewById(R.id.type, mView);
            recommend = (TextView) getViewById(R.id.recommend, mView);
            main_title = (TextView) getViewById(R.id.main_title, mView);
            desc = (TextView) getViewById(R.id.desc, mView);
        }
    }

    static class ItemClickListener implements View.OnClickListener {
        Product product;

        public ItemClickListener(Product product) {
            this.product = product;
        }

        @Override
        public void onClick(View v) {
            // The context is cast without a check, so this adapter has to be hosted in
            // ProductActivity; any other host throws ClassCastException on tap. The detail screen
            // opens only when closeChooseDialog returns false.
            if(!((ProductActivity) v.getContext()).closeChooseDialog()){
                Intent it = new Intent(v.getContext(), ProductDetailAcrivity.class);
                it.putExtra(ProductDetailAcrivity.PRODUCT, product);
                v.getContext().startActivity(it);
            }
        }
    }
}

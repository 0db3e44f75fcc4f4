/*
 * Lists one category's products under an optional dismissible banner and narrows the list by city.
 * The Datum arrives under the "ProductActivity_products" key, from the arguments or from saved
 * state. init builds the adapter and banner once the layout exists, and filter replaces the
 * adapter's list, showing a notice when a city has no products. That notice text is kept in txt so
 * onResume can show the notice again. The host has to be ProductActivity, which supplies the
 * current city and has its choose dialog closed on any touch of the list.
 */
package com.jalrarex.brinenex.moudles.product.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.allProduct.Datum;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.product.ProductActivity;
import com.jalrarex.brinenex.moudles.product.RecommendWebActivity;
import com.jalrarex.brinenex.moudles.product.adapter.AllProductAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProductFragment extends BaseFragment {

    private TextView none;
    private AllProductAdapter adapter;
    private List<Product> list;
    private BaseRecyclerView mRecyclerView;
    private Datum datum;
    private String txt = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.product_list, null);
        if (getArguments() != null && getArguments().containsKey("ProductActivity_products"))
            datum = getArguments().getParcelable("ProductActivity_products");
        // Saved state is read after the arguments, so a restored datum wins over the original
        // argument.
        if (savedInstanceState != null && savedInstanceState.containsKey("ProductActivity_products"))
            datum = savedInstanceState.getParcelable("ProductActivity_products");
        return layout;
    }

    protected void init() {
        mRecyclerView = (BaseRecyclerView) getViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // list is non-null only after filter has run, so a filtered list is kept instead of all
        // products. datum has to be set by this point, because it is dereferenced without a check.
        adapter = new AllProductAdapter(getActivity(), list == null ? datum.getProducts() : list);
        none = (TextView) getViewById(R.id.no_product);
        if (datum.getBanner() != null) {
            final View header = View.inflate(getActivity(), R.layout.product_recommend_header, null);
            // The banner goes in as the header at index 0 only when the datum has a banner.
            mRecyclerView.addHeaderView(0, header);
            header.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel removes the banner, and the adapter is notified so the rows lay out
                    // again without it.
                    mRecyclerView.removeHeaderView(header);
                    adapter.notifyDataSetChanged();
                }
            });
            BaseSimpleDraweeView img = (BaseSimpleDraweeView) getViewById(header, R.id.img);
            img.setImageURI(Uri.parse(datum.getBanner().getImg()));
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Banner URLs that contain "/events/" open the event comment screen with an
                    // EventVO; any other URL opens in RecommendWebActivity under the "url" extra.
                    if(datum.getBanner().getUrl().contains("/events/")){
                        EventVO vo=new EventVO();
                        vo.eventUrl=datum.getBanner().getUrl();
                        Intent it = new Intent(getActivity(), FindEventCommentActivity.class);
                        it.putExtra("find_event_vo_object", vo);
                        startActivity(it);
                    }else {
                        Intent it = new Intent(getActivity(), RecommendWebActivity.class);
                        it.putExtra("url", datum.getBanner().getUrl());
                        startActivity(it);
                    }
                }
            });
        }
        mRecyclerView.setAdapter(adapter);

        // Each touch event on the list, including moves, asks the activity to close its choose
        // dialog. Returning false leaves the event unconsumed, so scrolling and row taps still
        // work.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((ProductActivity) getActivity()).closeChooseDialog();
                return false;
            }
        });
        // A city already chosen in the activity is applied at once; a null or empty city leaves
        // the full, unfiltered list.
        String filterCity = ((ProductActivity) getActivity()).getFilterCity();
        if (StringUtils.isEmpty(filterCity))
            return;
        filter(filterCity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // txt is non-null only when the last filter found nothing, so the notice reappears with
        // the text that filter gave it.
        if (txt != null)
            none.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreateView reads, so the datum survives recreation.
        outState.putParcelable("ProductActivity_products", datum);
        super.onSaveInstanceState(outState);
    }

    public void filter(String city) {
        // A missing datum or category, and the categories "Wifi" and "出行必备", are never filtered,
        // so their list and notice stay unchanged.
        if (datum == null || datum.getCategory() == null || datum.getCategory().equals("Wifi") || datum.getCategory().equals("出行必备"))
            return;

        // "全部" restores the datum's full list and clears the notice.
        if (city.equals("全部")) {
            list = datum.getProducts();
            none.setVisibility(View.GONE);
            txt = null;
        } else {
            list = new ArrayList<>();
            // Matching is exact and case-sensitive; a product with a null city never matches,
            // because city.equals(null) is false.
            for (Product product : datum.getProducts()) {
                if (city.equals(product.getCity()))
                    list.add(product);
            }
            if (list == null || list.size() == 0) {
                none.setVisibility(View.VISIBLE);
                // The notice text is the city, then "暂无", then the category; for city C and
                // category K it reads "C暂无K".
                txt = city + "暂无" + datum.getCategory();
                none.setText(txt);
            } else {
                none.setVisibility(View.GONE);
                txt = null;
            }
        }
        // setProducts swaps the list and calls notifyDataSetChanged, so the rows redraw from the
        // new list.
        adapter.setProducts(list);

    }
}

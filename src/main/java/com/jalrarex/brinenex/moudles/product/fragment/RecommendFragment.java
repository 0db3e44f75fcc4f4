/*
 * Shows the recommend tab. It reads a Datum from the arguments or from saved state under
 * "ProductActivity_products" and lists its recommend groups through RecommendProductAdapter. It
 * can add a banner header that may be dismissed, or tapped to open an event or a web page.
 * Touching the list asks the host ProductActivity to close its choose dialog, so the fragment
 * works only inside that activity. No city filter is applied here.
 */
package com.jalrarex.brinenex.moudles.product.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.allProduct.Datum;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.find.FindEventCommentActivity;
import com.jalrarex.brinenex.moudles.product.ProductActivity;
import com.jalrarex.brinenex.moudles.product.RecommendWebActivity;
import com.jalrarex.brinenex.moudles.product.adapter.RecommendProductAdapter;

public class RecommendFragment extends BaseFragment {

    private RecommendProductAdapter adapter;
    private BaseRecyclerView mRecyclerView;
    private Datum datum;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.product_list, null);

        if (getArguments() != null && getArguments().containsKey("ProductActivity_products"))
            datum = getArguments().getParcelable("ProductActivity_products");
        // Saved state is read second, so a restored datum replaces the argument.
        if (savedInstanceState != null && savedInstanceState.containsKey("ProductActivity_products"))
            datum = savedInstanceState.getParcelable("ProductActivity_products");
        return layout;
    }

    protected void init() {
        mRecyclerView = (BaseRecyclerView) getViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // datum has to be non-null here, because the adapter's constructor passes
        // datum.getProducts() to its base class before any null check.
        adapter = new RecommendProductAdapter(getActivity(), datum);
        mRecyclerView.setAdapter(adapter);

        // The banner header is added only when the datum has one.
        if (datum.getBanner() != null) {
            final View header = View.inflate(getActivity(), R.layout.product_recommend_header, null);
            mRecyclerView.addHeaderView(0, header);
            header.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing removes the banner header, and the adapter is notified so the
                    // rows shift up into its place.
                    mRecyclerView.removeHeaderView(header);
                    adapter.notifyDataSetChanged();
                }
            });
            BaseSimpleDraweeView img = (BaseSimpleDraweeView) getViewById(header, R.id.img);
            img.setImageURI(Uri.parse(datum.getBanner().getImg()));
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // URLs containing "/events/" go to the event comment screen wrapped in an
                    // EventVO; every other URL opens in RecommendWebActivity under the "url"
                    // extra.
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

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((ProductActivity) getActivity()).closeChooseDialog();
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the key onCreateView reads, so the same datum is used after recreation.
        outState.putParcelable("ProductActivity_products", datum);
        super.onSaveInstanceState(outState);
    }
}

/*
 * Lists search results for the "KEY_WORDS" intent extra in pages. Each request uses the adapter's
 * current item count as its offset. The JSON response is parsed with Jackson and appended to the
 * adapter, and load-more is enabled only while the server total exceeds the loaded count.
 */
package com.jalrarex.brinenex.moudles.product;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.connection.FindConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.SearchDestination.SerchProduct;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.product.adapter.AllProductAdapter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class SerchProductListActivity extends BaseActivity {

	private BaseRecyclerView recyclerView;
	private AllProductAdapter adapter;

	private String KEY_WORDS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KEY_WORDS = getIntent().getStringExtra("KEY_WORDS");
		setContentView(R.layout.product_list);

		recyclerView = (BaseRecyclerView) getViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		adapter = new AllProductAdapter(this, new ArrayList<>());
		recyclerView.setAdapter(adapter);
		setTitle("商品");

		recyclerView.setLoadMoreCallback(new BaseRecyclerView.LoadMoreCallback() {
			@Override
			public void loadMore() {
				// The number of items already shown is the offset, so each page continues where
				// the last one ended.
				loadMorenow(adapter.getItemCount());
			}
		});
		// The first page starts at offset 0.
		loadMorenow(0);
	}


	private void loadMorenow(int cunrent_size) {
		FindConnectionManager.subSearch(this, KEY_WORDS, 6, cunrent_size, null, new HttpResponseHandler<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject data) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					SerchProduct serchProduct = mapper.readValue(data.toString(), SerchProduct.class);

					// Results are appended, never replaced, so the list grows page by page.
					adapter.getList().addAll(serchProduct.getItems());

					adapter.notifyDataSetChanged();

					// E.g. total 20 with 12 loaded enables load-more; at 20 of 20 it is left
					// unchanged, since it is never switched off here.
					if (serchProduct.getTotal() > adapter.getItemCount()) {
						recyclerView.setLoadMoreEnabled(true);
					}
					recyclerView.setLoadingMore(false);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {

			}
		});
	}
}

/*
 * Shows one event's routes and themes in a sticky-header list below an image header. The RouteInfo
 * comes from the intent extra find_event_vo_object, or from saved state under the same key, and
 * onSaveInstanceState writes it back. showEvent sets the title, loads the header image and copies
 * the event's routes and then its themes into the list backing the adapter.
 */
package com.jalrarex.brinenex.activity.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.d.a.b.d_2;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.adapter.find.EventAdapter;
import com.jalrarex.brinenex.model.find.RouteInfo;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FindEventActivity extends BaseActivity {
    StickyListHeadersListView listView;
    private View headerView;
    private View footerView;
    private ImageView headerImage;
    private EventAdapter adapter;
    private RouteInfo eventVo;
    /**
     * Raw list holding routes and themes together; it is the list given to EventAdapter, so it is
     * refilled in place rather than replaced.
     */
    List items = new ArrayList<Object>();
    AdapterView.OnItemClickListener itemClickListener = new FindEventItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init data
        eventVo = (RouteInfo) getIntent().getSerializableExtra("find_event_vo_object");
        // Saved state is consulted only when the intent carries no event; if neither has one,
        // showEvent does nothing and the list stays empty.
        if (eventVo == null && savedInstanceState != null)
            eventVo = (RouteInfo) savedInstanceState.getSerializable("find_event_vo_object");

        setContentView(R.layout.find_event_activity_layout);
        initViews();
        showEvent();
    }

    private void initViews() {
        listView = (StickyListHeadersListView) findViewById(R.id.find_routes_fragment_listview);
        headerView = LayoutInflater.from(this).inflate(R.layout.find_event_activity_layout_header, null);
        headerImage = (ImageView) headerView.findViewById(R.id.find_event_layout_header_image);

        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);

        listView.a(headerView);
        listView.b(footerView);
        adapter = new EventAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void showEvent() {
        if (eventVo != null) {
            setTitle(eventVo.title);
            // load the header image
            d_2.a().a(eventVo.imageUrl, headerImage);
            fillItems();
            adapter.notifyDataSetChanged();
        }
    }

    private void fillItems() {
        // Cleared first so a repeated call does not duplicate entries; routes always precede
        // themes, and a null part is skipped.
        items.clear();
        if (eventVo.routes != null) {
            items.addAll(eventVo.routes);
        }
        if (eventVo.themes != null) {
            items.addAll(eventVo.themes);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("find_event_vo_object", eventVo);
    }
}

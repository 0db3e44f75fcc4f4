/*
 * Shows a list of recommended themes under sticky section headers, filled by whoever calls
 * setThemes. The header and adapter are attached in onActivityCreated, after onCreateView has
 * found the views. setThemes depends on that order because it uses the adapter. A tapped item
 * opens ThemeActivity when its theme field is 1, and RoutePreviewActivity otherwise.
 */
package com.jalrarex.brinenex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.recommend.ThemeRecommendAdapter;
import com.jalrarex.brinenex.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RecommendThemeFragment extends BaseFragment {
    StickyListHeadersListView listView;

    private ThemeRecommendAdapter adapter;

    List themes = new ArrayList();

    private TextView emptyText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_recommend_themes_fragment, null);
        listView = (StickyListHeadersListView) view.findViewById(R.id.location_recommend_themes_fragment_listview);
        emptyText = (TextView) view.findViewById(R.id.location_recommend_themes_fragment_no_content_tip);

        return view;
    }

    private void initList() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_header, null);

        listView.addHeaderView(header);
        // Pushes the sticky headers down by 44.33dp, converted to pixels.
        listView.setStickyHeaderTopOffset(DisplayUtil.dpToPx(44.33f));
        adapter = new ThemeRecommendAdapter(getActivity(), themes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    public void setThemes(List dataList) {
        // An empty or null list hides the list view but keeps the previous themes in the list.
        if (dataList == null || dataList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            themes.clear();
            themes.addAll(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            int position = i - listView.getHeaderViewsCount();
            // Drops taps on header rows (negative index) and on any position past the last theme.
            if (position < 0 || position >= adapter.getCount()) {
                return;
            }
            PreviewBaseRoute routeModel = (PreviewBaseRoute) adapter.getItem(position);
            // The theme flag of the tapped item picks the screen: 1 opens the theme page, and any
            // other value opens the route preview.
            if (routeModel.theme == 1) {
                ThemeActivity.start(getActivity(), routeModel);
            } else {
                RoutePreviewActivity.start(getActivity(), routeModel);
            }
        }
    };

}

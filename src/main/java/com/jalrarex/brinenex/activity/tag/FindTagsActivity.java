/*
 * Shows tag categories in a list and the selected category's tags in a grid, both filled from one
 * server response. onCreate binds the views, sizes the grid padding, attaches adapters backed by
 * the categories and tagNames lists, and starts the load. Because the adapters hold those list
 * objects, later updates change them in place and then call notifyDataSetChanged. The response is
 * kept in tagTotals, whose entries line up by index with categories, and selectedIndex picks the
 * entry whose tags fill the grid. Clicks and the load result go to separate listener and callback
 * classes that are given this activity.
 */
package com.jalrarex.brinenex.activity.tag;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.adapter.tag.TagAdapter;
import com.jalrarex.brinenex.adapter.tag.TagCategoryAdapter;
import com.jalrarex.brinenex.activity.BaseActivity;
import com.jalrarex.brinenex.connection.TagConnection;
import com.jalrarex.brinenex.util.DensityUtil;
import com.jalrarex.brinenex.util.NetworkUtil2;
import com.jalrarex.brinenex.model.VO.TagCategoryVO;
import com.jalrarex.brinenex.model.VO.TagTotalVO;

import java.util.ArrayList;
import java.util.List;

public class FindTagsActivity extends BaseActivity {


    /**
     * UI
     */
    private ListView categoryListView;
    private GridView tagGridView;

    /**
     * adapter
     */
    private TagCategoryAdapter categoryAdapter;
    private TagAdapter tagAdapter;
    /**
     * 参数
     */
    List<TagTotalVO> tagTotals;
    /**
     * The category adapter is handed this very instance, so it is filled in place and never
     * replaced.
     */
    List<TagCategoryVO> categories = new ArrayList<TagCategoryVO>();
    List<String> tagNames = new ArrayList<String>();
    int selectedIndex = 0;
    // 监听
    private AdapterView.OnItemClickListener categoryClickListener = new CategoryClickListener(this);
    private AdapterView.OnItemClickListener tagClickListener = new TagClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_tags_activity);
        setTitle(R.string.find_tag_page_title);
        bindViews();
        setUpAdapters();
    }

    private void bindViews() {
        categoryListView = (ListView) findViewById(R.id.find_tag_list_view);
        tagGridView = (GridView) findViewById(R.id.find_tag_grid_view);
        setGridPadding();
    }

    private void setUpAdapters() {
        categoryAdapter = new TagCategoryAdapter(this, categories);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(categoryClickListener);

        tagAdapter = new TagAdapter(this, tagNames);
        tagGridView.setAdapter(tagAdapter);
        tagGridView.setOnItemClickListener(tagClickListener);

        loadTags();
    }

    private void setGridPadding() {
        // 按屏幕宽度计算网格内边距
        int screenWith = DensityUtil.getScreenWidth();
        // Every step uses integer division, so each stage truncates. For a 1081-pixel screen,
        // cellWidth is 1080*3/4 = 810, then 810/23 = 35 and 35/2 = 17, so the padding is 17*3 = 51
        // on all four sides.
        int cellWidth = (screenWith - 1) * 3 / 4;
        int padding = (cellWidth /23) / 2 * 3;
        tagGridView.setPadding(padding, padding, padding, padding);
    }

    private void loadTags() {
        // With no network nothing is requested and no loading indicator is shown, so both views
        // stay empty.
        if (NetworkUtil2.isNetworkAvailable()) {
            showLoading();
            TagConnection.getTags(this, new TagsLoadCallback(this));
        }
    }

    final void fillCategories() {
        // Adds one category per response entry, in response order, so categories index i matches
        // tagTotals index i, which selectCategory relies on. The selection is then reset to the
        // first entry.
        if (tagTotals != null && tagTotals.size() > 0) {
            for (TagTotalVO vo : tagTotals) {
                categories.add(vo.category);
            }
            selectedIndex = 0;
            categoryAdapter.notifyDataSetChanged();
        }
    }

    final void fillTagNames() {
        if (tagTotals != null) {
            // Replaces the grid's contents with the selected entry's names. If the entry or its
            // names are null, the previously shown tags stay.
            TagTotalVO tagTotalVO = tagTotals.get(selectedIndex);
            if (tagTotalVO != null && tagTotalVO.tagNames != null) {
                tagNames.clear();
                tagNames.addAll(tagTotalVO.tagNames);
                tagAdapter.notifyDataSetChanged();
            }
        }
    }

    private void selectCategory(int position) {
        // getChildAt counts only rows that are laid out, so adapter positions are shifted by the
        // first visible position. For example, with row 3 at the top, position 5 is child 2. The
        // old row is deselected before selectedIndex moves, since it is located through the old
        // index.
        int firstVisible = categoryListView.getFirstVisiblePosition();
        View view1 = categoryListView.getChildAt(selectedIndex - firstVisible);
        categoryAdapter.deselectView(view1, tagTotals.get(selectedIndex).category);
        View view2 = categoryListView.getChildAt(position - firstVisible);
        categoryAdapter.selectView(view2, tagTotals.get(position).category);
        selectedIndex = position;
    }
}

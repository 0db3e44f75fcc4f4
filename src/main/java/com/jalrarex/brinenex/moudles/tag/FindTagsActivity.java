/*
 * Lets the user browse tags by category, with a list of categories beside a grid of the checked
 * category's tag names, both fed from one server response. onCreate builds the views, binds the
 * two adapters to lists the activity owns, then requests the data when a network is available. On
 * success the response is kept in mTagTotalList, its categories are appended to the category list,
 * and the tags of the checked category, starting at position 0, fill the grid. Clicking another
 * category restyles the old and new rows and swaps the grid contents. Clicking a tag opens
 * FindTagDetailActivity for that tag name.
 */
package com.jalrarex.brinenex.moudles.tag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.connection.TagConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.TagCategoryVO;
import com.jalrarex.brinenex.model.VO.TagTotalVO;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.find.adapter.FindTagAdapter;
import com.jalrarex.brinenex.moudles.find.adapter.FindTagCategoryAdapter;
import com.jalrarex.brinenex.util.NetWork;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FindTagsActivity extends BaseActivity {
    /**
     * 分类列表
     */
    private ListView mCategoryListView;
    /**
     * 标签列表
     */
    private GridView mTagGridView;
	/**
	 * 标签分类列表
	 */
	private List<TagTotalVO> mTagTotalList;
	/**
	 * 标签分类列表数据
	 */
	private List<TagCategoryVO> mCategoryList = new ArrayList<TagCategoryVO>();
	/**
	 * 标签列表数据
	 */
	private List<String> mTagList = new ArrayList<>();

	/**
	 * The activity changes mCategoryList and mTagList in place and then calls notifyDataSetChanged
	 * on these adapters instead of replacing them.
	 */
	private FindTagCategoryAdapter mCategoryAdapter;
	private FindTagAdapter mTagAdapter;
	/**
	 * 当前选中的分类列表位置
	 */
	private int mCheckedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_tags_activity);
		setTitle(R.string.find_tag_page_title);

		this.initView();
		this.initData();
	}

	private void initView() {
		this.mCategoryListView = (ListView) this.findViewById(R.id.find_tag_list_view);
		mTagGridView = (GridView) this.findViewById(R.id.find_tag_grid_view);

		this.setGridViewPadding();
	}

    private void initData(){
    	this.mCategoryAdapter = new FindTagCategoryAdapter(this,mCategoryList);
    	this.mCategoryListView.setAdapter(mCategoryAdapter);
    	this.mCategoryListView.setOnItemClickListener(mCategoryItemClickListener);

    	this.mTagAdapter = new FindTagAdapter(this,mTagList);
    	this.mTagGridView.setAdapter(mTagAdapter);
    	this.mTagGridView.setOnItemClickListener(mTagItemClickListener);

		this.getTagsFromServer();
    }

	/**
	 * 设置GridView的Padding
	 */
	private void setGridViewPadding(){
		// Each division truncates. For a screen width of 1081 the chain gives 1080*3=3240, /4=810,
		// /23=35, /2=17, *3=51, so the grid gets 51 on every side.
		int padding = (ViewUtils.getScreenWidth() - 1) * 3 / 4 / 23 / 2 * 3;
		this.mTagGridView.setPadding(padding,padding,padding,padding);
	}

	/**
	 * 从服务器获取标签数据
	 */
	private void getTagsFromServer() {
		// With no network the request is skipped entirely, so both lists stay empty and no message
		// is shown.
		if (NetWork.isAvailable()) {
			this.showLoadingBar();
			TagConnectionManager.getTags(this,new HttpResponseHandler<List<TagTotalVO>>() {
				@Override
				public void onFailure(int statusCode, Throwable throwable) {
					// The loading bar is hidden in both callbacks, so it comes down whichever way
					// the request ends.
					FindTagsActivity.this.hideLoadingBar();
					Toast.makeText(FindTagsActivity.this,throwable.toString(),Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, List<TagTotalVO> tagTotals) {
					mTagTotalList = tagTotals;
					FindTagsActivity.this.hideLoadingBar();
					FindTagsActivity.this.showCategory();
					FindTagsActivity.this.showTags();
				}
			});
		}
	}

	/**
	 * 展示分类列表
	 */
	private void showCategory(){
		// A null or empty response leaves the category list untouched. Categories are appended in
		// the order the server returned them, so a row position matches the index into
		// mTagTotalList that showTags and checkedCategory use.
		if (this.mTagTotalList != null && this.mTagTotalList.size() > 0) {
			for (TagTotalVO item : this.mTagTotalList) {
				this.mCategoryList.add(item.tagCategoryVO);

			}
			this.mCheckedPosition = 0;
			this.mCategoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 展示标签列表
	 */
	private void showTags(){
		// Reads the tags of the category at mCheckedPosition. An out-of-range position, or a
		// category with no items, leaves the grid showing its previous tags.
		if (mTagTotalList != null && mCheckedPosition < mTagTotalList.size()) {
			TagTotalVO item = mTagTotalList.get(mCheckedPosition);
			if (item != null && item.items != null) {
				mTagList.clear();
				mTagList.addAll(item.items);
				mTagAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 分类列表点击事件
	 */
	private AdapterView.OnItemClickListener mCategoryItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			if (position >= 0 && position < mCategoryList.size()) {
				// Clicking the category that is already checked does nothing, so the rows are not
				// restyled and the grid is not reloaded.
				if (position == mCheckedPosition) {
					return;
				}
				// checkedCategory must run before showTags, because it is what moves
				// mCheckedPosition to the clicked row.
				FindTagsActivity.this.checkedCategory(position);
				FindTagsActivity.this.showTags();
			}
		}
	};

	/**
	 * 标签列表点击事件
	 */
	private AdapterView.OnItemClickListener mTagItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The tapped tag name is passed under TAG_NAME, which FindTagDetailActivity reads in
			// onCreate.
			if (position >= 0 && position < mTagList.size()) {
				String item = mTagList.get(position);
				Intent intent = new Intent(FindTagsActivity.this,FindTagDetailActivity.class);
				intent.putExtra(FindTagDetailActivity.TAG_NAME,item);
				FindTagsActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * 分类列表改变选中项操作
	 * @param position
     */
	private void checkedCategory(int position) {
		// getChildAt counts only rows on screen, so the first visible position is subtracted. The
		// old row and the new row are restyled directly instead of through notifyDataSetChanged.
		int firstVisible = this.mCategoryListView.getFirstVisiblePosition();
		View unCheckedView = this.mCategoryListView.getChildAt(this.mCheckedPosition - firstVisible);
		this.mCategoryAdapter.unChecked(unCheckedView,this.mTagTotalList.get(this.mCheckedPosition).tagCategoryVO);

		View checkedView = this.mCategoryListView.getChildAt(position - firstVisible);
		this.mCategoryAdapter.checked(checkedView,this.mTagTotalList.get(position).tagCategoryVO);

		this.mCheckedPosition = position;
	}

}

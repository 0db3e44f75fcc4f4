/*
 * Shows a swipeable pager of images whose URLs arrive in the Intent, with a description field per
 * image and, depending on two boolean extras, delete, download and postcard actions. Descriptions
 * live in mImageDesc, keyed by image URL. They are built once in onCreate, read by initEdit
 * whenever the page changes, and written back on confirm or the keyboard's done action. Deleting
 * removes the URL and its description, and records the pager index in mIndexs. finish() always
 * returns RESULT_OK carrying those indices and the description list. Downloads run in
 * DownLoadAsyncTask, which reports to the handler, and the handler then inserts the file into the
 * media store.
 */
package com.jalrarex.brinenex.moudles.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.asyncTask.DownLoadAsyncTask;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.common.view.ClickScaleImageView;
import com.jalrarex.brinenex.common.view.photoview.DraweePhotoView;
import com.jalrarex.brinenex.common.view.util.EditHelper;
import com.jalrarex.brinenex.model.PoiImageDesc;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.impression.detail.SharePostCardActivity;
import com.jalrarex.brinenex.moudles.journal.view.JournalEditFrameLayout;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoEditViewActivity extends Activity implements View.OnClickListener{
	/**
	 * Keys are a class simple name plus a suffix, and four of them use PhotoViewActivity's name,
	 * so callers must pass these constants rather than rebuilding the strings.
	 */
	public static final String EXTRA_PHOTOS_ARRAY_LIST = PhotoViewActivity.class.getSimpleName() + "_photos";
	public static final String EXTRA_CURRENT_INDEX = PhotoViewActivity.class.getSimpleName() + "_current_index";
	public static final String EXTRA_POI_INFO = PhotoEditViewActivity.class.getSimpleName() + "_extra_poi_info";
	
	/**
	 * Read into mIsDelete; when true the description is editable and the delete button can show.
	 */
	public static final String EXTRA_MODE = PhotoViewActivity.class.getSimpleName() + "_can_delete";
	public static final String EXTRA_EDIT = PhotoViewActivity.class.getSimpleName() + "_can_edit";
	public static final String EXTRA_INFO = PhotoEditViewActivity.class.getSimpleName() + "_extra_info";
	
	private int mIndex;
	private List<String> mImgUrls;
	private ViewPager viewPager;
	/**
	 * Pager positions of deleted images, each taken from the list as it was at that moment. For
	 * [a,b,c], deleting b and then c records [1,1].
	 */
	private List<Integer> mIndexs = new ArrayList<Integer>();
	private MyPagerAdapter adapter;
	private TextView txtNumber;
	private EditText editText;
	private Button btnConfirm;
	private EditHelper mEditHelper;
	private RelativeLayout relaDelete,relaView;
	private JournalEditFrameLayout journalEditFrameLayout;
	private boolean mIsDelete , mIsEdit;
	private ClickScaleImageView downloadView,postcardView;
	private PoiCommentVO mPoiCommentVO;
	private String mPoiExtrainfo;
	/**
	 * One description entry per image URL; it is returned to the caller in finish().
	 */
	private ArrayList<PoiImageDesc> mImageDesc = new ArrayList<PoiImageDesc>();
	private CommonDialog mDeletePlanDialog;
	private DownLoadAsyncTask mDownLoadAsyncTask;
	
	/**
	 * getExtras() must be non-null here; a missing int extra reads as 0 and a missing boolean as
	 * false.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit_view);
		mImgUrls = getIntent().getExtras().getStringArrayList(EXTRA_PHOTOS_ARRAY_LIST);
		mIndex = getIntent().getExtras().getInt(EXTRA_CURRENT_INDEX);
		mIsDelete = getIntent().getExtras().getBoolean(EXTRA_MODE);
		mIsEdit = getIntent().getExtras().getBoolean(EXTRA_EDIT);
		mPoiExtrainfo = getIntent().getExtras().getString(EXTRA_INFO);
		mPoiCommentVO = getIntent().getExtras().getParcelable(EXTRA_POI_INFO) ; 
		
		// The descriptions must be filled before initView, because initView calls initEdit, which
		// looks the current image up in this list.
		mImageDesc.addAll(getListExtraInfo());
		initView();
	}
	
	/**
	 * 解析图片信息
	 * */
	private List<PoiImageDesc> getListExtraInfo() {
		// With JSON extra info, each key is an image URL and its value is a JSON object string;
		// intro, w and h are read with opt, so missing fields become "" or 0. A JSONException ends
		// the loop, and the entries already parsed are still returned. Without extra info, each
		// URL gets an empty entry of size 0x0.
		List<PoiImageDesc> result = new ArrayList<PoiImageDesc>();
		if (!StrUtils.isEmpty(mPoiExtrainfo)) {
			try {
				JSONObject json = new JSONObject(mPoiExtrainfo);
				Iterator<?> keys = json.keys();
				while(keys.hasNext() ){
				     String key = keys.next().toString();
				     JSONObject item = new JSONObject(json.getString(key));
				     
				     result.add(new PoiImageDesc(key, item.optString("intro"), item.optInt("w"), item.optInt("h")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			for (int i = 0; i < mImgUrls.size(); i++) {
				result.add(new PoiImageDesc(mImgUrls.get(i), "", 0, 0));
			}
		}
		
		return result;
	}
	
	/**
	 * Updates every entry whose key matches. When no entry has that key nothing is stored, so an
	 * image missing from the JSON cannot keep a description.
	 */
	private void setExtraInfo(String key, String value){
		for (int i = 0; i < mImageDesc.size(); i++) {
			if (mImageDesc.get(i).getKey().equals(key)) {
				mImageDesc.get(i).setValue(value);
			}
		}
	}
	
	/**
	 * Returns the value of the last matching entry, or "" when none match.
	 */
	private String getExtraInfo(String key){
		String value = "";
		for (int i = 0; i < mImageDesc.size(); i++) {
			if (mImageDesc.get(i).getKey().equals(key)) {
				value = mImageDesc.get(i).getValue();
			}
		}
		return value;
	}
	
	private void removeExtraInfo(String key){
		// Walks backwards so that removing an element does not shift entries that have not been
		// checked yet.
		for (int i = mImageDesc.size() - 1; i >= 0; i--) {
			if (mImageDesc.get(i).getKey().equals(key)) {
				mImageDesc.remove(i);
			}
		}
	}
	
	/**
	 * Serializes the URLs, in order, into a JSON array string.
	 */
	private String getJsonImages(List<String> imgUrls) {
		JSONArray imgArr = new JSONArray();
		for (int i = 0; i < imgUrls.size(); i++) {
			imgArr.put(imgUrls.get(i));
		}
		return imgArr.toString();
	}
	
	/**
	 * Loads the stored description of the page at index into the edit box.
	 */
	private void initEdit(int index){
		if (index >= mImgUrls.size()) {
			return;
		}
		
		// The watcher is detached before setText so that text set from code does not reach
		// EditHelper; it is reattached only in delete mode.
		editText.removeTextChangedListener(mEditHelper);
		String text = getExtraInfo(mImgUrls.get(index));//存在本地的图片描述
		
		// View-only mode hides confirm, shows the text with a pen icon only when it is non-empty,
		// and makes the field unfocusable.
		if (!mIsDelete) {
			btnConfirm.setVisibility(View.GONE);
			if (!StrUtils.isEmpty(text)) {
				editText.setText(text);
			}
			editText.setHint("");
			if (StrUtils.isEmpty(text)) {
				editText.setText("");
				editText.setCompoundDrawables(null, null, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.poi_edit_pen_impression);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				editText.setCompoundDrawables(drawable, null, null, null);
			}
			editText.setFocusable(false);
		} else {
			if (!StrUtils.isEmpty(text)) {
				editText.setText(text);
				editText.setSelection(text.length());
				mEditHelper.setEditText(text);
			} else {
				editText.setText("");
				editText.setHint("添加描述(限40字)");
			}
			editText.addTextChangedListener(mEditHelper);
		}
	}
	
	private void initView(){
		mEditHelper = new EditHelper();
		adapter = new MyPagerAdapter();
		btnConfirm = (Button) findViewById(R.id.photo_edit_btn_confirm);
		btnConfirm.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.photo_edit_edit_describe);
		editText.setOnEditorActionListener(onDoneListener);
		// Added here but removed again at the start of initEdit(mIndex) below.
		editText.addTextChangedListener(mEditHelper);
		txtNumber = (TextView) findViewById(R.id.photo_edit_txt_number);
		viewPager = (ViewPager) findViewById(R.id.photo_edit_view_pager);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(mIndex);
		
		// The counter shows a 1-based position, for example index 0 of 3 images shows "1/3".
		txtNumber.setText(getIndex(mIndex) + "/" + mImgUrls.size());
		relaDelete = (RelativeLayout) findViewById(R.id.photo_edit_rela_delete); 
		relaDelete.setOnClickListener(this);
		relaView = (RelativeLayout) findViewById(R.id.photo_view_group);
		relaView.setVisibility(View.VISIBLE);
		
		downloadView = (ClickScaleImageView) findViewById(R.id.photo_view_download);
		postcardView = (ClickScaleImageView) findViewById(R.id.photo_view_postcard);
		downloadView.setOnClickListener(this);
		postcardView.setOnClickListener(this);
		
		journalEditFrameLayout = (JournalEditFrameLayout) findViewById(R.id.photo_edit_view_layout);
		initEdit(mIndex);
		// When the layout grows taller (keyboard closed) the confirm button is hidden, and it is
		// shown when the layout shrinks.
		if (mIsDelete) {
			journalEditFrameLayout.setOnKeyboardSizeChange(new JournalEditFrameLayout.OnKeyboardSizeChange() {
				
				@Override
				public void sizeChange(int w, int h, int oldw, int oldh) {
					if (oldh<h) {
						btnConfirm.setVisibility(View.INVISIBLE);
					} else {
						btnConfirm.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		if (mIsDelete || mIsEdit) {
			//删除或编辑模式下隐藏下部操作项
			relaView.setVisibility(View.GONE);
		}
		// The delete button stays visible only when delete mode is on and edit mode is off.
		if (!mIsDelete || mIsEdit) {
			relaDelete.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Supplies one DraweePhotoView per URL; a single tap on any page finishes the activity.
	 */
	class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImgUrls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // 这个方法用来实例化页卡
            DraweePhotoView iv = new DraweePhotoView(container.getContext());
            iv.setSingleClickListener(mSingleClickListener);
        	// Positions outside the list fall back to the default drawable.
        	if (position >= 0 && position < mImgUrls.size()) {
            	ImageUtil.displayPhotoView(mImgUrls.get(position), iv);
            } else {
            	ImageUtil.displayPhotoView(R.drawable.image_default, iv);
            }
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    		return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 销毁一个页卡(即ViewPager的一个item)
        	container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            //这个方法用来判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是 同意图对象
            return view == object;
        }

        /**
         * Number of upcoming getItemPosition calls that must return POSITION_NONE.
         * notifyDataSetChanged sets it to the pager's current child count, so after a deletion
         * every attached page is destroyed and rebuilt from the shrunk list, instead of the
         * default POSITION_UNCHANGED keeping stale images.
         */
        private int mChildCount = 0;
        
        @Override
        public int getItemPosition(Object object) {
        	if (mChildCount > 0) {
        		mChildCount --;
        		return POSITION_NONE;
        	}
        	return super.getItemPosition(object);
        }
        
        @Override
        public void notifyDataSetChanged() {
        	mChildCount = viewPager.getChildCount();
        	super.notifyDataSetChanged();
        }
        
    }

	/**
	 * Deleted indices are attached only when at least one delete happened, while the description
	 * list is always attached.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		if (viewPager != null && mIndexs.size() > 0) {
			int[] indexs = new int[mIndexs.size()];
			for (int i = 0; i < mIndexs.size(); i++) {
				indexs[i] = mIndexs.get(i);
				Log.w("index>", i + " ... ");
			}
			intent.putExtra(PhotoViewActivity.EXTRA_RESULT_DELETED_INDEXS, indexs);
		}
		intent.putExtra(EXTRA_INFO,mImageDesc);
		setResult(RESULT_OK, intent);
		super.finish();
	}
	
	private DraweePhotoView.SingleClickListener mSingleClickListener = new DraweePhotoView.SingleClickListener() {
		@Override
		public void onClicked(DraweePhotoView v) {
			finish();
		}
	};
		
	/**
	 * Cancels only the most recent download, with interruption, because each download click
	 * replaces mDownLoadAsyncTask.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDownLoadAsyncTask != null) {
			mDownLoadAsyncTask.cancel(true);
		}
	}

	/**
	 * Converts a 0-based pager position to the 1-based number shown in the counter.
	 */
	private int getIndex(int index){
		return index + 1;
	}
	/**
	 * Runs when delete is confirmed in the dialog.
	 */
	private CommonDialog.OnClickListener listener = new CommonDialog.OnClickListener() {
		
		@Override
		public void onClick(Object tag) {
			// The bounds check guards against the list already being shorter than the pager's
			// current position.
			if (mImgUrls.size() > viewPager.getCurrentItem()) {
				//删除所在行以及image绑定关系
				mIndexs.add(viewPager.getCurrentItem());
				removeExtraInfo(mImgUrls.get(viewPager.getCurrentItem()));
				mImgUrls.remove(viewPager.getCurrentItem());
				// After removal the same position now holds the next image, or the pager moves
				// back if the last one was removed, so the edit box and counter are refreshed from
				// getCurrentItem().
				adapter.notifyDataSetChanged();
				
				if (mImgUrls.size() > 0) {
					initEdit(viewPager.getCurrentItem());
					txtNumber.setText(getIndex(viewPager.getCurrentItem()) + "/" + mImgUrls.size());
				}
			}
			
			// Deleting the last image closes the screen and returns the result.
			if (mImgUrls.size() <= 0) {
				finish();
			}
		}
	};

	private static final int MSG_DOWN_LOAD = 1000;
	private static final int MSG_DOWN_LOAD_SUCCESS = 1100;
	/**
	 * MSG_DOWN_LOAD carries the downloaded file path in obj and triggers the media-store insert,
	 * which posts MSG_DOWN_LOAD_SUCCESS back here. Any other code shows the failure toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_DOWN_LOAD){
				ViewUtils.insertToMediea(PhotoEditViewActivity.this, (String)msg.obj, handler, MSG_DOWN_LOAD_SUCCESS);
			} else if(msg.what == MSG_DOWN_LOAD_SUCCESS){
				Toast.show("已保存到相册");
			} else {
				Toast.show("图片下载失败,本地图库中可能已存在");
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_edit_btn_confirm:
			// Stores the typed text under the current image's URL, then hides the keyboard.
			setExtraInfo(mImgUrls.get(viewPager.getCurrentItem()), editText.getText().toString());
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Toast.show("已添加");
			break;
			
		case R.id.photo_edit_rela_delete:
			// The dialog is built once and reused; the isShowing check prevents double-showing on
			// repeated taps.
			if (mDeletePlanDialog == null) {
				mDeletePlanDialog = new CommonDialog(PhotoEditViewActivity.this);
				mDeletePlanDialog.setHasTitleBar(false); 
				mDeletePlanDialog.setTip("确定删除此图片？");
				mDeletePlanDialog.setConfirmButtonText(getResources().getString(R.string.common_delete));
				mDeletePlanDialog.setConfirmButtonClickListener(listener);
				
			}
			if (!mDeletePlanDialog.isShowing()) {
				mDeletePlanDialog.show();
			}
			break;
			
		case R.id.photo_view_download:
			Toast.show("开始下载");
			// Starts a new task on every click; its result comes back through the handler.
			mDownLoadAsyncTask = new DownLoadAsyncTask(this, handler);
			mDownLoadAsyncTask.execute(mImgUrls.get(viewPager.getCurrentItem()));
			break;

		case R.id.photo_view_postcard:
			if (mPoiCommentVO != null) {
				Intent intent = new Intent(this, SharePostCardActivity.class);
				intent.putExtra(SharePostCardActivity.COMMENT, mPoiCommentVO);
				// The postcard screen receives the whole comment plus the current pager position.
				intent.putExtra(SharePostCardActivity.COMMENT_INDEX, viewPager.getCurrentItem());
				startActivity(intent);
			}else{
				Toast.show("本张图片暂不支持明信片模式");
			}
			break;
			
		default:
			break;
		}
	};
	
	/**
	 * Keeps the description field and the counter in step with the visible page.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			initEdit(position);
			txtNumber.setText(getIndex(position) + "/" + mImgUrls.size());
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	TextView.OnEditorActionListener onDoneListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Saves on the IME done action, or on an Enter, unknown or soft-left key event, in the
			// same way as the confirm button. Returning true consumes the action.
			if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT)) {
				setExtraInfo(mImgUrls.get(viewPager.getCurrentItem()), v.getText().toString());
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				Toast.show("已添加");
				return true;
			}

			return false;
		}
	};
	
	/**
	 * 
	 * @param context 上下文对象
	 * @param imgUrls 图片地址组成的列表
	 * @param index 显示图片所在列表中的下标
	 */
	public static void enter(Context context, ArrayList<String> imgUrls, int index) {
		// Passes only the URLs and the start index, so both mode flags read false (view-only) and
		// each image starts with an empty description.
		Intent intent = new Intent(context, PhotoEditViewActivity.class);
		intent.putStringArrayListExtra(EXTRA_PHOTOS_ARRAY_LIST, imgUrls);
		intent.putExtra(EXTRA_CURRENT_INDEX, index);
		context.startActivity(intent);
		return ;
	}
}

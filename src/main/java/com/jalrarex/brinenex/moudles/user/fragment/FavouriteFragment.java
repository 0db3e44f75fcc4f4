/*
 * Shows the signed-in user's favourites in a list that scrolls under the collapsing header of its
 * parent ProfileFragment. Favourites are read from the local database on a worker thread and
 * copied into mFavourites on the main thread, then shown through mAdapter. Entries without a
 * created time trigger one server request that fills and saves the times. A local broadcast for
 * favourite changes reloads the list, and login or logout calls from outside reload or clear it. A
 * transparent header view of the header's height keeps the first row below the header, and scroll
 * positions are passed up to the parent so both stay in step.
 */
package com.jalrarex.brinenex.moudles.user.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.connection.UserConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.Favourite;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.location.LocationDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;
import com.jalrarex.common.base.FlexibleSpaceWithImageBaseFragment;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavouriteFragment extends FlexibleSpaceWithImageBaseFragment {
	private final List<Favourite> mFavourites = new ArrayList<>();
	private ObservableListView mListView;
	private RelativeLayout linearDefault;
	private TextView txtDefault;
	private ImageView imgDefault;
	private View paddingView;
	/**
	 * Told the favourite count after each database load.
	 */
	private ProfileFragment.DataReadyCallback mDataReadyCallback;
	/**
	 * True only when the fragment was built by createInstanceOfCurrentUser or restored from a
	 * state that held the key; only key presence is checked, never the stored value.
	 */
	private boolean mIsCurrentMode = false;

	private final static int REQUEST_CODE_FAVOURITE_DETAIL = 1;

	private final static String KEY_CURRENT_USER_MODE = "user_mdoe";

	public static FavouriteFragment createInstanceOfCurrentUser() {
		FavouriteFragment fragment = new FavouriteFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_CURRENT_USER_MODE, -123);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mIsCurrentMode = args.containsKey(KEY_CURRENT_USER_MODE);
		}
		// The receiver is registered here and removed in onDestroy, so it keeps reloading data
		// even while the view is gone.
		LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).
				registerReceiver(mFavChangedReceiver
						, new IntentFilter(Contants.INTENT_ACTION_FAVOURITE_CHANGED));
	}

	@Override
	public void onResume() {
		super.onResume();
		remindInfo();
	}

	private void remindInfo() {
		// Picks one of two empty-list texts depending on whether getUser_2 returns a user.
		if (BrinenexApplication.getUser_2() != null) {
			txtDefault.setText("暂无收藏");
		} else {
			txtDefault.setText("登陆添加收藏");
		}
	}

	/**
	 * Shows the empty-state layout when the adapter has no rows and hides it otherwise; called
	 * after each data change so the state matches the list.
	 */
	private void watchAdapter() {
		if (mAdapter != null) {
			if (mAdapter.getCount() > 0) {
				linearDefault.setVisibility(View.GONE);
			} else {
				remindInfo();
				imgDefault.setImageResource(R.drawable.no_collect);
				linearDefault.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(BrinenexApplication.getContext()).unregisterReceiver(mFavChangedReceiver);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mIsCurrentMode) {
			outState.putInt(KEY_CURRENT_USER_MODE, -123);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.common_list_view_layout, container, false);
		init(rootView);
		// Runs after init, which already set the adapter and the empty state, so the loaded data
		// simply refreshes an attached list.
		readFromDb();
		return rootView;
	}

	private void init(View view) {
		mListView = (ObservableListView) view.findViewById(R.id.scroll);

		paddingView = new View(getActivity());
		// The spacer header is exactly as tall as the header, so row 0 starts right under it.
		int flexibleSpaceImageHeight = headHeight;
		AbsListView.LayoutParams params =
				new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight);
		paddingView.setLayoutParams(params);
		paddingView.setBackgroundColor(getResources().getColor(R.color.transparent));
		paddingView.setClickable(true);
		mListView.addHeaderView(paddingView);
		// Assumes the parent fragment is a ProfileFragment; the cast fails otherwise.
		ViewGroup rootView = (ViewGroup) ((ProfileFragment) getParentFragment()).getViewById(R.id.root);
		mListView.setTouchInterceptionViewGroup(rootView);
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey("ARG_SCROLL_Y")) {
			final int scrollY = arguments.getInt("ARG_SCROLL_Y", 0);
			ScrollUtils.addOnGlobalLayoutListener(mListView, new Runnable() {
				@Override
				@SuppressLint("NewApi")
				public void run() {
					// Scrolls only within the header height, e.g. scrollY 700 with a 600 px header
					// gives offset 100, so the spacer's top sits at -100 after the first layout.
					int offset = scrollY % flexibleSpaceImageHeight;
					mListView.setSelectionFromTop(0, -offset);
				}
			});
			updateFlexibleSpace(scrollY, view);
		} else {
			updateFlexibleSpace(0, view);
		}

		mListView.setScrollViewCallbacks(this);

		linearDefault = (RelativeLayout) view.findViewById(R.id.commonpoi_relative_default);
		txtDefault = (TextView) view.findViewById(R.id.commonpoi_txt_default);
		imgDefault = (ImageView) view.findViewById(R.id.commonpoi_img_default);
		// add footer view
		View mFooterView = View.inflate(getActivity(), R.layout.common_list_view_footer, null);
		// Added as not selectable; a tap on it gives an index past the list end, which onItemClick
		// rejects.
		mListView.addFooterView(mFooterView, null, false);
		// set empty tip text
		final View mEmptyTipTextView = view.findViewById(R.id.common_list_view_empty_tip);
		((TextView) mEmptyTipTextView).setText(getString(R.string.favourite_fragment_empty_tip));

		mListView.setEmptyView(mEmptyTipTextView);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.setOnItemLongClickListener(new FavouriteHelper(getActivity(), mFavourites));
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setAdapter(mAdapter);
		watchAdapter();
		// Repeats the header placement from the saved ARG_SCROLL_Y, or 0 when there are no
		// arguments.
		updateFlexibleSpace(arguments != null ? arguments.getInt("ARG_SCROLL_Y", 0) : 0, view);
	}

	/**
	 * Does nothing without a signed-in user, so the list keeps its current content.
	 */
	private void readFromDb() {
		if (BrinenexApplication.getUser_2() != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<Favourite> dbFavourites =
							new FavouriteService().getFavourites(BrinenexApplication.getUser_2().main_account);
					// The list and adapter are changed only on the main thread, since the adapter
					// reads mFavourites while drawing.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							mFavourites.clear();
							if (dbFavourites != null) {
								mFavourites.addAll(dbFavourites);
							}
							// One missing created time is enough to request all times from the
							// server; the break keeps it to a single request per load.
							for (Favourite favourite : mFavourites) {
								if (favourite != null) {
									if (StrUtils.isEmpty(favourite.created_at)) {
										getCreatedAtFromServer();
										break;
									}
								}
							}
							mAdapter.notifyDataSetChanged();
							if (mDataReadyCallback != null) {
								mDataReadyCallback.onReady(mFavourites.size());
							}
							watchAdapter();
						}
					});
				}
			}).start();
		}
	}

	/**
	 * The response maps a favourite uuid to its created time; only entries whose time is empty are
	 * filled and stored, and a failed request leaves the list as it is.
	 */
	private void getCreatedAtFromServer() {
		UserConnectionManager.getFavouriteCreateAt(getActivity(), BrinenexApplication.getUser_2().auth_token,
				new HttpResponseHandler<Map<String, String>>() {
					@Override
					public void onSuccess(int statusCode, Map<String, String> response) {
						if (response != null && response.size() >= 1) {
							boolean isSaved = false;
							FavouriteService service = new FavouriteService();
							for (Favourite favourite : mFavourites) {
								if (favourite != null && favourite.uuid != null) {
									if (StrUtils.isEmpty(favourite.created_at)) {
										// Map.get gives null for a uuid missing from the response,
										// so that entry stays without a time.
										favourite.created_at = response.get(favourite.uuid);
										service.updateCreateButNoSendingBroadcast(favourite);
										isSaved = true;
									}
								}
							}
							// The list is redrawn only when at least one entry was updated.
							if (isSaved) {
								mAdapter.notifyDataSetChanged();
								watchAdapter();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable throwable) {
					}
				});
	}

	/**
	 * Backs the list view with mFavourites directly; positions here do not count the header and
	 * footer, which the list view adds itself.
	 */
	private final BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mFavourites.size();
		}

		@Override
		public Object getItem(int position) {
			return mFavourites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).
						inflate(R.layout.favourite_fragment_item, null);
				holder.category = (TextView) convertView.findViewById(R.id.favourite_list_item_category);
				holder.time = (TextView) convertView.findViewById(R.id.favourite_list_item_time);
				holder.image = (BaseSimpleDraweeView) convertView.findViewById(R.id.favourite_list_item_category_image);
				holder.title = (TextView) convertView.findViewById(R.id.favourite_list_item_title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.favourite_list_item_subtitle);
				convertView.setTag(holder);
			} else {
				// A recycled view without a holder tag is replaced by a freshly inflated row
				// rather than reused.
				holder = (ViewHolder) convertView.getTag();
				if (holder == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).
							inflate(R.layout.favourite_fragment_item, null);
					holder.category = (TextView) convertView.findViewById(R.id.favourite_list_item_category);
					holder.time = (TextView) convertView.findViewById(R.id.favourite_list_item_time);
					holder.image = (BaseSimpleDraweeView) convertView.findViewById(R.id.favourite_list_item_category_image);
					holder.title = (TextView) convertView.findViewById(R.id.favourite_list_item_title);
					holder.subtitle = (TextView) convertView.findViewById(R.id.favourite_list_item_subtitle);
					convertView.setTag(holder);
				}
			}
			// A null entry keeps the old contents of a recycled row.
			Favourite favourite = mFavourites.get(position);
			if (favourite != null) {
				String category = "";
				if (favourite.type == FavoriteType.ROUTE.value()) {
					category = "行程";
				} else if (favourite.type == FavoriteType.JOURNAL.value()) {
					category = "行程";
				} else if (favourite.type == FavoriteType.THEME.value()) {
					category = "去处";
				} else if (favourite.type == FavoriteType.LOCATION.value()) {
					category = "地点";
				}
				holder.category.setText(category);
				if (favourite.title != null) {
					holder.title.setText(favourite.title);
				} else {
					holder.title.setText("");
				}

				if (favourite.subtitle != null) {
					holder.subtitle.setText(favourite.subtitle);
				} else {
					holder.subtitle.setText("");
				}
				// An empty formatted date clears the time text so a recycled row does not show
				// another entry's time.
				String time = getTimeText(favourite.created_at);
				if (TextUtils.isEmpty(time)) {
					holder.time.setText("");
				} else {
					holder.time.setText(time);
				}
				if (favourite.type == FavoriteType.LOCATION.value()) {
					// For locations, backgroundImage may hold a category name that maps to a
					// bundled drawable. Any other non-empty value is treated as an image source,
					// and an empty one falls back to the generic category drawable.
					if ("景点".equals(favourite.backgroundImage)) {
						ImageUtil.displayImage(R.drawable.location_category_sight_rec_v2, holder.image);
					} else if ("住宿".equals(favourite.backgroundImage)) {
						ImageUtil.displayImage(R.drawable.location_category_hotel_rec_v2, holder.image);
					} else if ("美食".equals(favourite.backgroundImage)) {
						ImageUtil.displayImage(R.drawable.location_category_food_rec_v2, holder.image);
					} else if ("其它".equals(favourite.backgroundImage)) {
						ImageUtil.displayImage(R.drawable.location_category_more_rec_v2, holder.image);
					} else if (!StrUtils.isEmpty(favourite.backgroundImage)) {
						ImageUtil.displayImage(favourite.backgroundImage, holder.image);
					} else {
						ImageUtil.displayImage(R.drawable.location_category_more_rec_v2, holder.image);
					}
				} else {
					// Other types show their background image, or the bundled cover drawable when
					// it is empty.
					if (!StrUtils.isEmpty(favourite.backgroundImage)) {
						ImageUtil.displayImage(favourite.backgroundImage, holder.image);
					} else {
						ImageUtil.displayImage(R.drawable.cover1, holder.image);
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView category;
			TextView time;
			BaseSimpleDraweeView image;
			TextView title;
			TextView subtitle;
		}
	};

	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions include the spacer header, so position 1 maps to mFavourites[0];
			// values below 0 or past the end come from the header or footer.
			int index = position - mListView.getHeaderViewsCount();
			if (index < 0 || index >= mFavourites.size()) {
				return;
			}
			Favourite favourite = mFavourites.get(index);
			if (favourite == null) {
				return;
			}
			// Routes and themes are passed as the whole Favourite, journals and locations as the
			// value of getUrl.
			if (favourite.type == FavoriteType.ROUTE.value()) {
				Intent intent = new Intent(getActivity(), RoutesDetailActivity.class);
				intent.putExtra("find_item", favourite);
				startActivityForResult(intent, REQUEST_CODE_FAVOURITE_DETAIL);
			} else if (favourite.type == FavoriteType.JOURNAL.value()) {
				Intent intent = new Intent(getActivity(), JournalDetailActivity.class);
				intent.putExtra("journal_url", favourite.getUrl());
				startActivityForResult(intent, REQUEST_CODE_FAVOURITE_DETAIL);
			} else if (favourite.type == FavoriteType.THEME.value()) {
				Intent intent = new Intent(getActivity(), ThemesDetailActivity.class);
				intent.putExtra("find_item", favourite);
				startActivityForResult(intent, REQUEST_CODE_FAVOURITE_DETAIL);
			} else if (favourite.type == FavoriteType.LOCATION.value()) {
				Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
				intent.putExtra("location_id", favourite.getUrl());
				startActivityForResult(intent, REQUEST_CODE_FAVOURITE_DETAIL);
			}
		}
	};

	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	private String getTimeText(String time) {
		return StrUtils.getFormatDate(time);
	}

	public void setDataReadyCallback(ProfileFragment.DataReadyCallback callback) {
		mDataReadyCallback = callback;
	}

	public void onUserLoginSuccess() {
		// When a change broadcast already reloaded the data for this user, the login call skips a
		// second reload.
		if (!mHasReceivedChangeAction) {
			remindInfo();
			resetUserData();
		}
	}

	public void resetUserData() {
		readFromDb();
	}

	public void userLogout() {
		// Cleared so the next login reloads the list again.
		mHasReceivedChangeAction = false;
		mFavourites.clear();
		mAdapter.notifyDataSetChanged();
		watchAdapter();
	}

	/**
	 * The list is at the top when row 0 (the spacer header) is first and its top has not moved
	 * above the list edge.
	 */
	public boolean isAtTopPosition() {
		if (mAdapter == null) {
			return true;
		}
		if (mListView.getFirstVisiblePosition() == 0) {
			View firstVisibleChild = mListView.getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= 0;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public void setScrollY(int scrollY, int threshold) {
		if (getView() == null) {
			return;
		}
		ObservableListView listView = (ObservableListView) getView().findViewById(R.id.scroll);
		if (listView == null) {
			return;
		}
		View child = listView.getChildAt(0);
		if (child == null) {
			return;
		}
		int firstVisiblePosition = 0;
		int offset = scrollY;
		int itemHeight = child.getHeight();
		if (threshold < scrollY) {
			firstVisiblePosition = scrollY / itemHeight;
			offset -= firstVisiblePosition * itemHeight;
		}
		listView.setSelectionFromTop(firstVisiblePosition, -offset);
	}

	/**
	 * The spacer is removed and added again so the list measures it with the new height; the
	 * empty-state layout's top margin moves by the same amount, which assumes a FrameLayout
	 * parent.
	 */
	@Override
	public void setHeadHeight(int height) {
		super.setHeadHeight(height);
		if (getView() == null || paddingView == null) {
			return;
		}
		Logger.w("height >", height + " ");
		AbsListView.LayoutParams params =
				new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		paddingView.setLayoutParams(params);
		mListView.removeHeaderView(paddingView);
		mListView.addHeaderView(paddingView);
		if (linearDefault.getLayoutParams() != null) {
			FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) linearDefault.getLayoutParams();
			linearParams.topMargin = height;
			linearDefault.setLayoutParams(linearParams);
		}
	}

	@Override
	protected void updateFlexibleSpace(int scrollY, View view) {
		int parallaxTranslationY = ViewUtils.getPixels(240.0F);
		int translationY = Math.max(0, -scrollY + parallaxTranslationY);
		View background = view.findViewById(R.id.list_background);
		ViewHelper.setTranslationY(background, translationY);
		ProfileFragment parent = (ProfileFragment) getParentFragment();
		if (parent != null) {
			parent.onScrollChanged(scrollY, (ObservableListView) view.findViewById(R.id.scroll));
		}
	}

	/**
	 * Change broadcasts are ignored while no user is signed in; otherwise the flag is set and the
	 * list reloads from the database.
	 */
	private final BroadcastReceiver mFavChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BrinenexApplication.getUser_2() == null) {
				return;
			}

			if (Contants.INTENT_ACTION_FAVOURITE_CHANGED.equals(intent.getAction())) {
				if (BrinenexApplication.getUser_2() != null) {
					mHasReceivedChangeAction = true;
				}
				resetUserData();
			}
		}
	};

	private boolean mHasReceivedChangeAction = false;
}

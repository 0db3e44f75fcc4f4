/*
 * Handles long presses on a list of favourites. A press maps the row to an entry in the favourites
 * list and shows a confirm dialog. On confirm, a DisCollection deletes that entry through
 * FavouriteService and removes its remote favourite count. The list is held by reference, not
 * copied, so whatever the caller later puts in it decides which row maps to which favourite.
 */
package com.jalrarex.brinenex.moudles.user.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.avos.AvosCountObject;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.model.Favourite;
import com.jalrarex.brinenex.model.service.FavouriteService;
import com.jalrarex.brinenex.moudles.sync.FavoriteType;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Toast;

import java.util.List;

public class FavouriteHelper implements AdapterView.OnItemLongClickListener{
		private Activity mActivity;
		private List<Favourite> mFavourites;
		private CommonDialog mCollectionDialog;

		public FavouriteHelper(Activity activity, List<Favourite> favourites) {
			mActivity = activity;
			mFavourites = favourites;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Adapter positions run one ahead of list indices, so position 1 reads index 0.
			// Position 0 falls below the list and is ignored by the bounds check below.
			int destPosition = position - 1;

			if (destPosition < 0 || destPosition >= mFavourites.size()) {
				return true;
			}
			Favourite item = mFavourites.get(destPosition);
			if (item == null) {
				return true;
			}

			// 弹出 确认取消收藏 对话框
			if (mCollectionDialog == null) {
				mCollectionDialog = new CommonDialog(mActivity);
				mCollectionDialog.setHasTitleBar(false);
				mCollectionDialog.setConfirmButtonText(mActivity.getString(R.string.confirm));
				mCollectionDialog.setTip("确定取消收藏?");
			}
			// The dialog is built once and reused, so the listener is replaced on every long press
			// to bind confirm to the item just pressed.
			mCollectionDialog.setConfirmButtonClickListener(new DisCollection(item));
			mCollectionDialog.show();

			return true;
		}

		class DisCollection implements CommonDialog.OnClickListener {
			private Favourite mFavourite;

			public DisCollection(Favourite favourite) {
				mFavourite = favourite;
			}

			@Override
			public void onClick(Object value) {
				FavouriteService service = new FavouriteService();
				if (mFavourite.type == FavoriteType.ROUTE.value()) {
					service.delete(mFavourite);
					
                    if (!StrUtils.isEmpty(mFavourite.getUrl()))
                        AvosCountObject.deleteFavorCount(mFavourite.getUrl());
                    Toast.show(mActivity.getString(R.string.common_collect_cancel));
				} else if (mFavourite.type == FavoriteType.JOURNAL.value()) {
					service.delete(mFavourite);

                    if (!StrUtils.isEmpty(mFavourite.getUrl()))
                        AvosCountObject.deleteFavorCount(mFavourite.getUrl());

                    Toast.show(mActivity.getString(R.string.common_collect_cancel));
				} else if (mFavourite.type == FavoriteType.THEME.value()) {
					service.delete(mFavourite);

                    if (mFavourite != null && !StrUtils.isEmpty(mFavourite.getUrl()))
                        AvosCountObject.deleteFavorCount(mFavourite.getUrl());

                    Toast.show(mActivity.getString(R.string.common_collect_cancel));
				} else if (mFavourite.type == FavoriteType.LOCATION.value()){
                    service.delete(mFavourite,BrinenexApplication.getUser_2());
                    if (!StrUtils.isEmpty(mFavourite.getUrl()))
                        AvosCountObject.deleteFavorCount(mFavourite.getUrl());
                    Toast.show(mActivity.getString(R.string.common_collect_cancel));
                }
			}
		}
	}

/*
 * Backs a list of tag categories in which one row at a time is shown as checked, with a green
 * background, white text and the category's image1, while every other drawn row gets a transparent
 * background, black text and its image. getView draws that state from mCheckedPosition. checked
 * and unChecked restyle an item view that is already on screen directly, without rebinding.
 * checked also stores the new position so that later getView calls draw the same state.
 */
package com.jalrarex.brinenex.moudles.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.TagCategoryVO;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class FindTagCategoryAdapter extends BaseAdapter {
    /**
     * Stays null when the constructor gets a null list, and every accessor checks for that.
     */
    private List<TagCategoryVO> mCategoryList = null;
    private Context mContext;

    /**
     * Index of the row drawn as checked. It starts at 0, so the first row shows as checked until
     * checked() picks another tag.
     */
    private int        mCheckedPosition = 0;

    public FindTagCategoryAdapter(Context context, List<TagCategoryVO> categoryList) {
        if (categoryList != null) {
            mCategoryList = categoryList;
        }
        mContext = context;
    }

    /**
     * Returns 0 for a null list, so the list view shows no rows in that case.
     */
    @Override
    public int getCount() {
        if (mCategoryList != null) {
            return mCategoryList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (mCategoryList != null) {
            return mCategoryList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The holder caches the three child views, so recycled rows skip the findViewById lookups.
        ViewHolder holder = null;
        if (view == null) {
           view  = LayoutInflater.from(mContext).inflate(R.layout.find_tags_category_item, null);
            holder = new ViewHolder();
            holder.mFindCategoryImage = (BaseSimpleDraweeView) view.findViewById(R.id.find_tag_category_item_image);
            holder.mFindCategoryName = (TextView) view.findViewById(R.id.find_tag_category_item_name);
            holder.mFindCategoryLayout = (LinearLayout) view.findViewById(R.id.find_tag_category_item_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (mCategoryList != null) {
            TagCategoryVO tagCategoryVO = mCategoryList.get(i);
            // Rows are styled only when the item is non-null and has a non-empty name. Otherwise
            // the view is returned without changes.
            if (tagCategoryVO != null && !StrUtils.isEmpty(tagCategoryVO.name)) {
                holder.mFindCategoryName.setText(tagCategoryVO.name);
                // Compares the row index with mCheckedPosition. With mCheckedPosition 2, row 2
                // gets the checked colours and image1, and rows 0, 1 and 3 get the unchecked
                // colours and image.
                if (i == mCheckedPosition) {
                    holder.mFindCategoryLayout.setBackgroundColor(mContext.getResources().getColor(R.color.common_green));
                    holder.mFindCategoryName.setTextColor(mContext.getResources().getColor(R.color.common_white));
                    ImageUtil.displayImage(tagCategoryVO.image1, holder.mFindCategoryImage);
                } else {
                    holder.mFindCategoryLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                    holder.mFindCategoryName.setTextColor(mContext.getResources().getColor(R.color.common_black));
                    ImageUtil.displayImage(tagCategoryVO.image, holder.mFindCategoryImage);
                }
            }
        }

        return view;
    }


    /**
     * Both arguments must be non-null or nothing happens. The position comes from indexOf, which
     * uses the list's equals. A tag that is not in the list yields -1, so no row matches on the
     * next rebind. The passed view is restyled right away, and each child is only touched if it is
     * found and has the expected type.
     */
    public void checked(View findTagCategoryItem, TagCategoryVO tag) {
        if (findTagCategoryItem != null && tag != null) {
            if (mCategoryList != null) {
                mCheckedPosition = mCategoryList.indexOf(tag);
            }
            View layout = findTagCategoryItem.findViewById(R.id.find_tag_category_item_layout);
            View name = findTagCategoryItem.findViewById(R.id.find_tag_category_item_name);
            View image = findTagCategoryItem.findViewById(R.id.find_tag_category_item_image);

            if (layout != null && layout instanceof LinearLayout) {
                ((LinearLayout) layout).setBackgroundColor(mContext.getResources().getColor(R.color.common_green));
            }
            if (name != null && name instanceof TextView) {
                ((TextView) name).setTextColor(mContext.getResources().getColor(R.color.common_white));
            }
            if (image != null && image instanceof BaseSimpleDraweeView) {
                ImageUtil.displayImage(tag.image1, (BaseSimpleDraweeView)image);
            }
        }
    }

    /**
     * Restyles the view as unchecked but leaves mCheckedPosition unchanged, so after a rebind the
     * checked row is the one set by the last checked call. It reads tag.image only when the image
     * view is found, and tag is not null-checked.
     */
    public void unChecked(View findTagCategoryItem, TagCategoryVO tag) {
        if (findTagCategoryItem != null) {
            View layout = findTagCategoryItem.findViewById(R.id.find_tag_category_item_layout);
            View name = findTagCategoryItem.findViewById(R.id.find_tag_category_item_name);
            View image = findTagCategoryItem.findViewById(R.id.find_tag_category_item_image);

            if (layout != null && layout instanceof LinearLayout) {
                ((LinearLayout) layout).setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            }
            if (name != null && name instanceof TextView) {
                ((TextView) name).setTextColor(mContext.getResources().getColor(R.color.common_black));
            }
            if (image != null && image instanceof BaseSimpleDraweeView) {
                ImageUtil.displayImage(tag.image, (BaseSimpleDraweeView)image);
            }
        }
    }

    private class ViewHolder{
        BaseSimpleDraweeView mFindCategoryImage;
        TextView mFindCategoryName;
        LinearLayout mFindCategoryLayout;
    }
}

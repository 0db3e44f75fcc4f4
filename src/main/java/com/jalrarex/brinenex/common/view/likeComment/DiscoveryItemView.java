/*
 * Renders one discovery entry as a vertical card with a background image, a title and a highlights
 * line, and opens a detail screen when tapped. Constructing the view inflates the layout and binds
 * its children, and setData then fills them. The click listener is installed only by setData and
 * reads the stored item when the tap happens, so the screen it opens follows the last non-null
 * item given.
 */
package com.jalrarex.brinenex.common.view.likeComment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.moudles.journal.JournalDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.RoutesDetailActivity;
import com.jalrarex.brinenex.moudles.recommend.ThemesDetailActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.image.ImageUtil;

public class DiscoveryItemView extends LinearLayout {

    private Context mContext;

    private BaseSimpleDraweeView mCategoryImage;

    private TextView mTitleText;

    private TextView mSubTitleText;

    /**
     * This field is public and is read by the click listener. It stays null until setData receives
     * a non-null item.
     */
    public DiscoveryItemVO mDiscoveryItemVO;

    public DiscoveryItemView(Context context) {
        super(context, null);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.home_search_result_journal_item, this, true);
        initView();
    }

    public DiscoveryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.home_search_result_journal_item, this, true);
        initView();
    }

    private void initView() {
        mCategoryImage = (BaseSimpleDraweeView) findViewById(R.id.favourite_list_item_category_image);
        mTitleText = (TextView) findViewById(R.id.favourite_list_item_title);
        mSubTitleText = (TextView) findViewById(R.id.favourite_list_item_subtitle);

        // Replaces any params from the inflated XML with full width and content height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * A null item is ignored, so the previous item, image, text and listener stay in place.
     */
    public void setData(DiscoveryItemVO discoveryItemVO) {
        if (discoveryItemVO != null) {
            mDiscoveryItemVO = discoveryItemVO;
            ImageUtil.displayImage(discoveryItemVO.background_image, mCategoryImage);
            mTitleText.setText(String.valueOf(discoveryItemVO.title));
            mSubTitleText.setText(String.valueOf(discoveryItemVO.highlights));
            setOnClickListener(mViewClickListener);
        }
    }

    /**
     * Routes by type. Type 2 with user_id above 0 opens the journal screen and passes only the
     * URL. Type 1 opens the route screen and passes the whole item. Any other case opens the theme
     * screen. For example, type 2 with user_id 0 skips the first branch and lands on the theme
     * screen. Every branch needs a non-empty getUrl().
     */
    private OnClickListener mViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDiscoveryItemVO == null || StrUtils.isEmpty(mDiscoveryItemVO.getUrl()))
                return;
            if (mDiscoveryItemVO.type == 2 && mDiscoveryItemVO.user_id > 0) {
                Intent journal = new Intent(mContext, JournalDetailActivity.class);
                journal.putExtra("journal_url", mDiscoveryItemVO.getUrl());
                mContext.startActivity(journal);
            } else if (mDiscoveryItemVO.type == 1) {
                Intent intent = new Intent(mContext, RoutesDetailActivity.class);
                intent.putExtra("find_item", mDiscoveryItemVO);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, ThemesDetailActivity.class);
                intent.putExtra("find_item", mDiscoveryItemVO);
                mContext.startActivity(intent);
            }
        }
    };
}

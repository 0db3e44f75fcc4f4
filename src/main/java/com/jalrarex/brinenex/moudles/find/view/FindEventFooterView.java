/*
 * Builds a vertical footer that lists albums as clickable rows below a fixed header layout.
 * setData clears and refills the row container from a list of AlbumVO. Each row gets its image,
 * its title and a subtitle counting journals and themes, and it stores the album url as its tag.
 * Tapping a row opens FindEventActivity with that url, and tapping the "all" text opens
 * AlbumListActivity.
 */
package com.jalrarex.brinenex.moudles.find.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.view.fresco.BaseSimpleDraweeView;
import com.jalrarex.brinenex.model.VO.AlbumVO;
import com.jalrarex.brinenex.moudles.album.AlbumListActivity;
import com.jalrarex.brinenex.moudles.find.FindEventActivity;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class FindEventFooterView extends LinearLayout {
    private Context mContext;
    private LinearLayout mContainer;
    private TextView mEventAllText;

    /**
     * Delegates to the two-argument constructor, so both paths inflate the layout through
     * initView.
     */
    public FindEventFooterView(Context context) {
        this(context, null);
    }

    public FindEventFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The listener fields are already set at this point, because field initializers run right
        // after super and before the rest of the constructor body.
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(mContext).inflate(R.layout.event_activity_footer_view, this, true);
        mEventAllText = (TextView) findViewById(R.id.event_activity_all);
        mContainer = (LinearLayout) findViewById(R.id.container);
        mEventAllText.setOnClickListener(mOnClickListener);
    }

    public void setData(List<AlbumVO> albumVOList) {
        // Clearing first makes each call replace the rows instead of appending to them. An empty
        // list leaves the container empty, but the list itself must not be null, since size is
        // called on it.
        mContainer.removeAllViews();
        if (albumVOList.size() > 0) {

            for (AlbumVO albumVO : albumVOList) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_fragment_item, null);
                BaseSimpleDraweeView img = (BaseSimpleDraweeView) v.findViewById(R.id.favourite_list_item_category_image);
                TextView title = (TextView) v.findViewById(R.id.favourite_list_item_title);
                TextView subTitle = (TextView) v.findViewById(R.id.favourite_list_item_subtitle);

                subTitle.setTextColor(getResources().getColor(R.color.common_dark_gray));
                ImageUtil.displayImage(albumVO.image, img);
                title.setText(albumVO.title);
                StringBuilder stringBuilder = new StringBuilder();
                // Subtitle parts: 3 routes and 2 themes give "<journal> x3 · <theme> x2", 0 routes
                // and 2 themes give only "<theme> x2", and zero for both leaves it empty.
                if (albumVO.routes_count > 0) {
                    stringBuilder.append(mContext.getString(R.string.common_journal));
                    stringBuilder.append(" x");
                    stringBuilder.append(albumVO.routes_count);
                }
                if (stringBuilder.length() > 0 && albumVO.themes_count > 0) {
                    stringBuilder.append(" · ");
                    stringBuilder.append(mContext.getString(R.string.common_theme));
                    stringBuilder.append(" x");
                    stringBuilder.append(albumVO.themes_count);
                } else if (stringBuilder.length() == 0 && albumVO.themes_count > 0) {
                    stringBuilder.append(mContext.getString(R.string.common_theme));
                    stringBuilder.append(" x");
                    stringBuilder.append(albumVO.themes_count);
                }
                subTitle.setText(stringBuilder.toString());
                // mAlbumClickListener reads this tag back with toString to pass the url to
                // FindEventActivity.
                v.setTag(albumVO.url);
                v.setOnClickListener(mAlbumClickListener);

                mContainer.addView(v);
            }
        }
    }

    /**
     * Attached only to the "all" text, so the id check matches that view alone.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.event_activity_all) {
                Intent intent = new Intent(mContext, AlbumListActivity.class);
                mContext.startActivity(intent);
            }
        }
    };

    private OnClickListener mAlbumClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = v.getTag().toString();
            Intent intent = new Intent(mContext, FindEventActivity.class);
            intent.putExtra(FindEventActivity.EXTRA_URL, url);
            mContext.startActivity(intent);
        }
    };

}

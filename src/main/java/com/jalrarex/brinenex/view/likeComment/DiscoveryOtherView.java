/*
 * A "more" section that fetches items related to a type name and adds one DiscoveryItemView row
 * per result. setTitleInfo starts the fetch and chooses the header. When a count is given, the
 * header shows a key-based title and the count view, and the section becomes clickable. Otherwise
 * it shows a fixed route or theme title. The fetch callbacks receive this view and call back into
 * the package-private setters. The hasCount flag links header and rows: a section with a count
 * stays visible even when no rows arrive.
 */
package com.jalrarex.brinenex.view.likeComment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.connection.DiscoveryApi;
import com.jalrarex.brinenex.util.StringUtils;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;

import java.util.List;

public class DiscoveryOtherView extends LinearLayout {
    Context context;
    private TextView titleView, newCountView;
    private View moreView;

    public DiscoveryOtherView(Context context) {
        super(context, null);
        this.context = context;
        // inflate with attachToRoot true returns the root, so moreView is this view itself. The
        // tag and click listener set on it in setTitleInfo apply to the whole section.
        moreView = LayoutInflater.from(context).inflate(R.layout.discovery_more_layout, this, true);
        bindViews();
    }

    public DiscoveryOtherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        moreView = LayoutInflater.from(context).inflate(R.layout.discovery_more_layout, this, true);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.discovery_more_title);
        newCountView = (TextView) findViewById(R.id.discovery_more_new_count_text);
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(VERTICAL);
    }

    private boolean hasCount;
    private View.OnClickListener clickListener = new MoreClickListener(this);

    public void setTitleInfo(String typeName, String fieldKey, int newCount) {
        // An empty type name does nothing: no fetch and no header change. Otherwise the fetch
        // starts before the title is chosen.
        if (!StringUtils.isEmpty(typeName)) {
            fetchMore(typeName);
            // The counted header needs both a non-empty fieldKey and a count above zero. In that
            // case the count is stored as the section's tag for the click listener. hasCount is
            // set to true here and nothing in this class resets it.
            if (!StringUtils.isEmpty(fieldKey) && newCount > 0) {
                hasCount = true;
                titleView.setText(fieldKey + "的行程");
                newCountView.setVisibility(VISIBLE);
                moreView.setTag(newCount);
                moreView.setOnClickListener(clickListener);
            } else {
                // "route" is tested before "theme", so a name containing both gets the route
                // title. A name containing neither leaves the title and count view as they were.
                if (typeName.contains("route")) {
                    titleView.setText("相关行程");
                    newCountView.setVisibility(GONE);
                } else if (typeName.contains("theme")) {
                    titleView.setText("相关去处");
                    newCountView.setVisibility(GONE);
                }
            }
        }

    }

    public void setData(String typeName) {
        // Passing a null key and zero count always takes the non-counted branch of setTitleInfo.
        setTitleInfo(typeName, null, 0);
    }

    final void setRouteCountViewShow(int count) {
        // A count of zero or less blanks the text but leaves the count view's visibility
        // unchanged.
        if (count > 0) {
            newCountView.setText(String.valueOf(count));
        } else {
            newCountView.setText("");
        }
    }

    private void fetchMore(String typeName) {
        // Any type name containing "journal" uses the journal endpoint, and every other name uses
        // the general related-items endpoint.
        if (typeName.contains("journal")) {
            DiscoveryApi.fetchRelatedJournals(context, typeName, new JournalCallback(this));
        } else {
            DiscoveryApi.fetchRelatedItems(context, typeName, new ConnectionCallback(this));
        }
    }

    final void setViewItemData(List<DiscoveryItemVO> data) {
        // Rows are appended after any existing children and none are removed, so each call with
        // data adds more rows.
        if (data != null && data.size() > 0) {
            setVisibility(VISIBLE);
            for (DiscoveryItemVO item : data) {
                DiscoveryItemView itemView = new DiscoveryItemView(context);
                itemView.setData(item);
                addView(itemView);
            }
        } else if (!hasCount) {
            setVisibility(GONE);
        }
    }

}

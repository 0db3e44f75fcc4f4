/*
 * Shows a titled block of related discovery items loaded from a URL, and adds DiscoveryItemView
 * children when the request returns. setData starts the request, choosing it by the URL, and then
 * sets the title. A given user name and positive id produce that user's trips as the title;
 * otherwise the URL's wording picks a related-route or related-place heading. The mJournal flag
 * set there decides whether an empty result hides the whole view, and only the journal request
 * fills the count text.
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
import com.jalrarex.brinenex.connection.RecommendConnectionManager;
import com.jalrarex.brinenex.connection.http.HttpResponseHandler;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryMoreVO;
import com.jalrarex.brinenex.moudles.user.ProfileActivity;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.List;

public class DiscoveryOtherView extends LinearLayout {

    private Context mContext;

    private TextView mDiscoveryMoreTitleText;

    private TextView mDiscoveryMoreCountText;

    private View mTitleView;

    /**
     * Becomes true once setData receives a non-empty user name and a positive user id, and is
     * never reset. While it is true, an empty result leaves the view visible.
     */
    private boolean mJournal;

    public DiscoveryOtherView(Context context) {
        super(context, null);
        this.mContext = context;
        mTitleView = LayoutInflater.from(context).inflate(R.layout.discovery_more_layout, this, true);
        initView();
    }

    public DiscoveryOtherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mTitleView = LayoutInflater.from(context).inflate(R.layout.discovery_more_layout, this, true);
        initView();
    }

    private void initView() {
        mDiscoveryMoreTitleText = (TextView) findViewById(R.id.discovery_more_title);
        mDiscoveryMoreCountText = (TextView) findViewById(R.id.discovery_more_new_count_text);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * An empty url returns before any request or title change. When a user name and id are given,
     * the URL is not checked for route or theme. When there is no user and the URL contains
     * neither word, the title keeps its layout value.
     */
    public void setData(String url, String fromUserName, int fromUserId) {
        if (StrUtils.isEmpty(url))
            return;
        loadRecommends(url);
        if (!StrUtils.isEmpty(fromUserName) && fromUserId > 0) {
            mJournal = true;
            mDiscoveryMoreTitleText.setText(fromUserName + "的行程");
            mDiscoveryMoreCountText.setVisibility(VISIBLE);
            // The user id travels as the view tag, and mUserRouteClickListener reads it back.
            mTitleView.setTag(fromUserId);
            mTitleView.setOnClickListener(mUserRouteClickListener);
        } else if (url.contains("route")) {
            mDiscoveryMoreTitleText.setText("相关行程");
            mDiscoveryMoreCountText.setVisibility(GONE);
        } else if (url.contains("theme")) {
            mDiscoveryMoreTitleText.setText("相关去处");
            mDiscoveryMoreCountText.setVisibility(GONE);
        }
    }

    public void setData(String url) {
        setData(url, null, 0);
    }

    private OnClickListener mUserRouteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is parsed through its string form, so the tag set in setData must format as
            // a decimal integer.
            int userId = Integer.valueOf(v.getTag().toString());
            Intent profileIntent = new Intent(mContext, ProfileActivity.class);
            profileIntent.putExtra(ProfileActivity.EXTRA_UID, userId);
            mContext.startActivity(profileIntent);
        }
    };

    /**
     * A count of zero or below clears the text instead of showing 0.
     */
    private void setRouteCountViewShow(int routeCount) {
        if (routeCount > 0) {
            mDiscoveryMoreCountText.setText(String.valueOf(routeCount));
        } else {
            mDiscoveryMoreCountText.setText("");
        }

    }

    /**
     * A URL containing journal goes to the journal endpoint, whose result carries both an item
     * list and a total. Any other URL gets a plain list with no total. Failures are ignored, which
     * leaves the view as it was.
     */
    private void loadRecommends(String url) {
        if (url.contains("journal")) {
            RecommendConnectionManager.getJournalRecommends(mContext, url, new HttpResponseHandler<DiscoveryMoreVO>() {
                @Override
                public void onSuccess(int statusCode, DiscoveryMoreVO discoveryMoreVO) {
                    if (discoveryMoreVO != null) {
                        setViewItemData(discoveryMoreVO.discoveryItemVOList);
                        setRouteCountViewShow(discoveryMoreVO.total);
                    } else {
                        setViewItemData(null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable) {

                }
            });
        } else {
            RecommendConnectionManager.getRecommends(mContext, url, new HttpResponseHandler<List<DiscoveryItemVO>>() {
                @Override
                public void onSuccess(int statusCode, List<DiscoveryItemVO> discoveryItemVOList) {
                    setViewItemData(discoveryItemVOList);
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable) {

                }
            });
        }
    }

    /**
     * Each non-empty call appends one DiscoveryItemView per item after the existing children, so a
     * second load adds to the list instead of replacing it. An empty or null list hides the view
     * unless mJournal is set.
     */
    private void setViewItemData(List<DiscoveryItemVO> discoveryItemVOList) {
        if (discoveryItemVOList != null && discoveryItemVOList.size() > 0) {
            setVisibility(VISIBLE);
            for (DiscoveryItemVO discoveryItemVO : discoveryItemVOList) {
                DiscoveryItemView discoveryItemView = new DiscoveryItemView(mContext);
                discoveryItemView.setData(discoveryItemVO);
                addView(discoveryItemView);
            }
        } else if (!mJournal){
            setVisibility(GONE);
        }
    }
}

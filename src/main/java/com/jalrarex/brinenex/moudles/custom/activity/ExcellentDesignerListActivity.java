/*
 * Shows a paged list of recommended designers and opens a designer's web page when a row is
 * tapped. The base list class calls init once to set the title and row layout. It then calls
 * requestData for each page using its currentPage counter, and this class reports each result back
 * through requestComplete. setContentAdapter fills one row per designer. One query object serves
 * every page, and its listener turns the server reply into one of three requestComplete calls.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.view.View;
import android.widget.TextView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.adapter.RecyclerViewHolder;
import com.jalrarex.brinenex.moudles.custom.model.HomeDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView;
import com.jalrarex.brinenex.moudles.setting.WebViewActivity;
import com.jalrarex.common.utils.AndroidPlatformUtil;
import com.jalrarex.common.utils.ListUtils;

import java.util.List;

/**
 * 优秀设计师推荐的分页列表; 点一位设计师打开其主页.
 */
public class ExcellentDesignerListActivity extends BaseCommonListActivity<HomeDataBean.RecommendedDesignersBean> {

    private ZnmHttpQuery<DesignerListBean> designerQuery;
    /**
     * Icon size in pixels: 72 dp converted once in init, so every row decodes the avatar at the
     * same size.
     */
    private int iconSize;

    @Override
    protected void init() {
        iconSize = AndroidPlatformUtil.dpToPx(72);
        setToolbarTitle("优秀设计师推荐");
        setItemLayout(R.layout.item_home_designer_layout);
    }

    @Override
    protected void requestData() {
        // Created on the first page request and kept, so later pages reuse one query object and
        // one listener.
        if (designerQuery == null) {
            designerQuery = new ZnmHttpQuery<>(this, DesignerListBean.class, new BaseHttpQuery.OnQueryFinishListener<DesignerListBean>() {
                @Override
                public void onFinish(DesignerListBean bean) {
                    // A reply counts as a page only when code is 1 and the list is non-empty. A
                    // non-1 code, a null list and an empty list all take the branch below.
                    if (bean.code == 1 && !ListUtils.isEmpty(bean.data)) {
                        requestComplete(bean.data, true, false);
                    } else {
                        requestComplete(null, false, true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Differs from the empty-reply call above only in its last argument. That
                    // argument is how the base class is told a request failed rather than returned
                    // nothing.
                    requestComplete(null, false, false);
                }
            });
        }
        designerQuery.doGetQuery(ServerConfig.urlWithSuffix(String.format(ServerConfig.EXCELLENT_DESIGNER_LIST, currentPage)));
    }

    @Override
    protected void setContentAdapter(RecyclerViewHolder holder, final HomeDataBean.RecommendedDesignersBean item, int position) {
        NetworkImageView icon = (NetworkImageView) holder.getView(R.id.designer_icon);
        NetworkImageView levelIcon = (NetworkImageView) holder.getView(R.id.designer_level_icon);
        TextView levelText = (TextView) holder.getView(R.id.designer_level_text);
        icon.displayImage(item.image, iconSize, iconSize, true);
        holder.setText(R.id.designer_name_text, item.name);
        // Designers that pass isZnmDesigner show the level icon and level name sent by the server.
        // All others get a fixed gray icon and a fixed label.
        if (item.isZnmDesigner()) {
            levelIcon.displayImage(item.level_icon);
            levelText.setText(item.level_name);
            levelText.setTextColor(getResources().getColor(R.color.z1));
        } else {
            levelIcon.displayImage(R.drawable.designer_level_gray_icon);
            levelText.setText("品牌设计师");
            levelText.setTextColor(getResources().getColor(R.color.b6));
        }
        // Each bind sets a new listener that replaces the one from the row's previous item, so a
        // recycled row opens the designer it currently shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The designer id is appended straight to the detail URL, and the name and image
                // are passed along to the page.
                WebViewActivity.enter(ExcellentDesignerListActivity.this, item.name, ServerConfig.DESIGNER_DETAIL_URL + item.designer_id, item.image);
            }
        });
    }

    /**
     * 推荐设计师列表的一页.
     */
    public static class DesignerListBean extends BaseProtocolBean {
        public List<HomeDataBean.RecommendedDesignersBean> data;
    }
}

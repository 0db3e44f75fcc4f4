/*
 * Shows a paged list of user reviews, either for one studio or the home-page set, with each row
 * holding a CommentView. The base list class drives paging through currentPage and requestData.
 * Page 1 may come from a list handed in through the intent instead of the network, and every later
 * page comes from one reused query whose listener reports back via requestComplete. enter starts
 * the screen with only the studio id, so a screen opened through it loads page 1 from the server.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.adapter.RecyclerViewHolder;
import com.jalrarex.brinenex.moudles.custom.model.HomeDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.view.CommentView;
import com.jalrarex.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 真实用户评价的分页列表. 带 "id" 时列出该工作室的评价, 否则列出首页推荐的评价;
 * 带 "comment" (首页已加载的评价) 时以它作为第一页.
 */
public class HomeCommentListActivity extends BaseCommonListActivity<HomeDataBean.RecommendedAppraisesBean> {

    private ZnmHttpQuery<CommentListBean> commentQuery;

    public static void enter(Context context, String id) {
        Intent intent = new Intent(context, HomeCommentListActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        setToolbarTitle("真实用户评价");
        setItemLayout(R.layout.item_common_list_container_layout);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void requestData() {
        // Read on every request. The cast holds only if the caller stored an ArrayList of reviews
        // under "comment"; a missing extra gives null.
        ArrayList<HomeDataBean.RecommendedAppraisesBean> loaded =
                (ArrayList<HomeDataBean.RecommendedAppraisesBean>) getIntent().getSerializableExtra("comment");
        // Page 1 with a non-empty handed-in list skips the network, so reloading page 1 shows the
        // same intent list again. Page 2 onward always queries the server.
        if (currentPage == 1 && !ListUtils.isEmpty(loaded)) {
            requestComplete(loaded, true, false);
            return;
        }
        if (commentQuery == null) {
            commentQuery = new ZnmHttpQuery<>(this, CommentListBean.class, new BaseHttpQuery.OnQueryFinishListener<CommentListBean>() {
                @Override
                public void onFinish(CommentListBean bean) {
                    if (bean.code == 1 && !ListUtils.isEmpty(bean.data)) {
                        requestComplete(bean.data, true, false);
                    } else {
                        // An error code, a null list and an empty list are all reported as an
                        // empty result; only onError reports a failure.
                        requestComplete(null, false, true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    requestComplete(null, false, false);
                }
            });
        }
        String studioId = getIntent().getStringExtra("id");
        String url;
        // A non-empty id selects the studio URL, which takes the id and then the page number. A
        // null or empty id falls back to the home list URL with the page number alone.
        if (!TextUtils.isEmpty(studioId)) {
            url = String.format(ServerConfig.STUDIO_COMMENT_LIST_NEW, studioId, currentPage);
        } else {
            url = String.format(ServerConfig.HOME_COMMENT_LIST, currentPage);
        }
        commentQuery.doGetQuery(ServerConfig.urlWithSuffix(url));
    }

    @Override
    protected void setContentAdapter(RecyclerViewHolder holder, HomeDataBean.RecommendedAppraisesBean item, int position) {
        ViewGroup container = (ViewGroup) holder.getView(R.id.container_layout);
        // Rows are recycled, so the previous item's comment view is removed first; otherwise
        // comment views would pile up in the container.
        container.removeAllViews();
        container.addView(CommentView.createCommentView(this, item));
    }

    /**
     * 评价列表的一页.
     */
    public static class CommentListBean extends BaseProtocolBean {
        public List<HomeDataBean.RecommendedAppraisesBean> data;
    }
}

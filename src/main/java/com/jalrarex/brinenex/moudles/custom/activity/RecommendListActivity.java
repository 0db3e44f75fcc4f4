/*
 * Shows a paged list of editor-picked articles, each row built by the same view factory the home
 * cards use. The base list class calls requestData for each page with its currentPage counter. One
 * lazily created query fetches each page, and its listener reports back through requestComplete.
 * setContentAdapter places the built card into a shared container row.
 */
package com.jalrarex.brinenex.moudles.custom.activity;

import android.view.View;
import android.view.ViewGroup;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.moudles.custom.adapter.RecyclerViewHolder;
import com.jalrarex.brinenex.moudles.custom.model.HomeDataBean;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean;
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig;
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery;
import com.jalrarex.brinenex.moudles.custom.view.HomeRecommendAdapter;
import com.jalrarex.common.utils.ListUtils;

import java.util.List;

/**
 * 编辑精选: 推荐文章的分页列表, 每条的样式与首页卡片相同 (HomeRecommendAdapter).
 */
public class RecommendListActivity extends BaseCommonListActivity<HomeDataBean.RecommendedArticlesBean> {

    private ZnmHttpQuery<ArticleListBean> articleQuery;

    @Override
    protected void init() {
        setToolbarTitle("编辑精选");
        setItemLayout(R.layout.item_common_list_container_layout);
    }

    @Override
    protected void requestData() {
        // Built once and reused for every page, so the listener is not recreated for each page.
        if (articleQuery == null) {
            articleQuery = new ZnmHttpQuery<>(this, ArticleListBean.class, new BaseHttpQuery.OnQueryFinishListener<ArticleListBean>() {
                @Override
                public void onFinish(ArticleListBean bean) {
                    if (bean.code == 1 && !ListUtils.isEmpty(bean.data)) {
                        requestComplete(bean.data, true, false);
                    } else {
                        // Covers a non-1 code as well as a null or empty list; only onError is
                        // reported as a failure.
                        requestComplete(null, false, true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    requestComplete(null, false, false);
                }
            });
        }
        articleQuery.doGetQuery(ServerConfig.urlWithSuffix(String.format(ServerConfig.HOME_RECOMMEND_LIST, currentPage)));
    }

    @Override
    protected void setContentAdapter(RecyclerViewHolder holder, HomeDataBean.RecommendedArticlesBean item, int position) {
        ViewGroup container = (ViewGroup) holder.getView(R.id.container_layout);
        // Container rows are recycled, so the previous article's card is removed before the new
        // one is added.
        container.removeAllViews();
        View itemView = HomeRecommendAdapter.bindView(this, item);
        // bindView can return null. The row is then left empty rather than still showing an
        // earlier item's card.
        if (itemView != null) {
            container.addView(itemView);
        }
    }

    /**
     * 推荐文章列表的一页.
     */
    public static class ArticleListBean extends BaseProtocolBean {
        public List<HomeDataBean.RecommendedArticlesBean> data;
    }
}

/*
 * Collects article clicks and article-started orders in memory, turns them into JSON for upload,
 * then clears them. Each event stamps its own time in seconds when it is built, so the upload
 * reports when it happened, not when it was sent.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import com.google.gson.Gson;
import com.jalrarex.brinenex.moudles.custom.protocol.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地积累的文章点击和下单统计, 以 JSON 上报 (userapi/track) 后清空.
 */
public class StatisticsBean extends BaseBean implements Serializable {

    /**
     * Both lists start empty, so the add methods and `toJson` never see null.
     */
    public List<ArticleClickBean> click = new ArrayList<>();
    public List<ArticleOrderBean> order = new ArrayList<>();

    public StatisticsBean() {
    }

    public void addClickEvent(ArticleClickBean event) {
        click.add(event);
    }

    public void addOrderEvent(ArticleOrderBean event) {
        order.add(event);
    }

    /**
     * Clearing only after a successful upload keeps events that failed to send for the next try.
     */
    public void clear() {
        click.clear();
        order.clear();
    }

    /**
     * Gson writes the public fields, so the JSON has a `click` array and an `order` array.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * 文章里的一次点击: type 为点击的对象类别, id 为该对象 (如设计师) 的 id.
     */
    public static class ArticleClickBean implements Serializable {
        public String article_id;
        public int type;
        public String id;
        public long time;

        public ArticleClickBean(String articleId, int type, String id) {
            this.article_id = articleId;
            this.type = type;
            this.id = id;
            // Epoch seconds, using integer division: for example 12345 ms becomes 12.
            this.time = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * 由文章进入下单流程.
     */
    public static class ArticleOrderBean implements Serializable {
        public String article_id;
        public long time;

        public ArticleOrderBean(String articleId) {
            this.article_id = articleId;
            // Same seconds stamp as a click, taken when the order flow starts.
            this.time = System.currentTimeMillis() / 1000;
        }
    }
}

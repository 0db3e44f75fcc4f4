/*
 * Holds one saved search entry. Sorting by `index` puts the newest entries first or last.
 */
package com.jalrarex.brinenex.moudles.custom.model;

/**
 * 一条搜索历史: index 越大越新.
 */
public class SearchSortBean {
    public int index;
    public String content;

    public SearchSortBean(int index, String content) {
        this.index = index;
        this.content = content;
    }
}

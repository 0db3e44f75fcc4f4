package com.jalrarex.brinenex.model.enumType;

/**
 * Sub type of a feed entry: what the followed user did with the resource.
 */
public enum FeedSubType {
    SUB_TYPE_LIKE(1), SUB_TYPE_REPOST(2);

    private final int value;

    FeedSubType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

package com.jalrarex.brinenex.moudles.sync;

/**
 * Kind of favourite; value() is the "type" code of a favourite, the same as the discovery item
 * types (1 route, 2 theme, 3 journal, 4 location; the favourites filter offers 1, 2 and 4).
 */
public enum FavoriteType {
    ROUTE(1), THEME(2), JOURNAL(3), LOCATION(4);

    private final int value;

    FavoriteType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

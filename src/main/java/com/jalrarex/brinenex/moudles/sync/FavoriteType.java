package com.jalrarex.brinenex.moudles.sync;

/**
 * Kind of favourite; value() is the "type" code of a favourite (the favourites filter uses 1
 * journal, 2 theme and 4 location).
 */
public enum FavoriteType {
    JOURNAL(1), THEME(2), ROUTE(3), LOCATION(4);

    private final int value;

    FavoriteType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

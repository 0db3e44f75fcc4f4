package com.jalrarex.brinenex.moudles.sync;

/**
 * Kind of record a change log entry is about; value() is the "entity" code exchanged with the
 * sync server.
 */
public enum ChangedEntity {
    PLAN(1), DAILY(2), DAILY_SEQ(3), LOC(4), LOC_SEQ(5), MEMO(6), TRANSPORT(7), POI_COMMENT(8),
    CUSTOM_POI(9), FAVOURITE(10), JOURNAL(11), ITINEARY(12);

    private final int value;

    ChangedEntity(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

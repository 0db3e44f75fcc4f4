package com.jalrarex.brinenex.moudles.sync;

/**
 * What happened to a record; value() is the "change_type" code exchanged with the sync server.
 */
public enum ChangedType {
    CREATE(1), UPDATE(2), DELETE(3);

    private final int value;

    ChangedType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

package com.jalrarex.brinenex.model.enumType;

/**
 * Kind of node stored in the location table (column node_type); rows from before node types are 0, places.
 */
public enum LocationNodeType {
    LOCATION(0), MEMO(1), TRANSPORT(2);

    private final int value;

    LocationNodeType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

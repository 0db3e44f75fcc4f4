package com.jalrarex.brinenex.model.enumType;

/**
 * Row types of a plan's day list (also the adapters' view types).
 */
public enum PlanDetailItemType {
    DAYITEM(1), LOCATION(2), MEMO(3), TRANSPORT(4);

    private final int value;

    PlanDetailItemType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

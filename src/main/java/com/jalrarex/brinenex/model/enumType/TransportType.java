package com.jalrarex.brinenex.model.enumType;

/**
 * Transport kinds of a transport node (transport_type in its detail JSON).
 */
public enum TransportType {
    FLIGHT(1), TRAIN(2), BUS(3);

    private final int value;

    TransportType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

/*
 * Stand-in for the Wildfire IM client's PersistFlag (cn.wildfirechat; no registry serves it): how a
 * content type is kept. Everything sent through the in-memory ChatManager is kept.
 */
package cn.wildfirechat.message.core;

public enum PersistFlag {
    No_Persist(0),
    Persist(1),
    Persist_And_Count(3),
    Transparent(4);

    private final int value;

    PersistFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

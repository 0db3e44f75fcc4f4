package com.jalrarex.brinenex.model.enumType;

/**
 * Kinds of resources that are shared, reposted, favoured or listed in feeds (the server's
 * type/res_type values). Route, theme and journal use the discovery item types 1 to 3.
 */
public enum ResourceType {
    ROUTE(1), THEME(2), JOURNAL(3), POI(4), POI_COMMENT(6), USER(7), TOPIC(8), ALBUM(9), EVENT(10),
    USER_POI(11), NORMALPRODUCT(12), ORDER(13);

    private final int value;

    ResourceType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The type with this value, or null when none has it.
     */
    public static ResourceType valueOf(int value) {
        for (ResourceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}

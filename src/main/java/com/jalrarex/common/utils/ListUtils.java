/*
 * Collection helpers that accept null: the emptiness test counts null as empty.
 */
package com.jalrarex.common.utils;

import java.util.Collection;
import java.util.List;

public class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The items' strings joined with separator: [1, 2] and "," give "1,2"; null gives "".
     */
    public static String join(List<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                // Items go through String.valueOf, so a null item shows as "null".
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }
}

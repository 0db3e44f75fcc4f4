/*
 * Declares a position-selection callback and a boolean query that the implementer answers through
 * changePage().
 */
package com.jalrarex.brinenex.common.callback.common;

public interface PageSelectCallback {
    public void select(int position);

    public boolean changePage();
}

/*
 * Generic callback reporting an item and its new checked state.
 */
package com.jalrarex.brinenex.common.logic;

public interface CheckedCallBack<T> {
    void checked(T t, Boolean isChecked);
}

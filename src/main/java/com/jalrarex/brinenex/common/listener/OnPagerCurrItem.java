/*
 * Callback receiving an int as the current pager item.
 */
package com.jalrarex.brinenex.common.listener;

public interface OnPagerCurrItem {
    public void OnCurrItem(int currItem);
}

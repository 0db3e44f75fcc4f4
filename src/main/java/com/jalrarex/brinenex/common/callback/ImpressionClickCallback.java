/*
 * Declares two click callbacks that each pass only the clicked item's list position.
 */
package com.jalrarex.brinenex.common.callback;

public interface ImpressionClickCallback {
    public void clickImpression(int position);

    public void clickImpressionCount(int position);
}

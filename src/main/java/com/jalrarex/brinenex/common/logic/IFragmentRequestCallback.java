/*
 * Lets a fragment ask its host to enter or leave full screen.
 */
package com.jalrarex.brinenex.common.logic;

public interface IFragmentRequestCallback {
    void requestFullScreen();

    void cancelFullScreen();
}

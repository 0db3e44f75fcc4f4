/*
 * A no-op OptionObserver whose option is always zero and which ignores value changes.
 */
package com.jalrarex.brinenex.moudles.order.views;

public class BaseOptionObserver<T> implements BaseOrderItemView.OptionObserver<T> {

    @Override
    public int getOption() {
        return 0;
    }

    @Override
    public void onValueChange(T t) {

    }
}

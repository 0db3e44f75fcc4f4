/*
 * Callbacks the plan detail presenter uses for loading and refreshing.
 */
package com.jalrarex.brinenex.moudles.plan.view;

public interface IPlanDetailView {
    void showLoading();

    void hideLoading();

    void notifyViewDataChanged();
}

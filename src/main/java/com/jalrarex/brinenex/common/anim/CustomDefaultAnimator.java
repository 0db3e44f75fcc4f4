/*
 * Keeps RecyclerView's default item animations, logs when move, change and add animations finish,
 * and tells an optional listener each time a remove animation ends.
 */
package com.jalrarex.brinenex.common.anim;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.util.Logger;

public class CustomDefaultAnimator extends DefaultItemAnimator {

    /**
     * Null until setOnAnimatorListener is called; while it is null, finished removals are not
     * reported.
     */
    public OnAnimatorListener onAnimatorListener;

    public CustomDefaultAnimator() {
        super();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        super.endAnimation(item);
    }

    @Override
    public void onRemoveStarting(RecyclerView.ViewHolder item) {
        super.onRemoveStarting(item);
    }

    @Override
    public void onMoveFinished(RecyclerView.ViewHolder item) {
        super.onMoveFinished(item);
        Logger.d("TAG", "onMoveFinished");
    }

    @Override
    public void onChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
        super.onChangeFinished(item, oldItem);
        Logger.d("TAG", "onChangeFinished");
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        super.onAddFinished(item);
        Logger.d("TAG", "onAddFinished");
    }

    /**
     * 移除动画结束时通知监听者
     */
    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder item) {
        super.onRemoveFinished(item);
        // DefaultItemAnimator calls this once per removed holder, so removing three items fires
        // onRemoveEnd three times.
        if (onAnimatorListener != null) {
            onAnimatorListener.onRemoveEnd();
        }
    }

    public void setOnAnimatorListener(OnAnimatorListener onAnimatorListener) {
        this.onAnimatorListener = onAnimatorListener;
    }

    /**
     * The callback receives no holder, so a listener cannot tell which removal ended.
     */
    public interface OnAnimatorListener {
        public void onRemoveEnd();
    }

}

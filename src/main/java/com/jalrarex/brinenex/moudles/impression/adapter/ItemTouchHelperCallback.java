/*
 * Drives drag reordering of a RecyclerView through ItemTouchHelper. Dragging starts on long press,
 * only view type 1 rows can move, and swiping does nothing. Each move goes to an
 * ItemTouchHelperListener with both positions shifted down by one. Rows that implement
 * ItemTouchHelperViewHolder are told when a drag begins and ends, except the row at adapter
 * position 0.
 */
package com.jalrarex.brinenex.moudles.impression.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.moudles.plan.helper.ItemTouchHelperViewHolder;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemTouchHelperListener mCallback;

    public ItemTouchHelperCallback(ItemTouchHelperListener callback) {
        this.mCallback = callback;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int type = viewHolder.getItemViewType();
        // Only items of view type 1 can be dragged, in all directions; swiping is disabled
        if (type == 1) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        if (mCallback != null) {
            // Both positions are reduced by one, so dragging from adapter position 3 onto 5
            // reports onItemMove(2, 4).
            mCallback.onItemMove(viewHolder.getAdapterPosition() - 1, target.getAdapterPosition() - 1);
        }
        // Returning true tells ItemTouchHelper the move was accepted, even when no listener is
        // set.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // NO-OP
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // clearView runs when the interaction ends; the row at position 0 is skipped here, as it
        // is in onSelectedChanged.
        if (viewHolder instanceof ItemTouchHelperViewHolder && viewHolder.getAdapterPosition() != 0) {
            ItemTouchHelperViewHolder itemViewHolder =
                    (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Rows are notified only when a drag or swipe begins.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder && viewHolder.getAdapterPosition() != 0) {
            ItemTouchHelperViewHolder itemViewHolder =
                    (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
                        RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    public interface ItemTouchHelperListener {

        /**
         * Called when an item has been dragged far enough to trigger a move.
         *
         * @param fromPosition The start position of the moved item.
         * @param toPosition   The resolved position of the moved item.
         */
        void onItemMove(int fromPosition, int toPosition);
    }
}

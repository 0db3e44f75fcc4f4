/*
 * Maps list positions to adapter positions, so only the adapter's own rows can be long-press
 * dragged up or down or used as drop targets. Each move is passed on to the adapter, and
 * onItemMoveOver tells it when a row's drag ends. Rows whose holders implement
 * ItemTouchHelperViewHolder are told when dragging starts and when the row is cleared.
 */
package com.jalrarex.brinenex.moudles.plan.callback;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.common.view.recyclerview.BaseRecyclerView;
import com.jalrarex.brinenex.moudles.plan.helper.ItemTouchHelperAdapter;
import com.jalrarex.brinenex.moudles.plan.helper.ItemTouchHelperViewHolder;

/**
 * Drag-only reordering for a list of the given adapter, which may sit inside a BaseRecyclerView
 * with header and footer rows: those rows never move, and positions handed to the adapter are
 * its own (header rows taken off). The drop is reported through onItemMoveOver.
 */
public class PlanArrangeTouchCallback extends ItemTouchHelper.Callback {

    private ItemTouchHelperAdapter mAdapter;

    public PlanArrangeTouchCallback(ItemTouchHelperAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * The adapter's own position of a row, or -1 for a header or footer row.
     */
    protected int toAdapterPosition(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // NO_POSITION occurs for a row that is being removed or not yet laid out; it is treated
        // like a header.
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return -1;
        }
        if (recyclerView instanceof BaseRecyclerView) {
            // Example: with 2 header rows, list position 3 becomes adapter position 1 and position
            // 0 becomes -2.
            position -= ((BaseRecyclerView) recyclerView).getHeaderViewsCount();
        }
        // Without a RecyclerView.Adapter there is no item count to check, so only the lower bound
        // applies. With 5 items, a shifted position of 5 or more is a footer and gives -1.
        int count = mAdapter instanceof RecyclerView.Adapter ? ((RecyclerView.Adapter) mAdapter).getItemCount() : Integer.MAX_VALUE;
        return position >= 0 && position < count ? position : -1;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (toAdapterPosition(recyclerView, viewHolder) < 0) {
            // Header and footer rows get no drag directions and no swipe directions.
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Keeps a dragged row from being dropped onto a header or footer.
        return toAdapterPosition(recyclerView, target) >= 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = toAdapterPosition(recyclerView, viewHolder);
        int to = toAdapterPosition(recyclerView, target);
        if (from < 0 || to < 0) {
            return false;
        }
        // The adapter's answer tells the helper whether the move took place.
        return mAdapter.onItemMove(from, to);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is disabled.
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state here is a drag start, since swiping is off.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
        // Runs every time a drag ends, even when the row was dropped back where it started.
        mAdapter.onItemMoveOver();
    }
}

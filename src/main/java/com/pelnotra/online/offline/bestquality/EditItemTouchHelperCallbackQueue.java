/*
 * Connects an ItemTouchHelper to a queue adapter. Vertical drags become onItemMove calls with the
 * source and target positions, and sideways swipes in either direction become onItemDismiss. View
 * holders that implement ItemTouchHelperViewHolder get onItemSelected when a drag starts and
 * onItemClear when the gesture ends. clearView then calls onDrop, so the adapter can act once per
 * finished gesture rather than on every intermediate move.
 */
package com.pelnotra.online.offline.bestquality;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.pelnotra.online.offline.bestquality.presenters.ItemTouchHelperAdapter;
import com.pelnotra.online.offline.bestquality.presenters.ItemTouchHelperViewHolder;

/**
 * Drag up and down to reorder the queue, swipe sideways to remove a song.
 */
public class EditItemTouchHelperCallbackQueue extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;

    public EditItemTouchHelperCallbackQueue(ItemTouchHelperAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // If the adapter returns true, ItemTouchHelper treats the row as moved to the target
        // position; false leaves it where it was.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchHelperViewHolder) {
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
        // Runs once each gesture is over, so onDrop follows the last onItemMove of a drag.
        mAdapter.onDrop();
    }
}

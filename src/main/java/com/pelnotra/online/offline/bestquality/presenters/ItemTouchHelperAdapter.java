/*
 * Callbacks for list item moves, dismissals and drops; only onItemMove returns a value, a boolean.
 */
package com.pelnotra.online.offline.bestquality.presenters;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
    void onDrop();
}

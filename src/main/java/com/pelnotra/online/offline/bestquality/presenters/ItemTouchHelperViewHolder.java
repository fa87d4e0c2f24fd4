package com.pelnotra.online.offline.bestquality.presenters;

/**
 * Implemented by view holders; each onItemSelected is later followed by onItemClear for the same
 * gesture.
 */
public interface ItemTouchHelperViewHolder {
    /**
     * Called when an item starts being moved or swiped.
     * Implementations should update the item view to indicate its active state.
     */
    void onItemSelected();


    /**
     * Called when the move or swipe has ended and the item's active state should be cleared.
     */
    void onItemClear();
}

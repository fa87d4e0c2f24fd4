/*
 * A single callback, onLoadMore, that takes no arguments and returns nothing.
 */
package com.pelnotra.online.offline.bestquality.presenters;

public interface OnLoadMoreListener {
    void onLoadMore();
}

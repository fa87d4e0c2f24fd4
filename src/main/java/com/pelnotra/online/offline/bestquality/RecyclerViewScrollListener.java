/*
 * Drives paging for a list with a linear layout manager. Once both setters have been called, a
 * downward scroll that reaches the last row calls onLoadMore. The loading flag then blocks further
 * calls until the item count rises above the count recorded at that request.
 */
package com.pelnotra.online.offline.bestquality;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelnotra.online.offline.bestquality.presenters.OnLoadMoreListener;

/**
 * Asks for the next page once the last row scrolls into view, and again only after the list has grown.
 */
public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager linearLayoutManager;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    private int previousTotal;

    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    public void setLoadMoreListeneer(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Scrolls with no downward movement are ignored, as are scrolls before both setters have
        // been called.
        if (dy <= 0 || linearLayoutManager == null || onLoadMoreListener == null) {
            return;
        }
        int totalItemCount = linearLayoutManager.getItemCount();
        // For example, a request made at 20 items stays pending until the count exceeds 20, so a
        // page that adds nothing triggers no further request.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
        }
        if (!loading && linearLayoutManager.findLastVisibleItemPosition() >= totalItemCount - 1) {
            loading = true;
            previousTotal = totalItemCount;
            onLoadMoreListener.onLoadMore();
        }
    }
}

/*
 * Checks that RecyclerViewScrollListener asks for more items once when the list reaches its end,
 * and not again until the item count grows. A 300 by 500 view with 100 px rows shows five rows at
 * a time, which sets the scroll distances used below.
 */
package com.pelnotra.online.offline.bestquality;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.online.offline.bestquality.presenters.OnLoadMoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewScrollListenerTest {
    /**
     * Mutable so the list can grow mid-test; the adapter reads it on every count.
     */
    private int itemCount = 20;
    private int loads;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    };

    /**
     * Measures and lays out at a fixed size so scroll offsets map directly to row indexes.
     */
    private static void layout(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 300, 500);
    }

    @Test
    public void loadsMoreOnceAtTheEndAndAgainOnlyAfterTheListGrew() {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerViewScrollListener scrollListener = new RecyclerViewScrollListener();
        scrollListener.setLinearLayoutManager(linearLayoutManager);
        scrollListener.setLoadMoreListeneer(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        layout(recyclerView);

        // An offset of 500 shows items 5 to 9 of 20, short of the end.
        recyclerView.scrollBy(0, 500);
        assertEquals(0, loads);
        // Scrolling clamps at the maximum offset of 1500 (2000 px of content minus the 500 px
        // view), which leaves item 19 as the last visible row.
        recyclerView.scrollBy(0, 5000);
        assertEquals(1, loads);
        // Leaving the end and returning while the count is still 20 does not trigger another load.
        recyclerView.scrollBy(0, -300);
        recyclerView.scrollBy(0, 300);
        assertEquals(1, loads);

        // With 38 rows the maximum offset becomes 3300. Scrolling 100 to offset 1600 shows items
        // 16 to 20, far from the new end.
        itemCount = 38;
        adapter.notifyDataSetChanged();
        layout(recyclerView);
        recyclerView.scrollBy(0, 100);
        assertEquals(1, loads);
        recyclerView.scrollBy(0, 5000);
        assertEquals(2, loads);
    }
}

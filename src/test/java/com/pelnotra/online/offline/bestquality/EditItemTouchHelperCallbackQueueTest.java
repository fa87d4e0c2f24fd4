/*
 * Drives EditItemTouchHelperCallbackQueue through a real ItemTouchHelper on a laid-out
 * RecyclerView. Every callback it forwards to the adapter or a view holder is recorded in one
 * shared list. Holder and QueueAdapter only append a line per call, so the final string shows both
 * which hooks ran and in what order.
 */
package com.pelnotra.online.offline.bestquality;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.online.offline.bestquality.presenters.ItemTouchHelperAdapter;
import com.pelnotra.online.offline.bestquality.presenters.ItemTouchHelperViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditItemTouchHelperCallbackQueueTest {
    /**
     * Shared by holder and adapter, so their entries interleave in the order the calls happened.
     */
    private final ArrayList<String> calls = new ArrayList<>();

    private class Holder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            calls.add("selected " + getAdapterPosition());
        }

        @Override
        public void onItemClear() {
            calls.add("clear " + getAdapterPosition());
        }
    }

    private class QueueAdapter extends RecyclerView.Adapter<Holder> implements ItemTouchHelperAdapter {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            // Rows are 100 px tall, so all four fit in the 500 px view and each one has a bound
            // holder after layout.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new Holder(row);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        /**
         * Returns true without notifying the adapter, so holder positions do not change; that is
         * why the later clear and dismiss still report 0 and 2.
         */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            calls.add("move " + fromPosition + " " + toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
            calls.add("dismiss " + position);
        }

        @Override
        public void onDrop() {
            calls.add("drop");
        }
    }

    @Test
    public void dragMovesSwipeDismissesAndReleaseClearsAndDrops() {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        QueueAdapter adapter = new QueueAdapter();
        ItemTouchHelper.Callback callback = new EditItemTouchHelperCallbackQueue(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 300, 500);
        RecyclerView.ViewHolder first = recyclerView.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder third = recyclerView.findViewHolderForAdapterPosition(2);

        int flags = callback.getMovementFlags(recyclerView, first);
        // Movement flags hold drag directions in bits 16 to 23 and swipe directions in bits 8 to
        // 15. Shifting and masking recovers each one: vertical drag and sideways swipe.
        assertEquals(ItemTouchHelper.UP | ItemTouchHelper.DOWN, flags >> 16 & 0xff);
        assertEquals(ItemTouchHelper.START | ItemTouchHelper.END, flags >> 8 & 0xff);

        // startDrag selects the holder in drag state, which reaches onItemSelected and logs
        // "selected 0".
        itemTouchHelper.startDrag(first);
        callback.onMove(recyclerView, first, third);
        // clearView is expected to clear the holder first and then call onDrop on the adapter,
        // giving "clear 0" before "drop".
        callback.clearView(recyclerView, first);
        // The swipe reaches onItemDismiss with the holder's unchanged position 2.
        callback.onSwiped(third, ItemTouchHelper.START);
        assertEquals("[selected 0, move 0 2, clear 0, drop, dismiss 2]", calls.toString());
    }
}

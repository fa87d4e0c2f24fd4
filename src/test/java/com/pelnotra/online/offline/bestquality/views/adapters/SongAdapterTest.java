/*
 * Checks the song list's title filter and its row highlighting on three songs, two of which
 * contain "Blue". ArtistsAdapterTest shares the static filter helper. It starts a filter pass and
 * waits for the pass's listener, because the result is delivered only through the main looper.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;

import com.pelnotra.online.offline.bestquality.R;

import com.pelnotra.online.offline.bestquality.models.SongInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongAdapterTest {

    private final ArrayList<SongInfoModel> songs = new ArrayList<>(Arrays.asList(
            new SongInfoModel(1, "Blue Sky", "1", "Anna", 200000, "/a.mp3", ""),
            new SongInfoModel(2, "Red River", "2", "Ben", 180000, "/b.mp3", ""),
            new SongInfoModel(3, "Deep Blue", "3", "Cleo", 240000, "/c.mp3", "")));
    /**
     * No context or third argument is given. The filter tests never bind rows, and the highlight
     * test binds them inside a RecyclerView attached to an activity.
     */
    private final SongAdapter adapter = new SongAdapter(null, songs, null);

    static void filter(Filter filter, String query) throws InterruptedException {
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must be effectively final.
        final boolean[] done = {false};
        filter.filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        // Waits up to about 5 s (500 rounds of 10 ms), idling the main looper each round so the
        // posted result is delivered; the assertion fails if the listener never ran.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    @Test
    public void matchingQueryShowsOnlyMatchingTitles() throws Exception {
        // "blue" matches "Blue Sky" and "Deep Blue" regardless of case, and the two keep their
        // order from the source list.
        filter(adapter.getFilter(), "blue");

        assertTrue(adapter.isSearch);
        assertEquals(2, adapter.getItemCount());
        assertEquals("Blue Sky", adapter.SongList.get(0).getSongName());
        assertEquals("Deep Blue", adapter.SongList.get(1).getSongName());
    }

    @Test
    public void queryWithoutMatchShowsNothing() throws Exception {
        filter(adapter.getFilter(), "green");

        assertTrue(adapter.isSearch);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void emptyQueryRestoresTheCallersList() throws Exception {
        // The "red" pass first narrows the list to one song, so the empty query has to undo a real
        // search.
        filter(adapter.getFilter(), "red");
        filter(adapter.getFilter(), "");

        assertFalse(adapter.isSearch);
        // assertSame requires the very list object passed in, not a copy with equal contents.
        assertSame(songs, adapter.SongList);
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void rowBackgroundFollowsTheSongsSelection() {
        // Set before the list is attached, so the first binding of row 0 already sees the
        // selection.
        songs.get(0).setSelected(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ContextCompat.getColor(activity, R.color.translucent_black2), rowColor(recyclerView, 0));
        assertEquals(Color.TRANSPARENT, rowColor(recyclerView, 1));
    }

    private int rowColor(RecyclerView recyclerView, int position) {
        // Throws ClassCastException if a row's background is not a plain ColorDrawable.
        return ((ColorDrawable) recyclerView.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }
}

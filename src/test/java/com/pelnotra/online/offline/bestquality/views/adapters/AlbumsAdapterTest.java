/*
 * Robolectric tests of AlbumsAdapter's filter on album names; each query runs through
 * SongAdapterTest.filter and is checked by the adapter's item count.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import com.pelnotra.online.offline.bestquality.models.AlbumsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlbumsAdapterTest {

    /**
     * Three albums, with one name containing "disco" in any case and one starting with "para".
     */
    private final ArrayList<AlbumsModel> albums = new ArrayList<>(Arrays.asList(
            new AlbumsModel(1, "Parachutes", "", "10", "Coldplay"),
            new AlbumsModel(2, "Discovery", "", "14", "Daft Punk"),
            new AlbumsModel(3, "Random Access Memories", "", "13", "Daft Punk")));
    private final AlbumsAdapter adapter = new AlbumsAdapter(null, albums, null);

    @Test
    public void filterMatchesAlbumNameIgnoringCase() throws Exception {
        // "DISCO" matches only Discovery with case ignored, so one album shows.
        SongAdapterTest.filter(adapter.getFilter(), "DISCO");

        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void emptyQueryShowsEveryAlbumAgain() throws Exception {
        SongAdapterTest.filter(adapter.getFilter(), "para");
        // An empty query after "para" must bring back all 3, so the filter works from the full
        // list and not the narrowed one.
        SongAdapterTest.filter(adapter.getFilter(), "");

        assertEquals(3, adapter.getItemCount());
    }
}

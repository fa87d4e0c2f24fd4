/*
 * Checks the artist list's search filter on three artists, using SongAdapterTest.filter to wait
 * for each asynchronous filter pass; with no context given, only filtering and item counts are
 * exercised.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import com.pelnotra.online.offline.bestquality.models.ArtistsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ArtistsAdapterTest {

    private final ArrayList<ArtistsModel> artists = new ArrayList<>(Arrays.asList(
            new ArtistsModel("Adele", "1", "2", "20"),
            new ArtistsModel("Coldplay", "2", "5", "50"),
            new ArtistsModel("Daft Punk", "3", "4", "40")));
    private final ArtistsAdapter adapter = new ArtistsAdapter(null, artists, null);

    @Test
    public void filterMatchesNameIgnoringCase() throws Exception {
        // "COLD" differs in case from "Coldplay" and occurs in no other name, so exactly one row
        // must remain.
        SongAdapterTest.filter(adapter.getFilter(), "COLD");

        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void emptyQueryShowsEveryArtistAgain() throws Exception {
        SongAdapterTest.filter(adapter.getFilter(), "x");
        assertEquals(0, adapter.getItemCount());

        SongAdapterTest.filter(adapter.getFilter(), "");
        assertEquals(3, adapter.getItemCount());
        // Removing from the caller's list after an empty query drops the count from 3 to 2, so the
        // adapter is expected to show that very list, not a copy.
        artists.remove(0);
        assertEquals(2, adapter.getItemCount());
    }
}

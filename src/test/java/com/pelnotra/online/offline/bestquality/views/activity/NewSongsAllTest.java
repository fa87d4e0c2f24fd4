/*
 * Robolectric tests of NewSongsAll, whose title and list depend on the extras it is opened with:
 * favourites from StorageUtil, an artist's tracks, a chart's tracks, or the new songs when no
 * extras are given. open() builds the screen from key and value pairs and keeps its controller so
 * tearDown can close it, while shown() and title() read what the screen displays. One test checks
 * that TopCharts and TopArtists open their songs with the right extras. Another checks that a
 * failed request hides the spinner and shows a toast.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.standins.OnlineStandIn;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NewSongsAll's four lists, the last three from the online stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewSongsAllTest {
    private Application app;
    private ActivityController<NewSongsAll> screen;

    @Before
    public void setUp() throws Exception {
        app = AppUnderTest.install();
        OnlineStandIn.start(new File("stubs/host/catalog/online.txt"));
    }

    @After
    public void tearDown() {
        // screen is still null if a test never called open, and no service is ever started here,
        // so close gets null for it.
        AppUnderTest.close(null, screen);
    }

    private NewSongsAll open(String... extras) {
        Intent intent = new Intent(app, NewSongsAll.class);
        // Extras are read as key, value pairs, so callers pass an even number of strings.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        screen = Robolectric.buildActivity(NewSongsAll.class, intent).setup();
        return screen.get();
    }

    private List<String> shown() throws Exception {
        return AppUnderTest.texts(screen.get().findViewById(R.id.newSongsAllRecyclerView));
    }

    private String title() {
        return ((TextView) screen.get().findViewById(R.id.newSongsAllTitle)).getText().toString();
    }

    @Test
    public void favouritesListTheStoredSongs() throws Exception {
        new StorageUtil(app).storeOnlineFavSongs(new SongInfoModel(123L, "Lanterns", "23", "Kito Lane", 199000L,
                "https://api.fanburst.com/tracks/fb104/stream?client_id=YOUR_CLIENT_ID", "https://i.imgur.com/fb104.png"));

        // The favsong value under FavouriteSongs selects the favourites list.
        open("FavouriteSongs", "favsong");

        assertEquals(app.getString(R.string.Favourite_songs), title());
        assertTrue(shown().contains("Lanterns"));
    }

    @Test
    public void noFavouritesShowAnEmptyList() {
        NewSongsAll all = open("FavouriteSongs", "favsong");

        // With nothing stored, the adapter exists but holds zero rows, and the progress spinner is
        // hidden rather than left showing.
        assertEquals(0, ((RecyclerView) all.findViewById(R.id.newSongsAllRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, all.findViewById(R.id.newSongsAllProgress).getVisibility());
    }

    @Test
    public void artistListsTheArtistsTracks() throws Exception {
        open("ArtistsID", "123", "ArtistsName", "Nova Reyes", "ArtistsArt", "https://i.imgur.com/fb101.png");

        assertEquals("Nova Reyes", title());
        assertTrue(shown().containsAll(Arrays.asList("Paper Boats", "Glass Harbour")));
        // Exactly two rows, so the list holds the artist's two named tracks and nothing more.
        assertEquals(2, ((RecyclerView) screen.get().findViewById(R.id.newSongsAllRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void topChartsAndTopArtistsOpenTheirSongs() throws Exception {
        TopCharts charts = Robolectric.buildActivity(TopCharts.class).setup().get();
        RecyclerView chartGrid = charts.findViewById(R.id.topGridRecyclerView);
        // The chart grid lists six charts; tapping Billboard starts an activity whose ChartsName
        // extra is that chart's name.
        assertEquals(6, chartGrid.getAdapter().getItemCount());
        AppUnderTest.tap(chartGrid, "Billboard");
        assertEquals("Billboard", shadowOf(charts).getNextStartedActivity().getStringExtra("ChartsName"));

        TopArtists artists = Robolectric.buildActivity(TopArtists.class).setup().get();
        // The expected name is read from Utility.getArtists at index 1, the same index as the row
        // tapped below.
        String artist = Utility.getArtists().get(1).getArtistsName();
        AppUnderTest.row(artists.<RecyclerView>findViewById(R.id.topGridRecyclerView), 1).performClick();
        Intent opened = shadowOf(artists).getNextStartedActivity();
        assertEquals(NewSongsAll.class.getName(), opened.getComponent().getClassName());
        assertEquals(artist, opened.getStringExtra("ArtistsName"));
    }

    @Test
    public void chartListsTheChartsTracks() throws Exception {
        open("ChartsName", "Lowfields", "ChartArt", "https://i.imgur.com/714sznO.png");

        assertEquals("Lowfields", title());
        assertTrue(shown().containsAll(Arrays.asList("Sunday Static", "Orbit Love")));
    }

    @Test
    public void newSongsListsAllOfThePlaylistAndATapPlays() throws Exception {
        NewSongsAll all = open();
        assertTrue(shown().containsAll(Arrays.asList("Paper Boats", "Orbit Love")));
        // Six rows means the whole playlist is listed.
        assertEquals(6, ((RecyclerView) all.findViewById(R.id.newSongsAllRecyclerView)).getAdapter().getItemCount());

        AppUnderTest.tap(all.findViewById(R.id.newSongsAllRecyclerView), "Orbit Love");

        // The tap starts the service with the PlayNewAudio action, and the stored queue's current
        // index points at the tapped song.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.pelnotra.online.offline.bestquality.PlayNewAudio", started.getAction());
        assertEquals("Orbit Love", new StorageUtil(app).loadAudio().get(new StorageUtil(app).loadAudioIndex()).getSongName());
    }

    @Test
    public void failedRequestShowsAMessageAndHidesTheSpinner() throws Exception {
        // A '#' in the name ends the URL's query there, so the server refuses the request.
        NewSongsAll all = open("ArtistsName", "AC#DC");

        // The spinner has to be hidden on failure too, so its disappearing marks the end of the
        // request; the toast then holds the Songs_not_loaded text.
        AppUnderTest.waitUntil(() -> all.findViewById(R.id.newSongsAllProgress).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.Songs_not_loaded), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the Online tab of MainActivity and the SearchSongOnline screen against catalog files
 * loaded in setUp. The tests check list contents, the rebuild after a lost connection, and that
 * tapping a row plays the expected stream. Loading happens in the background and posts to the main
 * looper, so waitFor runs queued tasks and sleeps until a condition holds. tap turns the service
 * intent that a click sends into a running MediaPlayerService by hand.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;
import com.pelnotra.online.offline.bestquality.standins.OnlineStandIn;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.MediaPlayerService;
import com.pelnotra.online.offline.bestquality.views.activity.MainActivity;
import com.pelnotra.online.offline.bestquality.views.activity.SearchSongOnline;
import com.pelnotra.online.offline.bestquality.views.adapters.SectionsPageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Online tab (OnlinePlaySupport) and the online search (SearchSongOnline) against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
        OnlineStandIn.start(new File("stubs/host/catalog/online.txt"));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Gives up after 20 s without failing; the assertions that follow then report what did not
        // arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // At most 500 tasks per round, so a task that keeps reposting itself cannot trap the
            // loop, and the 20 ms sleep lets background threads post their results.
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            Thread.sleep(20);
        }
    }

    private static int count(RecyclerView list) {
        // Gives 0 for a list not yet found or not yet given an adapter, so it can be polled while
        // a page is still loading.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String title(RecyclerView list, int position, int view) {
        // Needs the row laid out; findViewHolderForAdapterPosition gives null otherwise, and this
        // throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(view)).getText().toString();
    }

    /** Taps a row and starts the player as the system would; returns what it plays. */
    private MediaPlayerService tap(RecyclerView list, int position) throws InterruptedException {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent, and onStartCommand is called with start id 1.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        // Returns once playback starts or after waitFor's 20 s, whichever comes first.
        waitFor(() -> service.mediaPlayer.isPlaying());
        return service;
    }

    /** Opens the online search for query; returns the Fanburst and SoundCloud tabs' views. */
    private View[] search(String query) {
        AppCompatActivity search = Robolectric.buildActivity(SearchSongOnline.class,
                new Intent(app, SearchSongOnline.class).putExtra("Resultquery", query)).setup().get();
        View[] tabs = new View[2];
        // Tabs are placed by fragment type, whatever order the fragment manager lists them in; a
        // tab that was never created leaves its slot null.
        for (Fragment page : search.getSupportFragmentManager().getFragments()) {
            if (page instanceof FanburstFragment) tabs[0] = page.getView();
            if (page instanceof SoundcloudFragment) tabs[1] = page.getView();
        }
        return tabs;
    }

    private static Fragment onlineTab(MainActivity activity) {
        // Looked up on each call, not cached, so callers get the tab's current view after each
        // rebuild.
        return ((SectionsPageAdapter) activity.viewPager.getAdapter()).getFragment(1);
    }

    @Test
    public void onlineTabShowsNewSongsAndTopArtistsAndATapPlaysTheStream() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = onlineTab(activity).getView();
        RecyclerView newSongs = tab.findViewById(R.id.newSongsRecyclerView);
        RecyclerView artists = tab.findViewById(R.id.topArtistsRecyclerView);
        // Also waits for the first row to be laid out, since title and tap need its view holder.
        waitFor(() -> count(newSongs) == 5 && newSongs.findViewHolderForAdapterPosition(0) != null);

        assertEquals(5, count(newSongs));
        assertEquals(6, count(artists));
        assertEquals("Paper Boats", title(newSongs, 0, R.id.onlineTitle));
        MediaPlayerService service = tap(newSongs, 0);
        // The expected data source is the first new song's stream address, so the tap must hand
        // the player that row's track.
        assertEquals(DataSource.toDataSource("https://api.fanburst.com/tracks/fb101/stream?client_id=YOUR_CLIENT_ID"),
                shadowOf(service.mediaPlayer).getDataSource());
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void withoutNetworkTheNoInternetPageShowsAndRetryRebuildsTheTab() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; the Online tab then shows a page
        // without the new-songs list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View offline = onlineTab(activity).getView();
        assertNull(offline.findViewById(R.id.newSongsRecyclerView));
        // a song marked favourite meanwhile (the now-playing menu's broadcast) is listed once the page is rebuilt
        new StorageUtil(activity).storeOnlineFavSongs(new SongInfoModel(123L, "Lanterns", "23", "Kito Lane", 199000L,
                "https://api.fanburst.com/tracks/fb104/stream?client_id=YOUR_CLIENT_ID", "https://i.imgur.com/fb104.png"));
        ((OnlinePlaySupport) onlineTab(activity)).updateFavList();

        // A connected Wi-Fi network is restored before the retry click, so the rebuilt tab can
        // load its lists.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        offline.findViewById(R.id.recreateOnClick).performClick();
        // The tab's view is read again on each poll because the retry builds a new one; the old
        // offline view never holds the lists.
        waitFor(() -> count(onlineTab(activity).getView().<RecyclerView>findViewById(R.id.newSongsRecyclerView)) == 5);

        assertEquals(5, count(onlineTab(activity).getView().<RecyclerView>findViewById(R.id.newSongsRecyclerView)));
        assertEquals(1, count(onlineTab(activity).getView().<RecyclerView>findViewById(R.id.favSongsRecyclerView)));

        // the online page's own refresh rebuilds it with the same five songs and six charts, not twice as many
        onlineTab(activity).getView().findViewById(R.id.recreateOnClick).performClick();
        View rebuilt = onlineTab(activity).getView();
        waitFor(() -> count(rebuilt.findViewById(R.id.newSongsRecyclerView)) > 0);
        assertEquals(5, count(rebuilt.findViewById(R.id.newSongsRecyclerView)));
        assertEquals(6, count(rebuilt.findViewById(R.id.topChartsRecyclerView)));
    }

    @Test
    public void onlineSearchFillsBothServicesTabsAndATapPlays() throws Exception {
        View[] tabs = search("love");
        // Both tabs use the same id for their result list, so each list is found inside its own
        // tab's view.
        RecyclerView[] lists = {tabs[0].findViewById(R.id.searchResultRecyclerview), tabs[1].findViewById(R.id.searchResultRecyclerview)};
        // Waits until both lists have rows and the second tab's first row is laid out, because
        // title and tap read that holder.
        waitFor(() -> count(lists[0]) > 0 && count(lists[1]) > 0 && lists[1].findViewHolderForAdapterPosition(0) != null);

        assertEquals(10, count(lists[0]));
        assertEquals("Orbit Love", title(lists[0], 0, R.id.onlineTitle));
        // SoundCloud's first page starts at its first track
        assertEquals(2, count(lists[1]));
        assertEquals("Love Theory", title(lists[1], 0, R.id.onlineTitle));
        int last = count(lists[1]) - 1;
        // trim allows for whitespace around the shown title.
        assertEquals("Love Tape", title(lists[1], last, R.id.onlineTitle).trim());
        // The last row is tapped, so the stream played must be that row's track, not the first.
        MediaPlayerService service = tap(lists[1], last);
        assertEquals(DataSource.toDataSource("http://api.soundcloud.com/tracks/5105/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID"),
                shadowOf(service.mediaPlayer).getDataSource());
    }

    @Test
    public void onlineSearchSendsTheWholeQueryWithItsAmpersand() throws Exception {
        // no track holds "Love & Theory"; cut at the "&", the query would list the "Love" tracks
        View[] tabs = search("Love & Theory");
        // Both progress views going GONE marks the end of both searches; with no results, there
        // are no rows to wait for.
        waitFor(() -> tabs[0].findViewById(R.id.search_progress).getVisibility() == View.GONE
                && tabs[1].findViewById(R.id.search_progress).getVisibility() == View.GONE);

        assertEquals(0, count(tabs[0].findViewById(R.id.searchResultRecyclerview)));
        assertEquals(0, count(tabs[1].findViewById(R.id.searchResultRecyclerview)));
        assertEquals(View.VISIBLE, tabs[1].findViewById(R.id.noResultLayout).getVisibility());
    }
}

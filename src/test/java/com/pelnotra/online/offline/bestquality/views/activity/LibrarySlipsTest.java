/*
 * Robolectric tests of the main screen's library tabs (songs, artists, genres, playlists and
 * folders), run over a media store that MediaStoreStandIn fills from a catalog file. The lists
 * load on AsyncTask's serial executor and reach their RecyclerViews through the main looper, so
 * the tests poll with waitUntil. Two helpers either hold that executor or drain it, which pins
 * down what is shown before and after a background load. The tests check that rebuilt tabs keep
 * their row counts, that sorts chosen early still apply, and that rows change only on the main
 * thread. They also check how the duration, folder and search filters narrow the lists.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.adapters.SectionsPageAdapter;
import com.pelnotra.online.offline.bestquality.views.fragments.Artists;
import com.pelnotra.online.offline.bestquality.views.fragments.Genres;
import com.pelnotra.online.offline.bestquality.views.fragments.Playlists;
import com.pelnotra.online.offline.bestquality.views.fragments.Songs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibrarySlipsTest {
    private Application app;
    private StorageUtil storage;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, so the screens' permission checks pass
        // and they go on to query the media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The media store's content is installed from the catalog file before any screen queries
        // it.
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
        storage = new StorageUtil(app);
    }

    /** Runs the main looper in short steps (its spinners never let it go idle) until done is true. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each a 20 ms sleep plus 50 ms of looper time, about 6 s of wall
        // clock; the sleep gives background threads real time, while idleFor runs the main-thread
        // work they post.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The check is repeated after the loop, so a condition never met fails with "timed out"
        // instead of letting the test go on with a half-loaded screen.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static int rows(RecyclerView list) {
        // A list with no adapter yet counts as zero rows, so callers can poll before the first
        // load is handed over.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Holds back the app's background tasks (they run one at a time) until the latch is counted down. */
    private static CountDownLatch holdBackgroundTasks() {
        CountDownLatch release = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task after another, so this blocking task keeps every AsyncTask
        // queued behind it from starting until countDown; callers release it in finally so a
        // failed step cannot leave the executor stuck.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        return release;
    }

    /** Waits, without running the main looper, until the background tasks queued so far are done. */
    private static void awaitBackgroundTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queued behind every earlier task on the serial executor, this countDown runs only once
        // they have finished; the main looper is not run, so what they posted to it stays
        // unhandled.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** The list of each library tab (songs, artists, genres, playlists) and of the folder opened in the folders tab. */
    private static RecyclerView[] libraryLists(SectionsPageAdapter tabs) {
        // Index 6 is the folders tab, and its first child fragment is the opened folder's list,
        // which exists only after a folder has been tapped.
        Fragment folder = tabs.getFragment(6).getChildFragmentManager().getFragments().get(0);
        return new RecyclerView[]{tabs.getFragment(0).getView().findViewById(R.id.recyclerView),
                tabs.getFragment(2).getView().findViewById(R.id.recyclerView_artist),
                tabs.getFragment(4).getView().findViewById(R.id.recyclerView_genre),
                tabs.getFragment(5).getView().findViewById(R.id.recyclerView_playlist),
                folder.getView().findViewById(R.id.recyclerView)};
    }

    @Test
    public void rebuiltTabsListEachRowOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SectionsPageAdapter tabs = (SectionsPageAdapter) main.viewPager.getAdapter();
        // Opening the Download folder first gives the folders tab the child list that libraryLists
        // reads.
        AppUnderTest.tap(tabs.getFragment(6).getView().findViewById(R.id.recyclerView_files), "Download");
        waitUntil(() -> !tabs.getFragment(6).getChildFragmentManager().getFragments().isEmpty());
        RecyclerView[] before = libraryLists(tabs);
        waitUntil(() -> Arrays.stream(before).allMatch(list -> rows(list) > 0));
        // The row counts are taken once every list has rows; they are the baseline that each
        // rebuilt list has to match exactly, so a duplicated load would show up as a larger count.
        int[] shown = Arrays.stream(before).mapToInt(LibrarySlipsTest::rows).toArray();

        // The pager's refresh builds every tab's view again on the same fragments.
        tabs.notifyDataSetChanged();
        // The lists are looked up again after the refresh instead of reusing the earlier
        // RecyclerViews.
        RecyclerView[] after = libraryLists(tabs);
        waitUntil(() -> Arrays.stream(after).allMatch(list -> rows(list) > 0));

        // Equal arrays mean each tab and the folder list show every row once after the rebuild,
        // none dropped and none doubled.
        assertArrayEquals(shown, Arrays.stream(after).mapToInt(LibrarySlipsTest::rows).toArray());
    }

    @Test
    public void sortChosenBeforeTheListsLoadOrdersThemOnceLoaded() throws Exception {
        // Background loads are held back, so the three sorts below are chosen while no list has
        // loaded yet.
        CountDownLatch release = holdBackgroundTasks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SectionsPageAdapter tabs = (SectionsPageAdapter) main.viewPager.getAdapter();
        try {
            // Tabs 0, 2 and 4 are songs, artists and genres, and each is made current so that the
            // sort menu item applies to it.
            for (int tab : new int[]{0, 2, 4}) {
                main.viewPager.setCurrentItem(tab, false);
                shadowOf(main).clickMenuItem(R.id.sortOrderOption);
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // descending
            }
        } finally {
            // The release happens in finally, so the serial executor is freed even if a menu step
            // throws.
            release.countDown();
        }
        Songs songs = (Songs) tabs.getFragment(0);
        Artists artists = (Artists) tabs.getFragment(2);
        Genres genres = (Genres) tabs.getFragment(4);
        RecyclerView genreList = genres.getView().findViewById(R.id.recyclerView_genre);
        // Songs and artists count as ready once their adapters exist; genres count as ready once
        // the shown list has rows.
        waitUntil(() -> songs.songAdapter != null && artists.artistsAdapter != null && rows(genreList) > 0);
        // These first entries are checked on the loaded lists, so they reflect the sort chosen
        // before loading.
        assertEquals("Élan Vital", songs.SongList.get(0).getSongName());
        assertEquals("Unknown artist", artists.ArtistList.get(0).getArtistsName());
        assertEquals("Rock", genres.Genrelist.get(0).getGenreName());

        // A search and its end leave the genres shown in a list of their own; a sort still orders the rows shown.
        main.onSearch("o", 4);
        main.onSearch("", 4);
        shadowOf(main).clickMenuItem(R.id.sortOrderOption);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // ascending
        // The check reads the texts of the genre rows actually shown rather than Genrelist, so it
        // covers the list that the search left in place.
        assertEquals("Jazz", AppUnderTest.texts(genreList).get(0));
    }

    @Test
    public void reloadsChangeTheShownRowsOnlyOnTheMainThread() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SectionsPageAdapter tabs = (SectionsPageAdapter) main.viewPager.getAdapter();
        RecyclerView songList = tabs.getFragment(0).getView().findViewById(R.id.recyclerView);
        RecyclerView playlistList = tabs.getFragment(5).getView().findViewById(R.id.recyclerView_playlist);
        waitUntil(() -> rows(songList) > 0 && rows(playlistList) > 0);
        int songRows = rows(songList), playlistRows = rows(playlistList);
        // Measuring and laying out at 1080 by 300 gives the list a real size, so scrollBy below
        // acts on a laid-out view.
        songList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        songList.layout(0, 0, 1080, 300);

        // With tasks held, updateSongs and updatePlaylist can only queue their reloads; the scroll
        // and 250 ms of looper time run main-thread work while the songs reload is still pending.
        CountDownLatch release = holdBackgroundTasks();
        try {
            ((Songs) tabs.getFragment(0)).updateSongs();
            songList.scrollBy(0, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            ((Playlists) tabs.getFragment(5)).updatePlaylist();
        } finally {
            release.countDown();
        }
        // Drains the reloads without running the main looper, so any rows they hand over are still
        // waiting in its queue.
        awaitBackgroundTasks();
        // The reloads have read their rows, but the lists shown change only when they are handed over.
        assertEquals(0, rows(songList));
        assertEquals(0, rows(playlistList));

        // Once the looper runs, the handed-over rows have to match the counts from before the
        // reload, so nothing is lost or doubled.
        waitUntil(() -> rows(songList) > 0 && rows(playlistList) > 0);
        assertEquals(songRows, rows(songList));
        assertEquals(playlistRows, rows(playlistList));
    }

    /** The Songs tab once loaded, with the Download folder saved, the folder switch as given and a 30-second duration filter. */
    private Songs songsTabFiltered(boolean folderSwitch) throws InterruptedException {
        // The stored folder path has % at both ends, so it matches any path that contains
        // /Download/.
        storage.storeFolderPaths(new ArrayList<>(Collections.singletonList("%/Download/%")));
        storage.setfolderFilterSwitchStatus(folderSwitch);
        storage.setDurationFilter(30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Songs songs = (Songs) ((SectionsPageAdapter) main.viewPager.getAdapter()).getFragment(0);
        // The adapter is set when the filtered load is handed to the list, so waiting on it waits
        // for the first load.
        waitUntil(() -> songs.songAdapter != null);
        return songs;
    }

    @Test
    public void durationFilterWithFolderSwitchOffListsSongsOfEveryFolder() throws Exception {
        Songs songs = songsTabFiltered(false);

        // Every song but the 20-second jingle, the Music folder's as well.
        assertEquals(8, songs.SongList.size());
    }

    @Test
    public void clearedFoldersNoLongerFilterTheSongs() throws Exception {
        final Songs songs = songsTabFiltered(true);
        assertEquals(1, songs.SongList.size());   // the Download folder's song of 30 seconds or more

        storage.storeFolderPaths(new ArrayList<>());
        // The adapter in place before the reload is kept, so the wait ends only when the reload
        // installs a new one; a plain non-null check would already pass.
        final Object filtered = songs.songAdapter;
        songs.updateSongs();
        waitUntil(() -> songs.songAdapter != filtered);

        // With no folders stored, the switch no longer narrows the list, which leaves the same 8
        // songs as with the switch off while the duration filter still applies.
        assertEquals(8, songs.SongList.size());
    }

    @Test
    public void searchWithNoMatchEmptiesGenresPlaylistsAndFolders() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SectionsPageAdapter tabs = (SectionsPageAdapter) main.viewPager.getAdapter();
        int[] lists = {R.id.recyclerView_genre, R.id.recyclerView_playlist, R.id.recyclerView_files};
        String[] queries = {"rock", "recent", "download"};
        // Tabs 4, 5 and 6 are paired by offset with the genre, playlist and files lists, and with
        // a query each of them should match.
        for (int tab = 4; tab <= 6; tab++) {
            final RecyclerView list = tabs.getFragment(tab).getView().findViewById(lists[tab - 4]);
            waitUntil(() -> rows(list) > 0);

            main.onSearch(queries[tab - 4], tab);
            // A matching query has to leave rows first, so the later zero comes from the failed
            // match and not from an empty tab.
            assertTrue(rows(list) > 0);
            main.onSearch("zzz", tab);
            assertEquals("tab " + tab, 0, rows(list));
        }
    }
}

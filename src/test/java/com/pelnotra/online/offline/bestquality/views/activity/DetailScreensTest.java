/*
 * Robolectric tests that tapping a row on MainActivity's Artists, Albums, Genres or Folders tab
 * shows that row's songs. setUp brings up MainActivity with its Songs tab already filled, and
 * tearDown closes it together with any detail screen the test opened. open() taps the row showing
 * the given text, checks that the recorded start intent targets the expected class, builds that
 * screen from the intent and keeps its controller in detail. The tests pass tab positions 2, 3, 4
 * and 6 to the page adapter for the four tabs, and read rows back as text through AppUnderTest.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.views.adapters.SectionsPageAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tap on a row of the Artists, Albums, Genres and Folders tabs opens that row's songs. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private ActivityController<MainActivity> main;
    /**
     * Set by open(); the folder test never calls open(), so it stays null there and close() skips
     * it.
     */
    private ActivityController<?> detail;

    @Before
    public void setUp() throws Exception {
        AppUnderTest.install();
        main = AppUnderTest.startMain();
    }

    @After
    public void tearDown() {
        // Null for the service: these screens are closed without one.
        AppUnderTest.close(null, main, detail);
    }

    private RecyclerView tabList(int tab, int listId) {
        // Needs the page at that position to have been created already, or getView() below returns
        // null.
        Fragment page = ((SectionsPageAdapter) main.get().viewPager.getAdapter()).getFragment(tab);
        return page.getView().findViewById(listId);
    }

    /** Taps the row showing text on the tab and opens the screen that the tap starts. */
    private <T extends BaseActivity> T open(int tab, int listId, String text, Class<T> screen) throws Exception {
        AppUnderTest.tap(tabList(tab, listId), text);
        // Robolectric records startActivity instead of launching, so the intent is read back here
        // and the screen is built from it by hand.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> opened = Robolectric.buildActivity(screen, started).setup();
        detail = opened;
        return opened.get();
    }

    @Test
    public void artistOpensItsAlbums() throws Exception {
        ArtistSong artist = open(2, R.id.recyclerView_artist, "Amber Coast", ArtistSong.class);

        List<String> shown = AppUnderTest.texts(artist.findViewById(R.id.recyclerView_artistSong));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Low Tide", "Night Ferry")));
        // The catalog gives this artist's list three items in all, two of them the albums named
        // above.
        assertEquals(3, ((RecyclerView) artist.findViewById(R.id.recyclerView_artistSong)).getAdapter().getItemCount());
    }

    @Test
    public void albumOpensItsSongs() throws Exception {
        AlbumsSong album = open(3, R.id.recyclerView_album, "Quiet Engines", AlbumsSong.class);

        List<String> shown = AppUnderTest.texts(album.findViewById(R.id.albumsDetails_reyclerView));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Copper Wire", "Under Static")));
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.albumsDetails_reyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void albumBesideAnotherOfTheSameTitleListsOnlyItsOwnSongs() throws Exception {
        // Salt and Cedar moves to a second album called "Low Tide", as by another artist.
        try (ContentProviderClient media = main.get().getContentResolver().acquireContentProviderClient("media")) {
            // Reaches the provider's "db" field directly, which works only because the local
            // content provider lives in the test's own process.
            SQLiteDatabase store = ReflectionHelpers.getField(media.getLocalContentProvider(), "db");
            // Gives only that song a different album id, so it no longer shares an album with the
            // other songs titled Low Tide.
            store.execSQL("UPDATE audio SET album_id = 99 WHERE title = 'Salt and Cedar'");
        }
        AlbumsSong album = open(3, R.id.recyclerView_album, "Low Tide", AlbumsSong.class);

        List<String> shown = AppUnderTest.texts(album.findViewById(R.id.albumsDetails_reyclerView));
        // The shown texts are the failure message; the album must keep just one song after the
        // move.
        assertEquals(shown.toString(), 1, ((RecyclerView) album.findViewById(R.id.albumsDetails_reyclerView)).getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumTakesItsColourFromItsArt() throws Exception {
        AlbumsSong album = open(3, R.id.recyclerView_album, "Night Ferry", AlbumsSong.class);
        // The cast below needs the screen's background to be a ColorDrawable, and the waited-for
        // value 0xFF182078 is that colour.
        View screen = album.findViewById(R.id.coordinatorLayout);

        // The album's art is #1A237E (stubs/host/catalog/songs.txt): its dark vibrant swatch, in Palette's 5 bits a channel.
        AppUnderTest.waitUntil(() -> ((ColorDrawable) screen.getBackground()).getColor() == 0xFF182078);
    }

    @Test
    public void genreOpensItsSongs() throws Exception {
        GenresSong genre = open(4, R.id.recyclerView_genre, "Jazz", GenresSong.class);

        List<String> shown = AppUnderTest.texts(genre.findViewById(R.id.recyclerView_artistSongAllSong));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Blue Hour", "Slow Rain Waltz")));
        assertEquals(2, ((RecyclerView) genre.findViewById(R.id.recyclerView_artistSongAllSong)).getAdapter().getItemCount());
    }

    @Test
    public void folderShowsItsSongs() throws Exception {
        // Tapping a folder swaps in a child fragment on the same tab rather than starting a
        // screen, so the test waits for that fragment to appear.
        Fragment folders = ((SectionsPageAdapter) main.get().viewPager.getAdapter()).getFragment(6);
        AppUnderTest.tap(tabList(6, R.id.recyclerView_files), "Lena Ward");
        AppUnderTest.waitUntil(() -> !folders.getChildFragmentManager().getFragments().isEmpty());

        // The first child fragment is taken as the folder's song list.
        Fragment songs = folders.getChildFragmentManager().getFragments().get(0);
        List<String> shown = AppUnderTest.texts(songs.getView().findViewById(R.id.recyclerView));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Copper Wire", "Under Static")));
        assertEquals(2, ((RecyclerView) songs.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}

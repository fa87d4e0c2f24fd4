package com.pelnotra.online.offline.bestquality.views.activity;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.adapters.SectionsPageAdapter;
import com.pelnotra.online.offline.bestquality.views.fragments.Songs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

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
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
        storage = new StorageUtil(app);
    }

    /** Runs the main looper in short steps (its spinners never let it go idle) until done is true. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void durationFilterWithFolderSwitchOffListsSongsOfEveryFolder() throws Exception {
        storage.storeFolderPaths(new ArrayList<>(Collections.singletonList("%/Download/%")));
        storage.setfolderFilterSwitchStatus(false);
        storage.setDurationFilter(30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Songs songs = (Songs) ((SectionsPageAdapter) main.viewPager.getAdapter()).getFragment(0);

        waitUntil(() -> songs.songAdapter != null);

        // Every song but the 20-second jingle, the Music folder's as well.
        assertEquals(8, songs.SongList.size());
    }

    @Test
    public void searchWithNoMatchEmptiesGenresPlaylistsAndFolders() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SectionsPageAdapter tabs = (SectionsPageAdapter) main.viewPager.getAdapter();
        int[] lists = {R.id.recyclerView_genre, R.id.recyclerView_playlist, R.id.recyclerView_files};
        String[] queries = {"rock", "recent", "download"};
        for (int tab = 4; tab <= 6; tab++) {
            final RecyclerView list = tabs.getFragment(tab).getView().findViewById(lists[tab - 4]);
            waitUntil(() -> rows(list) > 0);

            main.onSearch(queries[tab - 4], tab);
            assertTrue(rows(list) > 0);
            main.onSearch("zzz", tab);
            assertEquals("tab " + tab, 0, rows(list));
        }
    }
}

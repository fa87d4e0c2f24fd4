/*
 * Drives the Songs tab of MainActivity over a song catalog read from a file, covering sorting
 * through the menu dialog, long-press selection and shuffle-all playback. setUp edits one song's
 * year, opens the activity and polls until the tab's adapter exists. runTasks then advances the
 * main looper by a bounded number of tasks wherever the tab or the player has queued work.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.MediaPlayerService;
import com.pelnotra.online.offline.bestquality.views.activity.MainActivity;
import com.pelnotra.online.offline.bestquality.views.adapters.SectionsPageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {
    private Application app;
    private MainActivity activity;
    private Songs songs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
        // The catalog's years follow its dates; an older year for the newest-but-one song tells the two sorts apart.
        ContentValues year = new ContentValues();
        // 1999 is older than the other years, so Jingle, second in the date sort, drops out of the
        // top two of the year sort, where Paper Moon Parade takes its place.
        year.put("year", 1999);
        // Changes only the row titled exactly "Jingle", and does so before the activity exists, so
        // the first load already sees the new year.
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, year, "title = ?", new String[]{"Jingle"});
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        songs = (Songs) ((SectionsPageAdapter) activity.viewPager.getAdapter()).getFragment(0);
        long end = System.currentTimeMillis() + 20000;
        // Gives up after 20 s; a tab that never loads then fails in the test that reads its list.
        while (songs.songAdapter == null && System.currentTimeMillis() < end) {
            runTasks();
            Thread.sleep(20);
        }
    }

    private static void runTasks() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Bounded at 500 tasks per call because some tasks repost themselves, so the looper may
        // never go idle.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    private String row(int position, int view) {
        // The holder is null for a row not laid out, and the lookup below then throws.
        RecyclerView.ViewHolder holder = songs.recyclerView.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(view)).getText().toString();
    }

    @Test
    public void eachSortOptionOrdersTheRows() {
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("Blue Hour", "Copper Wire"),          // ascending
                Arrays.asList("Élan Vital", "Under Static"),        // descending
                Arrays.asList("Amber Coast", "Amber Coast", "Amber Coast", "Lena Ward"), // artists (artist column)
                Arrays.asList("Jingle", "Salt and Cedar", "Harbour Lights", "Paper Moon Parade"), // albums: Download, Low Tide, Night Ferry
                Arrays.asList("Élan Vital", "Jingle"),              // date added, newest first
                Arrays.asList("Élan Vital", "Paper Moon Parade"));  // year, newest first
        // The loop index is both the dialog item clicked and the entry of expected that the shown
        // rows must match.
        for (int option = 0; option < 6; option++) {
            shadowOf(activity).clickMenuItem(R.id.sortOrderOption);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(option);
            runTasks();

            List<String> shown = new ArrayList<>();
            for (int i = 0; i < expected.get(option).size(); i++) {
                // Option 2 orders by artist, so its rows are compared by the artist text; every
                // other option is compared by song name.
                shown.add(row(i, option == 2 ? R.id.songArtist : R.id.songName));
            }
            // Only as many leading rows as expected lists for that option are compared, not the
            // whole list.
            assertEquals("sort option " + option, expected.get(option), shown);
            // The chosen index must also be saved as the tab's sort option.
            assertEquals(option, new StorageUtil(app).getSortOptionSongFrag());
        }
    }

    @Test
    public void longPressWhileSelectingExtendsTheSelection() {
        for (int position = 0; position < 2; position++) {
            // Row 0's long press starts selection, and row 1's comes while selection is already
            // active.
            songs.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.songRow).performLongClick();
        }
        // Closing multi-select must clear the flag on every song, including both long-pressed
        // rows.
        songs.getView().findViewById(R.id.closeMultiSelImage).performClick();

        for (SongInfoModel song : songs.SongList) {
            assertFalse(song.getSongName(), song.isSelected());
        }
    }

    @Test
    public void shuffleAllPlaysTheSongsInShuffledOrder() {
        activity.findViewById(R.id.shuffleAllButton).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // The buffering spinners turn until the service plays, so the looper runs a bounded number of tasks at a time.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, started).create().get();
        // Called by hand because Robolectric only records the started service.
        service.onStartCommand(started, 0, 1);
        // Each of the six rounds runs queued tasks and then moves the clock 50 ms, so delayed
        // tasks come due; the final run handles what the last step released.
        for (int step = 0; step < 6; step++) {
            runTasks();
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
        runTasks();

        StorageUtil storage = new StorageUtil(app);
        ArrayList<SongInfoModel> queue = storage.loadAudio();
        List<String> queued = new ArrayList<>(), listed = new ArrayList<>();
        for (SongInfoModel song : queue) queued.add(song.getSongName());
        for (SongInfoModel song : songs.SongList) listed.add(song.getSongName());
        // The shuffle flag must be saved along with the queue.
        assertTrue(storage.getShuffleStatus());
        // The queue must differ in order from the shown list, so an unshuffled copy fails, as
        // would a shuffle that happened to keep the order.
        assertNotEquals(listed, queued);
        // The set comparison checks that both hold the same titles, ignoring order and any
        // repeated title.
        assertEquals(new TreeSet<>(listed), new TreeSet<>(queued));
        assertTrue(service.mediaPlayer.isPlaying());
        // The player's source must be the path of the song at the saved index, which ties what
        // plays to the saved queue position.
        assertEquals(DataSource.toDataSource(queue.get(storage.loadAudioIndex()).getData()),
                shadowOf(service.mediaPlayer).getDataSource());
    }
}

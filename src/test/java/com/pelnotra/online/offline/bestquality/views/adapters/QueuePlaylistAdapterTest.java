/*
 * Checks that editing the play queue on the QueuePlaylist screen keeps the stored playing index on
 * the same song. Each test stores the queue A, B, C and an index, opens the screen, edits through
 * its adapter, and reads the queue back from StorageUtil after onDrop.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.os.Looper;

import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.activity.QueuePlaylist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueuePlaylistAdapterTest {

    private StorageUtil storageUtil;

    @Before
    public void storeQueue() {
        storageUtil = new StorageUtil(RuntimeEnvironment.getApplication());
        storageUtil.storeAudio(new ArrayList<>(Arrays.asList(
                new SongInfoModel(1, "A", "1", "Anna", 200000, "/a.mp3", ""),
                new SongInfoModel(2, "B", "2", "Ben", 200000, "/b.mp3", ""),
                new SongInfoModel(3, "C", "3", "Cleo", 200000, "/c.mp3", ""))));
    }

    private QueuePlaylistAdapter openQueue() throws InterruptedException {
        QueuePlaylist queuePlaylist = Robolectric.buildActivity(QueuePlaylist.class).setup().get();
        // The screen sets its adapter field later, so this polls up to 500 times at 10 ms, running
        // the main looper between waits, and fails if the field stays null.
        for (int i = 0; i < 500 && queuePlaylist.adapter == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(queuePlaylist.adapter);
        return queuePlaylist.adapter;
    }

    @Test
    public void reorderKeepsTheIndexOnThePlayingSong() throws Exception {
        storageUtil.storeAudioIndex(0);
        QueuePlaylistAdapter adapter = openQueue();

        // A plays at index 0; moving it to 2 gives B, C, A, so the index must follow A to 2.
        adapter.onItemMove(0, 2);
        adapter.onDrop();

        assertEquals("A", storageUtil.loadAudio().get(2).getSongName());
        assertEquals(2, storageUtil.loadAudioIndex());
    }

    @Test
    public void swipingAnEarlierSongMovesTheIndexBack() throws Exception {
        storageUtil.storeAudioIndex(2);
        QueuePlaylistAdapter adapter = openQueue();

        // C plays at index 2; removing A leaves B, C, so C's index drops to 1.
        adapter.onItemDismiss(0);
        adapter.onDrop();

        assertEquals(2, storageUtil.loadAudio().size());
        assertEquals(1, storageUtil.loadAudioIndex());
    }
}

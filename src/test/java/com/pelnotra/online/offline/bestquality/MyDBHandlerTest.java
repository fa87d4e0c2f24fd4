/*
 * Checks that MyDBHandler keeps a persistent recently-played list, newest first, with one row per
 * song, by reading it back through a second handler instance.
 */
package com.pelnotra.online.offline.bestquality;

import com.pelnotra.online.offline.bestquality.models.SongInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyDBHandlerTest {

    /**
     * Only id, name and data vary; artist, duration and art are fixed filler.
     */
    private static SongInfoModel song(long id, String name, String data) {
        return new SongInfoModel(id, name, "1", "Artist", 180000, data, "art");
    }

    private static String names(ArrayList<SongInfoModel> songs) {
        StringBuilder names = new StringBuilder();
        for (SongInfoModel song : songs) {
            names.append(song.getSongName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void recentlyPlayedIsMostRecentFirstWithOneRowPerSong() {
        MyDBHandler dbHandler = new MyDBHandler(RuntimeEnvironment.getApplication());
        assertTrue(dbHandler.getRecentlyPlayed().isEmpty());

        dbHandler.addSong(song(1, "A", "/music/a.mp3"));
        dbHandler.addSong(song(2, "B", "/music/b.mp3"));
        dbHandler.addSong(song(123, "Stream1", "https://example.com/1"));
        dbHandler.addSong(song(123, "Stream2", "https://example.com/2"));
        // Replaying A moves it to the front instead of adding a second row. The two streams share
        // id 123 yet stay as separate rows, so rows are not told apart by id alone.
        dbHandler.addSong(song(1, "A", "/music/a.mp3"));

        // A fresh handler shows the rows were stored, not just held in memory.
        ArrayList<SongInfoModel> played = new MyDBHandler(RuntimeEnvironment.getApplication()).getRecentlyPlayed();
        assertEquals("A Stream2 Stream1 B", names(played));
        assertEquals("/music/a.mp3", played.get(0).getData());
        // Duration, data and id round-trip through storage unchanged.
        assertEquals(180000, played.get(0).getDuration());
        assertEquals(1, played.get(0).getSongID());
    }
}

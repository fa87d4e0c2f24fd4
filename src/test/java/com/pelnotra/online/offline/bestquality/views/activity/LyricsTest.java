/*
 * Robolectric tests of the lyrics screen, run over a media store filled from a catalog file.
 * song() builds a SongInfoModel from a media store row the way the Songs tab does. lyricsShown()
 * passes that model to SongLyricsActivity in the bundle the screen reads, then polls the main
 * looper until the text appears. One test covers the online path, which fetches from OnlineStandIn
 * and saves a .lrc file. The other covers the downloaded-only choice set by setLyricsSupport(1),
 * with and without a saved file.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;
import com.pelnotra.online.offline.bestquality.standins.OnlineStandIn;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
    }

    /** The song as the Songs tab makes it from the media store. */
    private SongInfoModel song(String title) {
        // The projection's order fixes the indexes read below: 0 _id, 1 title, 2 artist, 3
        // date_added, 4 album, 5 year, 6 duration, 7 _data, 8 album_id.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "artist", "date_added", "album", "year", "duration", "_data", "album_id"},
                "title = ?", new String[]{title}, null);
        // The title has to exist in the catalog; with no matching row, moveToFirst returns false
        // and the reads below throw.
        c.moveToFirst();
        // date_added is read as a string, and the album art URI is built by appending album_id to
        // the albumart path.
        SongInfoModel song = new SongInfoModel(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getInt(5), c.getLong(6), c.getString(7), c.getLong(8), "content://media/external/audio/albumart/" + c.getLong(8));
        c.close();
        return song;
    }

    /** Opens the lyrics screen as the player's menu does and waits until its text holds expected. */
    private String lyricsShown(SongInfoModel song, String expected) throws InterruptedException {
        Bundle bundle = new Bundle();
        // The song goes in as a Serializable under SongInfoModelObj, nested inside the SongDetails
        // extra.
        bundle.putSerializable("SongInfoModelObj", song);
        SongLyricsActivity activity = Robolectric.buildActivity(SongLyricsActivity.class,
                new Intent(app, SongLyricsActivity.class).putExtra("SongDetails", bundle)).setup().get();
        TextView text = activity.findViewById(R.id.songMetaDataTextView);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 20 s wall-clock limit; sleeping between idles gives background fetches time to finish,
        // and whatever is shown at the deadline is returned so the caller's assertion reports it.
        long end = System.currentTimeMillis() + 20000;
        while (!text.getText().toString().contains(expected) && System.currentTimeMillis() < end) {
            looper.idle();
            Thread.sleep(20);
        }
        return text.getText().toString();
    }

    @Test
    public void onlineLyricsAreSearchedDownloadedSavedAndShown() throws Exception {
        OnlineStandIn.start(new File("stubs/host/catalog/online.txt"));
        SongInfoModel song = song("Harbour Lights");

        String shown = lyricsShown(song, "Count the boats that never call");

        assertEquals("Lights along the harbour wall\nCount the boats that never call\nHarbour lights, harbour lights\n", shown);
        // The saved file sits under Musicana/Lyrics and is named by the title followed directly by
        // the song id, plus .lrc.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Musicana/Lyrics/Harbour Lights" + song.getSongID() + ".lrc").exists());
    }

    @Test
    public void withDownloadedLyricsChosenTheSavedFileIsShownOrAHint() throws Exception {
        // 1 chooses downloaded lyrics only, so the screen has to read a saved file.
        new StorageUtil(app).setLyricsSupport(1);
        SongInfoModel saved = song("Salt and Cedar");
        File lyrics = new File(Environment.getExternalStorageDirectory(), "Musicana/Lyrics/Salt and Cedar" + saved.getSongID() + ".lrc");
        lyrics.getParentFile().mkdirs();
        // Each line carries an [mm:ss.xx] time tag; the expected text has the tags removed and a
        // newline after each line.
        Files.write(lyrics.toPath(), "[00:01.00]Salt on the morning wind\n[00:04.00]Cedar in the rain\n".getBytes(StandardCharsets.UTF_8));

        assertEquals("Salt on the morning wind\nCedar in the rain\n", lyricsShown(saved, "Cedar in the rain"));
        // No file is saved for Harbour Lights in this test, so with online lyrics not chosen the
        // screen shows a hint instead.
        assertTrue(lyricsShown(song("Harbour Lights"), "Enable online").startsWith("Lyrics not downloaded"));
    }
}

package com.pelnotra.online.offline.bestquality.views;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.activity.MusicanaEqualizer;
import com.pelnotra.online.offline.bestquality.views.widgets.MusicanaWidgetMedium;
import com.pelnotra.online.offline.bestquality.views.widgets.MusicanaWidgetSmall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceSlipsTest {
    private Application app;
    private StorageUtil storage;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The support library's broadcast manager outlives each test's application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
        storage = new StorageUtil(app);
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "artist_id", "artist", "duration", "_data"}, null, null, "_id");
        while (cursor.moveToNext()) {
            songs.add(new SongInfoModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getLong(4), cursor.getString(5), "art"));
        }
        cursor.close();
        storage.storeAudio(songs);
        storage.storeAudioIndex(0);
    }

    private MediaPlayerService start(Intent intent) {
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private MediaPlayerService playFirstSong() {
        return start(new Intent(app, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.PlayNewAudio"));
    }

    @Test
    public void widgetButtonsOnStoppedServicePlayTheNextAndPreviousSong() {
        new MusicanaWidgetMedium().onReceive(app, new Intent("nextSongOnClick"));
        MediaPlayerService service = start(shadowOf(app).getNextStartedService());
        assertEquals(1, storage.loadAudioIndex());
        assertTrue(service.mediaPlayer.isPlaying());

        new MusicanaWidgetSmall().onReceive(app, new Intent("previousSongOnClick"));
        start(shadowOf(app).getNextStartedService());
        assertEquals(0, storage.loadAudioIndex());
    }

    @Test
    public void headsetLongPressRunsTheLongPressAction() {
        MediaPlayerService service = playFirstSong();
        storage.setLongClickAction(2);
        KeyEvent longPress = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS);

        // Robolectric's media controllers deliver no keys, so the key goes to the session's callback.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        Object handler = ReflectionHelpers.getField(session.getMediaSession(), "mCallback");
        MediaSession.Callback callback = ReflectionHelpers.getField(handler, "mCallback");
        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, longPress));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, storage.loadAudioIndex());
    }

    @Test
    public void unplugWithNoSongLoadedDoesNotCrash() {
        MediaPlayerService service = start(new Intent(app, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.EQUALIZER_SWITCH"));

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.mediaPlayer.isPlaying());
    }

    /** Lets the notification's cover art, which Glide loads on its own threads, arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void unplugWhilePausedDoesNotRepostTheNotification() throws Exception {
        MediaPlayerService service = playFirstSong();
        service.pauseMedia();
        settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void leavingTheEqualizerDoesNotStopThePlaybackService() {
        MediaPlayerService service = playFirstSong();
        // The start the equalizer sends, which Robolectric records without delivering.
        service.onStartCommand(new Intent(app, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.EQUALIZER_SWITCH"), 0, 2);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        ActivityController<MusicanaEqualizer> equalizer = Robolectric.buildActivity(MusicanaEqualizer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        equalizer.pause().stop().destroy();

        assertNull(shadowOf(app).getNextStoppedService());
    }
}

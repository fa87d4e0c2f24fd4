/*
 * Robolectric tests that drive MediaPlayerService through widget clicks, started intents, system
 * and local broadcasts, media-button callbacks, phone-state changes and destroy, and check how it
 * handles edge cases. setUp reads every song from the media store in id order, stores that list
 * through StorageUtil and sets the stored index to 0, so each test starts on the first song. The
 * start and playFirstSong helpers deliver one start command and then drain the main looper, so
 * posted work finishes before any assertion. Most tests find out which song the service moved to
 * by reading the stored index back, and whether it plays from its mediaPlayer.
 */
package com.pelnotra.online.offline.bestquality.views;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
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
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceSlipsTest {
    private Application app;
    /**
     * Shares its stored song list and index with the service; the index it reports after a test's
     * action is how that test sees where playback went.
     */
    private StorageUtil storage;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The support library's broadcast manager outlives each test's application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Both storage permissions are granted before anything queries the media store or stores
        // songs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Backs the media provider with the catalog file, so the query below returns that file's
        // songs.
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
        storage = new StorageUtil(app);
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        // The projection fixes the column indexes 0 to 5 read below, and sorting by _id fixes the
        // order: index 0 is the lowest id and index 1 the next.
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "artist_id", "artist", "duration", "_data"}, null, null, "_id");
        while (cursor.moveToNext()) {
            // The literal "art" fills the artwork argument for every song; only the widget test
            // replaces it with a real album-art URI.
            songs.add(new SongInfoModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getLong(4), cursor.getString(5), "art"));
        }
        cursor.close();
        storage.storeAudio(songs);
        // Every index assertion in this class counts from this starting position of 0.
        storage.storeAudioIndex(0);
    }

    private MediaPlayerService start(Intent intent) {
        // Creates the service and delivers a single onStartCommand with flags 0 and startId 1; the
        // looper is then idled so work the command posts runs before the service is returned.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private MediaPlayerService playFirstSong() {
        // PlayNewAudio starts playback of the song at the stored index, which setUp leaves at 0.
        return start(new Intent(app, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.PlayNewAudio"));
    }

    @Test
    public void widgetButtonsOnStoppedServicePlayTheNextAndPreviousSong() {
        // No service is running here, so the widget can only request a start; Robolectric records
        // that intent without running it, and getNextStartedService hands it to start().
        new MusicanaWidgetMedium().onReceive(app, new Intent("nextSongOnClick"));
        MediaPlayerService service = start(shadowOf(app).getNextStartedService());
        // Next from index 0 gives 1, and the service must also be playing that song.
        assertEquals(1, storage.loadAudioIndex());
        assertTrue(service.mediaPlayer.isPlaying());

        // The small widget's previous button, starting from index 1, is expected to bring the
        // index back to 0.
        new MusicanaWidgetSmall().onReceive(app, new Intent("previousSongOnClick"));
        start(shadowOf(app).getNextStartedService());
        assertEquals(0, storage.loadAudioIndex());
    }

    @Test
    public void headsetLongPressRunsTheLongPressAction() {
        MediaPlayerService service = playFirstSong();
        storage.setLongClickAction(2);
        // Arguments are downTime 0, eventTime 0, ACTION_DOWN, HEADSETHOOK, repeat 1, metaState 0,
        // deviceId 0, scanCode 0 and FLAG_LONG_PRESS, so the event reads as a held headset button.
        KeyEvent longPress = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS);

        // Robolectric's media controllers deliver no keys, so the key goes to the session's callback.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        // The framework MediaSession's mCallback field holds a wrapper, and that wrapper's own
        // mCallback is the MediaSession.Callback the compat session registered.
        Object handler = ReflectionHelpers.getField(session.getMediaSession(), "mCallback");
        MediaSession.Callback callback = ReflectionHelpers.getField(handler, "mCallback");
        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, longPress));
        shadowOf(Looper.getMainLooper()).idle();

        // With long-press action 2 stored, the press is expected to move the index from 0 to 1.
        assertEquals(1, storage.loadAudioIndex());
    }

    @Test
    public void unplugWithNoSongLoadedDoesNotCrash() {
        // EQUALIZER_SWITCH creates the service without loading a song; the assertion below relies
        // on mediaPlayer then existing while idle.
        MediaPlayerService service = start(new Intent(app, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.EQUALIZER_SWITCH"));

        // Sent through the application context, not the local broadcast manager, the way the
        // system announces unplugged headphones.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.mediaPlayer.isPlaying());
    }

    /** Lets the notification's cover art, which Glide loads on its own threads, arrive. */
    private static void settle() throws InterruptedException {
        // 25 rounds of a 40 ms real sleep and 50 ms of looper time: about 1 s of wall time for the
        // loader threads and 1.25 s of simulated time to run what they post back.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void playWithNoSongLoadedDoesNothing() {
        MediaPlayerService service = start(new Intent(app, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.EQUALIZER_SWITCH"));

        // Both paths are tried: the slide's play/pause broadcast and a direct resumeMedia call.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE"));
        service.resumeMedia();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.mediaPlayer.isPlaying());
    }

    @Test
    public void aCallWhilePausedDoesNotStartThePlayerWhenItEnds() {
        MediaPlayerService service = playFirstSong();
        service.pauseMedia();
        // Resuming after a call is switched on, so the player staying stopped comes from the pause
        // made before the call.
        storage.setResumeAfterPCSwitch(true);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and then idle is a call that arrives and ends unanswered; the shadow passes each
        // state to registered phone-state listeners.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.mediaPlayer.isPlaying());
    }

    @Test
    public void unplugWhilePausedDoesNotRepostTheNotification() throws Exception {
        MediaPlayerService service = playFirstSong();
        service.pauseMedia();
        // Lets the pause's notification, cover art included, finish posting before cancelAll
        // clears it, so anything counted later comes from the unplug.
        settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void leavingTheEqualizerDoesNotStopThePlaybackService() {
        // Robolectric records startService without delivering it, so the command is sent by hand
        // with startId 2.
        MediaPlayerService service = playFirstSong();
        // The start the equalizer sends, which Robolectric records without delivering.
        service.onStartCommand(new Intent(app, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.EQUALIZER_SWITCH"), 0, 2);
        // Binds requests for this component to the service's own binder, so the equalizer connects
        // to the running instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        ActivityController<MusicanaEqualizer> equalizer = Robolectric.buildActivity(MusicanaEqualizer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        equalizer.pause().stop().destroy();

        // A null here means tearing down the equalizer recorded no stopService call.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void songsWithTheSameIdAreOneKeyInAHashSet() {
        // Loading the list twice into one set keeps the size at the list's size only if songs with
        // equal ids count as equal and hash alike.
        HashSet<SongInfoModel> songs = new HashSet<>(storage.loadAudio());
        songs.addAll(storage.loadAudio());

        assertEquals(storage.loadAudio().size(), songs.size());
    }

    @Test
    public void unreadableSongsAreSkippedUntilTheSkipsComeBackToTheFirst() {
        ArrayList<SongInfoModel> songs = storage.loadAudio();
        // Only the first song's file is missing; with repeat on, the test expects the service to
        // end up not playing and still at index 0.
        songs.get(0).setData("/missing.mp3");
        storage.storeAudio(songs);
        storage.setRepeatStatus(true);
        MediaPlayerService service = playFirstSong();
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(0, storage.loadAudioIndex());

        // Without repeat, a list whose files are all gone is skipped through once.
        storage.setRepeatStatus(false);
        for (SongInfoModel song : songs) {
            song.setData("/missing.mp3");
        }
        storage.storeAudio(songs);
        // Sent on the local broadcast manager to the service that is already running; with every
        // file missing it must end stopped at index 0.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.PlayNewAudio"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(0, storage.loadAudioIndex());
    }

    @Test
    public void destroyReleasesTheSessionAndStopsListening() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A proximity sensor is added before the service starts, so the listener check below has
        // something the service could have registered.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        MediaPlayerService service = playFirstSong();
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");

        service.onDestroy();

        // A null callback on the framework session means destroy cleared the session's callback.
        assertNull(ReflectionHelpers.getField(session.getMediaSession(), "mCallback"));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE shows the phone-state listener was removed on destroy.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void smallWidgetShowsTheSongOnceItsArtLoadsWithNoServiceRunning() throws Exception {
        ArrayList<SongInfoModel> songs = storage.loadAudio();
        // Reads the first song's album id from the media store to build its album-art content URI.
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album_id"},
                "_id = ?", new String[]{String.valueOf(songs.get(0).getSongID())}, null);
        cursor.moveToFirst();
        songs.get(0).setAlbumIDArtwork("content://media/external/audio/albumart/" + cursor.getLong(0));
        cursor.close();
        storage.storeAudio(songs);
        // Clearing the instance makes sure the widget has no running service to take the song
        // from.
        MediaPlayerService.instance = null;

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creating the widget triggers its update; settle then waits for the art load before the
        // title is read.
        int id = shadowOf(widgets).createWidget(MusicanaWidgetSmall.class, R.layout.musicana_widget_small);
        settle();

        TextView title = shadowOf(widgets).getViewFor(id).findViewById(R.id.widgetSongName);
        assertEquals(songs.get(0).getSongName(), title.getText().toString());
    }
}

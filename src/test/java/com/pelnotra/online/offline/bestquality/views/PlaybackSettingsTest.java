/*
 * Robolectric tests that settings changed through SettingsActivity's own controls alter what
 * MediaPlayerService does: shake to shuffle, cover the proximity sensor for the next song, and a
 * headset double press set to skip. setUp stores the media store's songs in id order at index 0,
 * like the service tests, and adds a shadow accelerometer and proximity sensor. Each test changes
 * the setting first, starts the service through playFirstSong, then feeds it sensor events or key
 * presses and checks the stored index. playFirstSong keeps the service controller so tearDown can
 * destroy the service after every test.
 */
package com.pelnotra.online.offline.bestquality.views;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackSettingsTest {
    private Application app;
    private StorageUtil storage;
    /**
     * Shadow of the sensor manager; sense() pushes events to whatever listeners are registered on
     * it.
     */
    private ShadowSensorManager sensors;
    private Sensor accelerometer, proximity;
    /**
     * Assigned only in playFirstSong and destroyed in tearDown, so every test has to start the
     * service.
     */
    private ServiceController<MediaPlayerService> serviceController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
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

        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A 5 cm range makes the reading of 0 sent later fall below the maximum, the near reading.
        shadowOf(proximity).setMaximumRange(5f);
        sensors.addSensor(accelerometer);
        sensors.addSensor(proximity);
    }

    // The service's receivers sit on the process-wide LocalBroadcastManager: unregister them.
    @After
    public void tearDown() {
        serviceController.destroy();
    }

    private MediaPlayerService playFirstSong() {
        serviceController = Robolectric.buildService(MediaPlayerService.class,
                new Intent(app, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.PlayNewAudio"))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return serviceController.get();
    }

    private void sense(Sensor sensor, float value, long millis) {
        // Sends the value on the first axis with the others at 0, converts millis to the
        // nanosecond timestamp SensorEvent uses, then idles the looper so the service's handling
        // runs.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{value, 0f, 0f}).setTimestamp(millis * 1000000L).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withShakeOnAShakeShufflesToAnotherSong() {
        // Flipping the switch through the settings screen, before the service starts, is the way
        // each test here changes a setting.
        Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.shakeToShuffleSwitch).performClick();
        playFirstSong();

        // The shuffle draws a random song, so shake until it lands on another one.
        for (int i = 1; i <= 20 && storage.loadAudioIndex() == 0; i++) {
            // 40 on one axis is about four times gravity; the shakes are 1 s apart in event time,
            // and there are at most 20 before the loop gives up and lets the assertion fail.
            sense(accelerometer, 40f, i * 1000L);
        }

        assertNotEquals(0, storage.loadAudioIndex());
    }

    @Test
    public void withHoverOnCoveringTheSensorSkipsToTheNextSong() {
        Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.hoverToPlayNextSwitch).performClick();
        playFirstSong();

        // A single near reading at 1 s is expected to move the index from 0 to 1.
        sense(proximity, 0f, 1000L);

        assertEquals(1, storage.loadAudioIndex());
    }

    @Test
    public void headsetDoublePressWithActionNextSkips() {
        Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.doubleClickRow).performClick();
        // Picks the third item of the action dialog the row opens as the double-press action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        MediaPlayerService service = playFirstSong();
        // Robolectric's media controllers deliver no keys, so the presses go to the session's callback.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        MediaSession.Callback callback = ReflectionHelpers.getField(ReflectionHelpers.getField(session.getMediaSession(), "mCallback"), "mCallback");
        // The two-argument KeyEvent is a plain press with no long-press flag, so each press counts
        // singly.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));

        callback.onMediaButtonEvent(press);
        callback.onMediaButtonEvent(press);
        // Moves the main looper 750 ms ahead so work the two presses post with a delay also runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));

        assertEquals(1, storage.loadAudioIndex());
    }
}

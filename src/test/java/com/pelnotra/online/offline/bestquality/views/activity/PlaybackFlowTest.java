/*
 * Robolectric tests of playing songs from the main screen. tapSong taps a Songs row, builds
 * MediaPlayerService from the intent the tap started and calls onStartCommand itself. It then
 * waits until the player plays and the sliding panel shows the title. The tests check the data
 * source given to the player, the now-playing play/pause and next buttons, and that the
 * now-playing fragment's handler holds nothing once the screen is destroyed. tearDown closes
 * whichever service and screen a test left behind.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.MediaPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackFlowTest {
    private Application app;
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private MediaPlayerService service;

    @Before
    public void setUp() throws Exception {
        app = AppUnderTest.install();
        screen = AppUnderTest.startMain();
        main = screen.get();
    }

    @After
    public void tearDown() {
        // service stays null if no song was tapped, and screen is null when a test has already
        // destroyed it.
        AppUnderTest.close(service, screen);
    }

    /** Taps a row of the Songs tab and runs the service that the tap starts until the panel shows it playing. */
    private String tapSong(int position) throws Exception {
        View row = AppUnderTest.row(main.findViewById(R.id.recyclerView), position);
        String title = ((TextView) row.findViewById(R.id.songName)).getText().toString();
        row.findViewById(R.id.songRow).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // buildService with create() does not deliver the start command, so onStartCommand is
        // called here with the tap's intent.
        service = Robolectric.buildService(MediaPlayerService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        View spinner = main.findViewById(R.id.songBufferProgress);
        // All three conditions have to hold together: the player is playing, the panel title
        // matches the tapped row, and the buffering spinner is hidden.
        AppUnderTest.waitUntil(() -> service.mediaPlayer.isPlaying() && title.equals(shownTitle()) && spinner.getVisibility() == View.GONE);
        return title;
    }

    private String shownTitle() {
        return ((TextView) main.findViewById(R.id.SongNameSlide)).getText().toString();
    }

    @Test
    public void tappedSongPlaysAndThePanelShowsItsTitle() throws Exception {
        String title = tapSong(2);

        // The stored queue is the list the tap handed over, so its entry 2 is the tapped song, and
        // that song's data path is what the player was given.
        SongInfoModel tapped = new StorageUtil(app).loadAudio().get(2);
        assertEquals(title, tapped.getSongName());
        assertEquals(DataSource.toDataSource(tapped.getData()), shadowOf(service.mediaPlayer).getDataSource());
    }

    @Test
    public void nowPlayingButtonsPausePlayAndSkip() throws Exception {
        tapSong(0);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MediaPlayerService.class);
        // The activity manager now lists MediaPlayerService as running, so code that asks it
        // whether the service runs sees it running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        View playPause = main.findViewById(R.id.playpauseImage);

        playPause.performClick();
        // Each wait for the button to become clickable again comes before checking the player, so
        // the check follows the toggle instead of racing it.
        AppUnderTest.waitUntil(() -> playPause.isClickable());
        assertFalse(service.mediaPlayer.isPlaying());

        playPause.performClick();
        AppUnderTest.waitUntil(() -> playPause.isClickable());
        assertTrue(service.mediaPlayer.isPlaying());

        main.findViewById(R.id.nextImage).performClick();
        String next = new StorageUtil(app).loadAudio().get(1).getSongName();
        AppUnderTest.waitUntil(() -> next.equals(shownTitle()));
        // Next moves the stored index from 0 to 1, and the player keeps playing.
        assertEquals(1, new StorageUtil(app).loadAudioIndex());
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void progressLoopStopsWithTheScreenAfterSeveralSongs() throws Exception {
        tapSong(0);
        main.findViewById(R.id.nextImage).performClick();
        String next = new StorageUtil(app).loadAudio().get(1).getSongName();
        AppUnderTest.waitUntil(() -> next.equals(shownTitle()) && service.mediaPlayer.isPlaying());
        Fragment player = main.getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);

        // The screen is destroyed while the second song plays, and screen is cleared so tearDown
        // does not destroy it again.
        screen.pause().stop().destroy();
        screen = null;

        // Each song's Handler call started a one-second loop on the screen's handler; none may outlive the screen.
        Handler ticks = ReflectionHelpers.getField(player, "mHandler");
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(ticks, "hasMessagesOrCallbacks"));
    }
}

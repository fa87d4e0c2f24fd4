/*
 * Robolectric tests checking that choices made in SettingsActivity take effect elsewhere: the
 * now-playing screen MainActivity hosts, the duration and folder filters on the Songs tab, the
 * background MainActivity shows and the font set before splash. Each choice goes through pick,
 * which opens a fresh SettingsActivity and taps an item in the dialog its row opens. main() keeps
 * the MainActivity controller in a field, so tearDown can take it down after each test.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.ResideMenu.ResideMenu;
import com.pelnotra.online.offline.bestquality.views.fragments.NowPlayingScreen3;
import com.pelnotra.online.offline.bestquality.views.fragments.Songs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    /**
     * Null unless the test called main(), and tearDown then skips it.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
    }

    // MainActivity's receivers sit on the process-wide LocalBroadcastManager: unregister them.
    @After
    public void tearDown() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
    }

    private void pick(int rowId, int item) {
        // A new SettingsActivity is built for each pick, and the row's click must open an alert
        // dialog.
        Robolectric.setupActivity(SettingsActivity.class).findViewById(rowId).performClick();
        // Items count from 0, so pick(row, 2) taps the third entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private MainActivity main() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the main looper's tasks due within the next 500 ms of simulated time, so
        // MainActivity's delayed startup work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return mainController.get();
    }

    private Songs songsTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Songs) {
                return (Songs) fragment;
            }
        }
        // Fails the test if no Songs fragment was added.
        throw new AssertionError("no Songs tab");
    }

    // Lets the Songs tab's delayed, background query finish.
    private int songsShown(Songs songs) throws InterruptedException {
        // 50 rounds of 300 ms idling give 15 s of looper time, and the 20 ms real sleeps add about
        // one second for the background work to post its result.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
        }
        return songs.SongList.size();
    }

    @Test
    public void chosenNowPlayingScreenIsTheOneBaseActivityHosts() {
        // The choice is saved before MainActivity exists, and dialog index 2 must yield
        // NowPlayingScreen3.
        pick(R.id.nowPlayingScreenRow, 2);

        MainActivity main = main();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer) instanceof NowPlayingScreen3);
    }

    @Test
    public void durationFilterHidesShorterSongsFromTheSongsTab() throws Exception {
        MainActivity main = main();
        Songs songs = songsTab(main);
        // All 9 catalog songs show before any filter is set.
        assertEquals(9, songsShown(songs));

        // The filter is picked while the same MainActivity and Songs tab stay open, so the tab
        // must follow the change and show one song fewer, 8.
        pick(R.id.durationFilterRow, 2);

        assertEquals(8, songsShown(songs));
    }

    @Test
    public void folderFilterKeepsOnlyTheChosenFolder() throws Exception {
        MainActivity main = main();
        Songs songs = songsTab(main);

        // Picking folder entry 3 must leave 2 songs, and the first is checked by its folder path.
        pick(R.id.folderFilterRow, 3);

        assertEquals(2, songsShown(songs));
        assertTrue(songs.SongList.get(0).getData().contains("/Music/Lena Ward/"));
    }

    @Test
    public void pickedBackgroundReachesMainActivity() {
        // MainActivity is built before the settings screen, so the new background has to reach an
        // activity that is already running.
        MainActivity main = main();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.backgroundRow).performClick();
        // The background row starts a picker for a result, and the test answers it directly with
        // an image Uri.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("android.resource://com.pelnotra.online.offline.bestquality/drawable/placeholder");

        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(image.toString(), new StorageUtil(app).getWallpaperStatus());
        ResideMenu menu = (ResideMenu) ((ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
        // The decor view's first child is the ResideMenu, and its first child must hold the picked
        // Uri in its mUri field.
        assertEquals(image, ReflectionHelpers.getField(menu.getChildAt(0), "mUri"));
    }

    @Test
    public void chosenFontIsTheDefaultAfterSplash() {
        // Font 1 is stored before splash starts, and it must become the default font of later
        // screens.
        new StorageUtil(app).setFont(1);

        splash launcher = Robolectric.setupActivity(splash.class);

        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        TextView row = Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.audioSettingsRow);
        // assertSame needs the very Typeface instance TypefaceUtils.load returns for that asset,
        // not merely an equal one.
        assertSame(TypefaceUtils.load(app.getAssets(), "fonts/Lato.ttf"), row.getTypeface());
    }
}

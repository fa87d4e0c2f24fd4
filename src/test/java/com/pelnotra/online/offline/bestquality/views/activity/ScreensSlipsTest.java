/*
 * Robolectric tests of the now-playing screens and the song lists around them. setUp reads the
 * catalog from the content resolver into songs in _id order and saves it with StorageUtil as the
 * play queue at index 0, so songs.get(1) is the song that "next" reaches. pickAfterNext drives one
 * screen through starting the service, tapping "next" and picking a menu item, and sharedAfterNext
 * reads the share that follows. recordDeletes swaps in a deleteFile that only records positions,
 * so the multi-select tests can check what would be deleted without deleting anything.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.pelnotra.online.offline.bestquality.MyDBHandler;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;
import com.pelnotra.online.offline.bestquality.utils.SongMenuOptions;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.MediaPlayerService;
import com.pelnotra.online.offline.bestquality.views.adapters.SongAdapter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensSlipsTest {
    private Application app;
    /**
     * Saves the queue, its index and the now-playing screen setting; each test writes them before
     * building the activity or service.
     */
    private StorageUtil storage;
    /**
     * Filled by setUp in _id order: index 0 plays first and index 1 is where "next" goes. The
     * streaming test inserts into it, and each test gets a fresh list.
     */
    private final ArrayList<SongInfoModel> songs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The player's progress animation would otherwise run frames without end on an idle looper.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        app = RuntimeEnvironment.getApplication();
        // The support library's broadcast manager outlives each test's application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Both storage permissions are granted before any activity or service below is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Must run before the query below, which reads the catalog rows this install provides
        // through the content resolver.
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
        storage = new StorageUtil(app);
        // The columns are read by index below: 0 _id, 1 title, 2 artist_id as a string, 3 artist,
        // 4 duration, 5 _data. Sorting by _id fixes which song lands at each list index.
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "artist_id", "artist", "duration", "_data"}, null, null, "_id");
        while (cursor.moveToNext()) {
            // Every song gets the same "art" value as its last constructor argument.
            songs.add(new SongInfoModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getLong(4), cursor.getString(5), "art"));
        }
        cursor.close();
        // The queue and start index are saved only once the list is complete, so a test that
        // changes songs must save it again, as the streaming test does.
        storage.storeAudio(songs);
        storage.storeAudioIndex(0);
    }

    /**
     * Runs every task queued on the main looper, so posted broadcasts, fragment work and callbacks
     * finish before the next click or assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file the player's "Share" offers after "next", on the now-playing screen chosen by the setting. */
    private String sharedAfterNext(int screen) {
        AppCompatActivity activity = pickAfterNext(screen, R.string.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share item starts a chooser, so the intent actually sent sits inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the stream Uri's last path segment is compared, so the tests need it to equal the
        // song file's name; a Uri ending in /b.mp3 gives b.mp3.
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
    }

    /** Plays the queue's first song, taps "next" on the chosen now-playing screen and picks the player's menu item titled title. */
    private AppCompatActivity pickAfterNext(int screen, int title) {
        // The screen choice is stored before the activity is built, because the player fragment is
        // picked when the activity is created.
        storage.setSelectScreen(screen);
        // Starting the service with the PlayNewAudio action and start id 1 begins playback from
        // the stored queue and index, so a current song exists before "next" is tapped.
        Robolectric.buildService(MediaPlayerService.class,
                new Intent(app, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.PlayNewAudio"))
                .create().startCommand(0, 1);
        // setup() runs create, start, postCreate, resume and visible in turn.
        AppCompatActivity activity = Robolectric.buildActivity(Playlist_Recently_Played.class).setup().get();
        // Lets posted work settle, so the player fragment and its view exist before they are
        // looked up.
        idle();
        // The fragment the setting chose is hosted in nowPlayingScreensContainer, and its view
        // holds the controls clicked below.
        View player = activity.getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer).getView();

        player.findViewById(R.id.nextImage).performClick();
        // Idling between "next" and the menu lets the song change reach the screen, so the menu
        // item acts on the new song and not the first.
        idle();
        player.findViewById(R.id.overflow_menu).performClick();
        // Robolectric keeps the most recently shown popup, which is the one the overflow click
        // just opened.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Every item whose title equals the requested string is fired through the menu's listener;
        // if none matches, nothing happens and the caller's assertion fails.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().equals(activity.getString(title))) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        return activity;
    }

    @Test
    public void shareAfterNextSharesTheNewSongOnSlidingPanel() {
        // With the queue at index 0, one "next" makes songs.get(1) current, so its file name is
        // what must be shared; screen setting 0 is the sliding panel.
        assertEquals(new File(songs.get(1).getData()).getName(), sharedAfterNext(0));
    }

    @Test
    public void shareAfterNextSharesTheNewSongOnScreen2() {
        // Same expectation with the screen setting at 1.
        assertEquals(new File(songs.get(1).getData()).getName(), sharedAfterNext(1));
    }

    @Test
    public void shareAfterNextSharesTheNewSongOnScreen3() {
        // Same expectation with the screen setting at 2.
        assertEquals(new File(songs.get(1).getData()).getName(), sharedAfterNext(2));
    }

    @Test
    public void addToPlaylistAfterNextAddsTheStreamedSongNowPlaying() {
        // A streamed song whose data is a URL. Inserted at index 1 below, it becomes the song
        // "next" reaches.
        SongInfoModel stream = new SongInfoModel(123, "Stream", "0", "Play - 1 Likes - 2", 200000, "https://example.com/stream/1", "art");
        // The shadow player only prepares data sources it has media info for, so the URL gets a
        // 200000 ms duration up front.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.getData()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        songs.add(1, stream);
        // The queue is saved again, because setUp stored it before the insert.
        storage.storeAudio(songs);
        // Screen settings 0 to 3 are driven in turn within one test and share storage and the
        // favourites list.
        for (int screen = 0; screen < 4; screen++) {
            // A fresh broadcast manager, so that "next" reaches this screen's service alone.
            ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
            // Each pass starts again at the first song, so "next" lands on the stream whatever
            // index the previous pass left stored.
            storage.storeAudioIndex(0);
            pickAfterNext(screen, R.string.add_to_playlist);

            ArrayList<String> favourites = new ArrayList<>();
            for (SongInfoModel favourite : storage.loadOnlineFavSongs()) {
                favourites.add(favourite.getData());
            }
            // The favourites must hold exactly the stream after every pass. Adding it again on a
            // later screen must not create a second entry, and no other song may appear.
            assertEquals("screen " + screen, Arrays.asList(stream.getData()), favourites);
        }
    }

    @Test
    public void playPauseSitsBetweenPreviousAndNextOnEveryScreen() {
        // No service is started here; only where each screen places its controls is checked.
        for (int screen = 0; screen < 4; screen++) {
            storage.setSelectScreen(screen);
            AppCompatActivity activity = Robolectric.buildActivity(Playlist_Recently_Played.class).setup().get();
            View player = activity.getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer).getView();
            // Exact 1080 by 1920 specs followed by a layout give every control real coordinates;
            // without them every location would be zero and the comparison below would fail.
            player.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            player.layout(0, 0, 1080, 1920);
            int[] previous = new int[2], playPause = new int[2], next = new int[2];
            player.findViewById(R.id.previousImage).getLocationInWindow(previous);
            player.findViewById(R.id.playpauseImage).getLocationInWindow(playPause);
            player.findViewById(R.id.nextImage).getLocationInWindow(next);

            // Only x positions are compared: previous must lie left of play/pause, and play/pause
            // left of next.
            assertTrue("screen " + screen, previous[0] < playPause[0] && playPause[0] < next[0]);
        }
    }

    /**
     * Makes the activity's deleteFile record the positions it is handed (it removes the songs by
     * equality), and lays out the list of listId.
     */
    private static RecyclerView recordDeletes(BaseActivity activity, int listId, final ArrayList<Integer> handed) {
        // The private songMenuOptions field is replaced by reflection with a subclass whose
        // deleteFile only records the positions it is handed.
        ReflectionHelpers.setField(activity, "songMenuOptions", new SongMenuOptions(activity) {
            @Override
            public void deleteFile(Context context, SongInfoModel song, ArrayList<Integer> positions,
                                   ArrayList<SongInfoModel> selected, ArrayList<SongInfoModel> fullList,
                                   RecyclerView.Adapter adapter, Object extra) {
                handed.addAll(positions);
            }
        });
        RecyclerView rows = activity.findViewById(listId);
        // Measuring with 0 specs, which is unspecified size, and laying out at 1080 by 1920
        // creates the row view holders that the tests fetch by adapter position.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    @Test
    public void recentlyPlayedMultiSelectDeleteGetsEverySelectedRow() {
        MyDBHandler db = new MyDBHandler(app);
        // Songs are added to the database from index 2 down to 0, so the recently played list has
        // the three rows that positions 0 and 2 need.
        for (int i = 2; i >= 0; i--) {
            db.addSong(songs.get(i));
        }
        Playlist_Recently_Played activity = Robolectric.buildActivity(Playlist_Recently_Played.class).setup().get();
        final ArrayList<Integer> handed = new ArrayList<>();
        RecyclerView rows = recordDeletes(activity, R.id.recyclerView_recently_played, handed);

        // A long press on row 0 starts select mode with that row selected, and the plain click on
        // row 2 then selects it as well.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.songRow).performLongClick();
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.songRow).performClick();
        activity.findViewById(R.id.deletedSelected).performClick();

        // Both selected positions must be handed over, in ascending order.
        assertEquals(Arrays.asList(0, 2), handed);
    }

    /**
     * Long-presses rows 0, 1 and 0 again, deletes the selection, and returns the positions deleteFile
     * is handed; every song must be unselected afterwards.
     */
    private ArrayList<Integer> deletedAfterLongPresses(ActivityController<? extends BaseActivity> controller, int listId) {
        // setup() builds and shows the activity from the controller's intent before its list is
        // laid out.
        BaseActivity activity = controller.setup().get();
        final ArrayList<Integer> handed = new ArrayList<>();
        RecyclerView rows = recordDeletes(activity, listId, handed);

        // The second long press on row 0 deselects it and leaves row 1 selected, so deleteFile
        // must be handed [1].
        for (int row : new int[]{0, 1, 0}) {
            rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.songRow).performLongClick();
        }
        activity.findViewById(R.id.deletedSelected).performClick();

        // After the delete, every song in the adapter's SongList must be unselected again; the
        // failure message names the activity.
        for (SongInfoModel song : ((SongAdapter) rows.getAdapter()).SongList) {
            assertFalse(activity.getClass().getSimpleName(), song.isSelected());
        }
        return handed;
    }

    @Test
    public void longPressInSelectModeTogglesTheRowAndKeepsTheOthers() {
        // Songs 1 and then 0 go into the database, so each list below has at least rows 0 and 1.
        for (int i = 1; i >= 0; i--) {
            new MyDBHandler(app).addSong(songs.get(i));
        }
        // Five list activities, each built with the extras it reads, must all hand over [1].
        assertEquals(Arrays.asList(1), deletedAfterLongPresses(Robolectric.buildActivity(AlbumsSong.class,
                new Intent(app, AlbumsSong.class).putExtra("album_id", 1L).putExtra("album_name", "Low Tide")), R.id.albumsDetails_reyclerView));
        assertEquals(Arrays.asList(1), deletedAfterLongPresses(Robolectric.buildActivity(ArtistSongAlbumSong.class,
                new Intent(app, ArtistSongAlbumSong.class).putExtra("album_id", 1L).putExtra("album_name", "Low Tide")), R.id.recyclerView_artistSongAllSong));
        assertEquals(Arrays.asList(1), deletedAfterLongPresses(Robolectric.buildActivity(ArtistSongAllSong.class,
                new Intent(app, ArtistSongAllSong.class).putExtra("ArtistIDs", songs.get(0).getArtistID())), R.id.recyclerView_artistSongAllSong));
        assertEquals(Arrays.asList(1), deletedAfterLongPresses(Robolectric.buildActivity(Playlist_Recently_Played.class),
                R.id.recyclerView_recently_played));
        assertEquals(Arrays.asList(1), deletedAfterLongPresses(Robolectric.buildActivity(GenresSong.class,
                new Intent(app, GenresSong.class).putExtra("genre_ID", 1L).putExtra("genre_name", "Pop")), R.id.recyclerView_artistSongAllSong));
    }

    private void assertDownArrowCollapsesAfterAVisitElsewhere(ActivityController<? extends BaseActivity> controller) {
        // Not laid out, so the panel takes each state at once instead of sliding to it.
        BaseActivity activity = controller.create().start().postCreate(null).resume().get();
        // A pause followed by a resume mimics a visit to another screen, and the slide-down
        // broadcast must still be received afterwards.
        controller.pause().resume();
        // The panel is expanded by hand first, so that a collapse can be seen.
        activity.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, activity.slidingUpPanelLayout.getPanelState());

        // The broadcast goes through the shared LocalBroadcastManager, and idling delivers it on
        // the main looper before the state is read.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN"));
        idle();

        assertEquals(activity.getClass().getSimpleName(), SlidingUpPanelLayout.PanelState.COLLAPSED, activity.slidingUpPanelLayout.getPanelState());
    }

    @Test
    public void downArrowCollapsesThePanelAfterPauseAndResume() {
        // Four activities are checked in one test, each built from its own controller.
        String artistId = songs.get(0).getArtistID();
        assertDownArrowCollapsesAfterAVisitElsewhere(Robolectric.buildActivity(AlbumsSong.class,
                new Intent(app, AlbumsSong.class).putExtra("album_id", 1L).putExtra("album_name", "Low Tide")));
        assertDownArrowCollapsesAfterAVisitElsewhere(Robolectric.buildActivity(ArtistSongAllSong.class,
                new Intent(app, ArtistSongAllSong.class).putExtra("ArtistIDs", artistId)));
        assertDownArrowCollapsesAfterAVisitElsewhere(Robolectric.buildActivity(ArtistSongAlbumSong.class,
                new Intent(app, ArtistSongAlbumSong.class).putExtra("album_id", 1L).putExtra("album_name", "Low Tide")));
        assertDownArrowCollapsesAfterAVisitElsewhere(Robolectric.buildActivity(Playlist_Recently_Played.class));
    }

    @Test
    public void allSongsCellOpensTheArtistsSongs() {
        String artistId = songs.get(0).getArtistID();
        Activity activity = Robolectric.buildActivity(ArtistSong.class, new Intent(app, ArtistSong.class)
                .putExtra("artist_id", artistId).putExtra("artist_name", "Amber Coast")
                .putExtra("artist_albums", "2").putExtra("artist_tracks", "3")).setup().get();
        RecyclerView cells = activity.findViewById(R.id.recyclerView_artistSong);
        // Laid out so that the cell at adapter position 0 has a view holder to click.
        cells.measure(0, 0);
        cells.layout(0, 0, 1080, 1920);

        // Position 0 is the all-songs cell that the test's name refers to.
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistSongAllSong.class.getName(), opened.getComponent().getClassName());
        // The opened screen must get the same artist id, as the ArtistIDs extra, that ArtistSong
        // was started with.
        assertEquals(artistId, opened.getStringExtra("ArtistIDs"));
    }
}

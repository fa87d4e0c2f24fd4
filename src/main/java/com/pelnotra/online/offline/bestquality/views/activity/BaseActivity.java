/*
 * Puts a sliding-up now-playing panel under each subclass's screen and relays player events to it.
 * onCreate sets the base layout, the window mode and the panel's first state from StorageUtil,
 * then registers a local receiver. onPostCreate runs after the subclass has added its content, and
 * places one of four now-playing fragments, picked by a stored number, in the panel container.
 * Broadcasts, panel slides and panel state changes all go to that one fragment, held in
 * nowPlaying, through a type check. playAudio writes the queue to storage before signalling
 * MediaPlayerService, and the other public helpers serve subclasses.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelnotra.online.offline.bestquality.ContextWrapper;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.AlbumsModel;
import com.pelnotra.online.offline.bestquality.models.ArtistsModel;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.MediaPlayerService;
import com.pelnotra.online.offline.bestquality.views.fragments.NowPlayingScreen2;
import com.pelnotra.online.offline.bestquality.views.fragments.NowPlayingScreen3;
import com.pelnotra.online.offline.bestquality.views.fragments.NowPlayingScreen4;
import com.pelnotra.online.offline.bestquality.views.fragments.SlidingUpPanelFragment;
import com.sa90.materialarcmenu.ArcMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the player screens: a sliding panel holding the chosen now-playing screen below the
 * subclass's content, and the hand-off of songs to MediaPlayerService.
 */
public class BaseActivity extends AppCompatActivity implements SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Protected so subclasses can read and change the panel state, as GenresSong does to collapse
     * an expanded panel on back.
     */
    protected SlidingUpPanelLayout slidingUpPanelLayout;
    protected FrameLayout nowPlayingScreensContainer;
    /**
     * The single target of every forward below. It is null until onPostCreate finds or adds a
     * fragment, and it stays null on screens that have no now-playing container.
     */
    private Fragment nowPlaying;
    private StorageUtil storageUtil;

    /**
     * Dispatches on the intent's action. An action not listed, or a fragment of another type,
     * falls through with no effect.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP".equals(action)) {
                showPanel();
            } else if ("com.pelnotra.online.offline.bestquality.SONG_DEPENDENCIES".equals(action)) {
                // The bundle can be missing from the intent, and then the song text is left
                // unchanged.
                Bundle songDetails = intent.getBundleExtra("SongDetails");
                if (songDetails != null) {
                    setSongText((SongInfoModel) songDetails.getSerializable("SongInfoModelObj"));
                }
            } else if ("com.pelnotra.online.offline.bestquality.Played".equals(action)) {
                // instanceof is false for null, so Played and Paused do nothing before
                // onPostCreate has set nowPlaying.
                if (nowPlaying instanceof SlidingUpPanelFragment) {
                    ((SlidingUpPanelFragment) nowPlaying).ButtonPause();
                } else if (nowPlaying instanceof NowPlayingScreen2) {
                    ((NowPlayingScreen2) nowPlaying).ButtonPause();
                } else if (nowPlaying instanceof NowPlayingScreen3) {
                    ((NowPlayingScreen3) nowPlaying).ButtonPause();
                } else if (nowPlaying instanceof NowPlayingScreen4) {
                    ((NowPlayingScreen4) nowPlaying).ButtonPause();
                }
            } else if ("com.pelnotra.online.offline.bestquality.Paused".equals(action)) {
                if (nowPlaying instanceof SlidingUpPanelFragment) {
                    ((SlidingUpPanelFragment) nowPlaying).ButtonPlay();
                } else if (nowPlaying instanceof NowPlayingScreen2) {
                    ((NowPlayingScreen2) nowPlaying).ButtonPlay();
                } else if (nowPlaying instanceof NowPlayingScreen3) {
                    ((NowPlayingScreen3) nowPlaying).ButtonPlay();
                } else if (nowPlaying instanceof NowPlayingScreen4) {
                    ((NowPlayingScreen4) nowPlaying).ButtonPlay();
                }
            } else if ("com.pelnotra.online.offline.bestquality.Handler".equals(action)) {
                // Both checks come before the forward because it reads
                // MediaPlayerService.instance.mediaPlayer and hands the result to the fragment.
                if (MediaPlayerService.instance == null || !isNowPlayingShown()) {
                    return;
                }
                if (nowPlaying instanceof SlidingUpPanelFragment) {
                    ((SlidingUpPanelFragment) nowPlaying).Handler(MediaPlayerService.instance.mediaPlayer);
                } else if (nowPlaying instanceof NowPlayingScreen2) {
                    ((NowPlayingScreen2) nowPlaying).Handler(MediaPlayerService.instance.mediaPlayer);
                } else if (nowPlaying instanceof NowPlayingScreen3) {
                    ((NowPlayingScreen3) nowPlaying).Handler(MediaPlayerService.instance.mediaPlayer);
                } else if (nowPlaying instanceof NowPlayingScreen4) {
                    ((NowPlayingScreen4) nowPlaying).Handler(MediaPlayerService.instance.mediaPlayer);
                }
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context first passes through ContextWrapper.wrap with the value from
        // ContextWrapper.getLang, and CalligraphyContextWrapper then wraps that result. The
        // activity's resources come from the outer wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout is set before any lookups. Subclasses add their content into it rather
        // than replacing it, so the panel and its container remain.
        setContentView(R.layout.activity_base);
        storageUtil = new StorageUtil(this);

        slidingUpPanelLayout = findViewById(R.id.slidingUpPanelLayout);
        nowPlayingScreensContainer = findViewById(R.id.nowPlayingScreensContainer);
        // The activity listens for its own panel, so onPanelSlide and onPanelStateChanged below
        // receive every slide.
        slidingUpPanelLayout.addPanelSlideListener(this);
        // The now-playing buttons read the stored queue without a check, so the panel stays
        // hidden until there is one.
        if (storageUtil.loadAudio() == null || storageUtil.loadAudioIndex() == -1) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        // Full screen drops FLAG_LAYOUT_NO_LIMITS and sets FLAG_FULLSCREEN. Otherwise the
        // full-screen flag is cleared, and a black status bar is set where the platform allows it.
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // setStatusBarColor exists only from API 21, so older devices keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.SONG_DEPENDENCIES");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.Played");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.Paused");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.Handler");
        // The receiver is registered here and removed only in onDestroy. It therefore keeps
        // handling broadcasts while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, intentFilter);
    }

    /**
     * Runs after the subclass's onCreate. Screens that replaced the base layout with
     * setContentView have no container left and get no now-playing screen.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the old fragment into the
        // container. Reusing it avoids adding a second one.
        nowPlaying = getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer);
        if (nowPlaying == null && findViewById(R.id.nowPlayingScreensContainer) != null) {
            // The stored choice maps 1 to NowPlayingScreen2, 2 to NowPlayingScreen3 and 3 to
            // NowPlayingScreen4. Any other value, 0 included, gives SlidingUpPanelFragment.
            int screen = storageUtil.getSelectScreen();
            if (screen == 1) {
                nowPlaying = NowPlayingScreen2.newInstance();
            } else if (screen == 2) {
                nowPlaying = NowPlayingScreen3.newInstance();
            } else if (screen == 3) {
                nowPlaying = NowPlayingScreen4.newInstance();
            } else {
                nowPlaying = SlidingUpPanelFragment.newInstance();
            }
            // commit only schedules the transaction. Until it runs, isAdded is false, and the
            // forwards that check isNowPlayingShown are skipped.
            getSupportFragmentManager().beginTransaction().replace(R.id.nowPlayingScreensContainer, nowPlaying).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
    }

    private boolean isNowPlayingShown() {
        // The fragment must be added and must have a view. This is false both before the commit
        // executes and after the fragment's view is destroyed.
        return nowPlaying != null && nowPlaying.isAdded() && nowPlaying.getView() != null;
    }

    private void showPanel() {
        // Only a hidden panel is raised, and only to the collapsed strip. An expanded or dragged
        // panel keeps its state.
        if (slidingUpPanelLayout != null && slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    private void setSongText(SongInfoModel song) {
        if (song == null || !isNowPlayingShown()) {
            return;
        }
        // The song goes to whichever of the four fragment types is current, through its own
        // setsongText.
        if (nowPlaying instanceof SlidingUpPanelFragment) {
            ((SlidingUpPanelFragment) nowPlaying).setsongText(song);
        } else if (nowPlaying instanceof NowPlayingScreen2) {
            ((NowPlayingScreen2) nowPlaying).setsongText(song);
        } else if (nowPlaying instanceof NowPlayingScreen3) {
            ((NowPlayingScreen3) nowPlaying).setsongText(song);
        } else if (nowPlaying instanceof NowPlayingScreen4) {
            ((NowPlayingScreen4) nowPlaying).setsongText(song);
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE asks for all running services. A service matches when its
            // component class name equals the given class's full name.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the list and index for the service and has it play them. newQueue is true for a tap
     * on a list, which starts the new queue in order; false keeps the shuffle setting.
     */
    public void playAudio(int index, ArrayList<SongInfoModel> list, SongInfoModel song, boolean newQueue) {
        // List and index are both written before the service is signalled. The new queue is
        // therefore already stored when PlayNewAudio arrives. For example, a tap on the sixth row
        // stores that list with index 5.
        storageUtil.storeAudio(list);
        storageUtil.storeAudioIndex(index);

        // A running service gets the request as a local broadcast. Otherwise the service is
        // started with the same action string in its intent.
        if (isServiceRunning(MediaPlayerService.class)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.PlayNewAudio"));
        } else {
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            playerIntent.setAction("com.pelnotra.online.offline.bestquality.PlayNewAudio");
            startService(playerIntent);
        }

        // Raises the panel that onCreate hid because no queue was stored, so the first song played
        // makes the strip appear.
        showPanel();
        // The buffer indicators and song text can only be set on a fragment whose view exists. The
        // matching type's songBufferProgress and songBufferProgressBig are picked, and each one
        // present is shown.
        if (isNowPlayingShown()) {
            ProgressBar small = null;
            ProgressBar big = null;
            if (nowPlaying instanceof SlidingUpPanelFragment) {
                small = ((SlidingUpPanelFragment) nowPlaying).songBufferProgress;
                big = ((SlidingUpPanelFragment) nowPlaying).songBufferProgressBig;
                if (newQueue) ((SlidingUpPanelFragment) nowPlaying).setShuffle();
            } else if (nowPlaying instanceof NowPlayingScreen2) {
                small = ((NowPlayingScreen2) nowPlaying).songBufferProgress;
                big = ((NowPlayingScreen2) nowPlaying).songBufferProgressBig;
                if (newQueue) ((NowPlayingScreen2) nowPlaying).setShuffle();
            } else if (nowPlaying instanceof NowPlayingScreen3) {
                small = ((NowPlayingScreen3) nowPlaying).songBufferProgress;
                big = ((NowPlayingScreen3) nowPlaying).songBufferProgressBig;
                if (newQueue) ((NowPlayingScreen3) nowPlaying).setShuffle();
            } else if (nowPlaying instanceof NowPlayingScreen4) {
                small = ((NowPlayingScreen4) nowPlaying).songBufferProgress;
                big = ((NowPlayingScreen4) nowPlaying).songBufferProgressBig;
                if (newQueue) ((NowPlayingScreen4) nowPlaying).setShuffle();
            }
            if (small != null) small.setVisibility(View.VISIBLE);
            if (big != null) big.setVisibility(View.VISIBLE);
            setSongText(song);
        } else if (newQueue) {
            storageUtil.setShuffleStatus(false);
        }
    }

    /**
     * Ends multi-select: clears the rows' highlight and the songs' selection and hides the menu.
     * The song list itself is left as it is.
     */
    public void deSelectLayouts(ArrayList<LinearLayout> layouts, ArrayList<SongInfoModel> songs, ArcMenu arcMenu) {
        // Each argument may be null and is then skipped, so callers can pass lists that were never
        // created.
        if (layouts != null) {
            for (LinearLayout layout : layouts) {
                layout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        if (songs != null) {
            for (SongInfoModel song : songs) {
                song.setSelected(false);
            }
        }
        if (arcMenu != null) {
            arcMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true for Wi-Fi or mobile data, and false when there is no active network.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any other connection type, or no active network, gives false. For example, an active
        // network that is neither Wi-Fi nor mobile returns false.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null &&
                (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI
                        || connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * The device artist with this name, or null when there is none.
     */
    public ArtistsModel getArtistDetails(String artistName) {
        if (artistName == null) {
            return null;
        }
        ArtistsModel artist = null;
        // The name is bound as a selection argument and matched exactly. When several rows share
        // it, only the first row the cursor returns is used.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Artists.ARTIST + "=?", new String[]{artistName}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The album and track counts are read as strings, as ArtistsModel takes them.
                artist = new ArtistsModel(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)));
            }
            cursor.close();
        }
        return artist;
    }

    /**
     * The device album with this name, or null when there is none. Throws
     * IllegalArgumentException for a song without an album name.
     */
    public AlbumsModel getAlbumDetails(String albumName) {
        if (albumName == null || albumName.isEmpty()) {
            throw new IllegalArgumentException("No album name");
        }
        AlbumsModel album = null;
        // The lookup matches by album name only, so two albums with the same title give whichever
        // row comes first.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Albums.ALBUM + "=?", new String[]{albumName}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The artwork URI is built from the album id, so it names a media-store path even
                // when the album has no art.
                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                album = new AlbumsModel(albumId,
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)),
                        "content://media/external/audio/albumart/" + albumId,
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)));
            }
            cursor.close();
        }
        return album;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The offset comes straight from SlidingUpPanelLayout for the fragment to animate its
        // views while the panel moves.
        if (!isNowPlayingShown()) {
            return;
        }
        if (nowPlaying instanceof SlidingUpPanelFragment) {
            ((SlidingUpPanelFragment) nowPlaying).onPanelSlideUp(slideOffset);
        } else if (nowPlaying instanceof NowPlayingScreen2) {
            ((NowPlayingScreen2) nowPlaying).onPanelSlideUp(slideOffset);
        } else if (nowPlaying instanceof NowPlayingScreen3) {
            ((NowPlayingScreen3) nowPlaying).onPanelSlideUp(slideOffset);
        } else if (nowPlaying instanceof NowPlayingScreen4) {
            ((NowPlayingScreen4) nowPlaying).onPanelSlideUp(slideOffset);
        }
    }

    /**
     * The collapsed strip's play button takes taps only while the panel is collapsed.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (!isNowPlayingShown()) {
            return;
        }
        // Every state other than COLLAPSED takes the false branch, including EXPANDED, DRAGGING
        // and HIDDEN.
        boolean collapsed = newState == SlidingUpPanelLayout.PanelState.COLLAPSED;
        if (nowPlaying instanceof SlidingUpPanelFragment) {
            if (collapsed) ((SlidingUpPanelFragment) nowPlaying).setPlaySlideImagetrue();
            else ((SlidingUpPanelFragment) nowPlaying).setPlaySlideImagefalse();
        } else if (nowPlaying instanceof NowPlayingScreen2) {
            if (collapsed) ((NowPlayingScreen2) nowPlaying).setPlaySlideImagetrue();
            else ((NowPlayingScreen2) nowPlaying).setPlaySlideImagefalse();
        } else if (nowPlaying instanceof NowPlayingScreen3) {
            if (collapsed) ((NowPlayingScreen3) nowPlaying).setPlaySlideImagetrue();
            else ((NowPlayingScreen3) nowPlaying).setPlaySlideImagefalse();
        } else if (nowPlaying instanceof NowPlayingScreen4) {
            if (collapsed) ((NowPlayingScreen4) nowPlaying).setPlaySlideImagetrue();
            else ((NowPlayingScreen4) nowPlaying).setPlaySlideImagefalse();
        }
    }
}

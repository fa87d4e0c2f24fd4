/*
 * Drives a sliding now-playing panel with a collapsed strip and an expanded player, crossfading
 * the two sets of widgets as onPanelSlideUp receives the slide offset. Taps on play, next,
 * previous, seek, shuffle and the slide-down arrow become local broadcasts. When
 * MediaPlayerService is not running, the two play buttons instead call playAudio on the host,
 * which must be a BaseActivity. Outside callers update the icons through ButtonPlay/ButtonPause
 * and start the per-second progress loop through Handler(MediaPlayer), which onDestroy stops. The
 * queue, index and shuffle, repeat and equalizer settings are read from StorageUtil each time they
 * are needed.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.AlbumsModel;
import com.pelnotra.online.offline.bestquality.models.ArtistsModel;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.utils.SongMenuOptions;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.utils.Utility;
import com.pelnotra.online.offline.bestquality.views.MediaPlayerService;
import com.pelnotra.online.offline.bestquality.views.activity.AlbumsSong;
import com.pelnotra.online.offline.bestquality.views.activity.ArtistSong;
import com.pelnotra.online.offline.bestquality.views.activity.BaseActivity;
import com.pelnotra.online.offline.bestquality.views.activity.MusicanaEqualizer;
import com.pelnotra.online.offline.bestquality.views.activity.NewSongsAll;
import com.pelnotra.online.offline.bestquality.views.activity.QueuePlaylist;
import com.pelnotra.online.offline.bestquality.views.activity.SongLyricsActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class SlidingUpPanelFragment extends Fragment {

    /**
     * Public so outside code can reach these widgets. The click handlers make both play buttons
     * unclickable, and ButtonPlay/ButtonPause make them clickable again.
     */
    public FloatingActionButton PlayPauseImage;
    public ImageView playSlideImage;
    public ProgressBar songBufferProgress, songBufferProgressBig;
    private AppCompatActivity activity;
    /**
     * The "Slide" views belong to the collapsed strip; fullSongName, fullArtistName and nowPlaying
     * appear as the panel expands.
     */
    private TextView SongNameSlide, ArtistNameSlide, fullSongName, fullArtistName, nowPlaying, durationTimer;
    private CircleImageView collapsed_slide_image, circleImage;
    private ImageView shuffleSong, repeatSong, nextSong, previousImage,playQueueImage, overflow_menu, downArrow, backgroundImage;
    private CircularSeekBar circularSeekBar;
    private ProgressBar song_progress_bar;
    private static final String TAG = "SlidingUpPanelFragment";
    private StorageUtil storageUtil;
    /**
     * Duration of the track in milliseconds, taken in Handler() and divided by 1000 on each tick
     * to size both progress bars in seconds.
     */
    private long currentSongLength;
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private Handler mHandler = new Handler();
    private SongInfoModel songInfoModel;
    /**
     * The shown methods never read or write this; the icon state is chosen in onResume and in
     * ButtonPlay/ButtonPause instead.
     */
    private Boolean isPlaying = false;
    /**
     * The current self-reposting progress task. Handler() replaces it, and both Handler() and
     * onDestroy use it to cancel the pending post.
     */
    private Runnable runnable;
    private DecelerateInterpolator decelerateInterpolator;
    private RequestOptions requestOptions;
    /**
     * Set on the first tick of the progress loop and checked in onResume so a resume does not
     * start a second loop. This class only ever sets it to true.
     */
    private boolean handlerIsRunning = false;
    /**
     * Replaced by the list StorageUtil returns in onResume; the initial empty list is only a
     * placeholder until then.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();

    /**
     * Compares the given class name with each entry from getRunningServices and returns true on
     * the first match. When no ActivityManager is available, the service is treated as not
     * running, so the click handlers go on to playAudio.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static SlidingUpPanelFragment newInstance() {
        return new SlidingUpPanelFragment();
    }

    /**
     * Hides both buffering spinners, shows the pause drawables and makes both play buttons
     * clickable again. Without this call, the setClickable(false) done by a tap would leave them
     * dead.
     */
    public void ButtonPause() {

        // Skips the update when the fragment is not attached, because the drawables need a
        // Context.
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_pause));
        }

    }

    /**
     * Same steps as ButtonPause, but with the play drawables. Each of the two methods also ends
     * the buffering state that a tap began.
     */
    public void ButtonPlay() {
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_play_arrow));
        }
    }

    /**
     * Starts, or restarts, the progress loop for the given player. The task runs on the UI thread
     * right away and then reposts itself every 1000 ms until its callbacks are removed.
     */
    public void Handler(final MediaPlayer mediaPlayer) {
        // Stops the previous song's loop, whose runnable is replaced below.
        mHandler.removeCallbacks(runnable);
        // Read once per call, so a new track needs a new call. Otherwise the bars keep the old
        // maximum.
        currentSongLength = mediaPlayer.getDuration();
        // Refreshes the seek bars and elapsed time once per second
        runnable = new Runnable() {
            @Override
            public void run() {

                // Both bars work in whole seconds. For example, a 215,000 ms track gives a maximum
                // of 215, and a position of 61,500 ms gives a progress of 61.
                circularSeekBar.setMax(currentSongLength / 1000);

                int progress = mediaPlayer.getCurrentPosition() / 1000;

                song_progress_bar.setMax((int) (currentSongLength / 1000));
                circularSeekBar.setProgress(progress);

                // The linear bar's progress is animated over 1000 ms, the same length as the tick,
                // so the bar moves smoothly instead of jumping once a second.
                ObjectAnimator animation = ObjectAnimator.ofInt(song_progress_bar, "progress", progress);
                animation.setDuration(1000);
                animation.setInterpolator(decelerateInterpolator);
                animation.start();


                // Shows the elapsed time in milliseconds as formatted by Utility.convertDuration;
                // the total length is not shown here.
                durationTimer.setText(Utility.convertDuration(mediaPlayer.getCurrentPosition()));
                mHandler.postDelayed(this, 1000);
                handlerIsRunning = true;
            }
        };

        // The first tick runs right away rather than after a second, so the bars and timer update
        // as soon as the call is made.
        if (activity != null && isAdded())
            activity.runOnUiThread(runnable);
    }

    /**
     * The system equalizer panel is started with request code 12345; this override only passes the
     * result to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Keeps the host only when it is an AppCompatActivity. Otherwise activity stays null and most
     * actions here do nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity)
            this.activity = (AppCompatActivity) context;
    }

    /**
     * Inflates the panel and finds every view. It hides the header controls of the expanded panel,
     * applies the stored shuffle and repeat tints, and wires every click and seek listener.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.now_playing, container, false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // StorageUtil is built here, so any method that reads it before onCreateView fails. Those
        // methods include repeatStatusColor, the setShuffle methods and onResume.
        storageUtil = new StorageUtil(activity);
        playQueueImage = rootView.findViewById(R.id.playQueue);
        // The queue button, overflow menu, down arrow and "now playing" label start hidden,
        // transparent and, where a click is wired, unclickable. onPanelSlideUp reveals them.
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0.0f);
        playQueueImage.setClickable(false);
        overflow_menu = rootView.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0.0f);
        overflow_menu.setClickable(false);
        nowPlaying = rootView.findViewById(R.id.nowPlaying);
        downArrow = rootView.findViewById(R.id.downArrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0.0f);
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0.0f);
        backgroundImage = rootView.findViewById(R.id.background_image);
        shuffleSong = rootView.findViewById(R.id.shuffleSong);
        repeatSong = rootView.findViewById(R.id.repeatSong);
        nextSong = rootView.findViewById(R.id.nextImage);
        previousImage = rootView.findViewById(R.id.previousImage);
        durationTimer = rootView.findViewById(R.id.durationTimer);
        circleImage = rootView.findViewById(R.id.circularImage);
        circularSeekBar = rootView.findViewById(R.id.circularSeekBar);
        // The circular seek bar starts disabled. The first progress change enables it, whatever
        // caused that change.
        circularSeekBar.setEnabled(false);
        fullSongName = rootView.findViewById(R.id.fullSongName);
        // Marks the song title as selected, as a TextView's marquee scrolling requires.
        fullSongName.setSelected(true);
        fullArtistName = rootView.findViewById(R.id.fullArtistName);
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);
        playSlideImage = rootView.findViewById(R.id.songButton);
        PlayPauseImage = rootView.findViewById(R.id.playpauseImage);
        PlayPauseImage.bringToFront();
        SongNameSlide = rootView.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = rootView.findViewById(R.id.ArtistNameSlide);
        collapsed_slide_image = rootView.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = rootView.findViewById(R.id.song_progress_bar);
        songBufferProgress = rootView.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = rootView.findViewById(R.id.songBufferProgressBig);


        // White means on and dimWhite means off. MULTIPLY tints the icon toward that colour.
        if (storageUtil.getShuffleStatus()) {
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);

        if (storageUtil.getRepeatStatus()) {
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);


        // Blur is applied only to the background image in setsongText; the two round artwork views
        // show the image unblurred.
        requestOptions = new RequestOptions()
                .transform(new BlurTransformation(70));

        decelerateInterpolator = new DecelerateInterpolator();

        // Returns true and so uses up long presses on the round artwork without taking any action.
        circleImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });


        // If the service is not running, a tap starts the stored track at the stored index through
        // the host. Otherwise it broadcasts a play/pause toggle. In both cases the button becomes
        // unclickable until ButtonPlay or ButtonPause runs.
        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity != null) {
                    if (!isServiceRunning(MediaPlayerService.class)) {

                        // setPlaySlideImagefalse/true set this button's enabled state, so outside
                        // code can block taps on the collapsed button.
                        if (playSlideImage.isEnabled()) {
                            ((BaseActivity) activity).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                            playSlideImage.setClickable(false);
                        }
                    } else {

                        if (playSlideImage.isEnabled()) {
                            Intent playPauseSong = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(playPauseSong);
                            playSlideImage.setClickable(false);
                        }
                    }
                }
            }
        });

        // Same logic as the collapsed button, for the large button in the expanded panel.
        // setPlaySlideImagefalse/true do not change this button's enabled state.
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity != null) {
                    if (!isServiceRunning(MediaPlayerService.class)) {

                        if (PlayPauseImage.isEnabled()) {
                            ((BaseActivity) activity).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                            PlayPauseImage.setClickable(false);
                        }
                    } else {

                        if (PlayPauseImage.isEnabled()) {
                            Intent playPauseSong = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(playPauseSong);
                            PlayPauseImage.setClickable(false);
                        }
                    }
                }
            }
        });


        // Next and previous only broadcast an action; the receiver does the track change and any
        // icon updates.
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent playNextSong = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT");
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(playNextSong);
                }
            }
        });

        previousImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent playPreviousSong = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_PREVIOUS");
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(playPreviousSong);
                }

            }
        });

        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shuffleStatusColor();
            }
        });

        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatStatusColor();
            }
        });

        // Opens the queue screen with a slide transition. The button can be tapped only when
        // onPanelSlideUp has made it clickable at full expansion.
        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(activity, QueuePlaylist.class));
                if (activity != null) {
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

            }
        });

        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every tap. Items are matched by their title text against
                // localized strings, so a menu title must match its string resource exactly.
                final PopupMenu songMenu = new PopupMenu(activity, overflow_menu);
                songMenu.getMenuInflater().inflate(R.menu.overflow_menu, songMenu.getMenu());

                songMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Sends the current track to the lyrics screen as a Serializable. The
                        // track is stored under "SongInfoModelObj" inside a Bundle, which goes in
                        // the intent extra "SongDetails".
                        if (item.getTitle().equals(getString(R.string.lyrics))) {
                            Intent intent = new Intent(activity, SongLyricsActivity.class);
                            Bundle bundle = new Bundle();
                            if ((BaseActivity) activity != null) {
                                bundle.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                intent.putExtra("SongDetails", bundle);
                                activity.startActivity(intent);
                            }
                        } else if (item.getTitle().equals(getString(R.string.share))) {


                            if (activity != null && isAdded()) {
                                try {

                                    // Only tracks whose data path does not start with "http" can
                                    // be shared. A local file is exposed through the FileProvider
                                    // authority, and the receiving app is granted read access for
                                    // that one intent.
                                    if (!storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData().startsWith("http")) {
                                        Uri uri = Uri.parse("");
                                        File file = new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData());

                                        if (activity != null) {
                                            uri = FileProvider.getUriForFile(activity, "com.pelnotra.online.offline.bestquality.provider", file);
                                        }


                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        intent.setDataAndType(uri, "audio/*");
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if (activity != null) {
                                            activity.startActivity(Intent.createChooser(intent, "Share audio File"));
                                        }
                                    } else {
                                        Toast.makeText(activity, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                }
                            }


                        } else if (item.getTitle().equals(getString(R.string.Equalizer_heading))) {

                            // An equalizer choice of 1 opens the app's own equalizer screen. Any
                            // other value tries the system audio-effect panel and shows a toast if
                            // no app can handle it.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                startActivity(new Intent(activity, MusicanaEqualizer.class));
                            } else {
                                Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                                    startActivityForResult(intent, 12345);
                                } else {
                                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else if (item.getTitle().equals(getString(R.string.add_to_playlist))) {

                            // Builds a one-song list from the current track. Local tracks go
                            // through the playlist flow for local songs; "http" tracks go through
                            // the flow for online songs, which also gets storageUtil.
                            SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());

                            if (!songInfoModel.getData().startsWith("http")) {

                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);

                                ArrayList<SongInfoModel> songList = new ArrayList<>();
                                ArrayList<SongInfoModel> playlists = new ArrayList<>();

                                songList.add(songInfoModel);
                                playlists = songMenuOptions.getPlaylistForNPS();

                                songMenuOptions.addToPlaylistForNPS(songList, playlists, true);

                            } else {
                                ArrayList<SongInfoModel> songList = new ArrayList<>();
                                songList.add(songInfoModel);

                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                songMenuOptions.addToPlaylistForOnlineNPS(songList, storageUtil);
                            }

                        } else if (item.getTitle().equals(getString(R.string.go_to_artist))) {

                            // Looks up the artist by name through the host. If nothing matches, it
                            // falls back to the new-songs screen with the track's artist ID, name
                            // and an artwork address built from that ID.
                            String tags_artist = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName();
                            ArtistsModel artistsModel = null;
                            if ((BaseActivity) activity != null) {
                                artistsModel = ((BaseActivity) activity).getArtistDetails(tags_artist);
                            }
                            if (artistsModel != null) {
                                Intent intent = new Intent(activity, ArtistSong.class);
                                intent.putExtra("artist_id", artistsModel.getArtistID());
                                intent.putExtra("artist_name", artistsModel.getArtistsName());
                                intent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                intent.putExtra("artist_tracks", artistsModel.getArtistTracks());
                                startActivity(intent);
                            } else {

                                SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());

                                Intent intent = new Intent(activity, NewSongsAll.class);
                                intent.putExtra("ArtistsID", songInfoModel.getArtistID());
                                intent.putExtra("ArtistsName", songInfoModel.getArtistName());
                                intent.putExtra("ArtistsArt", "https://y.gtimg.cn/music/photo_new/T001R500x500M000" + songInfoModel.getArtistID() + ".jpg");
                                startActivity(intent);
                            }

                        } else if (item.getTitle().equals(getString(R.string.go_to_album))) {

                            String tags_album = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbum();

                            if ((BaseActivity) activity != null) {
                                try {

                                    // Looks up the album by name. A null result does nothing, and
                                    // an IllegalArgumentException from the lookup shows a "no
                                    // album" toast instead.
                                    AlbumsModel albumsModel = ((BaseActivity) activity).getAlbumDetails(tags_album);
                                    if (albumsModel != null) {

                                        Intent intent = new Intent(activity, AlbumsSong.class);
                                        intent.putExtra("album_id", albumsModel.getAlbumId());
                                        intent.putExtra("total_songs", albumsModel.getTotalSongs());
                                        intent.putExtra("artist_name", albumsModel.getArtistname());
                                        intent.putExtra("album_name", albumsModel.getAlbumName());
                                        intent.putExtra("album_art", albumsModel.getAlbumArt());
                                        startActivity(intent);
                                    }
                                } catch (IllegalArgumentException e) {
                                    Toast.makeText(activity, R.string.No_album_to_go_to, Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                        // Returning true marks every menu click as handled, including titles that
                        // match no branch.
                        return true;
                    }
                });

                songMenu.show();
            }
        });

        // The slide-down arrow does not collapse the panel itself; it only broadcasts the request.
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN"));
                }
            }
        });

        // Sends the user's seek position as the "Progress" extra. Because the maximum is set in
        // seconds by the progress loop, the value is in seconds; for example, dragging to 90 on a
        // 215 maximum sends 90.
        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {

                // Enabling here, before the fromUser check, lets the first change from the
                // progress loop unlock user seeking.
                circularSeekBar.setEnabled(true);

                if (fromUser) {
                    int seekProgress = (int) circularSeekBar.getProgress();

                    Intent broadcastIntent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SEEKBAR");
                    broadcastIntent.putExtra("Progress", seekProgress);
                    if (activity != null) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {


            }
        });


        return rootView;
    }

    /**
     * Removes the pending tick so the loop stops posting after the fragment is destroyed. Without
     * this, the loop would keep touching destroyed views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
    }

    /**
     * The offset runs from 0 when collapsed to 1 when expanded. Collapsed widgets fade as 1 -
     * offset and expanded widgets fade in as offset; at 0.25, for example, the strip sits at alpha
     * 0.75 and the header at 0.25.
     */
    public void onPanelSlideUp(float offset) {
        if (isAdded() && activity != null) {
            SongNameSlide.setAlpha(1 - offset);
            ArtistNameSlide.setAlpha(1 - offset);
            playSlideImage.setAlpha(1 - offset);
            collapsed_slide_image.setAlpha(1 - offset);
            song_progress_bar.setAlpha(1 - offset);
            songBufferProgress.setAlpha(1 - offset);

            // Each expanded widget is set VISIBLE on every call, even at offset 0 where its alpha
            // makes it transparent.
            fullSongName.setVisibility(View.VISIBLE);
            fullSongName.setAlpha(offset);

            fullArtistName.setVisibility(View.VISIBLE);
            fullArtistName.setAlpha(offset);

            nowPlaying.setVisibility(View.VISIBLE);
            nowPlaying.setAlpha(offset);

            downArrow.setVisibility(View.VISIBLE);
            downArrow.setAlpha(offset);

            overflow_menu.setVisibility(View.VISIBLE);
            overflow_menu.setAlpha(offset);

            playQueueImage.setVisibility(View.VISIBLE);
            playQueueImage.setAlpha(offset);

            // The overflow menu and queue button can be clicked only at exactly 1, so a tap during
            // a partial slide does nothing.
            if (offset == 1) {
                overflow_menu.setClickable(true);
                playQueueImage.setClickable(true);
            } else {
                overflow_menu.setClickable(false);
                playQueueImage.setClickable(false);
            }
        }
    }

    /**
     * Reloads the queue and index from StorageUtil, where an index of -1 means no current track.
     * It then refreshes the artwork and titles, and sets the play icons from the service's player
     * state.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (storageUtil.loadAudio() != null && storageUtil.loadAudioIndex() != -1) {
                int index = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();
                songInfoModel = songInfoModelArrayList.get(index);

                setsongText(songInfoModel);


                // MediaPlayerService.instance is read only after the running-services check, so
                // the icons reflect the live player when the service exists.
                if (isServiceRunning(MediaPlayerService.class)) {
                    if (!MediaPlayerService.instance.isPlaying()) {
                        if (activity != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_play_arrow));
                        }

                    } else {
                        if (activity != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_pause));
                            // Only starts the progress loop when instance.isPlaying() is true and no
                            // loop is running yet. Otherwise each resume would add another
                            // self-reposting runnable.
                            if (!handlerIsRunning) {
                                Handler(MediaPlayerService.instance.mediaPlayer);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flips the stored repeat flag, shows a toast and updates the tint. Unlike shuffleStatusColor,
     * it sends no broadcast and leaves shuffle unchanged.
     */
    public void repeatStatusColor() {

        if (storageUtil.getRepeatStatus()) {
            Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(false);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        } else {
            Toast.makeText(activity, "Repeat on", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(true);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Disables the collapsed play button so its click handler skips; setPlaySlideImagetrue enables
     * it again. Both skip when the fragment is not attached.
     */
    public void setPlaySlideImagefalse() {
        if (isAdded() && activity != null)
            playSlideImage.setEnabled(false);
    }

    public void setPlaySlideImagetrue() {
        if (isAdded() && activity != null)
            playSlideImage.setEnabled(true);
    }


    /**
     * Stores shuffle as off and dims the icon without a toast or broadcast, so a caller can bring
     * the panel in line with a change made elsewhere. setShuffleOn does the opposite.
     */
    public void setShuffle() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
    }

    public void setShuffleOn() {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Loads the track's album artwork with Glide and fills the artwork and text views from the
     * listener. The titles therefore change only after the image request succeeds or fails.
     */
    public void setsongText(final SongInfoModel songInfo) {
        if (activity != null && isAdded()) {
            // submit() gives no view target, and both callbacks return true, so Glide itself puts
            // nothing into a view and all view updates happen in the callbacks.
            Glide.with(activity)
                    .load(songInfo.getAlbumIDArtwork())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // When the artwork fails, the placeholder goes into all three image
                            // views, including the background, which is left unblurred.
                            Glide.with(activity)
                                    .load(R.drawable.placeholder)
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            circleImage.setImageDrawable(resource);
                                            collapsed_slide_image.setImageDrawable(resource);
                                            backgroundImage.setImageDrawable(resource);
                                        }
                                    });

                            SongNameSlide.setText(songInfo.getSongName());
                            ArtistNameSlide.setText(songInfo.getArtistName());

                            fullSongName.setText(songInfo.getSongName());
                            // The full artist name is shown only for local tracks, while the
                            // collapsed strip shows the artist for every track.
                            if (!songInfo.getData().startsWith("http")) {
                                fullArtistName.setText(songInfo.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            circleImage.setImageDrawable(resource);
                            collapsed_slide_image.setImageDrawable(resource);
                            // The background loads the same drawable again with the blur options
                            // and a 500 ms crossfade. The two round images get the drawable
                            // directly, without blur.
                            Glide.with(activity).load(resource).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade(500)).into(backgroundImage);
                            SongNameSlide.setText(songInfo.getSongName());
                            ArtistNameSlide.setText(songInfo.getArtistName());

                            fullSongName.setText(songInfo.getSongName());
                            if (!songInfo.getData().startsWith("http")) {
                                fullArtistName.setText(songInfo.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }
                            return true;
                        }
                    }).submit();
        }

    }

    /**
     * Flips the stored shuffle flag and broadcasts the new state as "on" or "off" under
     * "ShuffleStatus". Turning shuffle on also stores repeat as off and dims the repeat icon.
     */
    public void shuffleStatusColor() {

        if (storageUtil.getShuffleStatus()) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);

            Intent shuffleIntent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL");
            shuffleIntent.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(shuffleIntent);


        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            storageUtil.setRepeatStatus(false);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);

            Intent shuffleIntent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL");
            shuffleIntent.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(shuffleIntent);
        }
    }
}

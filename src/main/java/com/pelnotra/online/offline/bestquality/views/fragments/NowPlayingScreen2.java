/*
 * Runs the now-playing panel: a collapsed bar and an expanded player, both filled from the queue
 * and index stored in StorageUtil. The fragment plays no audio itself. A tap either starts
 * playback through BaseActivity.playAudio, when MediaPlayerService is not running, or sends a
 * local broadcast such as next, previous, play/pause, seek, shuffle or slide down. Host code
 * pushes state in through ButtonPlay, ButtonPause, Handler, setsongText, onPanelSlideUp and the
 * enable setters. Handler starts a one-second loop on mHandler that copies the MediaPlayer
 * position into the seek bar, progress bar and timer; onResume can start that loop and onDestroy
 * removes it.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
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

/**
 * Fragment holding references to both the collapsed and the expanded views. Most public entry
 * points check that activity is set and the fragment is added before they touch any view, so calls
 * made while it is detached do nothing.
 */
@SuppressWarnings({"unchecked", "deprecation", "UnnecessaryLocalVariable"})
public class NowPlayingScreen2 extends Fragment{

    // The header controls downArrow, overflow_menu and playQueueImage start hidden and fully
    // transparent; onPanelSlideUp fades them in.
    private ImageView circleImage, backgroundImage, nextSong, previousImage, playQueueImage, shuffleSong,
                        repeatSong, downArrow, overflow_menu;
    // Play/pause button of the collapsed bar. Tap handlers make it unclickable, and ButtonPlay or
    // ButtonPause makes it clickable again.
    public ImageView playSlideImage;
    // SongNameSlide and ArtistNameSlide belong to the collapsed bar, and fullSongName and
    // fullArtistName to the expanded view; setsongText fills both pairs from the same song.
    private TextView durationTimer, maxDuration, fullSongName, fullArtistName, nowPlaying,
                        SongNameSlide, ArtistNameSlide;
    // Play/pause button of the expanded view. Like playSlideImage, it stays unclickable after a
    // tap until ButtonPlay or ButtonPause runs.
    public FloatingActionButton PlayPauseImage;
    // Its max and progress are in whole seconds. It starts disabled and becomes enabled on the
    // first progress change.
    private SeekBar circularSeekBar;
    private CircleImageView collapsed_slide_image;
    // Buffering spinners; both ButtonPlay and ButtonPause hide them.
    public ProgressBar songBufferProgress, songBufferProgressBig;
    // Blur options applied only to the background copy of the artwork, built in onCreateView.
    private RequestOptions requestOptions;
    // A new animator is created on every tick of the progress loop.
    private ObjectAnimator progressAnimation;
    private TimeInterpolator decelerateInterpolator;
    // Length in milliseconds of the track handed to Handler; the progress loop divides it by 1000
    // to get the bar maximums.
    private long currentSongLength;
    // Song at the stored index of the stored queue, refreshed on each onResume.
    private SongInfoModel songInfoModel;
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    // Created in onCreateView from the attached activity, so any method that reads it assumes the
    // view has been created.
    private StorageUtil storageUtil;
    // Set in onAttach only when the host is an AppCompatActivity; otherwise it stays null and the
    // guarded methods skip their work.
    private AppCompatActivity activity;
    // Thin progress bar in the collapsed bar, animated once per second by the loop.
    private ProgressBar song_progress_bar;
    private String musicanaRoot = Environment.getExternalStorageDirectory()+File.separator+
            "Musicana";
    // Current tick task of the progress loop. removeCallbacks needs this same reference to stop
    // the loop.
    private Runnable runnable;
    private Boolean isPlaying = false;
    // The first tick of a loop sets this to true; onResume starts a loop only while it is false.
    private boolean handlerIsRunning = false;

    // Reads the list of running services from ActivityManager and compares each class name with
    // the given class; Integer.MAX_VALUE places no limit on the list. Returns false when detached,
    // when the manager is null or when nothing matches.
    private boolean isServiceRunning(Class<?> serviceClass) {
        if (activity != null && isAdded()) {
            ActivityManager manager = (ActivityManager) activity.getSystemService(
                    Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service :
                        manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    // Takes no arguments; all state is loaded later from StorageUtil.
    public static NowPlayingScreen2 newInstance() {
        return new NowPlayingScreen2();
    }

    // Shows the pause icons on both buttons, so playback is running. It also hides both spinners
    // and re-enables the clicks that the tap handlers turned off.
    public void ButtonPause(){
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable
                    .ic_action_pause));
        }
    }

    // Mirror of ButtonPause: same spinner and clickable reset, but it shows the play icons, so
    // playback is stopped or paused.
    public void ButtonPlay(){
        if (activity != null && isAdded()) {
            songBufferProgress.setVisibility(View.GONE);
            songBufferProgressBig.setVisibility(View.GONE);
            playSlideImage.setClickable(true);
            PlayPauseImage.setClickable(true);
            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable
                    .ic_action_play_arrow));
        }
    }

    // Reads the track length once, shows it in maxDuration, then builds a tick that captures this
    // mediaPlayer and runs the first tick on the UI thread; later ticks come through mHandler.
    // Nothing happens while the fragment is detached.
    public void Handler(final MediaPlayer mediaPlayer){
        if (activity != null && isAdded()) {
            // Stops the previous song's loop, whose runnable is replaced below.
            mHandler.removeCallbacks(runnable);
            // getDuration is in milliseconds; for example, 215000 gives a seek bar maximum of 215.
            currentSongLength = mediaPlayer.getDuration();
            maxDuration.setText(Utility.convertDuration(currentSongLength));
            runnable = new Runnable() {
                @Override
                public void run() {
                    circularSeekBar.setMax((int) currentSongLength / 1000);
                    // Milliseconds to whole seconds, truncated: a position of 61500 ms gives
                    // progress 61.
                    int mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000;
                    circularSeekBar.setProgress(mCurrentPosition);
                    song_progress_bar.setMax((int) (currentSongLength / 1000));
                    // Animates from the bar's current progress to the new second over 1000 ms with
                    // deceleration. That matches the 1000 ms repost, so each animation ends as the
                    // next tick arrives.
                    progressAnimation = ObjectAnimator.ofInt(song_progress_bar, "progress", mCurrentPosition);
                    progressAnimation.setDuration(1000);
                    progressAnimation.setInterpolator(decelerateInterpolator);
                    progressAnimation.start();
                    // The timer gets the raw millisecond position, which Utility.convertDuration
                    // formats the same way as maxDuration.
                    durationTimer.setText(Utility.convertDuration(mediaPlayer.getCurrentPosition()));
                    // Reposts itself every second; the loop only stops through removeCallbacks in
                    // the next Handler call or onDestroy. The flag below keeps onResume from
                    // starting a second loop on top of this one.
                    mHandler.postDelayed(this, 1000);
                    handlerIsRunning = true;
                }
            };
        }

        if (activity != null && isAdded()) {
            // Runs the first tick at once, so the views update without waiting a second.
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //To use it in fragment
        if(context instanceof AppCompatActivity){
            // Stores the host for later use; a host of any other type leaves activity null.
            this.activity = (AppCompatActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the view to the container.
        View rootView = inflater.inflate(R.layout.now_playing_screen_2, container, false);

        // Every later read of shuffle, repeat, queue and index goes through this instance.
        storageUtil = new StorageUtil(activity);
        // Hidden, transparent and unclickable until the panel is fully expanded; onPanelSlideUp
        // controls all three.
        playQueueImage = rootView.findViewById(R.id.playQueue);
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0);
        playQueueImage.setClickable(false);
        overflow_menu = rootView.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0);
        nowPlaying = rootView.findViewById(R.id.nowPlaying);
        downArrow = rootView.findViewById(R.id.downArrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0);
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0);
        backgroundImage = rootView.findViewById(R.id.background_image);
        shuffleSong = rootView.findViewById(R.id.shuffleSong);
        repeatSong = rootView.findViewById(R.id.repeatSong);
        nextSong = rootView.findViewById(R.id.nextImage);
        previousImage = rootView.findViewById(R.id.previousImage);
        durationTimer = rootView.findViewById(R.id.durationTimer);
        maxDuration = rootView.findViewById(R.id.maxDuration);
        circleImage = rootView.findViewById(R.id.circularImage);
        circularSeekBar = rootView.findViewById(R.id.circularSeekBar);
        // Disabled so the user cannot drag it before a song is loaded; onProgressChanged enables
        // it.
        circularSeekBar.setEnabled(false);
        fullSongName = rootView.findViewById(R.id.fullSongName);
        fullSongName.setSelected(true);
        fullArtistName = rootView.findViewById(R.id.fullArtistName);
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);
        playSlideImage = rootView.findViewById(R.id.songButton);
        PlayPauseImage = rootView.findViewById(R.id.playpauseImage);
        // Draws the button above its siblings in the same parent.
        PlayPauseImage.bringToFront();
        SongNameSlide = rootView.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = rootView.findViewById(R.id.ArtistNameSlide);
        collapsed_slide_image = rootView.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = rootView.findViewById(R.id.song_progress_bar);
        songBufferProgress = rootView.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = rootView.findViewById(R.id.songBufferProgressBig);

        // Tint convention used throughout: white means on and dimWhite means off, for both shuffle
        // and repeat.
        if (storageUtil.getShuffleStatus()) {
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite),
                    PorterDuff.Mode.MULTIPLY);
        }

        if (storageUtil.getRepeatStatus()) {
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite),
                    PorterDuff.Mode.MULTIPLY);
        }

        // Blur radius 70, used only for the background behind the expanded player.
        requestOptions = new RequestOptions().transform(new BlurTransformation(70));

        decelerateInterpolator = new DecelerateInterpolator();

        // With the service stopped, starts playback of the stored song at the stored index through
        // the host. With it running, broadcasts a play/pause toggle. Either way the button stays
        // unclickable until ButtonPlay or ButtonPause runs, which blocks double taps. The
        // isEnabled check lets setPlaySlideImagefalse block taps completely.
        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast expects the host to be a BaseActivity; the null check covers the case
                // where no activity was attached.
                BaseActivity b = (BaseActivity) activity;
                if (b != null) {
                    if (!isServiceRunning(MediaPlayerService.class)) {
                        if (playSlideImage.isEnabled()) {
                            ((BaseActivity) activity).playAudio(storageUtil.loadAudioIndex(),
                                    storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.
                                            loadAudioIndex()), false);
                            playSlideImage.setClickable(false);
                        }
                    } else {
                        if (playSlideImage.isEnabled()) {
                            Intent intent = new Intent("com.pelnotra.online.offline.bestquality" +
                                    ".ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            playSlideImage.setClickable(false);
                        }
                    }
                }
            }
        });
        
        // Same logic as the collapsed button, applied to the expanded FAB and its own clickable
        // state.
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity b = (BaseActivity) activity;
                if (b != null) {
                    if (!isServiceRunning(MediaPlayerService.class)) {
                        if (PlayPauseImage.isEnabled()) {
                            ((BaseActivity) activity).playAudio(storageUtil.loadAudioIndex(),
                                    storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.
                                            loadAudioIndex()), false);
                            PlayPauseImage.setClickable(false);
                        }
                    } else {
                        if (PlayPauseImage.isEnabled()) {
                            Intent intent = new Intent("com.pelnotra.online.offline.bestquality" +
                                    ".ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            PlayPauseImage.setClickable(false);
                        }
                    }
                }
            }
        });
        
        // Only sends the request; the receiver of ACTION_PLAY_NEXT changes the track, and the new
        // song reaches this view through setsongText.
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent playNext = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT");
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(playNext);
                }
            }
        });

        // Sends ACTION_PLAY_PREVIOUS; the receiver decides which song is previous.
        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent playPrev = new Intent("com.pelnotra.online.offline.bestquality" +
                        ".ACTION_PLAY_PREVIOUS");
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(playPrev);
                }
            }
        });

        // The toggle also persists the new state and broadcasts it; see shuffleStatusColor.
        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleStatusColor();
            }
        });

        // The toggle only persists and tints; repeat sends no broadcast.
        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatStatusColor();
            }
        });

        // The slide animation is set right after startActivity, which overridePendingTransition
        // requires.
        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, QueuePlaylist.class);
                startActivity(intent);
                if (activity != null) {
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        // Builds a popup on each tap. Items are matched by comparing their titles with string
        // resources, so menu titles must match those strings exactly.
        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu overflow = new PopupMenu(activity, overflow_menu);
                MenuInflater inflater = overflow.getMenuInflater();
                inflater.inflate(R.menu.overflow_menu, overflow.getMenu());

                overflow.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Sends the current song to the lyrics screen as a Serializable inside a
                        // Bundle stored under the key SongDetails.
                        if (item.getTitle().equals(getString(R.string.lyrics))) {
                            Intent gotoSongLyrics = new Intent(activity, SongLyricsActivity.class);
                            Bundle b = new Bundle();
                            BaseActivity s = (BaseActivity) activity;
                            if (s != null) {
                                b.putSerializable("SongInfoModelObj", storageUtil.
                                        loadAudio().get(storageUtil.loadAudioIndex()));
                                gotoSongLyrics.putExtra("SongDetails", b);
                                activity.startActivity(gotoSongLyrics);
                            }
                        } else if (item.getTitle().equals(getString(R.string.share))) {
                            // Shares only local files; a data path starting with http marks a
                            // streamed song, which gets a toast instead.
                            if (activity != null && isAdded()) {
                                try {
                                    if (!(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).
                                            getData().startsWith("http"))) {
                                        Uri uri = Uri.parse("");
                                        File file = new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData());
                                        if (activity != null) {
                                            // The authority has to match a FileProvider declared
                                            // for the app, and the file has to lie under one of
                                            // its configured paths.
                                            uri = FileProvider.getUriForFile(activity,
                                                    "com.pelnotra.online.offline.bestquality.provider",
                                                    file);
                                        }

                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.putExtra(Intent.EXTRA_STREAM, uri);
                                        share.setDataAndType(uri, "audio/*");
                                        // Lets the receiving app read the content URI without
                                        // holding storage permission.
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if (activity != null) {
                                            activity.startActivity(Intent.createChooser(share,
                                                    "Share audio File"));
                                        }
                                    } else {
                                        Toast.makeText(activity, getString(R.string.Cannot_share_online_songs),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        } else if (item.getTitle().equals(getString(R.string.Equalizer_heading))) {
                            // A stored choice of 1 opens the in-app equalizer; any other value
                            // tries the system audio-effect panel.
                            if (storageUtil.getEqualizerChoice() == 1) {
                                Intent intent = new Intent(activity, MusicanaEqualizer.class);
                                startActivity(intent);
                            } else {
                                Intent equalizerIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                // resolveActivity returns null when no app handles the panel,
                                // which leads to the toast below instead of a launch failure.
                                if (activity != null && equalizerIntent.resolveActivity(activity.getPackageManager()) != null) {
                                    // Launched for a result with request code 12345.
                                    startActivityForResult(equalizerIntent, 12345);
                                } else {
                                    Toast.makeText(activity, getString(R.string.
                                            No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (item.getTitle().equals(getString(R.string.add_to_playlist))) {

                            // This local variable, the song now playing, shadows the field.
                            SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.
                                    loadAudioIndex());
                            // Local songs go through the ordinary playlist picker; http songs use
                            // the online variant, which also receives storageUtil.
                            if (!(songInfoModel.getData().startsWith("http"))) {
                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                ArrayList<SongInfoModel> songInfo = new ArrayList<>();
                                ArrayList<String> playlists = new ArrayList<>();
                                songInfo.add(songInfoModel);
                                // Replaces the empty list created above with the playlists
                                // returned by SongMenuOptions.
                                playlists = songMenuOptions.getPlaylistForNPS();
                                songMenuOptions.addToPlaylistForNPS(songInfo, playlists, true);
                            } else {
                                ArrayList<SongInfoModel> songInfo = new ArrayList<>();
                                songInfo.add(songInfoModel);
                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                songMenuOptions.addToPlaylistForOnlineNPS(songInfo, storageUtil);
                            }
                        } else if (item.getTitle().equals(getString(R.string.go_to_artist))) {

                            // The artist is looked up by name through the host. When no match
                            // comes back, it falls back to NewSongsAll with the song's own artist
                            // ID.
                            String currentSongArtistName = storageUtil.loadAudio().get(storageUtil.
                                    loadAudioIndex()).getArtistName();

                            // getting current song's artist details
                            ArtistsModel artistsModel;
                            BaseActivity s = (BaseActivity) activity;
                            if (s != null) {
                                artistsModel = ((BaseActivity) activity).getArtistDetails
                                        (currentSongArtistName);
                            } else {
                                artistsModel = null;
                            }

                            // A local artist match opens ArtistSong with its ID, name and album
                            // and track counts.
                            if (artistsModel != null) {
                                Intent gotoArtist = new Intent(activity, ArtistSong.class);
                                gotoArtist.putExtra("artist_id", artistsModel.getArtistID());
                                gotoArtist.putExtra("artist_name", artistsModel.getArtistsName());
                                gotoArtist.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                gotoArtist.putExtra("artist_tracks", artistsModel.getArtistTracks());
                                startActivity(gotoArtist);
                            } else {
                                // Fallback for artists the host cannot find: passes the ID, the
                                // name and an artwork URL built by appending the artist ID.
                                SongInfoModel model = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
                                Intent intent = new Intent(activity, NewSongsAll.class);
                                intent.putExtra("ArtistsID", model.getArtistID());
                                intent.putExtra("ArtistsName", model.getArtistName());
                                intent.putExtra("ArtistsArt", "https://y.gtimg.cn/music/photo_new/T001R500x500M000" + model
                                        .getArtistID() + ".jpg");
                                startActivity(intent);
                            }
                        } else if (item.getTitle().equals(getString(R.string.go_to_album))) {

                            // The album is looked up by name through the host. A null result does
                            // nothing, and an IllegalArgumentException shows the no-album toast.
                            String currentSongAlbumName = storageUtil.loadAudio().get(storageUtil.
                                    loadAudioIndex()).getAlbum();

                            // getting current song's album details
                            AlbumsModel albumsModel;

                            BaseActivity s = (BaseActivity) activity;
                            if (s != null) {
                                try {
                                    albumsModel = ((BaseActivity) activity).getAlbumDetails(currentSongAlbumName);
                                    if (albumsModel != null) {
                                        Intent gotoAlbum = new Intent(activity, AlbumsSong.class);
                                        gotoAlbum.putExtra("album_id", albumsModel.getAlbumId());
                                        gotoAlbum.putExtra("total_songs", albumsModel.getTotalSongs());
                                        gotoAlbum.putExtra("artist_name", albumsModel.getArtistname());
                                        gotoAlbum.putExtra("album_name", albumsModel.getAlbumName());
                                        gotoAlbum.putExtra("album_art", albumsModel.getAlbumArt());
                                        startActivity(gotoAlbum);
                                    } else {
                                        // No matching album: the menu closes and no screen opens.
                                        return true;
                                    }
                                } catch (IllegalArgumentException e) {
                                    Toast.makeText(activity, getString(R.string.No_album_to_go_to),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // Returning true marks the click as handled for every item, matched or
                        // not.
                        return true;
                    }
                });

                overflow.show();
            }
        });

        // The host listens for ACTION_SLIDE_DOWN to collapse the panel.
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new
                            Intent("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN"));
                }
            }
        });

        // Fires for the loop's setProgress calls as well as for drags. Any change enables the bar,
        // but only user changes send a seek. Progress is in seconds, so the Progress extra is in
        // seconds too, for example 90 for 1:30.
        circularSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circularSeekBar.setEnabled(true);
                if (fromUser) {
                    BaseActivity b = (BaseActivity) activity;
                    if (b != null && isAdded()) {
                        // Reads the value back from the bar; it equals the progress argument.
                        int seekProgress = circularSeekBar.getProgress();
                        Intent seekToPlay = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SEEKBAR");
                        seekToPlay.putExtra("Progress", seekProgress);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(seekToPlay);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the tick would keep reposting itself and updating views after the fragment
        // is gone.
        mHandler.removeCallbacks(runnable);
    }

    // Created together with the fragment; the no-argument constructor binds it to the Looper of
    // the constructing thread.
    private Handler mHandler = new Handler();

    // slideOffset runs from 0, collapsed, to 1, expanded. The collapsed bar gets alpha 1 - offset
    // and the header gets alpha offset; at 0.25, for example, the bar shows 0.75 and the header
    // 0.25. Header views become visible on the first call. Overflow and queue are clickable only
    // at exactly 1, so half-faded icons ignore taps.
    public void onPanelSlideUp(float slideOffset) {
        if (isAdded() && activity != null) {
            SongNameSlide.setAlpha(1 - slideOffset);
            ArtistNameSlide.setAlpha(1 - slideOffset);
            playSlideImage.setAlpha(1 - slideOffset);
            collapsed_slide_image.setAlpha(1 - slideOffset);
            song_progress_bar.setAlpha(1 - slideOffset);
            songBufferProgress.setAlpha(1 - slideOffset);
            fullSongName.setVisibility(View.VISIBLE);
            fullSongName.setAlpha(slideOffset);
            fullArtistName.setVisibility(View.VISIBLE);
            fullArtistName.setAlpha(slideOffset);
            nowPlaying.setVisibility(View.VISIBLE);
            nowPlaying.setAlpha(slideOffset);
            downArrow.setVisibility(View.VISIBLE);
            downArrow.setAlpha(slideOffset);
            overflow_menu.setVisibility(View.VISIBLE);
            overflow_menu.setAlpha(slideOffset);
            playQueueImage.setVisibility(View.VISIBLE);
            playQueueImage.setAlpha(slideOffset);
            if (slideOffset == 1) {
                overflow_menu.setClickable(true);
                playQueueImage.setClickable(true);
            } else {
                overflow_menu.setClickable(false);
                playQueueImage.setClickable(false);
            }
        }
    }

    // Reloads the queue and index, shows the current song, and when the service runs, matches the
    // icons to its player state. Any exception, such as an index outside the stored queue, is
    // swallowed and leaves the views as they were.
    @Override
    public void onResume(){
        super.onResume();

        try {
            if(storageUtil.loadAudio() != null){
                int currentIndex = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();
                // The index comes from a separate stored value, so it must lie within the stored
                // queue; otherwise get throws and the catch below ends the method.
                songInfoModel = songInfoModelArrayList.get(currentIndex);
                setsongText(songInfoModel);
                if(isServiceRunning(MediaPlayerService.class)) {
                    // When isPlaying() is false the play icon is shown; otherwise the pause icon is
                    // shown and the tick loop is started.
                    if(!MediaPlayerService.instance.isPlaying()) {
                        if (activity != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable
                                    .ic_action_play_arrow));
                        }
                    } else {
                        // Starts the loop only when none has run yet, so resuming does not stack a
                        // second reposting tick.
                        if (!handlerIsRunning) {
                            Handler(MediaPlayerService.instance.mediaPlayer);
                        }
                        if (activity != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable
                                    .ic_action_pause));
                        }
                    }
                }
            }

        } catch (Exception ignored) {

        }
    }

    // Flips the stored repeat flag, shows a toast and updates the tint; unlike shuffle, it sends
    // no broadcast.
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
    
    // Disabling blocks the collapsed button's taps completely, because its click handler checks
    // isEnabled first.
    public void setPlaySlideImagefalse(){
    	if(isAdded() && activity != null) {
    		playSlideImage.setEnabled(false);
    	}	
    }
    
    // Re-enables the collapsed button; clickable state is still managed separately by the tap
    // handlers and the Button methods.
    public void setPlaySlideImagetrue(){
    	if(isAdded() && activity != null) {
    		playSlideImage.setEnabled(true);
    	}	
    }
    
    // Forces shuffle off in storage and in the tint without a toast or broadcast, for callers that
    // already changed the playback order. It has no attach check, so it needs the view and
    // storageUtil to exist.
    public void setShuffle(){
    	storageUtil.setShuffleStatus(false);
		shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
    }
    
    // Forces shuffle on quietly; unlike shuffleStatusColor, it leaves the repeat flag as it is.
    public void setShuffleOn(){
    	storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    // Loads the artwork as a Bitmap with a listener, and both callbacks return true, so every view
    // update happens inside the listener. submit() only starts the request. On failure the
    // placeholder fills all three images. On success the bitmap fills both circle images, a
    // blurred copy fades into the background and Palette picks the accent colour. Both paths set
    // the same texts.
    public void setsongText(final SongInfoModel songInfo) {
        if (songInfo != null && activity != null) {
            Glide.with((Activity) activity)
                    .asBitmap()
                    .load(songInfo.getAlbumIDArtwork())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e,
                                                    Object model, Target<Bitmap> target,
                                                    boolean isFirstResource) {
                            // The placeholder goes through a SimpleTarget, so the circle images
                            // and the background all receive the same unblurred drawable.
                            Glide.with(activity)
                                    .load(R.drawable.placeholder)
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource,
                                                                    @Nullable Transition<? super Drawable> transition) {
                                            circleImage.setImageDrawable(resource);
                                            collapsed_slide_image.setImageDrawable(resource);
                                            backgroundImage.setImageDrawable(resource);
                                        }
                                    });
                            SongNameSlide.setText(songInfo.getSongName());
                            ArtistNameSlide.setText(songInfo.getArtistName());
                            fullSongName.setText(songInfo.getSongName());
                            // Streamed songs leave the expanded artist line empty, while the
                            // collapsed bar still shows the artist.
                            if(!(songInfo.getData().startsWith("http"))) {
                                fullArtistName.setText(songInfo.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model,
                                                       Target<Bitmap> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            circleImage.setImageBitmap(resource);
                            collapsed_slide_image.setImageBitmap(resource);
                            // Loads the bitmap again with the blur options and a 500 ms
                            // cross-fade, so only the background is blurred.
                            Glide.with(activity)
                                    .load(resource)
                                    .apply(requestOptions)
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(backgroundImage);
                            SongNameSlide.setText(songInfo.getSongName());
                            ArtistNameSlide.setText(songInfo.getArtistName());
                            fullSongName.setText(songInfo.getSongName());
                            if(!songInfo.getData().startsWith("http")) {
                                fullArtistName.setText(songInfo.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }
                            // Builds the palette asynchronously from the artwork. The vibrant
                            // swatch tints the FAB, the seek progress and the thumb, and white is
                            // used when there is none. MULTIPLY tints the drawable, while SRC_ATOP
                            // paints the colour over the thumb's opaque pixels.
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(@NonNull Palette palette) {
                                    Palette.Swatch swatch = palette.getVibrantSwatch();
                                    if (swatch == null) {
                                        PlayPauseImage.setColorFilter(Color.WHITE,
                                                PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getProgressDrawable().
                                                setColorFilter(Color.WHITE, PorterDuff.Mode.
                                                        MULTIPLY);
                                        circularSeekBar.getThumb().
                                                setColorFilter(Color.WHITE, PorterDuff.Mode.
                                                        SRC_ATOP);
                                    } else {
                                        PlayPauseImage.setColorFilter(swatch.getRgb(),
                                                PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getProgressDrawable().
                                                setColorFilter(swatch.getRgb(), PorterDuff.Mode.
                                                        MULTIPLY);
                                        circularSeekBar.getThumb().
                                                setColorFilter(swatch.getRgb(), PorterDuff.Mode.
                                                        SRC_ATOP);
                                    }
                                }
                            });
                            return true;
                        }
                    }).submit();
        }
    }

    // Turning shuffle off only resets its flag and tint. Turning it on also stores repeat as off
    // and dims the repeat icon. Both paths broadcast ACTION_PLAY_SHUFFLE_ALL with ShuffleStatus
    // set to the string on or off.
    public void shuffleStatusColor() {
        if (storageUtil.getShuffleStatus()) {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite),
                    PorterDuff.Mode.MULTIPLY);

            Intent shuffle = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL");
            shuffle.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(shuffle);
        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            storageUtil.setRepeatStatus(false);
            shuffleSong.setColorFilter(Color.WHITE,
                    PorterDuff.Mode.MULTIPLY);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite),
                    PorterDuff.Mode.MULTIPLY);

            Intent shuffle = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL");
            shuffle.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(shuffle);
        }
    }
}

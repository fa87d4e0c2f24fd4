/*
 * Runs the now-playing panel, which holds a collapsed mini-player strip and an expanded
 * full-screen player in one layout and cross-fades between them in onPanelSlideUp as the host
 * slides the panel. It does not drive playback itself. When MediaPlayerService is not running, a
 * play tap starts playback through the host BaseActivity. Otherwise play/pause, next, previous,
 * seek, shuffle and slide-down taps are sent as local broadcasts for other components to handle.
 * The queue and the current index are read from StorageUtil: onResume uses them to show artwork,
 * titles and play state, and the overflow menu uses them to act on the current song.
 * Handler(MediaPlayer) starts a once-a-second progress loop, and ButtonPlay, ButtonPause and the
 * setPlaySlideImage methods are called from outside to mirror the player. onAttach must run before
 * onCreateView, because the activity it stores is used to build StorageUtil.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.flaviofaria.kenburnsview.KenBurnsView;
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

public class NowPlayingScreen3 extends Fragment {
    private ImageView shuffleSong;
    private ImageView repeatSong;
    private ImageView nextSong;
    private ImageView previousImage;
    private ImageView playQueueImage;
    private CircleImageView collapsed_slide_image;
    private ProgressBar song_progress_bar;
    public ProgressBar songBufferProgress;
    public ProgressBar songBufferProgressBig;
    public ImageView playSlideImage;
    private ImageView overflow_menu;
    public FloatingActionButton PlayPauseImage;
    private TextView durationTimer;
    private TextView fullSongName;
    private TextView fullArtistName;
    private TextView nowPlaying;
    private TextView SongNameSlide;
    private TextView ArtistNameSlide;

    public ImageView downArrow;
    private KenBurnsView backgroundImage;
    private StorageUtil storageUtil;

    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";

    private Boolean isPlaying = false;

    private SeekBar circularSeekBar;
    /**
     * Duration in milliseconds, taken from MediaPlayer.getDuration when Handler is called; the
     * progress views divide it by 1000 to work in whole seconds.
     */
    private long currentSongLength;
    private TimeInterpolator decelerateInterpolator;

    /**
     * Replaced by the list StorageUtil returns on each onResume; songInfoModel is the entry at the
     * saved index of that list.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
    private SongInfoModel songInfoModel;
    /**
     * Set to true by the first tick of the progress loop and never cleared here. From then on
     * onResume does not start another loop, so a second loop posting to mHandler is avoided.
     */
    private boolean handlerIsRunning = false;
    /**
     * Null until onAttach receives an AppCompatActivity. Most methods check it together with
     * isAdded before touching views. The casts to BaseActivity throw ClassCastException if the
     * host is some other AppCompatActivity.
     */
    private AppCompatActivity activity;
    /**
     * Created when the fragment is constructed, so it posts to the looper of that thread; the
     * progress runnable relies on this to update views.
     */
    private Handler mHandler = new Handler();
    private Runnable runnable;


    /**
     * Returns a new instance with no arguments; all state is loaded later from StorageUtil.
     */
    public static NowPlayingScreen3 newInstance() {
        return new NowPlayingScreen3();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other kind of context leaves activity null, and the guarded methods below then do
        // nothing.
        if (context instanceof AppCompatActivity)
            activity = (AppCompatActivity) context;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.now_playing_screen_3, container, false);

        // Needs the activity set in onAttach; it supplies the queue, index, shuffle, repeat and
        // equalizer choice for the whole fragment.
        storageUtil = new StorageUtil(activity);


        // Queue and overflow buttons belong to the expanded view, so they start gone, transparent
        // and unclickable. onPanelSlideUp shows them and makes them clickable only when the panel
        // is fully open.
        playQueueImage = view.findViewById(R.id.playQueue);
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0f);
        playQueueImage.setClickable(false);

        overflow_menu = view.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0f);
        overflow_menu.setClickable(false);

        nowPlaying = view.findViewById(R.id.nowPlaying);
        downArrow = view.findViewById(R.id.downArrow);

        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0f);

        // INVISIBLE rather than GONE keeps the label's layout space, so the views around it do not
        // shift when it fades in.
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0f);

        backgroundImage = view.findViewById(R.id.background_image);

        shuffleSong = view.findViewById(R.id.shuffleSong);
        repeatSong = view.findViewById(R.id.repeatSong);
        nextSong = view.findViewById(R.id.nextImage);
        previousImage = view.findViewById(R.id.previousImage);

        durationTimer = view.findViewById(R.id.durationTimer);

        circularSeekBar = view.findViewById(R.id.circularSeekBar);
        // Stays disabled until onProgressChanged first fires, which happens once the progress loop
        // first changes the value. Until then the user cannot drag it.
        circularSeekBar.setEnabled(false);

        fullSongName = view.findViewById(R.id.fullSongName);
        fullSongName.setSelected(true);

        fullArtistName = view.findViewById(R.id.fullArtistName);
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);

        playSlideImage = view.findViewById(R.id.songButton);
        PlayPauseImage = view.findViewById(R.id.playpauseImage);
        // Draws the floating play button above any siblings that overlap it in its parent.
        PlayPauseImage.bringToFront();

        SongNameSlide = view.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = view.findViewById(R.id.ArtistNameSlide);

        collapsed_slide_image = view.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = view.findViewById(R.id.song_progress_bar);

        songBufferProgress = view.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = view.findViewById(R.id.songBufferProgressBig);

        // Tint rule used throughout the fragment: white means the mode is on, dimWhite means it is
        // off. The starting tint follows the saved status.
        if (storageUtil.getShuffleStatus()) {
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        } else {
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);

        }

        if (storageUtil.getRepeatStatus()) {
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        }

        decelerateInterpolator = new DecelerateInterpolator();


        // Mini-player play button. With no running service it starts playback through the host,
        // using the saved index, the saved list and the song at that index. With a running service
        // it broadcasts a play/pause toggle. In both cases the button stops being clickable until
        // ButtonPlay or ButtonPause restores it, so repeated taps are ignored while the action is
        // pending.
        playSlideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((BaseActivity) activity) != null) {
                    if (!isServiceRunning(MediaPlayerService.class)) {
                        // isEnabled is switched by setPlaySlideImagetrue and
                        // setPlaySlideImagefalse; a disabled button does nothing even if it is
                        // still clickable.
                        if (playSlideImage.isEnabled()) {
                            ((BaseActivity) activity).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                            playSlideImage.setClickable(false);
                        }

                    } else {
                        if (playSlideImage.isEnabled()) {
                            Intent playSlide = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(playSlide);
                            playSlideImage.setClickable(false);
                        }
                    }
                }
            }
        });

        // Expanded-view play button; it follows the same start-or-toggle rule as the mini-player
        // button, with an extra isAdded check.
        PlayPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((BaseActivity) activity) != null && isAdded()) {
                    if (!isServiceRunning(MediaPlayerService.class)) {
                        if (PlayPauseImage.isEnabled()) {
                            ((BaseActivity) activity).playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);
                            PlayPauseImage.setClickable(false);
                        }

                    } else {
                        if (PlayPauseImage.isEnabled()) {
                            Intent playSlide = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(playSlide);
                            PlayPauseImage.setClickable(false);
                        }
                    }
                }
            }
        });

        // Next and previous only send broadcasts. The receiver changes the track, and the display
        // is updated when setsongText is called for the new song.
        nextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rightBroadcast = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT");
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(rightBroadcast);
                }
            }
        });

        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent leftBroadcast = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_PREVIOUS");
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(leftBroadcast);
                }
            }
        });

        // Shuffle and repeat taps change the saved status and the tint together; see
        // shuffleStatusColor and repeatStatusColor.
        shuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleStatusColor();
            }
        });

        repeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatStatusColor();
            }
        });

        // Asks whatever owns the sliding panel to collapse it; this fragment only reacts later
        // through onPanelSlideUp.
        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    Intent downArrowIntent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(downArrowIntent);
                }
            }
        });

        playQueueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the queue screen; the slide-in animation is applied after startActivity so
                // that it affects this transition.
                startActivity(new Intent(activity, QueuePlaylist.class));
                if (activity != null) {
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        overflow_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are matched by comparing each title with the localized string resource, so
                // the titles in the menu file and these resources must stay identical. An item
                // with no match is ignored.
                PopupMenu popupMenu = new PopupMenu(activity, overflow_menu);
                popupMenu.getMenuInflater().inflate(R.menu.overflow_menu,
                        popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals(getString(R.string.lyrics))) {

                            Intent intent = new Intent(activity, SongLyricsActivity.class);
                            Bundle bundle = new Bundle();

                            if (((BaseActivity) activity) != null) {

                                // The current song is passed as a Serializable under
                                // "SongInfoModelObj", wrapped in a Bundle under "SongDetails"; the
                                // lyrics screen must read both keys.
                                bundle.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                intent.putExtra("SongDetails", bundle);

                                activity.startActivity(intent);
                            }
                        } else if (item.getTitle().equals(getString(R.string.share))) {
                            if (activity != null) {

                                if (isAdded()) {
                                    try {

                                        // A data value starting with "http" is treated as an
                                        // online stream and only produces a toast. A local path is
                                        // turned into a content Uri through FileProvider, and the
                                        // read-permission flag lets the chosen app open it. Any
                                        // exception in this block, such as FileProvider rejecting
                                        // a path outside its configured roots, is caught and
                                        // nothing is shown.
                                        if (!storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData().startsWith("http")) {
                                            Uri audioUri = Uri.parse("");

                                            File audioFile = new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData());

                                            if (activity != null) {
                                                audioUri = FileProvider.getUriForFile(activity, "com.pelnotra.online.offline.bestquality.provider", audioFile);
                                            }

                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
                                            shareIntent.setDataAndType(audioUri, "audio/*");
                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            if (activity != null) {
                                                activity.startActivity(Intent.createChooser(shareIntent, "Share audio File"));
                                            }

                                        } else {
                                            Toast.makeText(activity, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
                                        }


                                    } catch (Exception e) {

                                    }
                                }

                            }
                        } else if (item.getTitle().equals(getString(R.string.Equalizer_heading))) {
                            // Choice 1 opens the in-app equalizer screen. Any other value tries
                            // the system audio-effect panel. The resolveActivity check prevents
                            // ActivityNotFoundException when no installed app handles that action
                            // and shows a toast instead.
                            if (storageUtil.getEqualizerChoice() == 1) {

                                startActivity(new Intent(activity, MusicanaEqualizer.class));

                            } else {

                                Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);

                                if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {

                                    startActivityForResult(intent, 12345);

                                } else {
                                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT)
                                            .show();
                                }


                            }
                        } else if (item.getTitle().equals(getString(R.string.add_to_playlist))) {
                            // The current song is wrapped in a one-element list for either path.
                            // Local songs go to the regular playlist flow with the NPS playlist
                            // list. Songs whose data starts with "http" use the online variant,
                            // which also receives storageUtil.
                            SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());

                            if (!songInfoModel.getData().startsWith("http")) {
                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                ArrayList<SongInfoModel> songInfoModels = new ArrayList<>();
                                songInfoModels.add(songInfoModel);

                                songMenuOptions.addToPlaylistForNPS(songInfoModels, songMenuOptions.getPlaylistForNPS(), true);
                            } else {

                                ArrayList<SongInfoModel> songInfoModels = new ArrayList<>();
                                songInfoModels.add(songInfoModel);

                                SongMenuOptions songMenuOptions = new SongMenuOptions(activity);
                                songMenuOptions.addToPlaylistForOnlineNPS(songInfoModels, storageUtil);

                            }

                        } else if (item.getTitle().equals(getString(R.string.go_to_artist))) {

                            // The artist is looked up by name through the host. If a match is
                            // found, ArtistSong opens with its id, name, album count and track
                            // count. Otherwise NewSongsAll opens with the song's own artist ID and
                            // name, and an artwork address built by appending that ID to a fixed
                            // prefix.
                            String artistName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName();

                            ArtistsModel artistsModel = null;

                            if (((BaseActivity) activity) != null) {
                                artistsModel = ((BaseActivity) activity).getArtistDetails(artistName);
                            }

                            if (artistsModel != null) {
                                Intent intent = new Intent(activity, ArtistSong.class);

                                intent.putExtra("artist_id", artistsModel.getArtistID());
                                intent.putExtra("artist_name", artistsModel.getArtistsName());
                                intent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                intent.putExtra("artist_tracks", artistsModel.getArtistTracks());

                                startActivity(intent);

                            } else {
                                SongInfoModel infoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());

                                Intent intent = new Intent(activity, NewSongsAll.class);
                                intent.putExtra("ArtistsID", infoModel.getArtistID());
                                intent.putExtra("ArtistsName", infoModel.getArtistName());
                                intent.putExtra("ArtistsArt", "https://y.gtimg.cn/music/photo_new/T001R500x500M000" + infoModel.getArtistID() + ".jpg");
                                startActivity(intent);
                            }

                        } else if (item.getTitle().equals(getString(R.string.go_to_album))) {
                            // The album is looked up by name through the host. An
                            // IllegalArgumentException from the lookup becomes a toast, and a null
                            // result does nothing at all.
                            String albumName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbum();

                            AlbumsModel albumsModel = null;

                            if (((BaseActivity) activity) != null) {

                                try {

                                    albumsModel = ((BaseActivity) activity).getAlbumDetails(albumName);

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
                                    Toast.makeText(activity, getString(R.string.No_album_to_go_to), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                        // Every item reports the click as handled, even a title that matched no
                        // branch.
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        // This callback fires for the progress loop's setProgress calls as well as for user drags.
        // Only user changes send a seek broadcast, and the value is in seconds because the max is
        // the duration divided by 1000. For example, dragging to 90 on a 240-second song sends
        // Progress = 90.
        circularSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                circularSeekBar.setEnabled(true);

                if (fromUser) {

                    int seekProgress = circularSeekBar.getProgress();

                    Intent playSeekBar = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SEEKBAR");
                    playSeekBar.putExtra("Progress", seekProgress);
                    if (activity != null) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(playSeekBar);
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


        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting progress loop, which would otherwise keep posting to mHandler
        // after the fragment is gone.
        mHandler.removeCallbacks(runnable);
    }

    /**
     * slideOffset is the panel offset, from 0 (collapsed) to 1 (expanded). Mini-player views fade
     * with 1 - slideOffset and full-screen views with slideOffset. For example, at slideOffset =
     * 0.25 the strip is at 0.75 alpha and the full controls at 0.25.
     */
    public void onPanelSlideUp(float slideOffset) {
        // This can be called before the view exists or after the fragment is detached; the guard
        // prevents touching views in those states.
        if (isAdded()) {
            if (activity != null) {
                SongNameSlide.setAlpha(1 - slideOffset);
                ArtistNameSlide.setAlpha(1 - slideOffset);
                playSlideImage.setAlpha(1 - slideOffset);
                collapsed_slide_image.setAlpha(1 - slideOffset);
                song_progress_bar.setAlpha(1 - slideOffset);
                songBufferProgress.setAlpha(1 - slideOffset);


                // Expanded-view items are made VISIBLE on every call, even at offset 0, where they
                // are only transparent. Nothing here sets them back to GONE.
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

                overflow_menu.setVisibility(View.VISIBLE);
                overflow_menu.setAlpha(slideOffset);

                playQueueImage.setVisibility(View.VISIBLE);
                playQueueImage.setAlpha(slideOffset);

                // Exact float comparison, so the overflow and queue buttons accept taps only when
                // the panel reports exactly 1; at 0.99 they stay unclickable.
                if (slideOffset == 1) {
                    overflow_menu.setClickable(true);
                    playQueueImage.setClickable(true);
                } else {
                    overflow_menu.setClickable(false);
                    playQueueImage.setClickable(false);
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the display each time the fragment resumes. Any exception here, such as a
        // saved index beyond the list (index 5 with 3 songs), is caught, and the previous display
        // stays as it was.
        try {
            if (storageUtil.loadAudio() != null) {

                int audioIndex = storageUtil.loadAudioIndex();
                songInfoModelArrayList = storageUtil.loadAudio();
                songInfoModel = songInfoModelArrayList.get(audioIndex);

                setsongText(songInfoModel);

                // Play state is read only while the service runs, through its static instance.
                // With no service the icons are left unchanged.
                if (isServiceRunning(MediaPlayerService.class)) {
                    if (MediaPlayerService.instance.isPlaying()) {

                        // Starts the progress loop only if it has never run; see handlerIsRunning.
                        if (!handlerIsRunning) {
                            Handler(MediaPlayerService.instance.mediaPlayer);
                        }

                        if (activity != null && isAdded()) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_pause));
                        }

                    } else {
                        if (isAdded() && activity != null) {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_play_arrow));

                        }
                    }
                }

            }

        } catch (Exception e) {

        }

    }


    /**
     * Loads the artwork as a Bitmap with Glide and does all of its work inside the listener, so
     * the titles change only after the load ends. Both callbacks return false, which leaves Glide
     * to deliver the result to its own target. On failure both image views get the placeholder and
     * the controls are tinted white. On success the bitmap fills both image views and a Palette
     * tints the controls.
     */
    public void setsongText(SongInfoModel songInfo) {

        if (activity != null && isAdded()) {
            Glide.with(activity)
                    .asBitmap()
                    .load(songInfo.getAlbumIDArtwork())
                    .transition(BitmapTransitionOptions.withCrossFade(1000))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (isAdded() && activity != null) {
                                Glide.with(activity)
                                        .load(R.drawable.placeholder)
                                        .into(new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                backgroundImage.setImageDrawable(resource);
                                                collapsed_slide_image.setImageDrawable(resource);
                                            }
                                        });


                                // With no artwork to sample, white is the fallback tint, the same
                                // tint used when Palette finds no vibrant swatch.
                                PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                circularSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                // SRC_ATOP paints the tint solidly over the thumb's opaque pixels,
                                // while MULTIPLY on the progress drawable blends the tint with the
                                // drawable's existing colors.
                                circularSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            }

                            SongNameSlide.setText(songInfo.getSongName());
                            ArtistNameSlide.setText(songInfo.getArtistName());

                            fullSongName.setText(songInfo.getSongName());
                            // For songs whose data starts with "http" the expanded view shows an
                            // empty artist line, while the mini-player still shows the artist
                            // name.
                            if (!songInfo.getData().startsWith("http")) {
                                fullArtistName.setText(songInfo.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }


                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            collapsed_slide_image.setImageBitmap(resource);

                            // The same decoded bitmap is passed to Glide again, so the background
                            // cross-fades in over 500 ms instead of snapping into place.
                            Glide.with(activity)
                                    .load(resource)
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(backgroundImage);

                            // Palette works out the colors off the main thread and calls
                            // onGenerated back on the main thread, so the tint can arrive after
                            // the texts below have been set.
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(@NonNull Palette palette) {
                                    Palette.Swatch swatch = palette.getVibrantSwatch();
                                    if (swatch == null) {

                                        PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);


                                    } else {

                                        PlayPauseImage.setColorFilter(swatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getProgressDrawable().setColorFilter(swatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                        circularSeekBar.getThumb().setColorFilter(swatch.getRgb(), PorterDuff.Mode.SRC_ATOP);

                                    }
                                }
                            });
                            SongNameSlide.setText(songInfo.getSongName());
                            ArtistNameSlide.setText(songInfo.getArtistName());

                            fullSongName.setText(songInfo.getSongName());
                            if (!songInfo.getData().startsWith("http")) {
                                fullArtistName.setText(songInfo.getArtistName());
                            } else {
                                fullArtistName.setText("");
                            }

                            return false;
                        }


                    }).submit();
        }
    }

    /**
     * Builds the once-a-second progress tick for the given player and runs the first tick at once.
     * For a 245,000 ms song the maxima become 245. A position of 61,500 ms gives progress 61, and
     * the timer text comes from the raw milliseconds. The tick keeps reading this MediaPlayer, so
     * a different player needs a new call.
     */
    public void Handler(MediaPlayer mediaPlayer) {

        if (activity != null && isAdded()) {
            // Stops the previous song's loop, whose runnable is replaced below.
            mHandler.removeCallbacks(runnable);
            // The duration is read once per call; the runnable uses this stored value rather than
            // asking the player on each tick.
            currentSongLength = mediaPlayer.getDuration();
            runnable = new Runnable() {
                @Override
                public void run() {

                    //for setting seekBar

                    circularSeekBar.setMax((int) currentSongLength / 1000);
                    song_progress_bar.setMax((int) (currentSongLength / 1000));
                    int progressValue = (mediaPlayer.getCurrentPosition() / 1000);
                    circularSeekBar.setProgress(progressValue);

                    // The mini progress bar is animated to the new value over 1000 ms, which
                    // matches the tick interval, so the bar moves smoothly instead of jumping once
                    // a second.
                    ObjectAnimator animation = ObjectAnimator.ofInt(song_progress_bar, "progress", progressValue);
                    animation.setDuration(1000);
                    animation.setInterpolator(decelerateInterpolator);
                    animation.start();

                    durationTimer.setText(Utility.convertDuration(mediaPlayer.getCurrentPosition()));
                    // Reposts itself, so the loop runs until the next Handler call or onDestroy
                    // removes the callback.
                    mHandler.postDelayed(this, 1000);
                    handlerIsRunning = true;
                }
            };
        }
        // runOnUiThread runs the runnable immediately when called on the UI thread and posts it
        // otherwise; later ticks come from mHandler.
        if (activity != null && isAdded()) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Enables the mini-player button; its click listener checks isEnabled before acting.
     */
    public void setPlaySlideImagetrue() {
        if (isAdded() && activity != null) {
            playSlideImage.setEnabled(true);
        }
    }

    /**
     * Disables the mini-player button, so taps are ignored until setPlaySlideImagetrue is called.
     */
    public void setPlaySlideImagefalse() {
        if (isAdded() && activity != null) {
            playSlideImage.setEnabled(false);
        }
    }


    /**
     * Shows the pause icons, the same ones onResume shows while the service is playing. It also
     * hides both buffering spinners and makes both play buttons clickable again after their click
     * handlers turned that off.
     */
    public void ButtonPause() {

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
     * Mirror of ButtonPause: hides both spinners, restores clickability and shows the play icons.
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
     * Toggles shuffle, saves it and broadcasts "on" or "off" under "ShuffleStatus". Turning
     * shuffle on also saves repeat as off and dims the repeat icon, so both are never left on by
     * this path. Turning it off leaves repeat unchanged.
     */
    public void shuffleStatusColor() {
        if (storageUtil.getShuffleStatus()) {

            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
            Intent allShuffle = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL");
            allShuffle.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(allShuffle);
        } else {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();
            storageUtil.setShuffleStatus(true);
            storageUtil.setRepeatStatus(false);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);

            Intent allShuffle = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL");
            allShuffle.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(allShuffle);

        }
    }

    /**
     * Saves shuffle as off and dims the icon without a toast or a broadcast, so outside callers
     * can sync the display quietly.
     */
    public void setShuffle() {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Saves shuffle as on and tints it white without a toast or a broadcast. Unlike
     * shuffleStatusColor, it leaves repeat unchanged.
     */
    public void setShuffleOn() {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Toggles repeat, saves it and changes the tint. No broadcast is sent and shuffle is not
     * touched, so other components learn the repeat state only from StorageUtil.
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
     * Returns true if a running service's class name equals the given class's name. It returns
     * false when the fragment is detached or the ActivityManager is null, so callers then take the
     * start-playback path.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        if (isAdded() && activity != null) {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

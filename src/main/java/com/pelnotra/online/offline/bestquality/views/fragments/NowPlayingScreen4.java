/*
 * Drives a sliding now-playing panel that shows the current song from StorageUtil's saved queue
 * and index, and turns taps into local broadcasts or BaseActivity.playAudio calls. onCreateView
 * binds the views and listeners. onResume reloads the current song through setsongText and, when
 * MediaPlayerService is running and playing, starts the once-a-second updater through Handler.
 * ButtonPlay, ButtonPause, onPanelSlideUp and the enable and shuffle setters are public, so icons,
 * fades and click states can be driven from outside the class. Shuffle and repeat flags are
 * persisted in StorageUtil, and the mHandler/runnable pair is the single piece of timer state,
 * removed in onDestroy.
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
 * Several views are public fields, so code outside this class can reach them. Every view field
 * stays null until onCreateView has run.
 */
public class NowPlayingScreen4 extends Fragment
{
    /**
     * playSlideImage is the small play/pause button on the collapsed bar; PlayPauseImage is the
     * large one on the expanded panel.
     */
    public ImageView backgroundImage,playSlideImage;
    public FloatingActionButton PlayPauseImage;
    /**
     * Buffering spinners for the collapsed and expanded layouts. ButtonPlay and ButtonPause hide
     * both once an icon state is chosen.
     */
    public ProgressBar songBufferProgress,songBufferProgressBig;

    private StorageUtil storageUtil;
    /**
     * Set only in onAttach, and only when the context is an AppCompatActivity. setsongText does
     * nothing while it is null, and shuffleStatusColor uses it for toasts and broadcasts.
     */
    private AppCompatActivity activity;
    /**
     * A plain SeekBar despite its name. Its max and progress are whole seconds set by the Handler
     * loop. It starts disabled and turns enabled on its first progress change.
     */
    private SeekBar circularSeekBar;
    private ImageView repeatSong,shuffleSong,nextSong,previousImage,downArrow,circleImage,playQueueImage,
            overflow_menu;
    private CircleImageView collapsed_slide_image;
    private TextView durationTimer,maxDuration,ArtistNameSlide,SongNameSlide,fullSongName;
    /**
     * Holds the current progress loop, so onDestroy and the next Handler call can remove it from
     * mHandler.
     */
    private Runnable runnable;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the fragment; the loop reposts itself onto this queue.
     */
    private Handler mHandler = new Handler();
    private ProgressBar song_progress_bar;
    private SongInfoModel songInfoModel;
    /**
     * Built in onCreateView and used only for the blurred background copy of the artwork in
     * setsongText.
     */
    private RequestOptions requestOptions;
    private TextView fullArtistName,nowPlaying;
    private TimeInterpolator decelerateInterpolator;
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private Boolean isPlaying=false;
    /**
     * A copy of the queue taken in onResume. The menu actions reload the queue from storageUtil
     * rather than reading this list.
     */
    private ArrayList<SongInfoModel> songInfoModelArrayList=new ArrayList<>();
    private boolean handlerIsRunning=false;
    /**
     * Duration in milliseconds read once when Handler starts. The loop divides it by 1000, so a
     * 215000 ms song gives a max of 215.
     */
    private long currentSongLength;

    /**
     * Takes no arguments, so the fragment carries no bundle; all song data comes from StorageUtil.
     */
    public static NowPlayingScreen4 newInstance()
    {
        return new NowPlayingScreen4();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the pause icons, the same ones onResume shows while the service is playing. It hides
     * both spinners and makes both buttons clickable again, undoing the setClickable(false) the
     * play listeners apply after sending a request. It returns early when detached, because
     * ContextCompat needs the activity.
     */
    public void ButtonPause()
    {
        if(getActivity() == null || !isAdded())
            return;

        songBufferProgress.setVisibility(View.GONE);
        songBufferProgressBig.setVisibility(View.GONE);

        playSlideImage.setClickable(true);
        PlayPauseImage.setClickable(true);
        playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause_song));
        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_pause));
    }

    /**
     * Mirror of ButtonPause that shows the play icons. It likewise hides the spinners and restores
     * clickability on both buttons.
     */
    public void ButtonPlay()
    {
        if(getActivity() == null || !isAdded())
            return;

        songBufferProgress.setVisibility(View.GONE);
        songBufferProgressBig.setVisibility(View.GONE);

        playSlideImage.setClickable(true);
        PlayPauseImage.setClickable(true);
        playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_song));
        PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_play_arrow));
    }

    /**
     * Keeps a typed reference to the host activity for Glide loads and broadcasts. Other contexts
     * leave activity null.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if(context instanceof AppCompatActivity)
        {
            activity = (AppCompatActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.now_playing_screen_4, container, false);

        storageUtil=new StorageUtil(getContext());
        // The expanded-only controls start hidden, fully transparent and unclickable.
        // onPanelSlideUp fades them in and allows clicks only once the panel is fully open.
        playQueueImage=view.findViewById(R.id.playQueue);
        playQueueImage.setVisibility(View.GONE);
        playQueueImage.setAlpha(0.0f);
        playQueueImage.setClickable(false);
        overflow_menu=view.findViewById(R.id.overflow_menu);
        overflow_menu.setVisibility(View.GONE);
        overflow_menu.setAlpha(0.0f);
        overflow_menu.setClickable(false);

        nowPlaying =view.findViewById(R.id.nowPlaying);
        downArrow =view.findViewById(R.id.downArrow);
        downArrow.setVisibility(View.GONE);
        downArrow.setAlpha(0.0f);
        nowPlaying.setVisibility(View.INVISIBLE);
        nowPlaying.setAlpha(0.0f);

        backgroundImage =view.findViewById(R.id.background_image);

        shuffleSong =view.findViewById(R.id.shuffleSong);
        repeatSong =view.findViewById(R.id.repeatSong);
        nextSong =view.findViewById(R.id.nextImage);
        previousImage =view.findViewById(R.id.previousImage);
        durationTimer = view.findViewById(R.id.durationTimer);
        maxDuration = view.findViewById(R.id.maxDuration);

        circleImage =view.findViewById(R.id.circularImage);
        // The large artwork starts transparent; onPanelSlideUp raises its alpha with the slide
        // offset.
        circleImage.setAlpha(0.0f);

        circularSeekBar =view.findViewById(R.id.circularSeekBar);
        // Disabled until the first progress change, when the seek listener enables it.
        circularSeekBar.setEnabled(false);

        fullSongName = view.findViewById(R.id.fullSongName);
        // Selection lets a marquee-styled TextView scroll. The full titles stay invisible until
        // the panel slides up.
        fullSongName.setSelected(true);
        fullArtistName = view.findViewById(R.id.fullArtistName);
        fullSongName.setVisibility(View.INVISIBLE);
        fullArtistName.setVisibility(View.INVISIBLE);

        playSlideImage = view.findViewById(R.id.songButton);
        PlayPauseImage = view.findViewById(R.id.playpauseImage);
        // Moves the large button to the end of its parent's child order, so it draws above
        // overlapping siblings.
        PlayPauseImage.bringToFront();
        SongNameSlide = view.findViewById(R.id.SongNameSlide);
        ArtistNameSlide = view.findViewById(R.id.ArtistNameSlide);
        collapsed_slide_image = view.findViewById(R.id.collapsed_slide_image);
        song_progress_bar = view.findViewById(R.id.song_progress_bar);

        songBufferProgress = view.findViewById(R.id.songBufferProgress);
        songBufferProgressBig = view.findViewById(R.id.songBufferProgressBig);

        // Tints from the saved flags: white means on and dimWhite means off. MULTIPLY keeps the
        // icon's shape and only changes its color. repeatStatusColor, shuffleStatusColor,
        // setShuffle and setShuffleOn use the same two colors.
        if (storageUtil.getShuffleStatus())
        {
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        }

        if (storageUtil.getRepeatStatus())
        {
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        }

        // A blur radius of 70 applies only to the full-screen background copy of the artwork. The
        // circle images get the unblurred bitmap.
        requestOptions = new RequestOptions().transform(new BlurTransformation(70));
        decelerateInterpolator = new DecelerateInterpolator();

        // With the service stopped, this starts the saved queue at the saved index through
        // BaseActivity.playAudio. With the service running, it asks the service to toggle through
        // a local broadcast. Either way the button becomes unclickable until ButtonPlay or
        // ButtonPause restores it, so repeat taps do nothing while a request is pending. The
        // isEnabled check reads the flag set by setPlaySlideImagefalse and setPlaySlideImagetrue.
        playSlideImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((BaseActivity) getActivity() != null)
                {
                    if (!isServiceRunning(MediaPlayerService.class))
                    {
                        // The saved index must be within the saved list, or get throws here. The
                        // list is loaded twice in one call.
                        if (playSlideImage.isEnabled())
                        {
                            ((BaseActivity) getActivity()).
                                    playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);

                            playSlideImage.setClickable(false);
                        }
                    }
                    else
                    {
                        if (playSlideImage.isEnabled())
                        {
                            Intent intent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            playSlideImage.setClickable(false);
                        }
                    }
                }
            }
        });

        // Same flow as the small button, with an extra isAdded check. Both buttons send the same
        // toggle action.
        PlayPauseImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((BaseActivity) getActivity() != null && isAdded())
                {
                    if (!isServiceRunning(MediaPlayerService.class))
                    {
                        if (PlayPauseImage.isEnabled())
                        {
                            ((BaseActivity) getActivity()).
                                    playAudio(storageUtil.loadAudioIndex(), storageUtil.loadAudio(), storageUtil.loadAudio().get(storageUtil.loadAudioIndex()), false);

                            PlayPauseImage.setClickable(false);
                        }
                    }
                    else
                    {
                        if (PlayPauseImage.isEnabled())
                        {
                            Intent intent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            PlayPauseImage.setClickable(false);
                        }
                    }
                }
            }
        });

        // Next and previous only send local broadcasts. This fragment changes no icon or text
        // itself when they are tapped.
        nextSong.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT");
                if (getActivity() != null)
                {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });

        previousImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_PREVIOUS");
                if (getActivity() != null)
                {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });

        // Shuffle and repeat taps flip the saved flag; see shuffleStatusColor and
        // repeatStatusColor for the side effects.
        shuffleSong.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shuffleStatusColor();
            }
        });

        repeatSong.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                repeatStatusColor();
            }
        });

        // Menu items are matched by their title text: string resources for most, and the literal
        // "Equalizer" for one. A title that matches no branch does nothing. Each branch reads the
        // current song fresh from storageUtil at tap time rather than using the songInfoModel
        // field set in onResume.
        overflow_menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PopupMenu popup = new PopupMenu(getContext(), overflow_menu);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.overflow_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // The song goes to the lyrics screen as a Serializable, nested two levels
                        // deep: key SongInfoModelObj inside a Bundle stored under the extra
                        // SongDetails.
                        if (item.getTitle().equals(getString(R.string.lyrics)))
                        {
                            Intent intent = new Intent(getContext(), SongLyricsActivity.class);

                            Bundle bundle = new Bundle();
                            if ((BaseActivity) getActivity() != null)
                            {
                                bundle.putSerializable("SongInfoModelObj", storageUtil.loadAudio().get(storageUtil.loadAudioIndex()));
                                intent.putExtra("SongDetails", bundle);

                                getActivity().startActivity(intent);
                            }
                        }
                        else if (item.getTitle().equals(getString(R.string.share)))
                        {
                            if (getActivity() != null && isAdded())
                            {
                                try
                                {
                                    // Only local files are shared. Data starting with "http"
                                    // counts as an online song and gets a toast instead. The path
                                    // becomes a content URI through FileProvider, whose authority
                                    // string must match the provider the app declares. The
                                    // read-permission flag lets the receiving app open that URI.
                                    // Any exception is swallowed, including the
                                    // IllegalArgumentException getUriForFile throws for a path
                                    // outside the provider's roots, so the menu just closes.
                                    if (!storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData().startsWith("http"))
                                    {
                                        Uri uriForFile = Uri.parse("");
                                        File file = new File(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getData());

                                        if (getContext() != null)
                                        {
                                            uriForFile = FileProvider.getUriForFile(getContext(),
                                                    "com.pelnotra.online.offline.bestquality.provider", file);
                                        }

                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                                        shareIntent.setDataAndType(uriForFile, "audio/*");
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        if (getActivity() != null)
                                        {
                                            getActivity().
                                                    startActivity(Intent.createChooser(shareIntent, "Share audio File"));
                                        }
                                    }
                                    else
                                    {
                                        Toast.makeText(getContext(), getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                catch (Exception ignored)
                                {

                                }
                            }
                        }
                        else if (item.getTitle().equals("Equalizer"))
                        {
                            // An equalizer choice of 1 opens the app's own equalizer screen. Any
                            // other value asks the system for an audio-effect panel.
                            // resolveActivity is checked first, so a device without one shows a
                            // toast instead of failing to start an activity.
                            if (storageUtil.getEqualizerChoice()==1)
                            {
                                startActivity(new Intent(getActivity(), MusicanaEqualizer.class));
                            }
                            else
                            {
                                Intent eqIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                if (getActivity() != null && eqIntent.resolveActivity(getActivity().getPackageManager()) != null)
                                {
                                    startActivityForResult(eqIntent, 12345);
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else if (item.getTitle().equals(getString(R.string.add_to_playlist)))
                        {
                            // Local and online songs go through different SongMenuOptions methods.
                            // Both wrap the one current song in a single-item list.
                            SongInfoModel songInfoModel = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());

                            if (!songInfoModel.getData().startsWith("http"))
                            {
                                SongMenuOptions mMenuOptions = new SongMenuOptions(getContext());

                                ArrayList<SongInfoModel> arrayList = new ArrayList<>();

                                arrayList.add(songInfoModel);

                                mMenuOptions.addToPlaylistForNPS(arrayList, mMenuOptions.getPlaylistForNPS(), true);
                            }
                            else
                            {
                                ArrayList<SongInfoModel> arrayList = new ArrayList<>();

                                arrayList.add(songInfoModel);

                                SongMenuOptions mMenuOptions = new SongMenuOptions(getContext());
                                mMenuOptions.addToPlaylistForOnlineNPS(arrayList, storageUtil);
                            }
                        }
                        else if (item.getTitle().equals(getString(R.string.go_to_artist)))
                        {
                            // First matches the artist name against BaseActivity's local artists.
                            // With no match, it opens the online artist screen using the song's
                            // artist ID, and builds the artwork URL from that same ID.
                            String artistName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName();

                            ArtistsModel artistsModel = null;
                            if ((BaseActivity) getActivity() != null)
                            {
                                artistsModel = ((BaseActivity) getActivity()).getArtistDetails(artistName);
                            }
                            if (artistsModel != null)
                            {
                                Intent intent = new Intent(getContext(), ArtistSong.class);
                                intent.putExtra("artist_id", artistsModel.getArtistID());
                                intent.putExtra("artist_name", artistsModel.getArtistsName());
                                intent.putExtra("artist_albums", artistsModel.getArtistAlbums());
                                intent.putExtra("artist_tracks", artistsModel.getArtistTracks());

                                startActivity(intent);
                            }

                            else
                            {
                                SongInfoModel onlineData = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());

                                String artistArtUrl = "https://y.gtimg.cn/music/photo_new/T001R500x500M000" + onlineData.getArtistID() + ".jpg";

                                Intent intent = new Intent(getContext(), NewSongsAll.class);
                                intent.putExtra("ArtistsID", onlineData.getArtistID());
                                intent.putExtra("ArtistsName", onlineData.getArtistName());
                                intent.putExtra("ArtistsArt", artistArtUrl);

                                startActivity(intent);
                            }
                        }
                        else if (item.getTitle().equals(getString(R.string.go_to_album)))
                        {
                            // Looks up a local album by name. An IllegalArgumentException from the
                            // lookup shows a toast. A null result does nothing.
                            String albumName = storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbum();

                            if ((BaseActivity) getActivity() != null)
                            {
                                try
                                {
                                    AlbumsModel albumsModel = ((BaseActivity) getActivity()).getAlbumDetails(albumName);

                                    if (albumsModel != null)
                                    {
                                        Intent intent = new Intent(getContext(), AlbumsSong.class);
                                        intent.putExtra("album_id", albumsModel.getAlbumId());
                                        intent.putExtra("total_songs", albumsModel.getTotalSongs());
                                        intent.putExtra("artist_name", albumsModel.getArtistname());
                                        intent.putExtra("album_name", albumsModel.getAlbumName());
                                        intent.putExtra("album_art", albumsModel.getAlbumArt());

                                        startActivity(intent);
                                    }
                                }
                                catch (IllegalArgumentException e)
                                {
                                    Toast.makeText(getContext(),
                                            getString(R.string.No_album_to_go_to), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // Returning true marks every menu click as consumed, including titles that
                        // matched no branch.
                        return true;
                    }
                });

                popup.show();
            }
        });

        // Only broadcasts the slide-down request; this fragment does not collapse anything itself.
        downArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (getActivity() != null)
                {
                    Intent intent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });

        // overridePendingTransition is called right after startActivity so the slide animation
        // applies to that launch.
        playQueueImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(getContext(), QueuePlaylist.class));

                if(getActivity()!=null)
                {
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        // Any progress change, including the loop's own setProgress, enables the bar. Only user
        // drags broadcast the position. The value is in seconds, because the loop sets both max
        // and progress in seconds. A drag sends a broadcast for every intermediate value, not just
        // on release.
        circularSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                circularSeekBar.setEnabled(true);
                if (fromUser && (BaseActivity) getActivity() != null && isAdded())
                {
                    int seekProgress = circularSeekBar.getProgress();
                    Intent intent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SEEKBAR");

                    intent.putExtra("Progress", seekProgress);

                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the self-reposting loop, so no further ticks touch this fragment's views after it
        // is destroyed.
        mHandler.removeCallbacks(runnable);
    }

    /**
     * slideOffset runs from 0, where only the collapsed views show, to 1, where only the expanded
     * views show. Collapsed views fade as 1 - offset and expanded views as offset. For example, at
     * 0.25 the small title is at 0.75 alpha and the full title at 0.25. Expanded views are made
     * visible on every call and are never hidden again here. The null check on SongNameSlide skips
     * calls made before onCreateView.
     */
    public void onPanelSlideUp(float slideOffset)
    {
        if (SongNameSlide != null && isAdded() && getActivity() != null)
        {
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

            circleImage.setAlpha(slideOffset);

            playQueueImage.setVisibility(View.VISIBLE);
            playQueueImage.setAlpha(slideOffset);

            // The overflow and queue buttons accept clicks only when the offset is exactly 1.0.
            // Any smaller value, even 0.99, keeps them off, so half-open panels ignore taps.
            if (slideOffset == 1)
            {
                overflow_menu.setClickable(true);
                playQueueImage.setClickable(true);
            }
            else
            {
                overflow_menu.setClickable(false);
                playQueueImage.setClickable(false);
            }
        }
    }

    /**
     * Refreshes the panel from storage each time the fragment resumes, so it matches the queue
     * after other screens change it. Any exception, such as an index past the end of the list, is
     * swallowed and leaves the views as they were.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            if (storageUtil.loadAudio() != null)
            {
                int position = storageUtil.loadAudioIndex();
                songInfoModelArrayList=storageUtil.loadAudio();
                songInfoModel=songInfoModelArrayList.get(position);
                setsongText(songInfoModel);

                // With the service stopped, neither icon set is changed here, and the icons keep
                // whatever the layout or an earlier call set.
                if (isServiceRunning(MediaPlayerService.class))
                {
                    // Play icons are shown when instance.isPlaying() is false. Only the other
                    // branch starts the progress updater.
                    if (!MediaPlayerService.instance.isPlaying())
                    {
                        if (isAdded() && getActivity() != null)
                        {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_play_arrow));
                        }
                    }
                    else
                    {
                        if(!handlerIsRunning)
                        {
                            Handler(MediaPlayerService.instance.mediaPlayer);
                        }
                        if (isAdded() && getActivity() != null)
                        {
                            playSlideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause_song));
                            PlayPauseImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_pause));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    // Starts a once-a-second updater for the seek bar, progress bar and elapsed time of the given player.
    public void Handler(MediaPlayer mediaPlayer)
    {
        // Detached calls return before the player or any view is read.
        if(getActivity()==null || !isAdded())
            return;

        // Stops the previous song's loop, whose runnable is replaced below.
        mHandler.removeCallbacks(runnable);
        // The duration is read once per call, and the loop keeps using this value. Handler has to
        // run again for a new song, or the bars keep the old song's max.
        currentSongLength=mediaPlayer.getDuration();
        maxDuration.setText(Utility.convertDuration(currentSongLength));

        runnable = new Runnable()
        {
            ObjectAnimator progressAnimator;

            @Override
            public void run()
            {
                // Both bars count whole seconds. For a 215000 ms song at 61500 ms played, the max
                // is 215 and the position is 61. The cast applies before the division here, which
                // gives the same result while the length fits in an int.
                circularSeekBar.setMax((int) currentSongLength/1000);
                int position = mediaPlayer.getCurrentPosition()/1000;
                song_progress_bar.setMax((int) (currentSongLength/1000));
                circularSeekBar.setProgress(position);

                // Each tick starts a 3000 ms decelerating animation toward the new position,
                // though ticks come every 1000 ms. With only an end value given, each animator
                // starts from the bar's current progress, so the bar glides instead of jumping.
                progressAnimator = ObjectAnimator.ofInt(song_progress_bar, "progress", position);
                progressAnimator.setDuration(3000);
                progressAnimator.setInterpolator(decelerateInterpolator);
                progressAnimator.start();
                // The elapsed text is built from raw milliseconds, the same unit used for
                // maxDuration above, not from the second-based position.
                durationTimer.setText(Utility.convertDuration(mediaPlayer.getCurrentPosition()));
                // The runnable posts itself again, so the loop runs every second until the next
                // Handler call or onDestroy removes it. handlerIsRunning only becomes true after
                // the first tick and is never cleared. onResume reads it so it does not start a
                // second loop.
                mHandler.postDelayed(this, 1000);
                handlerIsRunning=true;
            }
        };

        // runOnUiThread runs the first tick at once if already on the UI thread and posts it
        // otherwise. Later ticks come from mHandler.
        if(getActivity() != null && isAdded())
        {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Flips the saved repeat flag and its tint with a toast. Unlike shuffleStatusColor, it sends
     * no broadcast and leaves shuffle untouched, so turning repeat on does not turn shuffle off.
     */
    public void repeatStatusColor()
    {
        if (storageUtil.getRepeatStatus())
        {
            Toast.makeText(getContext(), "Repeat off", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(false);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            Toast.makeText(getContext(), "Repeat on", Toast.LENGTH_SHORT).show();
            storageUtil.setRepeatStatus(true);
            repeatSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Sets the enabled flag that both play listeners check before acting. The guard lets callers
     * invoke it before the view exists or after detach without effect.
     */
    public void setPlaySlideImagefalse()
    {
        if (playSlideImage != null && isAdded() && getActivity() != null)
        {
            playSlideImage.setEnabled(false);
        }
    }

    /**
     * Counterpart of setPlaySlideImagefalse; it re-enables the small button under the same guard.
     */
    public void setPlaySlideImagetrue()
    {
        if (playSlideImage != null && isAdded() && getActivity() != null) {
            playSlideImage.setEnabled(true);
        }
    }

    /**
     * Stores shuffle off and dims the icon, with no toast or broadcast, unlike shuffleStatusColor.
     * It has no view guard, so shuffleSong must already be bound.
     */
    public void setShuffle()
    {
        storageUtil.setShuffleStatus(false);
        shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Stores shuffle on and whitens the icon. Like setShuffle, it leaves repeat alone and sends
     * nothing.
     */
    public void setShuffleOn()
    {
        storageUtil.setShuffleStatus(true);
        shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Loads the artwork as a bitmap with submit(), so results arrive only through the listener.
     * Both callbacks return true to tell Glide they handled the result. On failure the placeholder
     * fills all three images. On success the circle images get the bitmap and the background gets
     * a blurred, cross-faded copy. Both paths set the titles and blank the full artist line for
     * "http" songs. Only the success path recolors the play button and the seek bar.
     */
    public void setsongText(final SongInfoModel songInfo)
    {
        // A null activity means onAttach has not run or saw a context that is not an
        // AppCompatActivity.
        if (songInfo == null || activity == null)
            return;

        Glide.with((Activity) activity)
                .asBitmap()
                .load(songInfo.getAlbumIDArtwork())
                .listener(new RequestListener<Bitmap>()
                {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
                    {
                        Glide.with(activity)
                                .load(R.drawable.placeholder)
                                .into(new SimpleTarget<Drawable>()
                                {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
                                    {
                                        circleImage.setImageDrawable(resource);
                                        collapsed_slide_image.setImageDrawable(resource);
                                        backgroundImage.setImageDrawable(resource);
                                    }
                                });

                        SongNameSlide.setText(songInfo.getSongName());
                        ArtistNameSlide.setText(songInfo.getArtistName());

                        fullSongName.setText(songInfo.getSongName());

                        // Online songs show no artist on the expanded panel, though the collapsed
                        // bar still shows it.
                        if (!songInfo.getData().startsWith("http"))
                            fullArtistName.setText(songInfo.getArtistName());
                        else
                            fullArtistName.setText("");

                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                    {
                        circleImage.setImageBitmap(resource);
                        collapsed_slide_image.setImageBitmap(resource);

                        Glide.with(activity)
                                .load(resource)
                                .apply(requestOptions)
                                .transition(DrawableTransitionOptions.withCrossFade(500))
                                .into(backgroundImage);

                        SongNameSlide.setText(songInfo.getSongName());
                        ArtistNameSlide.setText(songInfo.getArtistName());

                        fullSongName.setText(songInfo.getSongName());

                        if (!songInfo.getData().startsWith("http"))
                            fullArtistName.setText(songInfo.getArtistName());
                        else
                            fullArtistName.setText("");

                        // Palette works off the main thread and calls back with the swatches.
                        // Without a vibrant swatch, white is used. MULTIPLY tints the button and
                        // the progress drawable; SRC_ATOP paints the color over the thumb's shape.
                        Palette.from(resource).generate(new Palette.PaletteAsyncListener()
                        {
                            public void onGenerated(@NonNull Palette palette)
                            {
                                Palette.Swatch vibrant = palette.getVibrantSwatch();

                                if (vibrant == null)
                                {
                                    PlayPauseImage.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                    circularSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                    circularSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                }
                                else
                                {
                                    int vibrantColor = vibrant.getRgb();

                                    PlayPauseImage.setColorFilter(vibrantColor, PorterDuff.Mode.MULTIPLY);
                                    circularSeekBar.getProgressDrawable().setColorFilter(vibrantColor, PorterDuff.Mode.MULTIPLY);
                                    circularSeekBar.getThumb().setColorFilter(vibrantColor, PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                        });
                        return true;
                    }
                })
                .submit();
    }

    /**
     * Turning shuffle on also stores repeat off and dims the repeat icon, so this path never
     * leaves both on. Turning shuffle off leaves repeat as it is. Both directions broadcast
     * ACTION_PLAY_SHUFFLE_ALL with "on" or "off" in the ShuffleStatus extra.
     */
    public void shuffleStatusColor()
    {
        if (storageUtil.getShuffleStatus())
        {
            Toast.makeText(activity, "Shuffle off", Toast.LENGTH_SHORT).show();

            storageUtil.setShuffleStatus(false);
            shuffleSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);

            Intent intent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL");
            intent.putExtra("ShuffleStatus", "off");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
        else
        {
            Toast.makeText(activity, "Shuffle on", Toast.LENGTH_SHORT).show();
            Toast.makeText(activity, "Repeat off", Toast.LENGTH_SHORT).show();

            storageUtil.setShuffleStatus(true);
            storageUtil.setRepeatStatus(false);
            shuffleSong.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            repeatSong.setColorFilter(getResources().getColor(R.color.dimWhite), PorterDuff.Mode.MULTIPLY);

            Intent intent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL");
            intent.putExtra("ShuffleStatus", "on");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Compares each running service's class name with the given class. Integer.MAX_VALUE asks for
     * every entry. It returns false when detached, so in that case the play listeners take the
     * start-playback path.
     */
    private boolean isServiceRunning(Class<?> serviceClass)
    {
        if (!isAdded() || getActivity()==null)
            return false;

        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }
}

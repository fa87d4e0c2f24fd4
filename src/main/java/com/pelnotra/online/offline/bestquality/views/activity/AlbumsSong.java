/*
 * Shows the tracks of one album from the device media store under a collapsing header with its
 * cover, title, artist and track count. From each row the user can play, share, tag, delete, add
 * to a playlist or set as ringtone. onCreate reads the album id and header texts from the
 * launching intent, queries the media store for rows with that album id, fills SongList and hands
 * it to a SongAdapter that calls back into this activity through SongClickListener. A long press
 * starts a multi-select mode, tracked by isSelectInit and three parallel lists. The arc menu
 * buttons of that mode then act on the selected songs and end the selection. A local broadcast
 * receiver collapses the sliding panel on a slide-down action while the activity is in the
 * foreground.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.adx.custom.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.PlaylistsModel;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListener;
import com.pelnotra.online.offline.bestquality.utils.SongMenuOptions;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.adapters.SongAdapter;
import com.sa90.materialarcmenu.ArcMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

/**
 * Row events from SongAdapter arrive through the SongClickListener methods below, which pass most
 * file, playlist and ringtone work on to songMenuOptions.
 */
public class AlbumsSong extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Songs of this album in track order. It backs albumsSongAdapter and is passed to deleteFile
     * together with that adapter, so both refer to the same list.
     */
    ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private String totalSongs;
    private String ArtistName;
    private String AlbumName;
    private String AlbumArt;
    private Long albumid;
    private CoordinatorLayout coordinatorLayout;
    private FastScrollRecyclerView recycler_albumSong;
    private TextView AlbumNameTextView;
    private TextView TotalSongsTextView;
    private TextView ArtistNameTextView;
    private ImageView parallaxImage;
    private ImageView backToArtist2;
    private ImageView backToArtist;
    SongAdapter albumsSongAdapter;
    private AppBarLayout app_bar;
    SongMenuOptions songMenuOptions;
    ArcMenu arcMenu;
    /**
     * These three lists run in parallel during multi-select: the same index in each describes one
     * selected row, by its layout, its model and its adapter position. They stay null until the
     * first long press creates them.
     */
    ArrayList<LinearLayout> selectedLinearLayouts;
    ArrayList<SongInfoModel> longClickSelectedList;
    ArrayList<Integer> layoutPositions;
    private FloatingActionButton addSelectedToPlaylist;
    private FloatingActionButton closeMultiSelImage;
    private FloatingActionButton playSelected;
    private FloatingActionButton deletedSelected;
    /**
     * True while multi-select mode is on. It switches a tap from playing a song to toggling that
     * song's selection.
     */
    boolean isSelectInit = false;
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    /**
     * Set in onPause and cleared in onResume, so the receiver can skip panel changes while the
     * activity is not in the foreground.
     */
    private boolean isPaused = false;

     /**
      * The slide-up action is accepted but needs no work here. A slide-down collapses the panel,
      * but only when the activity is not paused.
      */
     BroadcastReceiver albumSongReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP":
                    break;
                case "com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN":
                    if(!isPaused)
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    break;
            }
        }
    };

    private void registeralbumSongReceiver() {
        IntentFilter intent_filter = new IntentFilter();
        intent_filter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP");
        intent_filter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN");
        // Registered with LocalBroadcastManager, so only broadcasts sent within this app through
        // the same manager arrive. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(albumSongReceiver, intent_filter);
    }

    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
        // While a selection is open, a long press toggles the song in it as a tap does.
        if (isSelectInit) {
            onClick(songInfoModel, position, linearLayout);
            return;
        }
        // A fresh selection starts here, and new lists replace any left from an earlier one. The
        // arc menu, hidden since onCreate, is shown only after the lists exist, so its buttons are
        // reachable only once they are created.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);

        isSelectInit = true;
        // The row's highlight follows the model's selected flag: translucent_black2 when selected,
        // transparent otherwise.
        songInfoModel.setSelected(!songInfoModel.isSelected());
        linearLayout.setBackgroundColor(songInfoModel.isSelected() ?
                getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);

        longClickSelectedList.add(songInfoModel);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);
    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        songs.add(songInfoModel);
        // The playlists are fetched again on each call, so this call works with the current set
        // rather than one kept from an earlier call. The single song is wrapped in a list because
        // addToPlaylist takes a collection.
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(songs, playlistfull, false);
    }

    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {
        // This local list shadows the multi-select field of the same name. It holds just this
        // row's position, so a single delete goes through deleteFile in the same shape as a
        // one-item multi-delete, with SongList and the adapter passed along.
        ArrayList<Integer> layoutPositions = new ArrayList<>();
        ArrayList<SongInfoModel> delete = new ArrayList<>();
        delete.add(songInfoModel);
        layoutPositions.add(position);
        songMenuOptions.deleteFile(this, songInfoModel, layoutPositions, delete,
                SongList, albumsSongAdapter, null);
    }

    @Override
    public void editTags(SongInfoModel songInfoModel) {
        songMenuOptions.editTags(this, songInfoModel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one setRingtone uses when it opens the write-settings screen. Only
        // a toast is shown here; the ringtone is not set, so after granting access the user has to
        // choose the option again.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();

            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sliding panel. The activity closes only when the panel
        // is not expanded.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
        // Outside multi-select, a tap plays the album list starting at the tapped position. Inside
        // it, the tap toggles the row and keeps the three selection lists in step.
        if (!isSelectInit) {
            playAudio(position, SongList, songInfoModel, true);
        } else {
            songInfoModel.setSelected(!songInfoModel.isSelected());
            linearLayout.setBackgroundColor(songInfoModel.isSelected() ?
                    getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);

            if (songInfoModel.isSelected()) {
                longClickSelectedList.add(songInfoModel);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            } else {
                longClickSelectedList.remove(songInfoModel);
                selectedLinearLayouts.remove(linearLayout);
                // The cast makes this remove by value, not by index. With positions [7, 2],
                // deselecting row 2 removes the 2 and leaves [7], whereas remove(2) would look for
                // index 2 and throw.
                layoutPositions.remove((Integer) position);
            }
        }
    }

    @Override
    public void playNow(SongInfoModel songInfoModel, int position) {
        // Same as a tap outside multi-select: playback starts at this position within the whole
        // album list.
        playAudio(position, SongList, songInfoModel, true);
    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel) {

        // From API 23 (M), changing the ringtone needs the user-granted write-settings permission.
        // Without it, the system settings page for this package opens and the result returns to
        // onActivityResult with request code 2. Older versions set the ringtone directly and show
        // no toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                songMenuOptions.setRingtone(songInfoModel);
                Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else
            songMenuOptions.setRingtone(songInfoModel);
    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {
        songMenuOptions.shareSong(songInfoModel);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The album layout goes into the view with id container. The findViewById calls below can
        // only find the album views after this step.
        final FrameLayout parent = findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        parent.addView(inflater.inflate(R.layout.album_details, null));

        // The enter transition is held back until the album art either loads or fails. Both Glide
        // callbacks below resume it, so neither path may drop that call.
        supportPostponeEnterTransition();

        arcMenu = findViewById(R.id.arcMenu);
        arcMenu.setVisibility(View.GONE);

        closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = findViewById(R.id.deletedSelected);
        playSelected = findViewById(R.id.playSelected);
        app_bar = findViewById(R.id.app_bar);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);
        AlbumNameTextView = findViewById(R.id.parallaxText);
        TotalSongsTextView = findViewById(R.id.NumTracks);
        ArtistNameTextView = findViewById(R.id.artistName);
        parallaxImage = findViewById(R.id.parallaxImage);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        songMenuOptions = new SongMenuOptions(this);

        // Without extras, getExtras() returns null and the lookups throw. The exception is
        // swallowed and these fields keep their null defaults. If extras exist but album_id is
        // absent, getLong gives 0.
        try {
            albumid = getIntent().getExtras().getLong("album_id");
            totalSongs = getIntent().getExtras().getString("total_songs");
            ArtistName = getIntent().getExtras().getString("artist_name");
            AlbumName = getIntent().getExtras().getString("album_name");
            AlbumArt = getIntent().getExtras().getString("album_art");

        } catch (Exception ignored) {

        }

        recycler_albumSong = findViewById(R.id.albumsDetails_reyclerView);
        AlbumNameTextView.setText(AlbumName);
        ArtistNameTextView.setText(getResources().getString(R.string.ArtistName, ArtistName));


        // The bitmap is requested with submit() rather than into(), so the listener puts it into
        // parallaxImage itself. Returning false from each callback lets Glide finish the request
        // normally.
        Glide.with(this)
                .asBitmap()
                .load(AlbumArt)
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        supportStartPostponedEnterTransition();
                        // On failure, the placeholder drawable is loaded into the header image
                        // instead.
                        Glide.with(AlbumsSong.this)
                                .asBitmap()
                                .load(R.drawable.placeholder)
                                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                                .into(parallaxImage);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        supportStartPostponedEnterTransition();
                        parallaxImage.setImageBitmap(resource);

                        // Only when the adaptive setting in StorageUtil is on does the header
                        // background take a colour from the cover. It uses the dark vibrant swatch
                        // first, else the dominant one; if Palette finds neither, the background
                        // stays as it is.
                        if (new StorageUtil(AlbumsSong.this).getAlbumArtistAdaptiveSwitch()) {
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(@NonNull Palette palette) {
                                    Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
                                    Palette.Swatch dominantSwatch = palette.getDominantSwatch();
                                    if (darkVibrantSwatch == null) {
                                        if (dominantSwatch != null) {
                                            coordinatorLayout.setBackgroundColor(dominantSwatch.getRgb());
                                        }
                                    } else {
                                        coordinatorLayout.setBackgroundColor(darkVibrantSwatch.getRgb());
                                    }

                                }
                            });
                        }


                        return false;
                    }
                })
                .submit();


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager((getApplicationContext()));
        recycler_albumSong.setLayoutManager(linearLayoutManager);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        recycler_albumSong.setLayoutAnimation(animationController);

        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns every column, which covers all the fields read in the loop
        // below.
        String[] projection = null;
        // Tracks are matched by albumid, so another album with the same title adds none. They are
        // ordered by track number.
        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
        String[] args;
        args = new String[]{String.valueOf(albumid)};

        Cursor cursor = (getApplicationContext()).getContentResolver().query(uri, projection, selection, args, MediaStore.Audio.Media.TRACK + " ASC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Long currentAlbumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    long currentSongId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String currentSongTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String currentArtistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    Long currentSongDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String currentSongData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String currentDateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    Integer currentYear = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR));
                    Uri sArtworkURI = Uri.parse("content://media/external/audio/albumart");
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkURI, currentAlbumId);
                    String currentAlbumArt = albumArtUri.toString();

                    SongInfoModel albumSong = new SongInfoModel(currentSongId, currentSongTitle, currentArtistName, currentDateAdded,
                            null, currentYear, currentSongDuration.longValue(), currentSongData, currentAlbumId, currentAlbumArt);

                    SongList.add(albumSong);

                } while (cursor.moveToNext());
            }
            cursor.close();

            // The count shown is the number of rows actually read, not the total_songs extra. It
            // is set only when the query returned a cursor.
            TotalSongsTextView.setText(getResources().getString(R.string.tracks, String.valueOf(SongList.size())));
        }

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The second back button appears only when the header is fully collapsed. With a
                // scroll range of 300, an offset of -300 shows it, while 0 or -150 hides it.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    backToArtist2.setVisibility(View.VISIBLE);
                } else if (verticalOffset == 0) {
                    backToArtist2.setVisibility(View.GONE);
                } else {
                    backToArtist2.setVisibility(View.GONE);
                }
            }
        });

        // Passing this activity as the listener routes row taps, long presses and menu choices
        // back to the methods above.
        albumsSongAdapter = new SongAdapter(this, SongList, this);
        recycler_albumSong.setAdapter(albumsSongAdapter);

        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode flag is cleared first, then deSelectLayouts receives the tracked rows
                // and the arc menu.
                isSelectInit = false;
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Playback uses the selection itself, in the order rows were picked and
                    // starting at its first entry, rather than the album order.
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // The multi-select versions of the playlist calls are used here, and the whole
                    // selection is passed at once.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();


            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Unlike the single delete, no one song is passed here. The selection's models
                    // and positions go in through their parallel lists.
                    songMenuOptions.deleteFile((AlbumsSong.this), null, layoutPositions, longClickSelectedList,
                            SongList, albumsSongAdapter, null);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    AppUtils.registerAdPotision(getApplicationContext(), "action1");
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The receiver is registered only once all setup above is done.
        registeralbumSongReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration at the end of onCreate. In between, the receiver stays
        // registered while the activity is in the background, which is why it checks isPaused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(albumSongReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }
}

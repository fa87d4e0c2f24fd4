/*
 * Shows the songs of one album under a collapsing header that carries the album art. The album is
 * picked from MediaStore audio by the album id passed in the launching intent. onCreate reads the
 * extras, queries all music rows sorted by track number and keeps the rows whose album id matches.
 * It hands that list to a SongAdapter, whose taps and menu actions return through the
 * SongClickListener methods here. A long click starts a multi-select mode, held by isSelectInit
 * and three parallel lists until an arc menu button plays, adds, deletes or closes it, and a local
 * broadcast receiver collapses the sliding panel on slide-down while the activity is not paused.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.annotation.SuppressLint;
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
 * slidingUpPanelLayout is not declared in this class, so it is inherited; the activity passes
 * itself to the adapter as the listener for row clicks and menu actions.
 */
public class ArtistSongAlbumSong extends BaseActivity implements SongClickListener,
        SlidingUpPanelLayout.PanelSlideListener{

    //Arc_Menu
    private ArcMenu arcMenu;
    /**
     * These buttons act on the current selection and read longClickSelectedList, which only
     * OnLongClick creates; only OnLongClick makes the arc menu visible, so the buttons are
     * reachable only once the lists exist.
     */
    private FloatingActionButton closeMultiSelImage, addSelectedToPlaylist, deletedSelected, playSelected;

    //RecyclerView
    private FastScrollRecyclerView recyclerView_artistalbumsongs;

    //Adapter
    private SongAdapter artistSongAlbumSongAdapter;

    //Lists
    private ArrayList<SongInfoModel> ArtistSongAlbumSongList = new ArrayList<>();
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();

    //boolean
    private boolean artistSongClass = false;
    /**
     * While true, onClick toggles a song's selection instead of playing it; each arc menu action
     * and the close button set it back to false.
     */
    private boolean isSelectInit = false;

    //SelectedSongs
    private ArrayList<LinearLayout> selectedLinearLayouts;
    /**
     * Parallel records of the selection: each selected song, its row layout and its adapter
     * position; OnLongClick starts all three together and onClick adds to or removes from all
     * three, so they stay the same size.
     */
    private ArrayList<SongInfoModel> longClickSelectedList;
    private ArrayList<Integer> layoutPositions;

    private CoordinatorLayout coordinatorLayout;

    //song of the album
    private SongInfoModel albumSong;

    //Art
    private String albumArtString;

    //model
    private SongMenuOptions songMenuOptions;

    //paused
    private boolean isPaused = false;

    //receiver
    private void registerartistSongAlbumSongReceiver(){
        // Only the two slide actions are delivered to slideReceiver, and only when sent through
        // LocalBroadcastManager; onDestroy removes this registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN");

        LocalBroadcastManager.getInstance(this).registerReceiver(slideReceiver, filter);
    }

    //buttons
    private ImageView backToArtist2, backToArtist;

    //album id
    private Long albumid;

    //TextView
    private TextView NumOfTracks;

    //string for tracks
    private String NumTracksAlbum;

    //context
    private Context context;

    //Parallaxview
    private AppBarLayout app_bar;

    //title
    private TextView parallaxText;


    @Override
    public void OnLongClick(SongInfoModel song, int index, LinearLayout linearLayout) {
        // While a selection is open, a long click toggles the song in it as a tap does.
        if(isSelectInit){
            onClick(song, index, linearLayout);
            return;
        }
        // Otherwise the three selection lists are made anew, so the pressed song becomes the
        // first entry of a new selection.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        song.setSelected(!song.isSelected());
        int background = song.isSelected() ? getResources().getColor(R.color.translucent_black2)
                : Color.TRANSPARENT;
        linearLayout.setBackgroundColor(background);
        // The pressed song, its row and its position enter the three lists at the same time,
        // keeping them aligned for the arc menu actions.
        longClickSelectedList.add(song);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(index);
    }

    /**
     * The song is wrapped in a one-element list because addToPlaylist takes a list; playlistfull
     * starts empty and is reloaded from songMenuOptions on each call.
     */
    @Override
    public void addToPlaylist(SongInfoModel song) {
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        songs.add(song);
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(songs, playlistfull, false);
    }

    @Override
    public void deleteSong(SongInfoModel song, int index) {
        // A single delete is packed into one-element lists so it uses the same deleteFile path as
        // multi-select, together with the displayed list and its adapter.
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        songs.add(song);
        positions.add(index);
        songMenuOptions.deleteFile(this, song, positions, songs, ArtistSongAlbumSongList,
                artistSongAlbumSongAdapter, null);
    }

    @Override
    public void editTags(SongInfoModel song) {
        songMenuOptions.editTags(this, song);
    }

    /**
     * Request code 2 is the one setRingtone uses when it opens the write-settings screen; the
     * result only shows a toast and does not set the ringtone itself.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //handle result for ringtone permissions
        if(requestCode == 2){
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            } if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Back first collapses an expanded player panel; only when the panel is not expanded does the
     * activity close.
     */
    @Override
    public void onBackPressed() {
        if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        else {
            super.onBackPressed();
        }
    }

    /**
     * Outside multi-select a tap plays the song, passing the whole album list and the tapped
     * index; inside it, the tap toggles the row's highlight and its membership in the selection.
     */
    @Override
    public void onClick(SongInfoModel song, int index, LinearLayout linearLayout) {
        if(!isSelectInit){
            playAudio(index, ArtistSongAlbumSongList, song, true);
        }else{
            song.setSelected(!song.isSelected());
            int background = song.isSelected() ? getResources().getColor(R.color.translucent_black2)
                    : Color.TRANSPARENT;
            linearLayout.setBackgroundColor(background);
            if(song.isSelected()){
                longClickSelectedList.add(song);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(index);
            }else{
                longClickSelectedList.remove(song);
                selectedLinearLayouts.remove(linearLayout);
                // The cast makes remove match by value, not by position: with positions [5, 2],
                // tapping the row at index 2 removes the entry 2, whereas remove(2) would ask for
                // the third element and fail.
                layoutPositions.remove((Integer)index);
            }
        }
    }

    @SuppressLint({"StringFormatMatches", "CheckResult"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inflate View
        FrameLayout frameLayout = findViewById(R.id.container);
        // The album layout is added into the container view that the base layout provides.
        View inflatedView = LayoutInflater.from(this).inflate(R.layout.activity_artistsongallsong, null);
        frameLayout.addView(inflatedView);

        //ArcMenu
        arcMenu = findViewById(R.id.arcMenu);
        // Hidden until a long click starts a selection.
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = findViewById(R.id.deletedSelected);
        playSelected = findViewById(R.id.playSelected);

        //RecyclerView
        recyclerView_artistalbumsongs = findViewById(R.id.recyclerView_artistSongAllSong);

        //TextView
        NumOfTracks = findViewById(R.id.NumTracks);

        //ParallaxImage
        ImageView parallaxImage = findViewById(R.id.parallaxImage);

        //Toolbar Title
        parallaxText= findViewById(R.id.parallaxText);

        //Appbar for parallax
        app_bar = findViewById(R.id.app_bar);

        //back button in toolbar
        backToArtist2 = findViewById(R.id.backToArtist2);

        //back button
        backToArtist = findViewById(R.id.backToArtist);

        //coordinator Layout
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        //Register Receiver
        registerartistSongAlbumSongReceiver();

        //getContext
        context = this;

        //model
        songMenuOptions = new SongMenuOptions(this);

        //Get the intent
        albumid = getIntent().getExtras().getLong("album_id");
        // total_songs may be absent; the track count below then falls back to the size of the
        // loaded list.
        NumTracksAlbum = getIntent().getExtras().getString("total_songs");
        String albumname = getIntent().getExtras().getString("album_name");
        artistSongClass = getIntent().getExtras().getBoolean("artist_song");

        //set layout manager for recyclerView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_artistalbumsongs.setLayoutManager(mLayoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView_artistalbumsongs.setHasFixedSize(true);

        //animation to load album and their song
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        recyclerView_artistalbumsongs.setLayoutAnimation(animationController);

        //select uri from media store
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // These names are only used to look up column indexes; the query passes a null projection,
        // so every column is returned.
        final String[] columns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID,
        };

        //get the cursor from       musicUri
        Cursor cursor = getApplicationContext().getContentResolver().query(

                musicUri,
                null,
                MediaStore.Audio.Media.IS_MUSIC + "!=" + 0,
                null,
                MediaStore.Audio.Media.TRACK + " ASC"
        );

        // The content resolver query may return null, and in that case the list stays empty.
        if (null != cursor) {

            //if moveTofirst is true data will be fetched
            if(cursor.moveToFirst()){
                do {

                    //get the song info
                    long _id = cursor.getLong(cursor.getColumnIndex(columns[0]));
                    String song_name = cursor.getString(cursor.getColumnIndex(columns[1]));
                    String ARTIST_ID = cursor.getString(cursor.getColumnIndex(columns[2]));
                    String ARTIST = cursor.getString(cursor.getColumnIndex(columns[3]));
                    String DATA = cursor.getString(cursor.getColumnIndex(columns[4]));
                    Long DURATION = cursor.getLong(cursor.getColumnIndex(columns[5]));
                    // albumId is the album of the current row, while the field albumid is the
                    // album asked for in the intent.
                    Long albumId = cursor.getLong(cursor.getColumnIndex(columns[6]));

                    //Uri to get Art
                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    // The art URI is built from the requested albumid, not from the row, so every
                    // pass writes the same value; albumArtString stays null if the cursor has no
                    // rows.
                    Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
                    albumArtString = uri.toString();

                    //add songs into ArrayList
                    if(albumId.equals(albumid)){
                        // equals compares the boxed Long values, while == on two Long objects
                        // compares references. For example, a row whose album is 17 is kept only
                        // when the intent's album_id is 17.
                        albumSong = new SongInfoModel(_id, song_name, ARTIST_ID, ARTIST, DURATION, DATA, albumArtString);

                        ArtistSongAlbumSongList.add(albumSong);
                    }

                }while(cursor.moveToNext());
            }
            // The cursor is closed once all rows are read.
            cursor.close();
        }


        //NumberOfTracks
        if(getIntent().hasExtra("total_songs")){
            // R.string.tracks is formatted with a string here and with an int below, a mismatch
            // covered by the StringFormatMatches suppression on onCreate.
            NumOfTracks.setText(getResources().getString(R.string.tracks, NumTracksAlbum));
        }else {
            NumOfTracks.setText(getResources().getString(R.string.tracks, ArtistSongAlbumSongList.size()));
        }

        //load albumart
        Glide.with(this)
                .asBitmap()
                .load(albumArtString)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate())
                .listener(new RequestListener<Bitmap>() {
                    // Returning true marks the failure as handled by this listener; the header
                    // then shows the placeholder and the background takes a fixed color.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(R.drawable.placeholder)
                                .into(parallaxImage);

                        coordinatorLayout.setBackgroundColor(Color.parseColor("#3d0202"));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // submit() loads without a view target, so the bitmap is placed into the
                        // header by hand here.
                        parallaxImage.setImageBitmap(resource);

                        StorageUtil storageUtil = new StorageUtil(ArtistSongAlbumSong.this);
                        // The palette tint is applied only when the adaptive color setting in
                        // StorageUtil is on; otherwise the background keeps its current color.
                        if(storageUtil.getAlbumArtistAdaptiveSwitch()){
                            //palette generation from artwork
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(@NonNull Palette palette) {
                                    Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
                                    Palette.Swatch dominantSwatch = palette.getDominantSwatch();

                                    // The dark vibrant swatch is preferred and the dominant swatch
                                    // is the fallback; if the palette yields neither, the
                                    // background is left unchanged.
                                    if(darkVibrantSwatch == null){
                                        if(dominantSwatch != null){
                                            coordinatorLayout.setBackgroundColor(dominantSwatch.getRgb());
                                        }
                                    }else{
                                        coordinatorLayout.setBackgroundColor(darkVibrantSwatch.getRgb());
                                    }
                                }
                            });
                        }

                        // Returning true tells Glide the resource has been consumed here.
                        return true;
                    }
                })
                .submit();
        
        //Set name
        parallaxText.setText(albumname);

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The toolbar back button shows only when the header is fully collapsed. With a
                // total scroll range of 300, offsets run from 0 down to -300, and only at -300 is
                // the button visible.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    //  Collapsed
                    backToArtist2.setVisibility(View.VISIBLE);
                }

                else if (verticalOffset == 0) {
                    // Expanded

                    backToArtist2.setVisibility(View.GONE);
                } else {
                    // In-between
                    backToArtist2.setVisibility(View.GONE);
                }
            }
        });

        //get Adapter for recyclerView
        artistSongAlbumSongAdapter = new SongAdapter(this, ArtistSongAlbumSongList, this);
        // The adapter receives the same list filled above, plus this activity for its callbacks.
        recyclerView_artistalbumsongs.setAdapter(artistSongAlbumSongAdapter);

        //close at appbar
        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //close
        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends selection mode before deSelectLayouts clears the highlights and hides the
                // arc menu.
                isSelectInit = false;
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection can be empty while the menu is open, because toggling off every
                // song leaves the lists empty but the menu still shown.
                if(!longClickSelectedList.isEmpty()){
                    // The selection list becomes the play list, starting at its first entry, with
                    // songs in the order they were picked.
                    playAudio(0,longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
                }

            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playlists are reloaded for multi-select and the whole selection is added in one
                // call.
                if(!longClickSelectedList.isEmpty()){
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!longClickSelectedList.isEmpty()){
                    // No single song is passed; layoutPositions gives the adapter positions of the
                    // selected songs, matched to longClickSelectedList, so the displayed list and
                    // adapter can be updated.
                    songMenuOptions.deleteFile(ArtistSongAlbumSong.this,
                            null,
                            layoutPositions,
                            longClickSelectedList,
                            ArtistSongAlbumSongList,
                            artistSongAlbumSongAdapter,
                            null);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Unregisters the receiver that onCreate registered, so the receiver is not left registered
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //unregister
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slideReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, slide-down broadcasts are ignored by slideReceiver.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * Menu play-now behaves like a tap outside selection mode, using the full album list.
     */
    @Override
    public void playNow(SongInfoModel song, int index) {
        playAudio(index, ArtistSongAlbumSongList, song, true);
    }

    @Override
    public void setRingtone(SongInfoModel song) {
        //check for permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(this);

            if (settingsCanWrite) {
                songMenuOptions.setRingtone(song);
                Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
            } else {
                // Opens this package's write-settings screen; the outcome arrives in
                // onActivityResult under request code 2.
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else {
            // Below API level 23 the ringtone is set directly, and no confirmation toast is shown.
            songMenuOptions.setRingtone(song);
        }
    }

    @Override
    public void shareSong(SongInfoModel song) {
        songMenuOptions.shareSong(song);
    }

    //broadasts
    BroadcastReceiver slideReceiver = new BroadcastReceiver() {
        // The action string is compared on the left, so a broadcast without an action would throw
        // here.
        @Override
        public void onReceive(Context context, Intent intent) {
            // slide up needs no handling here, slide down collapses the panel while visible
            if(intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP")){
            }
            else if(intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN")){
                // Slide-down collapses the panel only while isPaused is false. onPause sets it to
                // true and onResume clears it.
                if(!isPaused){
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }

        }
    };


}

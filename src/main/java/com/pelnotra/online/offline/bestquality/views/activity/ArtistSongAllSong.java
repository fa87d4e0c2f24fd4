package com.pelnotra.online.offline.bestquality.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
 * class which displays all the songs from an clicked artist
 */

public class ArtistSongAllSong extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {


    //data structures
    private ArrayList<SongInfoModel> AllSongsList = new ArrayList<>();
    /**
     * Replaced with a fresh copy from SongMenuOptions before every add-to-playlist call, so
     * anything held here between calls is never reused.
     */
    private ArrayList<PlaylistsModel>playlistfull = new ArrayList<>();
    private SongAdapter artistSongAllSongAdapter;
    private ArrayList<LinearLayout> selectedLinearLayouts;
    private ArrayList<SongInfoModel> longClickSelectedList;
    private ArrayList<Integer> layoutPositions;
    /**
     * While true, a tap toggles a song's selection instead of playing it. OnLongClick sets it, and
     * every action that ends multi-select clears it.
     */
    private boolean isSelectInit = false;


    //Components
    private FastScrollRecyclerView recyclerView_artistSongAllSong;
    private TextView parallaxText,NumOfTracks;
    private AppBarLayout app_bar;
    private ImageView backToArtist,backToArtist2;
    private CoordinatorLayout coordinatorLayout;
    private ArcMenu arcMenu;
    private FloatingActionButton closeMultiSelImage,addSelectedToPlaylist,deletedSelected,playSelected;
    private SongMenuOptions songMenuOptions;
    /**
     * While true, ACTION_SLIDE_DOWN broadcasts leave the player panel alone. onPause sets it and
     * onResume clears it.
     */
    private boolean isPaused = false;

    /**
     * registers the receiver for the slide panel actions
     */

    private void registerartistSongAllSongReceiver(){
        IntentFilter intentFilter  = new IntentFilter();
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
        // arrive. It is registered in onCreate and must stay paired with the unregister in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(artistSongAllSongReceiver,intentFilter);
    }

    /**
     * receiver for slide panel
     */

   BroadcastReceiver artistSongAllSongReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           // The filter admits only these two actions, so getAction() is never null here.
           if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP")) {

           }
           else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN")) {
               if(!isPaused)
               slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
           }
        }
    };


    /**
     * unregisters the slide panel receiver when the activity is destroyed
     */

    @Override
    protected void onDestroy() {
        // The receiver stays registered until the activity is destroyed, so pause-time broadcasts
        // still arrive and are gated by isPaused.
        super.onDestroy();

        /**
         * UnRegister broadcast receiver in activity onDestroy
         */
        LocalBroadcastManager.getInstance(this).unregisterReceiver(artistSongAllSongReceiver);

    }

    /**
     * when a song is long clicked inner method will refer to this method ,
     *
     * @param songInfoModel -> heart of the song
     * @param position      -> position of the long clicked song
     * @param linearLayout  -> layout which will display a transparent grey color while multi Select
     */


    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
        /**
         * list to store selected songs states
         * list which stores the linear layouts to change the color
         * list which stores the positions
         */
        // While multi select is on, a long click toggles the song as a tap does.
        if (isSelectInit)
        {
            onClick(songInfoModel, position, linearLayout);
            return;
        }
        longClickSelectedList=new ArrayList<>();
        // Only the long click that starts multi select creates new lists. These three lists stay
        // parallel: the same song, row and position are added and removed together.
        selectedLinearLayouts=new ArrayList<>();
        layoutPositions=new ArrayList<>();


        // The multi-select menu is hidden in onCreate and shown only from here.
        arcMenu.setVisibility(View.VISIBLE);

        isSelectInit = true;
        songInfoModel.setSelected(!songInfoModel.isSelected());
        // A selected row gets the translucent grey background. An unselected row goes back to
        // transparent.
        linearLayout.setBackgroundColor(songInfoModel.isSelected() ? (getResources().getColor(R.color.translucent_black2)) : Color.TRANSPARENT);


        longClickSelectedList.add(songInfoModel);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);


    }

    /**
     * adds songs to the playlist from the recyclerview
     * @param songInfoModel -> heart of the song
     */

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        // SongMenuOptions works on lists, so the single song is wrapped in a one-item list.
        ArrayList<SongInfoModel>songs = new ArrayList<>();
        songs.add(songInfoModel);
        /**
         * initialize the current list
         */

        playlistfull=songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(songs,playlistfull,false);

    }

    /**
     * delete song from main list and recyclerview
     * this method is both for popup menu and multiselect
     *
     * @param songInfoModel -> heart of the song
     * @param position      -> current position of the song from the RecyclerView
     */

    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {
        // This local list shadows the multi-select field. The popup path sends its own one-item
        // lists and a song, while the multi-select path passes null for the song and the shared
        // lists.
        ArrayList<Integer> layoutPositions = new ArrayList<>();
        ArrayList<SongInfoModel>list = new ArrayList<>();
        list.add(songInfoModel);
        layoutPositions.add(position);
        // Passing the adapter and AllSongsList lets deleteFile update both the data and the
        // RecyclerView.
        songMenuOptions.deleteFile(this, songInfoModel, layoutPositions, list, AllSongsList, artistSongAllSongAdapter, null);

    }

    /**
     * edit tags for the song
     *
     * @param songInfoModel -> heart of the song
     */

    @Override
    public void editTags(SongInfoModel songInfoModel) {
        songMenuOptions.editTags(this,songInfoModel);
    }


    /**
     *  result after clicking the set ringtone option
     * @param requestCode -> request code for setting ringtone is two
     * @param resultCode -> result code of the launch intent
     * @param data -> returned intent data
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the one used in setRingtone when opening the write-settings
        // screen. Only a toast is shown here, and the ringtone is not set from this method.
        if(requestCode==2)
        {

            if (resultCode == RESULT_OK)
            {
                Toast.makeText(getApplicationContext(),getString(R.string.Done),Toast.LENGTH_SHORT).show();

            }

            else if (resultCode == RESULT_CANCELED)
            {


                Toast.makeText(getApplicationContext(),getString(R.string.Set_ringtone_again),Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel. Only a second press leaves the activity.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * plays the clicked song, or while multi select is on
     * toggles its selection and its colored background
     *
     * @param songInfoModel -> heart of the song
     * @param position      -> positions of the song from the RecyclerView
     * @param linearLayout  -> layout of the song which displays the song
     */

    @Override
    public void onClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {


        // Without multi-select, the tap plays from the full artist list starting at this position.
        if (!isSelectInit)
        {
            playAudio(position, AllSongsList, songInfoModel,true);
        }

        else
         {
            songInfoModel.setSelected(!songInfoModel.isSelected());
            linearLayout.setBackgroundColor(songInfoModel.isSelected() ? (getResources().getColor(R.color.translucent_black2)) : Color.TRANSPARENT);
            if (songInfoModel.isSelected())
                {
                    longClickSelectedList.add(songInfoModel);
                    selectedLinearLayouts.add(linearLayout);
                    layoutPositions.add(position);
                }

            else
                {
                    longClickSelectedList.remove(songInfoModel);
                    selectedLinearLayouts.remove(linearLayout);
                    // Integer.valueOf forces remove(Object). A bare int would call remove(int
                    // index) instead. With positions [7, 3], removing position 3 as an index would
                    // throw, while removing the value 3 leaves [7].
                    layoutPositions.remove(Integer.valueOf(position));
                }
        }
    }

    /**
     * when a song is clicked inner method will call this method to play that song
     *
     * @param songInfoModel -> heart of the song
     * @param position      -> poistion of the song from the RecyclerViews
     */

    @Override
    public void playNow(SongInfoModel songInfoModel, int position) {

        playAudio(position, AllSongsList, songInfoModel,true);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The screen's own layout is added into the container of the BaseActivity layout, so
        // super.onCreate must run first.
        View contentView = inflater.inflate(R.layout.activity_artistsongallsongorigin, null);
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        container.addView(contentView);

        arcMenu = (ArcMenu) findViewById(R.id.arcMenu);
        // Stays hidden until a long click starts multi-select.
        arcMenu.setVisibility(View.GONE);

        closeMultiSelImage = (FloatingActionButton) findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = (FloatingActionButton) findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = (FloatingActionButton) findViewById(R.id.deletedSelected);
        playSelected = (FloatingActionButton) findViewById(R.id.playSelected);

        recyclerView_artistSongAllSong = findViewById(R.id.recyclerView_artistSongAllSong);
        NumOfTracks=findViewById(R.id.NumTracks);
        ImageView parallaxImageView = findViewById(R.id.parallaxImage);
        parallaxText=findViewById(R.id.parallaxText);
        app_bar = findViewById(R.id.app_bar);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist =findViewById(R.id.backToArtist);
        coordinatorLayout=findViewById(R.id.coordinatorLayout);

        // Registered here so its lifetime matches the unregister in onDestroy.
        registerartistSongAllSongReceiver();


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_artistSongAllSong.setLayoutManager(layoutManager);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this ,R.anim.layout_animation_from_bottom);
        recyclerView_artistSongAllSong.setLayoutAnimation(animationController);

        songMenuOptions=new SongMenuOptions( this);






        /**
         * retrieve data from the previous clicked activity arguments i.e. artist and
         *  pass the data to the references
         */


        String artistIds = getIntent().getExtras().getString("ArtistIDs");

        // This throws if the launching intent has no extras. A missing "ArtistIDs" string gives
        // null, which matches no song and leaves the list empty.
        ContentResolver contentResolver = getApplicationContext().getContentResolver();

        Uri songUri = Media.EXTERNAL_CONTENT_URI;

        // All music on external storage is queried, sorted by track number ascending, and then
        // filtered by artist in the loop below.
        Cursor cursor = contentResolver.query(songUri, null, Media.IS_MUSIC + "!=0", null, Media.TRACK + " ASC");

        if (cursor != null) {
            if (cursor.moveToFirst())
            {

                /**
                 * temporary values of the current song, appended to the list if the song belongs to the artist
                 */

                long songId;
                Long duration;
                String songName, artistName, artistId, data, songArtistId;

                do {
                    /**
                     * the same variables are reassigned every loop
                     */


                    //properties initialization
                    songId = cursor.getLong(cursor.getColumnIndex(Media._ID));
                    songName = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                    artistName = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
                    // This ARTIST_ID string is passed into the model. The same column is read
                    // again below for the comparison.
                    artistId = cursor.getString(cursor.getColumnIndex(Media.ARTIST_ID));
                    data = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));
                    songArtistId = cursor.getString(cursor.getColumnIndex(Media.ARTIST_ID));
                    Long albumId=cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    Uri albumArtUri=Uri.parse("content://media/external/audio/albumart");
                    String finalUrl=ContentUris.withAppendedId(albumArtUri,albumId).toString();

                    // The ids are compared as strings, so the extra must be written exactly as the
                    // ARTIST_ID column returns it, for example "15".
                    if(songArtistId.equals(artistIds))
                    {
                        // The constructor takes the artist id before the artist name, which is the
                        // reverse of the order in which they are read.
                        SongInfoModel song = new SongInfoModel(songId, songName, artistId, artistName, duration, data,finalUrl);
                        AllSongsList.add(song);

                    }


                }

                while (cursor.moveToNext());

            }

            /**
             * closing the cursor
             */

            cursor.close();

        }


        /**
         * shows the second back arrow only when the toolbar is fully collapsed
         */

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The absolute offset equals the total scroll range only when the bar is fully
                // collapsed. A fully expanded bar (offset 0) and any partial scroll both hide the
                // second arrow.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    backToArtist2.setVisibility(View.VISIBLE);
                } else if (verticalOffset == 0) {
                    backToArtist2.setVisibility(View.INVISIBLE);
                } else {
                    backToArtist2.setVisibility(View.INVISIBLE);
                }
            }
        });


        /**
         * loads the artwork of the artist's first song with Glide
         */



        Glide.with(ArtistSongAllSong.this).asBitmap().load(AllSongsList != null && !AllSongsList.isEmpty() ?
                AllSongsList.get(0).getAlbumIDArtwork() : R.drawable.placeholder)
            .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // On failure the placeholder is shown with a fixed dark background.
                    Glide.with(getApplicationContext()).asBitmap().load(R.drawable.placeholder).into(parallaxImageView);
                    coordinatorLayout.setBackgroundColor(Color.parseColor("#3d0202"));
                    // submit() has no view target, so the listener itself puts the bitmap into the
                    // image view. Returning true marks the result as handled.
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    parallaxImageView.setImageBitmap(resource);
                    // The background adapts only when the user's adaptive switch is on. The dark
                    // vibrant swatch is used first and the dominant swatch second. If neither
                    // exists, the background stays as it is.
                    if(new StorageUtil(ArtistSongAllSong.this).getAlbumArtistAdaptiveSwitch())
                    {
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

                    return true;
                }
            }).submit();



        /**
         * setup recyclerview or all songs list
         */


        artistSongAllSongAdapter = new SongAdapter(this, AllSongsList,this);
        // The adapter shares AllSongsList, so deletions made on that list by deleteFile are what
        // the RecyclerView shows.
        recyclerView_artistSongAllSong.setAdapter(artistSongAllSongAdapter);



        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }



        });



        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection lists are null until the first OnLongClick creates them. Leaving
                // multi-select also clears the highlighted rows.
                isSelectInit=false;
                deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);



            }
        });


        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!longClickSelectedList.isEmpty())
                {
                    // The selection is played as its own queue, in the order the songs were
                    // selected, starting with the first.
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0),true);
                    isSelectInit=false;
                    deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
                }

                else
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.No_songs_to_play),Toast.LENGTH_SHORT).show();

                }


            }
        });


        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!longClickSelectedList.isEmpty())
                {
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList,playlistfull,false);
                    isSelectInit=false;
                    deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);

                }

                else
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.No_songs_to_add),Toast.LENGTH_SHORT).show();

                }


            }
        });


        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!longClickSelectedList.isEmpty())
                {

                    // A null song tells deleteFile to use the shared selection lists. The
                    // positions are in selection order, not list order.
                    songMenuOptions.deleteFile(ArtistSongAllSong.this,null,layoutPositions,longClickSelectedList,AllSongsList,artistSongAllSongAdapter,null);
                    isSelectInit=false;
                    deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
                }

                else
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.No_songs_to_delete),Toast.LENGTH_SHORT).show();

                }


            }
        });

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

    /**
     * shares the song through the SongMenuOptions
     *
     * @param songInfoModel -> heart of the song
     */

    @Override
    public void shareSong(SongInfoModel songInfoModel) {
        songMenuOptions.shareSong(songInfoModel);
    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel)
    {
        // From API 23 on, changing the ringtone needs the write-settings permission, which the
        // user grants on a system screen. The result comes back to onActivityResult with code 2.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            //Seeing if the end user can change system setting or not
            if (Settings.System.canWrite(this)) {
                songMenuOptions.setRingtone(songInfoModel);

                Toast.makeText(getApplicationContext(),getString(R.string.Ringtone_set) ,Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package URI opens the settings page for this app.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            }

        }

        else
        {
            // Below API 23 no permission check is needed and no confirmation toast is shown.
            songMenuOptions.setRingtone(songInfoModel);
        }
    }
}

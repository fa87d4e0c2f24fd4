/*
 * Shows one artist's albums in a two-column grid headed by an "All Songs" cell, with the artist's
 * name and album and track counts in a collapsing header. The artist id, counts and name come from
 * the launching intent's extras or, when there are none, from the "MyPref" preferences. They are
 * written back there on every launch, so a later launch without extras opens the same artist.
 * Albums are read from MediaStore's artist-albums table in a single pass in onCreate. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, collapses the inherited
 * sliding player panel, and the isPaused flag limits that to while the activity is resumed.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.adx.custom.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.ArtistSongModel;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.adapters.ArtistSongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class ArtistSong extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener{
    private static final String TAG = "ArtistSong";
    private FastScrollRecyclerView recyclerView_artistSong;
    private ArtistSongAdapter artistSongAdapter;
    /**
     * onCreate adds the "All Songs" entry at index 0 before any album, so album n in the query
     * sits at grid position n+1.
     */
    private ArrayList<ArtistSongModel> ArtistSongList = new ArrayList<>();

    private SharedPreferences sharedPreferences;

    /**
     * The counts are kept as the strings received from extras or preferences and are only inserted
     * into format strings.
     */
    private String NumAlbums, NumTracks, AlbumArtistName, ArtistName, ArtistId;
    private TextView NumOfAlbums, NumOfTracks;
    private TextView parallaxText;
    /**
     * Overwritten for every album in the cursor loop, so afterwards these hold the last album's id
     * and art URI, and that URI becomes the header image; with no albums they stay null.
     */
    private Long AlbumID;
    private Uri albumArtUri;
    private ImageView backToArtist, backToArtist2;
    private AppBarLayout app_bar;
    private CollapsingToolbarLayout collapse_toolbar;
    private StorageUtil storageUtil;

    /**
     * Set in onPause and cleared in onResume; the receiver checks it before touching the panel.
     */
    private boolean isPaused = false;

    /**
     * Both slide actions are registered, but onReceive acts only on the slide-down action.
     */
    private void registerartistSongReceiver () {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(slideReceiver, filter);
    }

    // Collapses the player panel on a slide-down broadcast while this activity is in the foreground
    BroadcastReceiver slideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Slide-up broadcasts arrive but are ignored. The receiver stays registered until
            // onDestroy, so the isPaused check stops a paused activity from changing its panel.
            if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN")) {
                if (!isPaused) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel; only a back press with the panel not
        // expanded leaves the activity.
        if (slidingUpPanelLayout.getPanelState() ==  SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The container is looked up in the layout that super.onCreate set, so this call must come
        // after it; the artist screen is added as a child of that container rather than set as the
        // content view.
        FrameLayout frameLayout = findViewById(R.id.container);
        frameLayout.addView(inflater.inflate(R.layout.activity_artistsong,null));

        registerartistSongReceiver ();
        NumOfAlbums = findViewById(R.id.NumAlbums);
        NumOfTracks  = findViewById(R.id.NumTracks);
        parallaxText = findViewById(R.id.parallaxText);
        ImageView parallaxImage = findViewById(R.id.parallaxImage);
        recyclerView_artistSong = findViewById(R.id.recyclerView_artistSong);
        app_bar = findViewById(R.id.app_bar);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);
        collapse_toolbar = findViewById(R.id.collapse_toolbar);
        storageUtil = new StorageUtil(getApplicationContext());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView_artistSong.setLayoutManager(gridLayoutManager);
        // The grid's own size does not change with adapter updates, which lets RecyclerView skip
        // relayout of the whole list when items change.
        recyclerView_artistSong.setHasFixedSize(true);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        recyclerView_artistSong.setLayoutAnimation(controller);

        sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);

        // No extras means the activity was started without artist data, so the last artist saved
        // in "MyPref" is shown instead.
        if (getIntent().getExtras() == null){
            ArtistId = sharedPreferences.getString("ArtistId", "");
            NumAlbums = sharedPreferences.getString("NumAlbums", "");
            NumTracks = sharedPreferences.getString("NumTracks", "");
            ArtistName = sharedPreferences.getString("ArtistName", "");
        } else {
            // An exception while reading the extras is swallowed, leaving any field not yet read
            // at null.
            try {
                ArtistId = getIntent().getExtras().getString("artist_id");
                NumAlbums = getIntent().getExtras().getString("artist_albums");
                NumTracks = getIntent().getExtras().getString("artist_tracks");
                ArtistName = getIntent().getExtras().getString("artist_name");
            } catch (Exception e){}
        }

        // The values are saved even when they were just read from preferences; commit writes
        // synchronously before onCreate continues.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NumAlbums", NumAlbums);
        editor.putString("NumTracks", NumTracks);
        editor.putString("ArtistName", ArtistName);
        editor.putString("ArtistId", ArtistId);
        editor.commit();

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The back arrow in the toolbar shows only when the header is fully collapsed,
                // e.g. with a scroll range of 300 an offset of -300 shows it, while -150 or 0
                // hides it.
                if(Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    backToArtist2.setVisibility(View.VISIBLE);
                } else if (verticalOffset == 0){
                    backToArtist2.setVisibility(View.INVISIBLE);
                } else {
                    backToArtist2.setVisibility(View.INVISIBLE);
                }
            }
        });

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

        ArtistSongModel artistSongModel = new ArtistSongModel(getString(R.string.All_Songs));
        ArtistSongList.add(0, artistSongModel);

        // The artist id string is parsed to a long to build the artist-albums content URI; the
        // query passes no selection or sort order, so albums come in the provider's default order.
        final Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external",
                Long.parseLong(ArtistId));

        final String[] projection = {
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        final Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);

        if(cursor != null){
            if(cursor.moveToFirst()){
                do{
                    String AlbumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    AlbumArtistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    // The projection asks for MediaStore.Audio.Albums._ID, and reading it through
                    // MediaStore.Audio.Media._ID works because both constants name the same "_id"
                    // column.
                    AlbumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), AlbumID);
                    String TotSongs = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));

                    ArtistSongModel albumModel = new ArtistSongModel(AlbumArtistName, AlbumName, AlbumID, albumArtUri, TotSongs);

                    ArtistSongList.add(albumModel);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The count strings fill the albums and tracks format resources.
        NumOfAlbums.setText(getResources().getString(R.string.albums, NumAlbums));
        NumOfTracks.setText(getResources().getString(R.string.tracks, NumTracks));
        parallaxText.setText(ArtistName);

        // The header image is loaded from the last album's art URI, with the placeholder drawable
        // shown until the bitmap is ready.
        Glide.with(ArtistSong.this)
                .asBitmap()
                .load(albumArtUri)
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(parallaxImage);

        artistSongAdapter = new ArtistSongAdapter(ArtistSongList, ArtistSong.this, new ArtistSongAdapter.itemClickListener() {
            @Override
            public void onClick(ArtistSongModel artistSongModel, int position, ImageView artistAlbumArtView) {

                // "All Songs" opens every song of the artist. Every other cell opens that
                // album's songs.
                if (position == 0){
                    AppUtils.registerAdPotision(getApplicationContext(), "action1");
                    startActivity(new Intent(ArtistSong.this, ArtistSongAllSong.class).putExtra("ArtistIDs", ArtistId));
                } else {
                    // Album cells pass that album's id, song count and name, with artist_song set
                    // to true, and the new screen slides in from the right.
                    Intent intent = new Intent(ArtistSong.this, ArtistSongAlbumSong.class);
                    intent.putExtra("album_id", artistSongModel.getAlbumId());
                    intent.putExtra("total_songs", artistSongModel.getTotSongs());
                    intent.putExtra("album_name", artistSongModel.getAlbumName());
                    intent.putExtra("artist_song", true);

                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        recyclerView_artistSong.setAdapter(artistSongAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so the receiver stays registered for the
        // activity's whole lifetime, including while it is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slideReceiver);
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

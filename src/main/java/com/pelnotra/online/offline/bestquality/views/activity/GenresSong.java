/*
 * Lists the media store's songs for one genre, sorted by title, and runs the song actions on them.
 * Its layout is added into the base layout's container, so BaseActivity's now-playing panel and
 * fragment stay below it. A tap plays the whole genre list from the tapped song, and a long press
 * opens multi-select. After that, taps toggle songs, and the arc menu's buttons play the
 * selection, add it to a playlist or delete it, resetting the selection afterwards. The selection
 * lives in three parallel lists plus isSelectInit, and stays in step only while they are changed
 * together.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListener;
import com.pelnotra.online.offline.bestquality.utils.SongMenuOptions;
import com.pelnotra.online.offline.bestquality.views.adapters.SongAdapter;
import com.sa90.materialarcmenu.ArcMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

/**
 * The songs of one genre (extras genre_ID and genre_name), with the song actions and multi-select.
 */
public class GenresSong extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * The adapter and deleteFile receive this same list object, so removals made through
     * deleteFile act on the list the adapter shows.
     */
    private ArrayList<SongInfoModel> genreSongList = new ArrayList<>();
    private SongAdapter genreSongAdapter;
    private SongMenuOptions songMenuOptions;
    private ArcMenu arcMenu;
    /**
     * These three lists are parallel: entry i of each refers to the same selected row. They are
     * null until the first long press creates them.
     */
    private ArrayList<LinearLayout> selectedLinearLayouts;
    private ArrayList<SongInfoModel> longClickSelectedList;
    private ArrayList<Integer> layoutPositions;
    /**
     * True between a long press and the end of that selection. While it is true, onClick toggles
     * rows instead of playing.
     */
    private boolean isSelectInit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and then added to the base container, instead of
        // being set with setContentView. This keeps the base layout and lets onPostCreate find the
        // now-playing container.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_artistsongallsongorigin, null);
        ((FrameLayout) findViewById(R.id.container)).addView(contentView);

        // A missing extra gives -1, which is used as the genre id in the query below.
        long genreId = getIntent().getLongExtra("genre_ID", -1);
        String genreName = getIntent().getStringExtra("genre_name");

        songMenuOptions = new SongMenuOptions(this);
        arcMenu = findViewById(R.id.arcMenu);
        // The arc menu starts hidden and becomes visible only when a long press opens a selection.
        arcMenu.setVisibility(View.GONE);

        // Rows come from the genre's members URI, sorted ascending by title. Each row is turned
        // into a SongInfoModel whose artwork URI is built from its album id.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                null, null, null, MediaStore.Audio.Genres.Members.TITLE + " ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long songId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Genres.Members.AUDIO_ID));
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM_ID));
                    genreSongList.add(new SongInfoModel(songId,
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.Members.TITLE)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.Members.DATE_ADDED)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM)),
                            cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Genres.Members.YEAR)),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Genres.Members.DURATION)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.Members.DATA)),
                            albumId,
                            "content://media/external/audio/albumart/" + albumId));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        ((TextView) findViewById(R.id.parallaxText)).setText(genreName);
        ((TextView) findViewById(R.id.NumTracks)).setText(getString(R.string.tracks, String.valueOf(genreSongList.size())));
        // The header uses the first song's artwork. An empty genre loads null, and Glide then
        // shows the placeholder drawable.
        Glide.with(this)
                .load(genreSongList.isEmpty() ? null : genreSongList.get(0).getAlbumIDArtwork())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder))
                .into((ImageView) findViewById(R.id.parallaxImage));

        FastScrollRecyclerView recyclerView = findViewById(R.id.recyclerView_artistSongAllSong);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        genreSongAdapter = new SongAdapter(this, genreSongList, this);
        recyclerView.setAdapter(genreSongAdapter);

        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        // Both back views go through onBackPressed, so an expanded panel collapses before the
        // screen closes.
        findViewById(R.id.backToArtist).setOnClickListener(back);
        findViewById(R.id.backToArtist2).setOnClickListener(back);

        ((FloatingActionButton) findViewById(R.id.closeMultiSelImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelectInit = false;
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        ((FloatingActionButton) findViewById(R.id.playSelected)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection plays as a new queue from its first song, in the order the songs
                // were picked.
                if (!longClickSelectedList.isEmpty()) {
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((FloatingActionButton) findViewById(R.id.addSelectedToPlaylist)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, songMenuOptions.getPlaylistForMultiSelect(), false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((FloatingActionButton) findViewById(R.id.deletedSelected)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // The whole selection is deleted together with its positions. The genre list
                    // and adapter are passed so the removed rows can be taken out of the shown
                    // list.
                    songMenuOptions.deleteFile(GenresSong.this, null, layoutPositions, longClickSelectedList, genreSongList, genreSongAdapter, null);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel. Only from another state does it close the
        // activity.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
        if (!isSelectInit) {
            playAudio(position, genreSongList, songInfoModel, true);
        } else {
            // Each tap flips the song's flag and the row's highlight, then adds the song, row and
            // position to the three lists or removes them.
            songInfoModel.setSelected(!songInfoModel.isSelected());
            linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
            if (songInfoModel.isSelected()) {
                longClickSelectedList.add(songInfoModel);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            } else {
                longClickSelectedList.remove(songInfoModel);
                selectedLinearLayouts.remove(linearLayout);
                // Integer.valueOf makes this remove(Object), which deletes the value. For example,
                // position 3 removes the entry 3, not the element at index 3.
                layoutPositions.remove(Integer.valueOf(position));
            }
        }
    }

    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
        // While a selection is open, a long press toggles the song in it as a tap does.
        if (isSelectInit) {
            onClick(songInfoModel, position, linearLayout);
            return;
        }
        // A fresh selection always starts with new lists, so nothing left from an earlier
        // selection carries over.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        songInfoModel.setSelected(!songInfoModel.isSelected());
        linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
        longClickSelectedList.add(songInfoModel);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);
    }

    @Override
    public void playNow(SongInfoModel songInfoModel, int position) {
        playAudio(position, genreSongList, songInfoModel, true);
    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        ArrayList<SongInfoModel> song = new ArrayList<>();
        song.add(songInfoModel);
        // A single song is wrapped in a list so it can use the same addToPlaylist call as
        // multi-select.
        songMenuOptions.addToPlaylist(song, songMenuOptions.getPlaylist(), false);
    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel) {
        // From API 23 the user grants the write-settings permission on a system screen first.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(this)) {
            // The system screen opens for this app's package, and request code 2 is matched in
            // onActivityResult.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 2);
        } else {
            songMenuOptions.setRingtone(songInfoModel);
            Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result only shows a message. The ringtone itself is set only when setRingtone is
        // called again.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void editTags(SongInfoModel songInfoModel) {
        songMenuOptions.editTags(this, songInfoModel);
    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {
        songMenuOptions.shareSong(songInfoModel);
    }

    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {
        // One song and its position are wrapped in lists so the single delete uses the same
        // deleteFile path as multi-select.
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<SongInfoModel> list = new ArrayList<>();
        list.add(songInfoModel);
        positions.add(position);
        songMenuOptions.deleteFile(this, songInfoModel, positions, list, genreSongList, genreSongAdapter, null);
    }
}

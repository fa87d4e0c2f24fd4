/*
 * Lists the device's audio from MediaStore in a fast-scroll RecyclerView and runs song actions for
 * the host MainActivity. querySongs builds a selection from the stored folder and minimum-duration
 * filters. queryForSongsInTheBg then runs the query on an AsyncTask, and on completion the rows
 * are sorted by the stored sort option and wrapped in a new SongAdapter. The fragment is its own
 * SongClickListener: taps play songs, and a long press starts a multi-select mode kept in three
 * parallel lists and the isSelectInit flag. Four floating buttons close the selection or play, add
 * or delete it. Lifecycle order matters: onAttach stores the activity, onCreateView builds the
 * views and helpers from it, and onActivityCreated sets the layout manager and starts the first
 * query.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.PlaylistsModel;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListener;
import com.pelnotra.online.offline.bestquality.utils.SongMenuOptions;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.activity.MainActivity;
import com.pelnotra.online.offline.bestquality.views.activity.MusicanaEqualizer;
import com.pelnotra.online.offline.bestquality.views.activity.SettingsActivity;
import com.pelnotra.online.offline.bestquality.views.activity.SongIdentificationActivity;
import com.pelnotra.online.offline.bestquality.views.adapters.SongAdapter;
import com.sa90.materialarcmenu.ArcMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Implements SongClickListener itself and passes itself to each SongAdapter it builds, so tap,
 * long press and song-menu events from the list reach the methods below.
 */
public class Songs extends Fragment implements SongClickListener {

    private static final String TAG = "Songs";
    /**
     * Replaced as a whole by every completed query rather than filled in place, so a reference to
     * an older list elsewhere is not changed by a reload; the sort methods always act on the
     * current list.
     */
    public ArrayList<SongInfoModel> SongList = new ArrayList<>();
    public FastScrollRecyclerView recyclerView;      // used to set the adapter
    /**
     * Null until the first query completes in onPostExecute. The sort dialog and updateSongs check
     * for null, while onClick and playNow expect it to be set.
     */
    public SongAdapter songAdapter;
    private AppCompatActivity activity;
    private Button shuffleSongAtOnce;
    private SongClickListener listener;
    /**
     * The three selection lists run in parallel: a song, its row layout and its adapter position
     * are added and removed together. All three are null until the first long press creates them.
     */
    private ArrayList<SongInfoModel> longClickSelectedList;
    private ArrayList<LinearLayout> selectedLinearLayouts;
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    /**
     * True while multi-select mode is active; set by a long press and cleared when the selection
     * is closed, played, added to a playlist or deleted.
     */
    private boolean isSelectInit = false;
    private ArcMenu arcMenu;
    private FloatingActionButton closeMultiSelImage, addSelectedToPlaylist, deletedSelected, playSelected;
    /**
     * Created in onCreateView; supplies the saved sort option, folder paths, filters, equalizer
     * choice and shuffle status used here.
     */
    private StorageUtil storage;
    /**
     * Dialog labels whose index is the sort option number, 0 to 5, used by the sort methods and
     * StorageUtil.
     */
    private String[] sortItemList;
    private ArrayList<Integer> layoutPositions;
    private String[] folderPaths;
    private SongMenuOptions songMenuOptions;

    /**
     * Builds an OR chain of len + 1 "_data like ?" terms, one per bind argument, so callers pass
     * the path count minus one. For len 2 it yields three terms joined by two ORs. The builder's
     * capacity argument is only an initial size.
     */
    private String makePlaceholders(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(" _data  like ?  OR  ");
        }
        sb.append(" _data  like ? ");
        return sb.toString();
    }

    //Method to query the songs from the device in the background
    private void queryForSongsInTheBg(final Uri uri, final String selection, final String[] selectionArgs) {
        // onPostExecute uses recyclerView and storage without a check, so the task relies on
        // onCreateView having run before execute is called.
        AsyncTask<Void, Void, Void> backgroundQueryForSongs = new AsyncTask<Void, Void, Void>() {
            // Filled off the main thread; it becomes SongList on the main thread once complete.
            private final ArrayList<SongInfoModel> loaded = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // getView() is null when the view is not created or has been destroyed, so the
                // progress bar is only shown when a view exists.
                if (getView() != null)
                    getView().findViewById(R.id.querySongsProgressBar).setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Skips all work if the fragment has no host activity or is detached. In that case
                // an adapter is still built, over an empty list.
                if (activity != null && isAdded()) {
                    String[] cursorColumns = {MediaStore.Audio.AudioColumns._ID,
                            MediaStore.Audio.AudioColumns.TITLE,
                            MediaStore.Audio.AudioColumns.ARTIST,
                            MediaStore.Audio.AudioColumns.ALBUM,
                            MediaStore.Audio.AudioColumns.DURATION,
                            MediaStore.Audio.AudioColumns.DATA,
                            MediaStore.Audio.AudioColumns.ALBUM_ID,
                            MediaStore.Audio.AudioColumns.DATE_ADDED,
                            MediaStore.Audio.AudioColumns.YEAR};
                    // A null sort order leaves the provider's default order; the list is sorted
                    // afterwards in onPostExecute. A null selection with null args returns every
                    // audio row under the URI.
                    Cursor cursor = activity.getContentResolver().query(uri, cursorColumns, selection, selectionArgs, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                final Long songID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                                final String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                                final String songArtistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                                final String songAlbumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                                final Long songDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                                final String songUri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                                final Long songAlbumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                                // DATE_ADDED is kept as text, and sortDateAdded orders by that
                                // text.
                                final String date_added = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED));
                                final Integer year = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR));
                                Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
                                final String artUri = String.valueOf(ContentUris.withAppendedId(artworkUri, songAlbumID));
                                SongInfoModel obj = new SongInfoModel(songID, songName, songArtistName, date_added, songAlbumName, year, songDuration, songUri, songAlbumID, artUri);
                                loaded.add(obj);
                            } while (cursor.moveToNext());
                        }
                        // Closed whenever it is non-null, including when it has no rows, in which
                        // case loaded stays empty.
                        cursor.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getView() != null) {
                    getView().findViewById(R.id.querySongsProgressBar).setVisibility(View.GONE);
                }
                // songAdapter is assigned only here, so it stays null until the first query
                // completes. Every completed query replaces SongList and builds a new adapter over
                // it.
                SongList = loaded;
                //Sort the songs list based on users sorting of songs list
                if (storage.getSortOptionSongFrag() == 0) {
                    sortAscending(0);
                } else if (storage.getSortOptionSongFrag() == 1) {
                    sortDescending(1);
                } else if (storage.getSortOptionSongFrag() == 2) {
                    sortArtist(2);
                } else if (storage.getSortOptionSongFrag() == 3) {
                    sortAlbum(3);
                } else if (storage.getSortOptionSongFrag() == 4) {
                    sortDateAdded(4);
                } else if (storage.getSortOptionSongFrag() == 5) {
                    sortYear(5);
                }
                // Sorting happens before the adapter is created, so the new adapter reads an
                // already ordered list and needs no change notification.
                songAdapter = new SongAdapter(activity, SongList, listener);
                // Replaces whatever adapter the view had, so the rows shown switch to the newly
                // loaded list.
                recyclerView.setAdapter(songAdapter);
            }
        };
        backgroundQueryForSongs.execute();
    }

    /**
     * Orders SongList by album title, ignoring case through toLowerCase, then saves option i. A
     * null song or album compares as equal to everything. Each sort method follows this pattern
     * and is called both from onPostExecute, to reapply the saved option, and from the sort
     * dialog.
     */
    private void sortAlbum(int i) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {
                if (o1 != null && o2 != null) {
                    if (o1.getAlbum() != null && o2.getAlbum() != null)
                        return (o1.getAlbum().toLowerCase().compareTo(o2.getAlbum().toLowerCase()));
                    else
                        return 0;
                } else
                    return 0;
            }
        });
        storage.setSortOptionSongFrag(i);
    }

    /**
     * Same pattern as sortAlbum, keyed on artist name from A to Z; saves option 2 when called with
     * 2.
     */
    private void sortArtist(int i) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {
                if (o1 != null && o2 != null) {
                    if (o1.getArtistName() != null && o2.getArtistName() != null)
                        return (o1.getArtistName().toLowerCase().compareTo(o2.getArtistName().toLowerCase()));
                    else
                        return 0;
                } else
                    return 0;
            }
        });
        storage.setSortOptionSongFrag(i);
    }

    //Methods to sort the songs
    private void sortAscending(int i) {
        // Song title from A to Z with case ignored; saves option 0 when called with 0.
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {
                if (o1 != null && o2 != null) {
                    if (o1.getSongName() != null && o2.getSongName() != null)
                        return (o1.getSongName().toLowerCase().compareTo(o2.getSongName().toLowerCase()));
                    else
                        return 0;
                } else
                    return 0;
            }
        });
        storage.setSortOptionSongFrag(i);
    }

    /**
     * Reverse order of the date_added strings, by comparing o2 to o1, so "200" comes before "100".
     * Null values compare as equal.
     */
    private void sortDateAdded(int i) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {
                if (o1 != null && o2 != null) {
                    if (o1.getDate_added() != null && o2.getDate_added() != null)
                        return (o2.getDate_added().compareTo(o1.getDate_added()));
                    else
                        return 0;
                } else
                    return 0;
            }
        });
        storage.setSortOptionSongFrag(i);
    }

    /**
     * Title from Z to A: the sortAscending comparison with its operands swapped.
     */
    private void sortDescending(int i) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {


                if (o1 != null && o2 != null) {
                    if (o1.getSongName() != null && o2.getSongName() != null)
                        return (o2.getSongName().toLowerCase().compareTo(o1.getSongName().toLowerCase()));
                    else
                        return 0;
                } else
                    return 0;
            }
        });
        storage.setSortOptionSongFrag(i);
    }

    /**
     * Larger year first, by comparing o2 to o1; null years compare as equal to everything.
     */
    private void sortYear(int i) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel o1, SongInfoModel o2) {
                if (o1 != null && o2 != null) {
                    if (o1.getYear() != null && o2.getYear() != null)
                        return (o2.getYear().compareTo(o1.getYear()));
                    else
                        return 0;
                } else
                    return 0;
            }
        });
        storage.setSortOptionSongFrag(i);
    }

    //When the user will long click the recycler view layout item
    @Override
    public void OnLongClick(SongInfoModel obj, int position, LinearLayout linearLayout) {
        // While selecting, a long press toggles the item as a tap does.
        if (isSelectInit) {
            onClick(obj, position, linearLayout);
            return;
        }
        // Otherwise it starts a fresh selection that holds only this item.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        // Shows the arc menu, which onCreateView hides.
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        obj.setSelected(!obj.isSelected());
        // The row highlight follows the model's selected flag: translucent black when selected,
        // transparent otherwise. onClick uses the same rule.
        linearLayout.setBackgroundColor(obj.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
        longClickSelectedList.add(obj);
        selectedLinearLayouts.add(linearLayout);
        // These are the adapter positions passed in, later handed to deleteFile together with the
        // selected songs.
        layoutPositions.add(position);

    }

    //Add the selected song to the playlist
    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        // Any exception from loading playlists or adding the song is caught and shown as a toast
        // rather than thrown to the caller.
        try {
            ArrayList<SongInfoModel> list = new ArrayList<>();
            list.add(songInfoModel);
            // The playlists are reloaded from SongMenuOptions on each call and kept in
            // playlistfull. False marks this single-song path, while the multi-select button
            // passes true.
            playlistfull = songMenuOptions.getPlaylist();
            songMenuOptions.addToPlaylist(list, playlistfull, false);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.No_playing_queue_available, Toast.LENGTH_SHORT).show();
        }
    }

    //Method to delete the song
    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {
        ArrayList<Integer> position_songList = new ArrayList<>();
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        songs.add(songInfoModel);
        position_songList.add(position);
        // Wraps the one song and its position in lists so deleteFile can take the same shape as a
        // multi-select delete. Unlike that path, the song itself is also passed as the second
        // argument, where the multi-select path passes null.
        songMenuOptions.deleteFile(activity, songInfoModel, position_songList, songs, SongList, songAdapter, null);
    }

    //Edit the tags of the song
    @Override
    public void editTags(SongInfoModel songInfoModel) {
        songMenuOptions.editTags(activity, songInfoModel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point in the fragment lifecycle onCreateView has assigned recyclerView and
        // storage, which querySongs needs.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        querySongs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one setRingtone uses for the write-settings screen. The ringtone
        // itself is not set in this method.
        if (requestCode == 2) {
            // Report whether the write settings permission request went through
            if (resultCode == Activity.RESULT_OK)
                Toast.makeText(activity, R.string.Done, Toast.LENGTH_SHORT).show();
            if (resultCode == Activity.RESULT_CANCELED)
                Toast.makeText(activity, R.string.Set_ringtone_again, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //Keep a reference to the activity the fragment is attached to
        if (context instanceof AppCompatActivity) {
            // Any other context leaves activity null; most handlers here cast it to MainActivity,
            // so the host is expected to be that activity.
            activity = (AppCompatActivity) context;
        }
    }

    //This is the implemented method of the song click listener
    @Override
    public void onClick(SongInfoModel obj, int position, LinearLayout linearLayout) {
        // Outside selection mode a tap plays the song; inside it, the tap toggles the song in the
        // three selection lists.
        if (!isSelectInit) {
            if (obj != null) {
                // When the adapter is showing search results, position indexes its filtered list,
                // so that list is passed to playAudio instead of the full SongList.
                if (!songAdapter.isSearch)
                    ((MainActivity) activity).playAudio(position, SongList, obj, true);
                else
                    ((MainActivity) activity).playAudio(position, songAdapter.SongList, obj, true);
            }
        } else {
            obj.setSelected(!obj.isSelected());
            linearLayout.setBackgroundColor(obj.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
            if (obj.isSelected()) {
                longClickSelectedList.add(obj);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            } else {
                longClickSelectedList.remove(obj);
                selectedLinearLayouts.remove(linearLayout);
                // Integer.valueOf makes this remove(Object), which drops the matching position
                // value; remove(int) would drop by index. E.g. positions [5, 2] with position 2
                // leave [5].
                layoutPositions.remove(Integer.valueOf(position));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_item_song_frag, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    //When the fragment will be executed, This onCreateView will be called
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.songs_activity, container, false);         //create a view to inflate the layout
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);

        shuffleSongAtOnce = v.findViewById(R.id.shuffleAllButton);
        shuffleSongAtOnce.setText(R.string.Shuffle_all);
        arcMenu = v.findViewById(R.id.arcMenu);
        // Hidden until a long press starts a selection.
        arcMenu.setVisibility(View.GONE);

        //Initialize the components of the activity
        closeMultiSelImage = v.findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = v.findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = v.findViewById(R.id.deletedSelected);
        playSelected = v.findViewById(R.id.playSelected);
        recyclerView = v.findViewById(R.id.recyclerView);
        // Passed to each SongAdapter so list events come back to this fragment.
        listener = this;
        // Both helpers take the activity stored in onAttach, which runs before onCreateView.
        storage = new StorageUtil(activity);
        songMenuOptions = new SongMenuOptions(activity);

        //Shuffle all songs starting from a random one
        shuffleSongAtOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Picks a random start index from 0 to size - 1, e.g. size 10 gives 0 to 9.
                    // The whole list is passed with false as playAudio's last flag, where taps
                    // pass true.
                    Random rand = new Random();
                    // nextInt throws on an empty list. The catch below then says there is nothing
                    // to play.
                    int pos = rand.nextInt(SongList.size());
                    ((MainActivity) activity).playAudio(pos, SongList, SongList.get(pos), false);
                    Toast.makeText(activity, R.string.Shuffled_Toast, Toast.LENGTH_SHORT).show();          //Shuffle toast
                    // The shuffle broadcast and saved status follow after a 200 ms delay on the
                    // current looper; activity is checked when the delay ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                Intent intent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL");
                                intent.putExtra("ShuffleStatus", "on");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                storage.setShuffleStatus(true);
                            }
                        }
                    }, 200);

                } catch (Exception e) {
                    Toast.makeText(activity, R.string.No_songs_to_play, Toast.LENGTH_SHORT).show();
                }
            }
        });

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving selection mode first means the next tap plays again; unhighlighting is
                // left to MainActivity.deSelectLayouts, which gets the rows, songs and arc menu.
                isSelectInit = false;

                //Deselect the selected layouts
                ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        //Play the selected songs on click
        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays only the selected songs as the queue, starting at the first song added to
                // the selection, then ends the selection.
                if (!longClickSelectedList.isEmpty()) {
                    ((MainActivity) activity).playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                    // 200 ms later the sliding pager's adapter in MainActivity is told its data
                    // changed; any exception there is ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (((MainActivity) activity).slidingUpViewpager.getAdapter() != null) {
                                    ((MainActivity) activity).slidingUpViewpager.getAdapter().notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 200);
                } else {
                    Toast.makeText(activity, R.string.No_songs_to_play, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Add the selected songs to playlist
        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // Playlists are loaded with the multi-select variant and the whole selection
                    // is added in one call; true is passed where the single-song path passes
                    // false.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, true);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(activity, R.string.No_songs_to_add, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Delete selected songs
        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // Passes the selected positions and songs together, with null where deleteSong
                    // passes its single song; SongList and songAdapter are passed as in
                    // deleteSong.
                    songMenuOptions.deleteFile(activity, null, layoutPositions, longClickSelectedList, SongList, songAdapter, null);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(activity, R.string.No_songs_to_delete, Toast.LENGTH_SHORT).show();
                }

            }
        });

        return v;
    }

    //Handle the options chosen from the action bar menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sortOrderOption) {
            // Built on each open; each label's index is the sort option number it stands for.
            sortItemList = new String[]{getString(R.string.Ascending), getString(R.string.Descending), getString(R.string.Artists_heading), getString(R.string.Albums_heading), getString(R.string.Date_added), getString(R.string.Year)};
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            // The saved option is preselected. Picking item i runs the matching sort, which also
            // saves i, and refreshes the adapter when one has been built.
            mBuilder.setSingleChoiceItems(sortItemList, storage.getSortOptionSongFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int i) {
                    if (i == 0) {
                        sortAscending(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();

                    } else if (i == 1) {
                        sortDescending(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();

                    } else if (i == 2) {
                        sortArtist(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();

                    } else if (i == 3) {
                        sortAlbum(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();

                    } else if (i == 4) {
                        sortDateAdded(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();

                    } else if (i == 5) {
                        sortYear(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();

                    }
                    // Dismisses after any choice, so a single tap both applies the sort and closes
                    // the dialog.
                    dialog.dismiss();
                }
            });

            mBuilder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog mDialog = mBuilder.create();
            mDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
            mDialog.show();


        } else if (item.getItemId() == R.id.equalizerOption) {
            // Choice 1 opens the in-app equalizer; any other value tries the system audio effect
            // panel.
            if (storage.getEqualizerChoice() == 1) {
                startActivity(new Intent(activity, MusicanaEqualizer.class));
            } else {
                Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // resolveActivity returns null when no installed activity handles the panel
                // intent; without this check startActivityForResult would throw.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivityForResult(intent, 12345);
                } else {
                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (item.getItemId() == R.id.identifySongOption) {
            startActivity(new Intent(activity, SongIdentificationActivity.class));

        } else if (item.getItemId() == R.id.settingsOption) {
            startActivity(new Intent(activity, SettingsActivity.class));
        }
        // Always returns the superclass result, even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    //To play the song on play now
    @Override
    public void playNow(SongInfoModel songInfoModel, int position) {
        // Same list choice as onClick: the adapter's list while it is filtering, otherwise
        // SongList.
        if (!songAdapter.isSearch)
            ((MainActivity) activity).playAudio(position, SongList, songInfoModel, true);
        else
            ((MainActivity) activity).playAudio(position, songAdapter.SongList, songInfoModel, true);
    }

    //Method to query all the songs from the user device
    @SuppressLint("LongLogTag")
    public void querySongs() {
        // Both stay null when no filter applies, which makes the query return every audio row.
        String selectionStatement = null;
        String selectionArgs[] = null;

        // folderPaths is only ever assigned here: the saved folder paths, or null when none are
        // saved.
        if (storage.loadFolderPaths() != null && !storage.loadFolderPaths().isEmpty()) {
            // Copies the saved paths into an array when the list is non-empty; loadFolderPaths is
            // called again for each check.
            folderPaths = storage.loadFolderPaths().toArray(new String[storage.loadFolderPaths().size()]);
        } else {
            folderPaths = null;
        }

        //To make the selection arguments string
        String[] selArgs = new String[folderPaths == null ? 0 : folderPaths.length + 1];
        // selArgs holds the duration value followed by every folder path, so it is sized paths +
        // 1; only the first branch below uses it.
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        //If folder filter if turned on or duration filter in turned on
        if ((storage.loadFolderPaths() != null && !storage.loadFolderPaths().isEmpty()) || storage.getDurationFilter() > 0) {
            // MediaStore durations are in milliseconds, so the stored filter is multiplied by
            // 1000, e.g. 30 becomes 30000.
            int durationFilter = storage.getDurationFilter() * 1000;

            // Both filters: paths P1 and P2 with filter 30 give "( duration >= ? ) AND ( _data
            // like ? OR _data like ? )" with arguments ["30000", P1, P2].
            if (storage.getfolderFilterSwitchStatus() && folderPaths != null && storage.getDurationFilter() > 0) {
                selectionStatement = "( " + MediaStore.Audio.AudioColumns.DURATION + " >=  ?  ) AND ( " + makePlaceholders(folderPaths.length - 1) + " ) ";
                selArgs[0] = String.valueOf(durationFilter);
                for (int i = 1; i <= folderPaths.length; i++) {
                    selArgs[i] = folderPaths[i - 1];
                }
                selectionArgs = selArgs;
            } else if (storage.getfolderFilterSwitchStatus() && folderPaths != null) {
                // Folder filter only: one like term per path, bound directly to folderPaths.
                selectionStatement = makePlaceholders(folderPaths.length - 1);
                selectionArgs = folderPaths;
            } else if (storage.getDurationFilter() > 0) {
                // Duration filter only; this branch is also taken when paths are saved but the
                // folder switch is off.
                selectionStatement = MediaStore.Audio.AudioColumns.DURATION + " >=  ? ";
                selectionArgs = new String[]{String.valueOf(durationFilter)};
            } else {
                // Reached when folder paths are saved but the switch is off and there is no
                // duration filter: every song is listed.
                selectionStatement = MediaStore.Audio.AudioColumns.DATA + " like ? ";
                selectionArgs = new String[]{"%"};
            }
        }
        // The query runs off the main thread, so this method returns before any songs are loaded.
        queryForSongsInTheBg(uri, selectionStatement, selectionArgs);
    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel) {
        // From API 23 on, changing the system ringtone needs the write-settings permission,
        // checked with Settings.System.canWrite.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(activity)) {
                songMenuOptions.setRingtone(songInfoModel);
                Toast.makeText(activity, R.string.Ringtone_set, Toast.LENGTH_SHORT).show();
            } else {
                // Without the permission, the system settings screen for this package opens with
                // request code 2. The ringtone is not set on this call, and onActivityResult
                // reports the outcome.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else {
            // Before API 23 no permission check is made and no confirmation toast is shown.
            songMenuOptions.setRingtone(songInfoModel);
        }
    }

    @Override
    public void shareSong(SongInfoModel obj) {
        songMenuOptions.shareSong(obj);
    }

    /**
     * Empties the list shown now, then reloads it 200 ms later through querySongs. Does nothing
     * when the fragment has no activity or is not added.
     */
    public void updateSongs() {
        if (activity != null && isAdded()) {
            SongList.clear();
            if (songAdapter != null) songAdapter.notifyDataSetChanged();
            // The delayed reload re-reads the saved folder and duration filters, so the new query
            // reflects the current settings.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    querySongs();
                }
            }, 200);
        }
    }
}

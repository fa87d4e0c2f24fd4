/*
 * Shows the audio files of one folder, named by the "parentPath" fragment argument, as a sorted,
 * scrollable song list, and handles play, shuffle, ringtone, tag, share, delete and playlist
 * actions on it. onCreateView reads the argument and binds the views and buttons.
 * onActivityCreated then starts a background task that lists the folder through AudioFilter, looks
 * up each file in MediaStore and installs a new SongAdapter on the main thread. The adapter calls
 * back into this fragment through SongClickListener. A long click switches taps from playing to
 * selecting, and the selection lives in three parallel lists that the arc menu buttons act on and
 * then clear.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.PlaylistsModel;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListener;
import com.pelnotra.online.offline.bestquality.utils.SongMenuOptions;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.activity.MainActivity;
import com.pelnotra.online.offline.bestquality.views.adapters.SongAdapter;
import com.sa90.materialarcmenu.ArcMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

/**
 * Acts as its own SongClickListener: onCreateView stores this in the listener field, and
 * onPostExecute hands that field to each new SongAdapter.
 */
public class MyFilesSongs extends Fragment implements SongClickListener {

    private FastScrollRecyclerView recyclerView;

    /**
     * Set from the arguments in onCreateView and read in onActivityCreated, which the fragment
     * lifecycle runs afterwards, so the folder is known before loading starts.
     */
    private String parentPath;
    private MainActivity mainActivity;
    /**
     * Holds the latest directory listing and is written from the background thread of
     * displayFolderFilesInBG.
     */
    private File[] list = null;
    /**
     * Replaced as a whole in onPostExecute, so the click handlers registered earlier read
     * whichever list is current through this field.
     */
    private ArrayList<SongInfoModel> songList = new ArrayList<>();
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    private SongAdapter songAdapter;
    private SongMenuOptions songMenuOptions;
    private SongClickListener listener;
    private Button shuffleSongAtOnce;

    /**
     * True from the long click that starts a selection until an arc menu action or the close
     * button ends it; while it holds, onClick toggles rows instead of playing them.
     */
    private boolean isSelectInit = false;
    private FloatingActionButton addSelectedToPlaylist;
    private FloatingActionButton deletedSelected;
    private FloatingActionButton playSelected;
    private FloatingActionButton closeMultiSelImage;
    private ProgressBar querySongsProgressBar;
    /**
     * These three lists run in parallel, one entry per selected row, and are added to and removed
     * from together; OnLongClick creates them fresh for each new selection.
     */
    private ArrayList<Integer> layoutPositions;
    private ArrayList<LinearLayout> selectedLinearLayouts;
    private ArrayList<SongInfoModel> longClickSelectedList;
    private ArcMenu arcMenu;
    private StorageUtil storage;

    /**
     * Each call builds a new AsyncTask because an AsyncTask instance can be executed only once.
     */
    private void displayFolderFilesInBG(final String folderPath) {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> loadSongs = new AsyncTask<Void, Void, Void>() {
            // Filled off the main thread; it becomes songList on the main thread once complete.
            private final ArrayList<SongInfoModel> loaded = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {

                // The content resolver needs an attached context; when the fragment is detached
                // nothing is queried, and onPostExecute installs an empty adapter.
                if (isAdded() && getContext() != null) {
                    File f = new File(folderPath);
                    // listFiles returns null when the path is not a readable directory. It returns
                    // an empty array when nothing passes AudioFilter. Either way no query runs and
                    // the list stays empty.
                    list = f.listFiles(new AudioFilter());
                    if (list != null) {
                        if (list.length != 0) {
                            for (int i = 0; i < list.length; i++) {
                                try {
                                    // The resolved absolute path is what gets compared against the
                                    // MediaStore DATA column below.
                                    String filePath = list[i].getCanonicalPath();

                                    String[] projection = new String[]{
                                            MediaStore.Audio.Media._ID,
                                            MediaStore.Audio.Media.TITLE,
                                            MediaStore.Audio.Media.ARTIST,
                                            MediaStore.Audio.Media.DURATION,
                                            MediaStore.Audio.Media.DATA,
                                            MediaStore.Audio.Media.ALBUM_ID,
                                            MediaStore.MediaColumns.DATE_ADDED,
                                            MediaStore.Audio.Media.YEAR
                                    };

                                    // The path goes in as a bound argument rather than being
                                    // spliced into the SQL, so quotes or other special characters
                                    // in a file name need no escaping.
                                    String selection = MediaStore.Audio.Media.DATA
                                            + " = ?";

                                    String[] selectionArgs = new String[]{
                                            filePath
                                    };

                                    // Look up the MediaStore entry for this exact file
                                    Cursor cursor = getContext().getContentResolver().query(
                                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

                                    // A file that passed AudioFilter but has no MediaStore row
                                    // yields an empty cursor and is left out of the list.
                                    if (cursor != null) {
                                        if (cursor.moveToFirst()) {
                                            // Every matching row is added, so if two rows share
                                            // one path, both appear.
                                            do {
                                                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                                                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                                                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                                                Long durationLong = cursor.getLong(
                                                        cursor.getColumnIndex(
                                                                MediaStore.Audio.AudioColumns.DURATION
                                                        )
                                                );
                                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                                Long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

                                                String dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                                                Integer year = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));

                                                Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
                                                String albumArt = ContentUris.withAppendedId(artworkUri, albumId).toString();
                                                SongInfoModel songInfoModel = new SongInfoModel(id, title, artist, dateAdded, null, year, durationLong.longValue(), path, albumId, albumArt);
                                                loaded.add(songInfoModel);

                                            } while (cursor.moveToNext());

                                        }
                                        cursor.close();
                                    }
                                } catch (Exception e) {
                                    // A failure on one file, such as an IOException from
                                    // getCanonicalPath or an error from the query, skips that
                                    // file, and the loop carries on with the next.
                                    continue;
                                }
                            }
                            // Names are compared in lower case, so "apple" sorts before "Banana";
                            // plain compareTo would put "Banana" first because 'B' (66) is less
                            // than 'a' (97).
                            Collections.sort(loaded, new Comparator<SongInfoModel>() {
                                @Override
                                public int compare(SongInfoModel a, SongInfoModel b) {
                                    // A null song or a null name compares equal to anything, so
                                    // the sort never dereferences null.
                                    if (a != null && b != null) {
                                        if (a.getSongName() != null && b.getSongName() != null) {
                                            return a.getSongName().toLowerCase().compareTo(b.getSongName().toLowerCase());
                                        }
                                        return 0;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before doInBackground, so the bar is
                // visible for the whole query.
                querySongsProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The adapter is built only after the background pass has finished, so it never
                // sees the list while it is still being filled.
                songList = loaded;
                // The listener field is this fragment, assigned in onCreateView.
                songAdapter = new SongAdapter(getContext(), songList, listener);
                // The layout animation plays as the new adapter lays out its first rows.
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mainActivity, R.anim.layout_animation_from_bottom);
                recyclerView.setLayoutAnimation(controller);
                recyclerView.setAdapter(songAdapter);
                querySongsProgressBar.setVisibility(View.GONE);
            }
        };
        loadSongs.execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView; by now the recycler view and progress
        // bar that the task uses are bound and parentPath has been read.
        displayFolderFilesInBG(parentPath);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here (attachToRoot false) because the fragment manager attaches
        // what this method returns.
        View root = inflater.inflate(R.layout.songs_activity, container, false);

        mainActivity = (MainActivity) getActivity();
        listener = this;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            parentPath = bundle.getString("parentPath");
        }

        // The same view is looked up again below as a Button, to receive the shuffle click
        // listener.
        TextView shuffleSongs = root.findViewById(R.id.shuffleAllButton);
        shuffleSongs.setText(getString(R.string.Shuffle_all));
        storage = new StorageUtil(getContext());
        shuffleSongAtOnce = root.findViewById(R.id.shuffleAllButton);
        arcMenu = root.findViewById(R.id.arcMenu);
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = root.findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = root.findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = root.findViewById(R.id.deletedSelected);
        playSelected = root.findViewById(R.id.playSelected);
        recyclerView = root.findViewById(R.id.recyclerView);
        querySongsProgressBar = root.findViewById(R.id.querySongsProgressBar);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        songMenuOptions = new SongMenuOptions(getContext());
        // The bar is already shown before the task starts in onActivityCreated; only onPostExecute
        // hides it again.
        querySongsProgressBar.setVisibility(View.VISIBLE);

        // Back key returns to the folder list
        root.setFocusableInTouchMode(true);
        // The root must hold focus to receive key events; without focus the key listener below
        // never fires.
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP keeps one press from being handled twice, once for the
                // down event and once for the up event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // The folder list is redisplayed 100 ms later, after the back-stack pop below
                    // has been queued.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            My_Files.DisplayRecyclerView();
                        }
                    }, 100);

                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back
                    // stack, not just this fragment.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    // Returning true consumes the back key, so the activity's default back
                    // handling does not run as well.
                    return true;
                }
                return false;
            }
        });

        shuffleSongAtOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    // nextInt throws when songList is empty. The catch below then says there is
                    // nothing to play.
                    int rand = new Random().nextInt(songList.size());
                    // The random index covers the whole list; with 20 songs, rand is between 0 and
                    // 19, and playback starts at that song with the full list as the queue.
                    mainActivity.playAudio(rand, songList, songList.get(rand), false);
                    Toast.makeText(getContext(), getString(R.string.Shuffled_Toast), Toast.LENGTH_SHORT).show();
                    // 200 ms after the play request, shuffle-on is broadcast locally with
                    // ShuffleStatus "on" and saved to StorageUtil, so the setting persists.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {

                                    Intent intent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL");
                                    intent.putExtra("ShuffleStatus", "on");

                                    LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent);
                                    storage.setShuffleStatus(true);
                                }
                            }, 200);

                }catch (Exception e){
                    Toast.makeText(getContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Ends the selection without acting on it; deSelectLayouts receives the rows, the songs
        // and the arc menu together.
        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelectInit = false;
                mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback starts at index 0, so songs play in the order they were selected.
                if (!longClickSelectedList.isEmpty()) {
                    mainActivity.playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Playlists are fetched again on each press, so songs are offered the current
                    // set of playlists.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, true);
                    isSelectInit = false;
                    mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // The positions, the full songList and the adapter are passed so deleteFile
                    // can update the shown list; the song argument is null here, while a single
                    // deletion passes the song.
                    songMenuOptions.deleteFile(getActivity(), null, layoutPositions, longClickSelectedList, songList, songAdapter, null);
                    isSelectInit = false;
                    mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return root;
    }


    @Override
    public void onClick(SongInfoModel song, int position, LinearLayout linearLayout) {
        // Outside selection mode, a tap plays the tapped song with the whole folder list as the
        // queue.
        if (!isSelectInit) {
            mainActivity.playAudio(position, songList, song, true);
        } else {
            // The flag and the highlight are toggled together; tapping a selected row clears it
            // and drops it from all three lists, and tapping it again adds it back.
            song.setSelected(!song.isSelected());
            linearLayout.setBackgroundColor(song.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
            if (song.isSelected()) {
                longClickSelectedList.add(song);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            } else {
                longClickSelectedList.remove(song);
                selectedLinearLayouts.remove(linearLayout);
                // The cast makes this remove(Object), which removes the value; for example,
                // position 3 removes the entry equal to 3, not the fourth entry.
                layoutPositions.remove((Integer) position);
            }
        }
    }

    @Override
    public void OnLongClick(SongInfoModel song, int position, LinearLayout linearLayout) {
        // While selecting, a long click toggles the song as a tap does.
        if (isSelectInit) {
            // Delegating keeps long clicks during a selection consistent with taps and avoids
            // resetting the lists.
            onClick(song, position, linearLayout);
            return;
        }
        // Otherwise it starts a fresh selection and switches taps into selection mode.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        // The arc menu, hidden in onCreateView, appears only once a selection has begun.
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        // The first row is toggled and highlighted as in onClick, then recorded as the first entry
        // of each new list.
        song.setSelected(!song.isSelected());
        linearLayout.setBackgroundColor(song.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
        longClickSelectedList.add(song);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);
    }

    @Override
    public void playNow(SongInfoModel song, int position) {
        // Behaves like a tap outside selection mode: the chosen song plays with the full folder
        // list as the queue.
        mainActivity.playAudio(position, songList, song, true);
    }

    @Override
    public void addToPlaylist(SongInfoModel song) {
        // The single song is wrapped in a list so the same playlist call serves one song or many;
        // false is passed where the multi-select path passes true.
        ArrayList<SongInfoModel> selectedSong = new ArrayList<>();
        selectedSong.add(song);
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(selectedSong, playlistfull, false);
    }

    @Override
    public void setRingtone(SongInfoModel song) {
        // From API 23 on, changing system settings needs a user grant; without it, the settings
        // screen for this package opens with request code 2, which onActivityResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getContext())) {
                songMenuOptions.setRingtone(song);
                Toast.makeText(getContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else {
            // Below API 23 the ringtone is set directly, and no toast is shown.
            songMenuOptions.setRingtone(song);
        }
    }

    @Override
    public void editTags(SongInfoModel song) {
        songMenuOptions.editTags(getActivity(), song);
    }

    @Override
    public void deleteSong(SongInfoModel song, int position) {
        // A single deletion goes through the same deleteFile call as multi-select, using
        // one-element lists for the song and its position.
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<SongInfoModel> modelArrayList = new ArrayList<>();
        modelArrayList.add(song);
        positions.add(position);
        songMenuOptions.deleteFile(getActivity(), song, positions, modelArrayList, songList, songAdapter, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the startActivityForResult call in setRingtone. The result only
        // produces a message; the ringtone is not set here, so after a grant the user chooses it
        // again.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void shareSong(SongInfoModel song) {
        songMenuOptions.shareSong(song);
    }

    // Accepts files whose name ends with a known audio extension
    public class AudioFilter implements FileFilter {

        /**
         * Names are lowercased before matching, so "Track.MP3" is accepted; entries here must stay
         * lowercase to match anything.
         */
        private String[] extension = {".aac", ".mp3", ".wav", ".ogg", ".midi", ".3gp", ".mp4", ".m4a", ".amr", ".flac"};

        @Override
        public boolean accept(File pathname) {
            // Matching is by name suffix only and returns at the first hit; a name ending in none
            // of these suffixes is rejected.
            for (String ext : extension) {
                if (pathname.getName().toLowerCase().endsWith(ext)) {
                    return true;
                }
            }
            return false;
        }
    }
}

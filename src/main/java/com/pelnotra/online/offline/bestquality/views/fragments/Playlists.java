/*
 * Shows device playlists in a vertical list, with three fixed entries placed ahead of the
 * playlists read from the media store. onCreateView sets up the list view and onActivityCreated
 * starts a background load. When that load finishes, it replaces `playlists` and installs a new
 * adapter over it, so the view must exist before the first load completes. updatePlaylist reloads
 * the same way, and SearchedPlaylists shows a caller's list without changing `playlists`; the
 * options menu opens an equalizer, song identification or settings.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.PlaylistsModel;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.activity.MusicanaEqualizer;
import com.pelnotra.online.offline.bestquality.views.activity.SettingsActivity;
import com.pelnotra.online.offline.bestquality.views.activity.SongIdentificationActivity;
import com.pelnotra.online.offline.bestquality.views.adapters.PlaylistsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class Playlists extends Fragment {


    private static final String TAG = "Playlists";
    private PlaylistsAdapter playlistsAdapter;
    /**
     * Public, and replaced as a whole by each completed load, so a reference taken earlier keeps
     * the older list; clearing it also empties whatever adapter is still bound to it.
     */
    public ArrayList<PlaylistsModel> playlists = new ArrayList<>();
    private FastScrollRecyclerView recyclerView_playlist;


    /**
     * Loads the playlist rows off the main thread and then makes them `playlists` and installs a
     * new adapter over it.
     */
    private void queryforPlaylistInBG() {
        new AsyncTask<Void, Void, Void>() {
            // Filled off the main thread; it becomes `playlists` on the main thread once complete.
            private final ArrayList<PlaylistsModel> loaded = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... params) {
                // When the fragment has no activity or is detached, nothing is added and
                // onPostExecute installs an adapter over an empty list.
                if (getActivity() != null && isAdded()) {

                    String RecentlyAdded = getString(R.string.Recently_added);
                    String RecentlyPlayed = getString(R.string.Recently_played);
                    String MostPlayed = getString(R.string.Most_played);

                    // The fixed entries take ids 0, 1 and 2 and always come first, ahead of the
                    // media store rows, which carry their own _ID values.
                    PlaylistsModel recentlyAddedPlaylist = new PlaylistsModel(RecentlyAdded, 0);
                    loaded.add(recentlyAddedPlaylist);
                    PlaylistsModel recentlyPlayedPlaylist = new PlaylistsModel(RecentlyPlayed, 1);

                    loaded.add(recentlyPlayedPlaylist);
                    PlaylistsModel mostPlayedPlaylist = new PlaylistsModel(MostPlayed, 2);

                    loaded.add(mostPlayedPlaylist);


                    Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                    // A null projection, selection and sort order ask for every column of every
                    // playlist row, in the provider's default order.
                    Cursor cur = getActivity().getContentResolver().query(uri,
                            null, null, null, null);

                    if (cur != null) {

                        // An empty cursor skips the loop but is still closed below.
                        if (cur.moveToFirst()) {


                            long id;
                            String playListName;

                            do {

                                id = cur.getLong(cur.getColumnIndex(
                                        MediaStore.Audio.Playlists._ID));

                                playListName = cur.getString(cur.getColumnIndex(
                                        MediaStore.Audio.Playlists.NAME));


                                PlaylistsModel playlistObj = new PlaylistsModel(playListName,
                                        id);

                                loaded.add(playlistObj);

                            } while (cur.moveToNext());
                        }

                        cur.close();
                    }


                }

                return null;

            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Runs on the main thread, so the swap and setAdapter are ordered with other UI
                // work; recyclerView_playlist is assigned in onCreateView, which the lifecycle
                // runs before onActivityCreated starts the first load.
                playlists = loaded;
                playlistsAdapter = new PlaylistsAdapter(getContext(), playlists);
                recyclerView_playlist.setAdapter(playlistsAdapter);


            }
        }.execute();
    }

    /**
     * Only when attached: the list is emptied, then refilled asynchronously.
     */
    public void updatePlaylist() {

        if (getActivity() != null && isAdded()) {

            // Clearing empties the list the current adapter shows, so the notifyDataSetChanged
            // below displays an empty list until the load installs a new adapter. While detached
            // nothing happens and the shown list is kept.
            playlists.clear();
            queryforPlaylistInBG();
            playlistsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the given list through a new adapter; `playlists` is left untouched, so a later
     * updatePlaylist brings back the full set.
     */
    public void SearchedPlaylists(ArrayList<PlaylistsModel> SearchedPlayLists) {
        playlistsAdapter = new PlaylistsAdapter(getContext(), SearchedPlayLists);
        recyclerView_playlist.setAdapter(playlistsAdapter);
        playlistsAdapter.notifyDataSetChanged();


    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        queryforPlaylistInBG();


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_playlist_frag, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.playlist_activity, container, false);

        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);


        recyclerView_playlist = (FastScrollRecyclerView) root.findViewById(R.id.recyclerView_playlist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView_playlist.setLayoutManager(layoutManager);


        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.equalizerOption) {

            StorageUtil storageUtil = new StorageUtil(getContext());
            int equalizerChoice = storageUtil.getEqualizerChoice();
            // A stored choice of 1 opens the in-app equalizer. Any other value tries the system
            // audio effect panel, and a toast is shown when no activity can handle that intent,
            // since starting an unresolved intent would throw.
            if (equalizerChoice == 1) {
                Intent intent = new Intent(getActivity(), MusicanaEqualizer.class);
                startActivity(intent);
            } else {
                Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                if (effects.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(effects, 12345);
                } else //no equalizer found
                {
                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }
            }


        } else if (item.getItemId() == R.id.identifySongOption) {
            startActivity(new Intent(getContext(), SongIdentificationActivity.class));

        } else if (item.getItemId() == R.id.settingsOption) {
            startActivity(new Intent(getContext(), SettingsActivity.class));

        }

        // Every branch falls through to the superclass result, so this method returns whatever the
        // base class returns, even for items handled here.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Loads the device's artist entries from MediaStore in a background task, orders them by the saved
 * sort choice and shows them in a fast-scroll list. Tapping an artist opens ArtistSong with that
 * artist's fields as extras. onCreateView sets up the list, the listener and StorageUtil, and
 * onActivityCreated then starts the query, so the adapter exists only after onPostExecute runs.
 * The options menu re-sorts the list through a single-choice dialog, which sorts ArtistList in
 * place, stores the choice and refreshes the adapter; it also opens an equalizer, song
 * identification or settings screen.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.pelnotra.online.offline.bestquality.models.ArtistsModel;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.activity.ArtistSong;
import com.pelnotra.online.offline.bestquality.views.activity.MusicanaEqualizer;
import com.pelnotra.online.offline.bestquality.views.activity.SettingsActivity;
import com.pelnotra.online.offline.bestquality.views.activity.SongIdentificationActivity;
import com.pelnotra.online.offline.bestquality.views.adapters.ArtistsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Artists extends Fragment implements ArtistsAdapter.RecyclerItemClickListener
{
    /**
     * Replaced as a whole when the background query finishes rather than appended to; the two sort
     * methods then reorder it in place.
     */
    public ArrayList<ArtistsModel> ArtistList = new ArrayList<>();
    private static final String TAG = "Artists";
    private FastScrollRecyclerView recyclerView_artist;
    private ArtistsAdapter.RecyclerItemClickListener listener;
    /**
     * Overwritten for each cursor row inside doInBackground, so after a query it holds the value
     * from the last row read.
     */
    private String NAlbums;
    public ArtistsAdapter artistsAdapter;
    private StorageUtil storageUtil;
    /**
     * Rebuilt each time the sort option is picked; index 0 (ascending) and 1 (descending) match
     * the values stored by the sort methods and read back in onPostExecute.
     */
    private String[] sortItemList;

    /**
     * Queries artists off the main thread, then makes them ArtistList and builds the adapter on the
     * main thread.
     */
    private void queryforArtistsInBG() {

        new AsyncTask<Void, Void, Void>() {
            // Filled off the main thread; it becomes ArtistList on the main thread once complete.
            private final ArrayList<ArtistsModel> loaded = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {

                // When the fragment is detached no query runs, so loaded stays empty and
                // onPostExecute builds an adapter over an empty list.
                if (getActivity() != null && isAdded()) {
                    Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                    // A null projection returns every column, and each value is then looked up by
                    // column name.
                    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        // moveToFirst returns false for an empty result, so no rows are added, but
                        // the cursor is still closed below.
                        if (cursor.moveToFirst()) {
                            do {
                                String Name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                                String ID = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                                NAlbums = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
                                String NTracks = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
                                ArtistsModel artists = new ArtistsModel(Name, ID, NAlbums, NTracks);
                                loaded.add(artists);

                            } while (cursor.moveToNext());

                        }
                        cursor.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The adapter is created here rather than in onCreateView because the list is
                // complete only after doInBackground. artistsAdapter stays null until this runs.
                ArtistList = loaded;
                // Any exception from reading or sorting is swallowed here, so the adapter is still
                // created with the list in whatever order it has.
                try {

                    // The saved order is applied to the whole list. A stored value other than 0
                    // or 1 keeps MediaStore order.
                    if (storageUtil.getSortOptionArtistFrag() == 0) {

                        // This also writes 0 back to storage, re-saving the choice that was just
                        // read.
                        sortAscending(0);

                    } else if (storageUtil.getSortOptionArtistFrag() == 1) {

                        sortDescending(1);

                    }


                } catch (Exception e) {

                }
                // listener is this fragment, assigned in onCreateView, so item taps reach
                // onClickListener below.
                artistsAdapter = new ArtistsAdapter(getContext(), ArtistList, listener);
                recyclerView_artist.setAdapter(artistsAdapter);

                // getView is null if the view was destroyed before the task finished; the loading
                // bar is then left as it was.
                if (getView() != null) {

                    getView().findViewById(R.id.artistLoadingBar).setVisibility(View.GONE);

                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (getView() != null) {

                    // Runs on the main thread before doInBackground, so the loading bar shows for
                    // the whole query.
                    getView().findViewById(R.id.artistLoadingBar).setVisibility(View.VISIBLE);

                }

            }
        }.execute();
    }

    /**
     * Sorts case-insensitively by lowercasing both names, so "beta" and "Alpha" end up as "Alpha",
     * "beta". A pair with a null model or null name compares as equal. The position is stored only
     * if the sort completes, and is then preselected in the dialog and applied on the next load.
     */
    private void sortAscending(int pos) {

        try {

            Collections.sort(ArtistList, new Comparator<ArtistsModel>() {
                @Override
                public int compare(ArtistsModel o1, ArtistsModel o2) {
                    if (o1 != null && o2 != null && o1.getArtistsName() != null && o2.getArtistsName() != null) {
                        return o1.getArtistsName().toLowerCase().compareTo(o2.getArtistsName().toLowerCase());
                    } else {
                        return 0;
                    }
                }


            });

            storageUtil.setSortOptionArtistFrag(pos);

        } catch (Exception e) {

        }
    }

    /**
     * Swapping the operands relative to sortAscending reverses the order, so "beta" comes before
     * "Alpha"; null handling and storing the position work the same way.
     */
    private void sortDescending(int pos) {

        try {

            Collections.sort(ArtistList, new Comparator<ArtistsModel>() {
                @Override
                public int compare(ArtistsModel o1, ArtistsModel o2) {
                    if (o1 != null && o2 != null && o2.getArtistsName() != null && o1.getArtistsName() != null) {
                        return o2.getArtistsName().toLowerCase().compareTo(o1.getArtistsName().toLowerCase());
                    } else {
                        return 0;
                    }
                }
            });
            storageUtil.setSortOptionArtistFrag(pos);

        } catch (Exception e) {

        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here rather than in onCreateView so that storageUtil, listener and
        // recyclerView_artist, which onPostExecute uses, are already assigned.
        queryforArtistsInBG();

    }

    @Override
    public void onClickListener(ArtistsModel artist, int position) {

        // The extras carry the tapped model's id, name, album count and track count under these
        // keys.
        Intent intent = new Intent(getContext(), ArtistSong.class);
        intent.putExtra("artist_id", artist.getArtistID());
        intent.putExtra("artist_name", artist.getArtistsName());
        intent.putExtra("artist_albums", artist.getArtistAlbums());
        intent.putExtra("artist_tracks", artist.getArtistTracks());

        getActivity().startActivity(intent);

        // Called right after startActivity so the slide animations apply to this transition.
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_item_artist_frag, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.artist_activity, container, false);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        listener = this;
        storageUtil = new StorageUtil(getContext());

        recyclerView_artist = (FastScrollRecyclerView) view.findViewById(R.id.recyclerView_artist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView_artist.setLayoutManager(linearLayoutManager);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.sortOrderOption) {

            sortItemList = new String[]{getString(R.string.Ascending), getString(R.string.Descending)};

             AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The stored sort option is passed as the checked item, so the current order is
            // preselected in the dialog.
            builder.setSingleChoiceItems(sortItemList, storageUtil.getSortOptionArtistFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {

                        sortAscending(i);

                        // The adapter is null until the background query's onPostExecute runs, so
                        // a choice made before then only sorts the list and saves the option.
                        if (artistsAdapter != null) artistsAdapter.notifyDataSetChanged();

                    } else if (i == 1) {

                        sortDescending(i);
                        if (artistsAdapter != null) artistsAdapter.notifyDataSetChanged();
                    }
                    dialogInterface.dismiss();
                }
            });

            builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();

            // The window exists only after create(), which is why the background is set between
            // create() and show().
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);

            alertDialog.show();

        } else if (item.getItemId() == R.id.equalizerOption) {

            // A stored choice of 1 opens the in-app equalizer; any other value tries the system
            // audio-effect panel.
            if (storageUtil.getEqualizerChoice() == 1) {

                startActivity(new Intent(getActivity(), MusicanaEqualizer.class));

            } else {

                final Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);

                // resolveActivity returns null when no installed app handles the intent, and a
                // toast is shown instead.
                if (effects.resolveActivity(getActivity().getPackageManager()) != null) {

                    startActivityForResult(effects, 12345);

                } else {

                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }

            }


        } else if (item.getItemId() == R.id.identifySongOption) {

            startActivity(new Intent(getContext(), SongIdentificationActivity.class));

        } else if (item.getItemId() == R.id.settingsOption) {

            startActivity(new Intent(getContext(), SettingsActivity.class));

        }

        // Every item, whether handled above or not, also goes to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}

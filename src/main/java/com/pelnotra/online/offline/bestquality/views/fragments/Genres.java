/*
 * Lists the device's audio genres from MediaStore in a fast-scrolling list and lets the user
 * re-sort them, open one genre's songs, or reach the equalizer, song identification and settings
 * screens. onCreateView must run first, because it sets up storageUtil, listener and the
 * RecyclerView. The background query started in onActivityCreated needs all three when it
 * finishes. That query fills a private list off the main thread, and onPostExecute then swaps it
 * into Genrelist, applies the stored sort option and binds a GenresAdapter. The sort dialog and
 * SearchedGenres each bind a fresh adapter, and every sort writes its option back to StorageUtil
 * so the next load starts in that order.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.GenresModel;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.activity.GenresSong;
import com.pelnotra.online.offline.bestquality.views.activity.MusicanaEqualizer;
import com.pelnotra.online.offline.bestquality.views.activity.SettingsActivity;
import com.pelnotra.online.offline.bestquality.views.activity.SongIdentificationActivity;
import com.pelnotra.online.offline.bestquality.views.adapters.GenresAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements the adapter's click callback so that a tap on a genre row comes back to
 * onClickListener here.
 */
public class Genres extends Fragment implements GenresAdapter.GenreItemClickListener {

    private static final String TAG = "Genres";
    /**
     * Holds the full genre list shown by default. onPostExecute replaces it as a whole, and the
     * sort methods reorder it in place.
     */
    public ArrayList<GenresModel> Genrelist = new ArrayList<>();
    /**
     * Overwritten for each cursor row during the query, so afterwards it holds the id of the last
     * row read.
     */
    long genreId;
    private FastScrollRecyclerView recyclerView_genre;
    private String[] sortItemList;
    private StorageUtil storageUtil;
    /**
     * Open only while doInBackground walks the rows, and closed right after the loop.
     */
    private Cursor genrecursor;
    private GenresAdapter genresAdapter;
    /**
     * Set to this fragment in onCreateView and handed to the adapter built in onPostExecute.
     */
    private GenresAdapter.GenreItemClickListener listener;

    private void queryforGenresInBG() {
        // query in the background, then sort and attach the adapter on the UI thread
        new AsyncTask<Void, Void, Void>() {
            // Filled off the main thread; it becomes Genrelist on the main thread once complete.
            private final ArrayList<GenresModel> loaded = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // If the fragment is detached, nothing is queried, but onPostExecute still
                // attaches an adapter over an empty list.
                if (getActivity() != null && isAdded()) {
                    // A null projection, selection and sort order asks for every column of every
                    // genre in the provider's own order. The saved sort then replaces that order.
                    Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
                    genrecursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    if (genrecursor != null) {
                        // On an empty result moveToFirst returns false, so the loop is skipped and
                        // the list stays empty, but the cursor is still closed.
                        if (genrecursor.moveToFirst()) {
                            do {
                                genreId = genrecursor.getLong(genrecursor.getColumnIndex(MediaStore.Audio.Genres._ID));
                                String genreName = genrecursor.getString(genrecursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
                                GenresModel genresModel = new GenresModel(genreId, genreName);
                                loaded.add(genresModel);
                            } while (genrecursor.moveToNext());
                        }
                        genrecursor.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Because the swap happens on the main thread, the sort methods and the adapter
                // never see a half-filled list.
                Genrelist = loaded;
                if (storageUtil.getSortOptionGenreFrag() == 0) {
                    // Sorting before the adapter is built means it already shows the saved order.
                    sortAscending(0);
                } else if (storageUtil.getSortOptionGenreFrag() == 1) {
                    // A stored option other than 0 or 1 leaves the genres in the provider's order.
                    sortDescending(1);
                }
                // The adapter is built from Genrelist as sorted just above, with this fragment as
                // its click listener.
                genresAdapter = new GenresAdapter(getContext(), Genrelist, listener);
                recyclerView_genre.setAdapter(genresAdapter);
            }
        }.execute();

    }

    /**
     * Orders names case-insensitively by lowercasing both sides, so "rock", "Jazz", "blues"
     * becomes blues, Jazz, rock. The choice is then saved as the new default.
     */
    private void sortAscending(final int choice) {
        Collections.sort(Genrelist, new Comparator<GenresModel>() {
            @Override
            public int compare(GenresModel o1, GenresModel o2) {
                if (o1 != null && o2 != null) {
                    if (o1.getGenreName() != null && o2.getGenreName() != null) {

                        return o1.getGenreName().toLowerCase().compareTo(o2.getGenreName().toLowerCase());
                    }
                }
                // A null model or a null name compares equal to anything, so such entries get no
                // fixed place in the order.
                return 0;
            }
        });
        // Saving here means a choice made in the dialog persists. A sort run at load time just
        // stores the value it read.
        storageUtil.setSortOptionGenreFrag(choice);
    }

    /**
     * Uses the same lowercase comparison with the operands swapped, so the example above becomes
     * rock, Jazz, blues.
     */
    private void sortDescending(final int choice) {
        Collections.sort(Genrelist, new Comparator<GenresModel>() {
            @Override
            public int compare(GenresModel o1, GenresModel o2) {
                if (o1 != null && o2 != null) {
                    if (o1.getGenreName() != null && o2.getGenreName() != null) {
                        return o2.getGenreName().toLowerCase().compareTo(o1.getGenreName().toLowerCase());
                    }
                }
                return 0;
            }
        });
        storageUtil.setSortOptionGenreFrag(choice);

    }

    /**
     * Replaces the current adapter with a new one over the given list, with this fragment as click
     * listener. The sort dialog also uses it to show Genrelist again.
     */
    public void SearchedGenres(ArrayList<GenresModel> list) {
        genresAdapter = new GenresAdapter(getContext(), list, this);
        recyclerView_genre.setAdapter(genresAdapter);
        genresAdapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView has created storageUtil and the RecyclerView that
        // onPostExecute relies on.
        queryforGenresInBG();
    }

    @Override
    public void onClickListener(GenresModel genre, int position, LinearLayout layout) {
        Intent intent = new Intent(getContext(), GenresSong.class);
        // The genre id and name go to the song screen as extras under the keys "genre_ID" and
        // "genre_name".
        intent.putExtra("genre_ID", genre.getGenreId());
        intent.putExtra("genre_name", genre.getGenreName());
        startActivity(intent);
        // Called right after startActivity so that the opening transition uses the right-in and
        // left-out slide animations.
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_genre_frag, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.genres_activity, container, false);
        // Without this flag the fragment's menu items would not be added, and onCreateOptionsMenu
        // would not be called.
        setHasOptionsMenu(true);
        listener = this;
        // The sort option and the equalizer choice are both read through this instance.
        storageUtil = new StorageUtil(getContext());
        recyclerView_genre = view.findViewById(R.id.recyclerView_genre);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView_genre.setLayoutManager(linearLayoutManager);
        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sortOrderOption) {
            // Index 0 is Ascending and 1 is Descending, which matches the stored sort option
            // values. That is why the saved option can be passed straight in as the preselected
            // item.
            sortItemList = new String[]{getString(R.string.Ascending), getString(R.string.Descending)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setSingleChoiceItems(sortItemList, storageUtil.getSortOptionGenreFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        sortAscending(which);
                        // A search may have left an adapter over another list, so Genrelist is
                        // shown anew.
                        SearchedGenres(Genrelist);
                    } else if (which == 1) {
                        sortDescending(which);
                        SearchedGenres(Genrelist);
                    }
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            // The dialog's window is only available once create has run, so the translucent
            // background is set after create and before show.
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
            alertDialog.show();
        } else if (item.getItemId() == R.id.equalizerOption) {
            // check if user has selected Musicana equalizer or built in equalizer from settings
            if (storageUtil.getEqualizerChoice() == 1) {
                // user has selected Musicana equalizer
                Intent eqIntent = new Intent(getActivity(), MusicanaEqualizer.class);
                startActivity(eqIntent);

            } else {
                // user has selected built in equalizer
                Intent effectsIntent = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
                // Starting an intent that no app can handle throws ActivityNotFoundException. The
                // resolveActivity check shows a toast in that case instead.
                if (effectsIntent.resolveActivity(getActivity().getPackageManager()) != null)
                    startActivityForResult(effectsIntent, 12345);
                else
                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.identifySongOption) {
            startActivity(new Intent(getContext(), SongIdentificationActivity.class));
        } else if (item.getItemId() == R.id.settingsOption) {
            startActivity(new Intent(getContext(), SettingsActivity.class));
        }
        // Every branch falls through to here, so handled items still return whatever the
        // superclass returns.
        return super.onOptionsItemSelected(item);
    }
}

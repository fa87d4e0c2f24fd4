/*
 * Shows the device's albums in a two-column fast-scroll grid and opens an album's song screen on
 * tap. The query runs on an AsyncTask started from onActivityCreated. The loading bar is shown
 * first, MediaStore rows become AlbumsModel entries in the background, and then the adapter is
 * built and the bar hidden on the main thread. The adapter gets this fragment as its click
 * listener, so taps arrive in onClickListener, which packs the album into Intent extras.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.AlbumsModel;
import com.pelnotra.online.offline.bestquality.views.activity.AlbumsSong;
import com.pelnotra.online.offline.bestquality.views.adapters.AlbumsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Albums tab: the device's albums from MediaStore; a tap opens the album's songs.
 */
public class Albums extends Fragment implements AlbumsAdapter.AlbumItemClickListener {

    /**
     * The background task fills this list, and the adapter receives it in onPostExecute, after the
     * filling has finished.
     */
    private ArrayList<AlbumsModel> AlbumList = new ArrayList<>();
    public AlbumsAdapter albumsAdapter;
    private FastScrollRecyclerView recyclerView_album;

    private void queryforAlbumsInBG() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // getView() is null before the view exists or after it is destroyed, so the bar is
                // touched only when it is present.
                if (getView() != null) {
                    getView().findViewById(R.id.albumLoadingBar).setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Skips the query when the fragment is detached, because the content resolver
                // comes from the activity; the list then stays empty.
                if (getActivity() != null && isAdded()) {
                    // A null projection, selection and sort order return every album column for
                    // all albums in the provider's default order.
                    Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, null);
                    if (cursor != null) {
                        // moveToFirst is false when there are no albums, which leaves the list
                        // empty; the adapter is still attached afterwards.
                        if (cursor.moveToFirst()) {
                            do {
                                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                                String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                                String totalSongs = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                                AlbumList.add(new AlbumsModel(albumId, albumName, "content://media/external/audio/albumart/" + albumId, totalSongs, artist));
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
                albumsAdapter = new AlbumsAdapter(getContext(), AlbumList, Albums.this);
                recyclerView_album.setAdapter(albumsAdapter);
                if (getView() != null) {
                    getView().findViewById(R.id.albumLoadingBar).setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.albums_activity, container, false);
        recyclerView_album = view.findViewById(R.id.recyclerView_album);
        // Two columns per row.
        recyclerView_album.setLayoutManager(new GridLayoutManager(getContext(), 2));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here so that recyclerView_album, assigned in onCreateView, exists before
        // onPostExecute uses it.
        queryforAlbumsInBG();
    }

    @Override
    public void onClickListener(AlbumsModel album, int position, ImageView albumArt) {
        Intent intent = new Intent(getContext(), AlbumsSong.class);
        // The extras AlbumsSong reads.
        intent.putExtra("album_id", album.getAlbumId());
        intent.putExtra("total_songs", album.getTotalSongs());
        intent.putExtra("artist_name", album.getArtistname());
        intent.putExtra("album_name", album.getAlbumName());
        intent.putExtra("album_art", album.getAlbumArt());
        getActivity().startActivity(intent);
        // The transition applies to the launch just made, so it has to follow startActivity.
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}

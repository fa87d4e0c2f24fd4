/*
 * Lists the device's music folders and opens one when it is tapped. When the view is created, a
 * background task queries the media store for every audio file path sorted by path. It turns each
 * path into its parent folder's name and canonical path and keeps one entry per folder name. On
 * the main thread it hands that list to an adapter on the shared static recycler view. Tapping a
 * folder hides the list and stacks a child fragment that carries the folder's path, and the static
 * DisplayRecyclerView shows the list again.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.FolderModel;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.activity.MusicanaEqualizer;
import com.pelnotra.online.offline.bestquality.views.activity.SettingsActivity;
import com.pelnotra.online.offline.bestquality.views.activity.SongIdentificationActivity;
import com.pelnotra.online.offline.bestquality.views.adapters.MyFilesAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class My_Files extends Fragment implements MyFilesAdapter.MyFilesItemClickListener
{

    private MyFilesAdapter.MyFilesItemClickListener listener;
    /**
     * Static so DisplayRecyclerView can reach it without an instance; it holds whichever view
     * onCreateView assigned last and is null before that.
     */
    private static FastScrollRecyclerView recyclerView;
    public ArrayList<FolderModel> myFolder = new ArrayList<>();
    private MyFilesAdapter myFilesAdapter;

    /**
     * Holds one entry per scanned song, so folders repeat here; myFolder is built from it by name.
     */
    private ArrayList<FolderModel> myFolderParentNameAndPath = new ArrayList<>();
    private static final String TAG = "My_Files";

    public static void DisplayRecyclerView()
    {
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void queryForFolderInBG()
    {
        new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                try
                {
                    // The task runs off the main thread and the fragment may be detached by then;
                    // without a context the scan is skipped, and onPostExecute still builds an
                    // adapter over whatever myFolder holds.
                    if (getContext() != null && isAdded())
                    {
                        // Only the DATA column, the file path, is requested, sorted by that path,
                        // so songs in one folder arrive together and folders appear in path order.
                        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.DATA);
                        if (cursor != null)
                        {
                            if (cursor.moveToFirst())
                            {
                                do
                                {
                                    String songPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                                    try
                                    {
                                        // A null or parentless path, or getCanonicalPath's
                                        // IOException, skips only that song; the rest of the scan
                                        // continues.
                                        String parentName = (new File(songPath).getParentFile().getName());
                                        String parentPath = (new File(songPath).getParentFile().getCanonicalPath());
                                        myFolderParentNameAndPath.add(new FolderModel(parentName, parentPath));
                                    } catch (Exception ignored)
                                    {

                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }
                        // keep only the first folder found for each folder name
                        for (FolderModel model : myFolderParentNameAndPath)
                        {
                            boolean isNameSame = false;
                            // Every kept folder is checked; the loop does not stop at the first
                            // match. For example, /a/Music/x.mp3 and /b/Music/y.mp3 both give the
                            // name Music, so only /a/Music is kept because it came first in path
                            // order.
                            for (FolderModel addedFolder : myFolder)
                            {
                                if (addedFolder.getFolderName().equals(model.getFolderName()))
                                {
                                    isNameSame = true;
                                }
                            }
                            if (!isNameSame)
                            {
                                myFolder.add(model);
                            }
                        }

                    }

                }catch (Exception e)
                {

                }

                // Any exception from the query or the grouping is swallowed, so the list shows
                // whatever folders were collected before it.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);

                // Runs on the main thread, so the adapter is attached here; listener is this
                // fragment, set in onCreateView before the task starts.
                myFilesAdapter = new MyFilesAdapter(getContext(), myFolder, listener);
                recyclerView.setAdapter(myFilesAdapter);

            }

        }.execute();


    }

    /**
     * Swaps in an adapter over the given list and leaves myFolder untouched, so the full folder
     * list is still there after a search.
     */
    public void Searchedfolders(ArrayList<FolderModel> filteredModelList)
    {
        myFilesAdapter = new MyFilesAdapter(getContext(), filteredModelList, this);
        recyclerView.setAdapter(myFilesAdapter);
        myFilesAdapter.notifyDataSetChanged();
    }


    @Override
    public void folderonclicklistener(FolderModel folder, int myposition)
    {

        // The list is hidden while the child fragment shows, and DisplayRecyclerView makes it
        // visible again.
        recyclerView.setVisibility(View.INVISIBLE);

        MyFilesSongs myFilesSongs = new MyFilesSongs();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // Only the folder's canonical path is passed, under the key parentPath.
        bundle.putString("parentPath", folder.getFolderPath());

        myFilesSongs.setArguments(bundle);
        fragmentTransaction.add(R.id.container, myFilesSongs);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The child back stack lets Back pop the song list, and add rather than replace keeps this
        // fragment's views in place.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.menu_item_folder_frag, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.my_files_activity, container, false);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        listener = this;
        recyclerView = view.findViewById(R.id.recyclerView_files);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        // Started after the layout manager is set, so the adapter attached in onPostExecute has a
        // layout to use.
        queryForFolderInBG();


        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.equalizerOption)
        {
            StorageUtil storageUtil = new StorageUtil(getContext());
            //using my musicana equalizer.......
            if (storageUtil.getEqualizerChoice() == 1)
            {
                Intent eqIntent = new Intent(getActivity(), MusicanaEqualizer.class);
                startActivity(eqIntent);
            } else
            {
                //using other equalizer.......
                Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // startActivityForResult throws when no activity handles the intent, so devices
                // without an equalizer panel get a toast instead.
                if ((intent.resolveActivity(getActivity().getPackageManager()) != null))
                {
                    startActivityForResult(intent, 12345);
                } else
                {
                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (item.getItemId() == R.id.identifySongOption)
        {
            Intent in = new Intent(getContext(), SongIdentificationActivity.class);
            startActivity(in);
        } else if (item.getItemId() == R.id.settingsOption)
        {
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            startActivity(intent);
        }
        // The result is whatever the superclass returns, so items handled above are not reported
        // as consumed by this method.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Exercises SongMenuOptions against a Robolectric activity whose media content resolver is filled
 * from a song catalog file. It checks the toasts, dialogs, stored favourites, playlist members,
 * deleted files and local broadcasts that the menu actions produce. setUp records every broadcast
 * of three watched actions in order, so each test can assert exactly which updates were announced.
 * Helpers read device songs and playlist members back from the content resolver to compare state
 * after dialogs are clicked and queued main-thread work is run.
 */
package com.pelnotra.online.offline.bestquality.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.PlaylistsModel;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongMenuOptionsTest {
    private Activity activity;
    private SongMenuOptions songMenuOptions;
    private final ArrayList<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Loads the song catalog that deviceSongs, members and the delete checks read back.
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        songMenuOptions = new SongMenuOptions(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantsForBroadCast.ACTION_UPDATE_FAV);
        filter.addAction(ConstantsForBroadCast.ACTION_UPDATE_PLAYLIST_NAME);
        filter.addAction(ConstantsForBroadCast.UPDATE_MAINACTIVITY_VIEWPAGER);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stripping the package prefix records each broadcast by its bare action name,
                // such as ACTION_UPDATE_FAV.
                broadcasts.add(intent.getAction().replace("com.pelnotra.online.offline.bestquality.", ""));
            }
        }, filter);
    }

    private static SongInfoModel onlineSong(String name, String url) {
        // Songs built here are treated as online by SongMenuOptions, as the refusal toasts below
        // show.
        return new SongInfoModel(123, name, "0", "Play - 1 Likes - 2", 200000, url, "https://example.com/art.jpg");
    }

    private ArrayList<SongInfoModel> deviceSongs() {
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "artist", "duration", "_data"}, null, null, "_id");
        while (cursor.moveToNext()) {
            songs.add(new SongInfoModel(cursor.getLong(0), cursor.getString(1), "1", cursor.getString(2),
                    cursor.getLong(3), cursor.getString(4), "art"));
        }
        cursor.close();
        return songs;
    }

    private String column(Uri uri, String column, String sortOrder) {
        StringBuilder values = new StringBuilder();
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{column}, null, null, sortOrder);
        while (cursor.moveToNext()) {
            // Joins the values with commas in the given sort order; for example, members 5 then 9
            // give "5,9".
            values.append(values.length() == 0 ? "" : ",").append(cursor.getString(0));
        }
        cursor.close();
        return values.toString();
    }

    private String members(PlaylistsModel playlist) {
        // Sorting by PLAY_ORDER makes the string follow the order in which songs were added.
        return column(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getPlaylistID()),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    private String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlineSongsAreRefusedForMediaStoreActionsAndStoredOnceAsFavourites() {
        SongInfoModel stream = onlineSong("Stream", "https://example.com/stream/1");
        ArrayList<SongInfoModel> one = new ArrayList<>(Arrays.asList(stream));

        songMenuOptions.addToPlaylist(one, songMenuOptions.getPlaylist(), false);
        assertEquals(activity.getString(R.string.Cannot_add_online_songs_to_playlist), latestToast());
        songMenuOptions.createPlaylistDialog(one, false);
        // No dialog opens for an online song, unlike the local flow in the next test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        songMenuOptions.deleteFile(activity, stream, new ArrayList<>(Arrays.asList(0)), one, one, null, null);
        assertEquals(activity.getString(R.string.Cannot_delete_online_songs), latestToast());
        songMenuOptions.editTags(activity, stream);
        assertEquals(activity.getString(R.string.Cannot_edit_tags_of_online_songs), latestToast());
        songMenuOptions.setRingtone(stream);
        assertEquals(activity.getString(R.string.Cannot_set_online_songs_ringtone), latestToast());
        songMenuOptions.shareSong(stream);
        assertEquals(activity.getString(R.string.Cannot_share_online_songs), latestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The refused delete leaves the passed list untouched.
        assertEquals(1, one.size());

        StorageUtil storageUtil = new StorageUtil(activity);
        songMenuOptions.addToPlaylistForOnline(one, storageUtil);
        // Adding the same song again through the NPS variant is rejected with the
        // already-in-favourites toast.
        songMenuOptions.addToPlaylistForOnlineNPS(one, storageUtil);
        assertEquals(activity.getString(R.string.Already_in_favourites), latestToast());
        songMenuOptions.addToPlaylistForOnline(new ArrayList<>(Arrays.asList(onlineSong("Other", "https://example.com/stream/2"))), storageUtil);
        // idle runs work posted to the main looper, including LocalBroadcastManager deliveries,
        // which are queued rather than immediate.
        idle();

        // A fresh StorageUtil shows the favourites were persisted, in the order they were added.
        ArrayList<SongInfoModel> favourites = new StorageUtil(activity).loadOnlineFavSongs();
        assertEquals(2, favourites.size());
        assertEquals("https://example.com/stream/1", favourites.get(0).getData());
        assertEquals("https://example.com/stream/2", favourites.get(1).getData());
        // Three add calls give two broadcasts, matching the two songs stored.
        assertEquals("[ACTION_UPDATE_FAV, ACTION_UPDATE_FAV]", broadcasts.toString());
    }

    @Test
    public void addsLocalSongsToANewPlaylistAndThenToThatExistingOne() {
        ArrayList<SongInfoModel> songs = deviceSongs();
        ArrayList<SongInfoModel> selection = new ArrayList<>(Arrays.asList(songs.get(0), songs.get(1)));
        songMenuOptions.addToPlaylistForMultiSelect(selection, songMenuOptions.getPlaylistForMultiSelect(), true);
        // Clearing the caller's list right after the call still leaves both songs in the playlist
        // created later.
        selection.clear();

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // With no playlists yet, the chooser offers only the create entry.
        assertEquals(1, shadowOf(chooser).getItems().length);
        assertEquals(activity.getString(R.string.Create_new_playlist), shadowOf(chooser).getItems()[0]);
        shadowOf(chooser).clickOnItem(0);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        nameDialog.findViewById(R.id.okImageButton).performClick();
        // An empty name is refused with a toast, and the dialog stays open for another try.
        assertEquals(activity.getString(R.string.Playlist_name_cannot_be_empty), latestToast());
        assertTrue(nameDialog.isShowing());
        ((EditText) nameDialog.findViewById(R.id.userInputDialog)).setText("Road trip");
        nameDialog.findViewById(R.id.okImageButton).performClick();
        assertFalse(nameDialog.isShowing());

        ArrayList<PlaylistsModel> playlists = songMenuOptions.getPlaylist();
        assertEquals(1, playlists.size());
        assertEquals("Road trip", playlists.get(0).getPlaylistTypes());
        assertEquals(songs.get(0).getSongID() + "," + songs.get(1).getSongID(), members(playlists.get(0)));

        ArrayList<SongInfoModel> nowPlaying = new ArrayList<>(Arrays.asList(songs.get(2)));
        songMenuOptions.addToPlaylistForNPS(nowPlaying, songMenuOptions.getPlaylistForNPS(), true);
        chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is still the create entry, so the existing playlist sits at index 1.
        assertEquals("Road trip", shadowOf(chooser).getItems()[1]);
        shadowOf(chooser).clickOnItem(1);
        // Song 0 is already in the playlist; the members check below shows it is not added a
        // second time.
        songMenuOptions.addToPlaylist(new ArrayList<>(Arrays.asList(songs.get(0))), songMenuOptions.getPlaylist(), false);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();

        assertEquals(songs.get(0).getSongID() + "," + songs.get(1).getSongID() + "," + songs.get(2).getSongID(),
                members(playlists.get(0)));
        assertEquals(activity.getString(R.string.Added_to_playlist), latestToast());
        assertEquals(4, broadcasts.size());
        // Four broadcasts in total across the create and add steps, the last one announcing a
        // playlist name update.
        assertEquals("ACTION_UPDATE_PLAYLIST_NAME", broadcasts.get(3));
    }

    @Test
    public void deletingAMultiSelectionRemovesExactlyTheSelectedSongs() {
        final ArrayList<SongInfoModel> fullList = deviceSongs();
        ArrayList<SongInfoModel> songs = new ArrayList<>(fullList);
        // A one-element array lets the anonymous observer increment a counter the test can read.
        final int[] changes = new int[1];
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return fullList.size();
            }
        };
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        ArrayList<SongInfoModel> selection = new ArrayList<>(Arrays.asList(songs.get(3), songs.get(0)));
        // Only position 3 is passed, yet both selected songs are removed below, so the removal
        // follows the selection.
        ArrayList<Integer> positions = new ArrayList<>(Arrays.asList(3));

        songMenuOptions.deleteFile(activity, null, positions, selection, fullList, adapter, null);
        selection.clear();
        // Nothing is deleted until the confirmation dialog's positive button is pressed.
        assertEquals(songs.size(), fullList.size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ArrayList<SongInfoModel> expected = new ArrayList<>(songs);
        // Removing index 3 before index 0 keeps index 0 pointing at the original first song.
        expected.remove(3);
        expected.remove(0);
        assertEquals(expected, fullList);
        // The songs also vanish from the media store query and their files from disk, while an
        // unselected song's file remains.
        assertEquals(expected, deviceSongs());
        assertFalse(new File(songs.get(0).getData()).exists());
        assertFalse(new File(songs.get(3).getData()).exists());
        assertTrue(new File(songs.get(1).getData()).exists());
        // The whole deletion sends one data-set change notification and a single viewpager refresh
        // broadcast.
        assertEquals(1, changes[0]);
        assertEquals("[UPDATE_MAINACTIVITY_VIEWPAGER]", broadcasts.toString());
    }
}

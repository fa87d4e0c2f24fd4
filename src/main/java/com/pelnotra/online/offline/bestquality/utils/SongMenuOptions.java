/*
 * Carries out a song menu's actions against the MediaStore and app storage. A song whose data
 * starts with "http" counts as online: localSongsOf filters such songs out of the playlist and
 * delete actions, and tag editing, ringtone and share refuse them, while the favourites list takes
 * any song. Adding to a playlist either offers a chooser of existing playlists with a create-new
 * entry at the top or asks for a name, then inserts members without duplicates. Results are
 * reported by toasts, and changes other screens show are announced by local broadcasts.
 */
package com.pelnotra.online.offline.bestquality.utils;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.PlaylistsModel;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The song menu actions: playlists, online favourites, delete, edit tags, ringtone and share.
 */
public class SongMenuOptions {
    /**
     * Shared by every action for toasts, dialogs, MediaStore queries and local broadcasts.
     */
    private final Context context;

    public SongMenuOptions(Context context) {
        this.context = context;
    }

    /**
     * Reads every playlist, sorted by name. A null cursor gives an empty list, and an exception
     * stops the reading and returns whatever was collected up to that point.
     */
    public ArrayList<PlaylistsModel> getPlaylist() {
        ArrayList<PlaylistsModel> playlists = new ArrayList<>();
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                    null, null, MediaStore.Audio.Playlists.NAME);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 1 is the name and column 0 the id, following the projection order
                    // above.
                    playlists.add(new PlaylistsModel(cursor.getString(1), cursor.getLong(0)));
                }
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return playlists;
    }

    public ArrayList<PlaylistsModel> getPlaylistForMultiSelect() {
        return getPlaylist();
    }

    /**
     * Same list as getPlaylist, returned raw-typed for callers that take an untyped list.
     */
    public ArrayList getPlaylistForNPS() {
        return getPlaylist();
    }

    public void addToPlaylist(ArrayList<SongInfoModel> songs, ArrayList<PlaylistsModel> playlists, boolean flag) {
        showPlaylistChooser(songs, playlists);
    }

    public void addToPlaylistForMultiSelect(ArrayList<SongInfoModel> songs, ArrayList<PlaylistsModel> playlists, boolean flag) {
        showPlaylistChooser(songs, playlists);
    }

    @SuppressWarnings("unchecked")
    public void addToPlaylistForNPS(ArrayList<SongInfoModel> songs, ArrayList playlists, boolean flag) {
        // The raw list is cast without a check; its items must be PlaylistsModel, or the chooser
        // fails when it reads their names.
        showPlaylistChooser(songs, (ArrayList<PlaylistsModel>) playlists);
    }

    /**
     * Adds each song whose data path is not already among the online favourites, reloading the
     * stored favourites for every song. One toast and at most one broadcast follow. For example,
     * with songs A and B where A is already stored, only B is added, and the added toast and an
     * update broadcast follow.
     */
    public void addToPlaylistForOnline(ArrayList<SongInfoModel> songs, StorageUtil storageUtil) {
        int added = 0;
        for (SongInfoModel song : songs) {
            if (!isFavourite(storageUtil.loadOnlineFavSongs(), song)) {
                storageUtil.storeOnlineFavSongs(song);
                added++;
            }
        }
        // When nothing is added, including when the list is empty, the already-in-favourites toast
        // is shown.
        if (added > 0) {
            Toast.makeText(context, R.string.Added_to_favourites, Toast.LENGTH_SHORT).show();
            sendLocalBroadcast(ConstantsForBroadCast.ACTION_UPDATE_FAV);
        } else {
            Toast.makeText(context, R.string.Already_in_favourites, Toast.LENGTH_SHORT).show();
        }
    }

    public void addToPlaylistForOnlineNPS(ArrayList<SongInfoModel> songs, StorageUtil storageUtil) {
        addToPlaylistForOnline(songs, storageUtil);
    }

    /**
     * Online songs are filtered out first; the name dialog appears only when at least one local
     * song remains.
     */
    public void createPlaylistDialog(ArrayList<SongInfoModel> songs, boolean flag) {
        final ArrayList<SongInfoModel> localSongs = localSongsOf(songs, R.string.Cannot_add_online_songs_to_playlist, R.string.No_songs_to_add);
        if (localSongs == null) {
            return;
        }
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.playlist_name_input_dialogbox, null);
        final EditText nameInput = dialogLayout.findViewById(R.id.userInputDialog);
        ImageView okImageButton = dialogLayout.findViewById(R.id.okImageButton);
        ImageView cancelImageButton = dialogLayout.findViewById(R.id.cancelImageButton);
        TextView dialogTextView = dialogLayout.findViewById(R.id.dialogTextView);
        dialogTextView.setText(R.string.Enter_playlist_name);

        final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogLayout).create();
        // The background is set between create and show, because the window is only available
        // after create.
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();

        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so a name of only spaces counts as empty and the dialog
                // stays open.
                String name = nameInput.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(context, R.string.Playlist_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                long playlistId = createPlaylist(name);
                // createPlaylist returns -1 on failure; the dialog still closes, with no songs
                // added and no success toast.
                if (playlistId >= 0) {
                    addSongsToPlaylist(playlistId, localSongs);
                }
                dialog.dismiss();
            }
        });
        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A single song takes priority, and the list is used only when song is null. The confirmation
     * shows how many local songs will go; on confirm, each file is deleted from storage, its
     * MediaStore row is removed and it is taken out of fullList.
     */
    public void deleteFile(final Context activity, SongInfoModel song, ArrayList<Integer> positions,
                           ArrayList<SongInfoModel> songs, final ArrayList<SongInfoModel> fullList,
                           final RecyclerView.Adapter adapter, Object extra) {
        ArrayList<SongInfoModel> selected = new ArrayList<>();
        if (song != null) {
            selected.add(song);
        } else if (songs != null) {
            selected.addAll(songs);
        }
        final ArrayList<SongInfoModel> localSongs = localSongsOf(selected, R.string.Cannot_delete_online_songs, R.string.No_songs_to_delete);
        if (localSongs == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.Delete_songs_question, localSongs.size()))
                .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentResolver resolver = activity.getContentResolver();
                        for (SongInfoModel localSong : localSongs) {
                            new File(localSong.getData()).delete();
                            try {
                                // A failed MediaStore delete is ignored, and the loop goes on to
                                // the next song.
                                resolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, localSong.getSongID()), null, null);
                            } catch (Exception ignored) {
                            }
                            fullList.remove(localSong);
                        }
                        // The adapter is refreshed once after the loop, and the broadcast lets the
                        // main activity's pager reload.
                        adapter.notifyDataSetChanged();
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ConstantsForBroadCast.UPDATE_MAINACTIVITY_VIEWPAGER));
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /**
     * Prefills title, artist and album fields from the song. On save, the MediaStore row with the
     * song's id is updated. Only if that update succeeds is the in-memory song changed and the tag
     * broadcast sent; a failure leaves the old tags with no message.
     */
    public void editTags(final Context activity, final SongInfoModel song) {
        if (isOnline(song)) {
            Toast.makeText(activity, R.string.Cannot_edit_tags_of_online_songs, Toast.LENGTH_SHORT).show();
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText title = tagInput(activity, layout, R.string.Tag_title, song.getSongName());
        final EditText artist = tagInput(activity, layout, R.string.Tag_artist, song.getArtistName());
        final EditText album = tagInput(activity, layout, R.string.Tag_album, song.getAlbum());

        new AlertDialog.Builder(activity)
                .setTitle(R.string.Edit_tags)
                .setView(layout)
                .setPositiveButton(R.string.Save_tags, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Media.TITLE, title.getText().toString());
                        values.put(MediaStore.Audio.Media.ARTIST, artist.getText().toString());
                        values.put(MediaStore.Audio.Media.ALBUM, album.getText().toString());
                        try {
                            activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(song.getSongID())});
                        } catch (Exception e) {
                            return;
                        }
                        song.setSongName(title.getText().toString());
                        song.setArtistName(artist.getText().toString());
                        song.setAlbum(album.getText().toString());
                        sendLocalBroadcast(ConstantsForBroadCast.ACTION_UPDATE_SONG_TAGS);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /**
     * Sets the device's default ringtone to the song's MediaStore entry; any error ends the action
     * without a message.
     */
    public void setRingtone(SongInfoModel song) {
        if (isOnline(song)) {
            Toast.makeText(context, R.string.Cannot_set_online_songs_ringtone, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getSongID()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Shares the file through a FileProvider content URI, granting the receiving app read access,
     * and opens a chooser. Any error, such as a path outside the provider's configured paths, ends
     * the action silently.
     */
    public void shareSong(SongInfoModel song) {
        if (isOnline(song)) {
            Toast.makeText(context, R.string.Cannot_share_online_songs, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, "com.pelnotra.online.offline.bestquality.provider",
                    new File(song.getData()));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setDataAndType(uri, "audio/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(share, "Share audio File"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Item 0 is always the create-new entry, so choice n maps to playlists[n - 1]: with playlists
     * A and B, tapping B gives which 2 and index 1.
     */
    private void showPlaylistChooser(ArrayList<SongInfoModel> songs, final ArrayList<PlaylistsModel> playlists) {
        final ArrayList<SongInfoModel> localSongs = localSongsOf(songs, R.string.Cannot_add_online_songs_to_playlist, R.string.No_songs_to_add);
        if (localSongs == null) {
            return;
        }
        String[] items = new String[playlists.size() + 1];
        items[0] = context.getString(R.string.Create_new_playlist);
        for (int i = 0; i < playlists.size(); i++) {
            items[i + 1] = playlists.get(i).getPlaylistTypes();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyListDialogStyle);
        builder.setTitle(R.string.add_to_playlist);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    // These songs are already local, so the name dialog's own filter keeps them
                    // all.
                    createPlaylistDialog(localSongs, false);
                } else {
                    addSongsToPlaylist(playlists.get(which - 1).getPlaylistID(), localSongs);
                }
            }
        });
        builder.setNeutralButton(R.string.Cancel, null);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }

    private long createPlaylist(String name) {
        // MediaStore date columns are in seconds, hence the division.
        long now = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, now);
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, now);
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                sendLocalBroadcast(ConstantsForBroadCast.ACTION_UPDATE_PLAYLIST_NAME);
                // The new playlist's id is the numeric last segment of the returned URI.
                return ContentUris.parseId(uri);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    private void addSongsToPlaylist(long playlistId, ArrayList<SongInfoModel> songs) {
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        ContentResolver resolver = context.getContentResolver();
        try {
            HashSet<Long> members = new HashSet<>();
            Cursor cursor = resolver.query(membersUri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    members.add(cursor.getLong(0));
                }
                cursor.close();
            }
            // New members are numbered after the existing ones: with 3 members, the first added
            // song gets play order 3 and the next gets 4.
            int playOrder = members.size();
            for (SongInfoModel song : songs) {
                // HashSet.add returns false for an id already present, which skips songs already
                // in the playlist and repeats within the list.
                if (members.add(song.getSongID())) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song.getSongID());
                    values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder++);
                    resolver.insert(membersUri, values);
                }
            }
        } catch (Exception e) {
            // An error skips the success toast and broadcast, though members inserted before it
            // remain in the playlist.
            return;
        }
        Toast.makeText(context, R.string.Added_to_playlist, Toast.LENGTH_SHORT).show();
        sendLocalBroadcast(ConstantsForBroadCast.ACTION_UPDATE_PLAYLIST_NAME);
    }

    /**
     * Copies the local songs of the list, toasting onlineMessage if online songs were left out or
     * emptyMessage if there were none. Returns null when nothing local remains.
     */
    private ArrayList<SongInfoModel> localSongsOf(ArrayList<SongInfoModel> songs, int onlineMessage, int emptyMessage) {
        ArrayList<SongInfoModel> localSongs = new ArrayList<>();
        boolean hasOnline = false;
        if (songs != null) {
            for (SongInfoModel song : songs) {
                if (isOnline(song)) {
                    hasOnline = true;
                } else {
                    localSongs.add(song);
                }
            }
        }
        // Online songs decide the message: a mix of online and local songs shows onlineMessage and
        // still returns the local ones.
        if (hasOnline) {
            Toast.makeText(context, onlineMessage, Toast.LENGTH_SHORT).show();
        } else if (localSongs.isEmpty()) {
            Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
        }
        return localSongs.isEmpty() ? null : localSongs;
    }

    /**
     * A null path counts as local.
     */
    private boolean isOnline(SongInfoModel song) {
        return song.getData() != null && song.getData().startsWith("http");
    }

    /**
     * Two songs match on their data path alone.
     */
    private boolean isFavourite(ArrayList<SongInfoModel> favourites, SongInfoModel song) {
        if (favourites != null) {
            for (SongInfoModel favourite : favourites) {
                if (favourite.getData() != null && favourite.getData().equals(song.getData())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fields are added to the layout in call order, so the dialog shows title, artist, album from
     * top to bottom.
     */
    private EditText tagInput(Context activity, LinearLayout layout, int hint, String text) {
        EditText input = new EditText(activity);
        input.setHint(hint);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(text);
        layout.addView(input);
        return input;
    }

    /**
     * Local broadcasts reach only receivers registered in this app's process.
     */
    private void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}

/*
 * Shows online songs either as list rows or, when type is 5, as cards, and loads each song's
 * artwork through Glide with a placeholder. A row tap calls the listener's onClick. The overflow
 * icon opens a two-item popup whose choice calls playNow or addToPlaylist. Every callback receives
 * the song, its current adapter position and the whole song list, which is held by reference, so
 * the listener works from the same list the adapter shows.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListenerOnline;
import com.pelnotra.online.offline.bestquality.utils.Utility;

import java.util.ArrayList;

/**
 * List of online songs: rows for new songs and search results, cards for favourites (type 5).
 */
public class NewSongsAdapter extends RecyclerView.Adapter<NewSongsAdapter.OnlineSongViewHolder> {

    /**
     * Only this type value switches to the card layout; every other value gets the row layout.
     */
    private static final int TYPE_FAVOURITES = 5;
    private static final int PLAY_NOW = 1;
    private static final int ADD_TO_PLAYLIST = 2;

    private ArrayList<SongInfoModel> songList;
    private SongClickListenerOnline listener;
    private int type;

    public NewSongsAdapter(ArrayList<SongInfoModel> songList, Context context, SongClickListenerOnline listener, int type, RecyclerView recyclerView) {
        this.songList = songList;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public OnlineSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen from the adapter-wide type, not from viewType, so all items in one
        // adapter share a layout.
        int layout = type == TYPE_FAVOURITES ? R.layout.item_online_song_card : R.layout.item_online_song;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new OnlineSongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OnlineSongViewHolder holder, int position) {
        SongInfoModel model = songList.get(position);
        holder.onlineTitle.setText(model.getSongName());
        // When the inflated layout has no onlineSubtitle view, findViewById returned null and both
        // subtitle and duration are skipped. Duration is only bound inside this check, so any
        // layout with a subtitle must also have onlineDuration.
        if (holder.onlineSubtitle != null) {
            holder.onlineSubtitle.setText(model.getArtistName());
            holder.onlineDuration.setText(Utility.convertDuration(model.getDuration()));
        }
        // Glide ties the request to the target view, so rebinding a recycled holder replaces the
        // earlier load instead of letting it land on the wrong row.
        Glide.with(holder.itemView.getContext())
                .load(model.getAlbumIDArtwork())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(holder.onlineArt);
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    private void showMenu(final OnlineSongViewHolder holder) {
        PopupMenu popupMenu = new PopupMenu(holder.itemView.getContext(), holder.onlineMenu);
        popupMenu.getMenu().add(Menu.NONE, PLAY_NOW, Menu.NONE, R.string.Play_now);
        popupMenu.getMenu().add(Menu.NONE, ADD_TO_PLAYLIST, Menu.NONE, R.string.add_to_playlist);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Position is read when an item is chosen, not when the menu opened, since rows
                // may shift while the menu is showing; a row gone by then yields NO_POSITION and
                // the click is not consumed.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                if (item.getItemId() == PLAY_NOW) {
                    listener.playNow(songList.get(position), position, songList);
                } else {
                    listener.addToPlaylist(songList.get(position), position, songList);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    public class OnlineSongViewHolder extends RecyclerView.ViewHolder {
        ImageView onlineArt;
        TextView onlineTitle;
        TextView onlineSubtitle;
        TextView onlineDuration;
        ImageView onlineMenu;

        OnlineSongViewHolder(View itemView) {
            super(itemView);
            onlineArt = itemView.findViewById(R.id.onlineArt);
            onlineTitle = itemView.findViewById(R.id.onlineTitle);
            onlineSubtitle = itemView.findViewById(R.id.onlineSubtitle);
            onlineDuration = itemView.findViewById(R.id.onlineDuration);
            // onlineMenu and onlineArt are used without null checks, so both layouts must contain
            // these ids.
            onlineMenu = itemView.findViewById(R.id.onlineMenu);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onClick(songList.get(position), position, songList);
                    }
                }
            });
            onlineMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu(OnlineSongViewHolder.this);
                }
            });
        }
    }
}

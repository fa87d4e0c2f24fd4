/*
 * Shows local songs with title, artist, duration, art and a selection tint, and narrows them with
 * a title filter. SongList is the list currently shown and originalList the full one; both start
 * as the caller's list. publishResults swaps SongList and sets isSearch, so other code can tell a
 * filtered view from the full one. Every row action, whether a tap, a long press or the six-item
 * popup menu, looks up the song in SongList by the holder's current adapter position and passes it
 * to the same SongClickListener. The positions handed out are therefore indexes into the shown,
 * possibly filtered, list.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListener;
import com.pelnotra.online.offline.bestquality.utils.Utility;

import java.util.ArrayList;

/**
 * List of local songs with a row menu, filtered by title.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> implements Filterable {

    /**
     * Item ids for the popup; showMenu adds them in this order and the click handler switches on
     * the same values, so each id must stay distinct.
     */
    private static final int PLAY_NOW = 1;
    private static final int ADD_TO_PLAYLIST = 2;
    private static final int SET_RINGTONE = 3;
    private static final int EDIT_TAGS = 4;
    private static final int SHARE = 5;
    private static final int DELETE = 6;

    /**
     * Public and read by position in every callback; a caller that replaces or edits it must
     * notify the adapter before the next layout.
     */
    public ArrayList<SongInfoModel> SongList;
    /**
     * True only after a non-empty filter constraint was published; an empty constraint resets it
     * to false.
     */
    public boolean isSearch = false;
    private ArrayList<SongInfoModel> originalList;
    private SongClickListener listener;

    public SongAdapter(Context context, ArrayList<SongInfoModel> songList, SongClickListener listener) {
        this.originalList = songList;
        this.SongList = songList;
        this.listener = listener;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        SongInfoModel model = SongList.get(position);
        Context context = holder.itemView.getContext();
        holder.songName.setText(model.getSongName());
        holder.songArtist.setText(model.getArtistName());
        holder.songDuration.setText(Utility.convertDuration(model.getDuration()));
        // The tint is read from the model on every bind, so after toggling isSelected the caller
        // must notify the item for the row to change; unselected recycled rows are reset to
        // transparent.
        holder.songRow.setBackgroundColor(model.isSelected() ? ContextCompat.getColor(context, R.color.translucent_black2) : Color.TRANSPARENT);
        Glide.with(context)
                .load(model.getAlbumIDArtwork())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(holder.songArt);
    }

    @Override
    public int getItemCount() {
        return SongList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint == null || constraint.length() == 0) {
                    // A null or empty constraint yields the full list itself; publishResults picks
                    // originalList in that case anyway.
                    results.values = originalList;
                } else {
                    ArrayList<SongInfoModel> filtered = new ArrayList<>();
                    for (SongInfoModel model : originalList) {
                        // A title is kept when its lowercased form contains the constraint text as
                        // given, and null titles never match. Example: with the constraint "love",
                        // "Lovesong" matches because "lovesong" contains "love".
                        if (model.getSongName() != null && model.getSongName().toLowerCase().contains(constraint.toString())) {
                            filtered.add(model);
                        }
                    }
                    results.values = filtered;
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // isSearch is computed from the constraint rather than from the results, so a
                // query with no matches still counts as a search and shows an empty list.
                isSearch = constraint != null && constraint.length() > 0;
                SongList = isSearch ? (ArrayList<SongInfoModel>) results.values : originalList;
                notifyDataSetChanged();
            }
        };
    }

    private void showMenu(final SongViewHolder holder) {
        Context context = holder.itemView.getContext();
        PopupMenu popupMenu = new PopupMenu(context, holder.songMenu);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, PLAY_NOW, Menu.NONE, R.string.Play_now);
        menu.add(Menu.NONE, ADD_TO_PLAYLIST, Menu.NONE, R.string.add_to_playlist);
        menu.add(Menu.NONE, SET_RINGTONE, Menu.NONE, R.string.Set_as_ringtone);
        menu.add(Menu.NONE, EDIT_TAGS, Menu.NONE, R.string.Edit_tags);
        menu.add(Menu.NONE, SHARE, Menu.NONE, R.string.share);
        menu.add(Menu.NONE, DELETE, Menu.NONE, R.string.Delete);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Read when an item is chosen, so a row that moved while the menu was open acts on
                // its new index; a removed row gives NO_POSITION and the click is not consumed.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                SongInfoModel model = SongList.get(position);
                switch (item.getItemId()) {
                    case PLAY_NOW:
                        listener.playNow(model, position);
                        return true;
                    case ADD_TO_PLAYLIST:
                        listener.addToPlaylist(model);
                        return true;
                    case SET_RINGTONE:
                        listener.setRingtone(model);
                        return true;
                    case EDIT_TAGS:
                        listener.editTags(model);
                        return true;
                    case SHARE:
                        listener.shareSong(model);
                        return true;
                    case DELETE:
                        // The position passed is the index in SongList, which differs from the
                        // index in originalList while a search is active.
                        listener.deleteSong(model, position);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        LinearLayout songRow;
        ImageView songArt;
        TextView songName;
        TextView songArtist;
        TextView songDuration;
        ImageView songMenu;

        SongViewHolder(View itemView) {
            super(itemView);
            songRow = itemView.findViewById(R.id.songRow);
            songArt = itemView.findViewById(R.id.songArt);
            songName = itemView.findViewById(R.id.songName);
            songArtist = itemView.findViewById(R.id.songArtist);
            songDuration = itemView.findViewById(R.id.songDuration);
            songMenu = itemView.findViewById(R.id.songMenu);

            songRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onClick(SongList.get(position), position, songRow);
                    }
                }
            });
            songRow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.OnLongClick(SongList.get(position), position, songRow);
                    }
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire.
                    return true;
                }
            });
            // songRow and songMenu are used without null checks, so item_song must contain both
            // ids.
            songMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu(SongViewHolder.this);
                }
            });
        }
    }
}

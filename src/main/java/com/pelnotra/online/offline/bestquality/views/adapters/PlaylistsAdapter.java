/*
 * Lists playlist names in item_row with a playlist icon. Only the recently played entry reacts to
 * taps: it opens Playlist_Recently_Played with a slide transition, while every other row does
 * nothing. isRecentlyPlayed decides this for the position read at tap time.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.PlaylistsModel;
import com.pelnotra.online.offline.bestquality.views.activity.Playlist_Recently_Played;

import java.util.ArrayList;

/**
 * List of the built-in and device playlists; a tap on "Recently played" opens its screen.
 */
public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.PlaylistViewHolder> {

    /**
     * Compared with getPlaylistID; on its own it is not enough, since device playlists can carry
     * the same value.
     */
    private static final long RECENTLY_PLAYED_ID = 1;

    private ArrayList<PlaylistsModel> playlists;

    public PlaylistsAdapter(Context context, ArrayList<PlaylistsModel> playlists) {
        this.playlists = playlists;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        holder.rowIcon.setImageResource(R.drawable.ic_action_playlist);
        holder.rowTitle.setText(playlists.get(position).getPlaylistTypes());
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    // The built-in rows come first, so a device playlist whose _ID is 1 sits below them.
    private boolean isRecentlyPlayed(Context context, int position) {
        PlaylistsModel model = playlists.get(position);
        // Example: a row at position 1 with ID 1 and the localised recently played title passes,
        // while a device playlist with ID 1 at position 4 fails the first test. The title is
        // compared with the localised string, so the model's title must come from the same
        // resource.
        return position < 3 && model.getPlaylistID() == RECENTLY_PLAYED_ID
                && context.getString(R.string.Recently_played).equals(model.getPlaylistTypes());
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        ImageView rowIcon;
        TextView rowTitle;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            rowIcon = itemView.findViewById(R.id.rowIcon);
            rowTitle = itemView.findViewById(R.id.rowTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    Context context = view.getContext();
                    if (position != RecyclerView.NO_POSITION && isRecentlyPlayed(context, position)) {
                        context.startActivity(new Intent(context, Playlist_Recently_Played.class));
                        // overridePendingTransition needs an Activity; from any other context the
                        // default animation is used.
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                }
            });
        }
    }
}

/*
 * Binds an artist's album entries to the album cell layout, with art, name and track count. An
 * entry whose getByDefault is not null is drawn as a fixed text cell with the placeholder image
 * instead. Taps hand the entry, its position and its art view to the listener.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.ArtistSongModel;

import java.util.ArrayList;

/**
 * Grid of an artist's albums, led by the "All Songs" cell.
 */
public class ArtistSongAdapter extends RecyclerView.Adapter<ArtistSongAdapter.ArtistSongViewHolder> {

    public interface itemClickListener {
        void onClick(ArtistSongModel artistSongModel, int position, ImageView artistAlbumArtView);
    }

    private ArrayList<ArtistSongModel> artistSongList;
    private itemClickListener listener;

    public ArtistSongAdapter(ArrayList<ArtistSongModel> artistSongList, Context context, itemClickListener listener) {
        this.artistSongList = artistSongList;
        this.listener = listener;
    }

    @Override
    public ArtistSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new ArtistSongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArtistSongViewHolder holder, int position) {
        ArtistSongModel model = artistSongList.get(position);
        Context context = holder.itemView.getContext();
        // Cells are recycled, so this branch cancels any pending Glide load into the view and
        // clears the info text; otherwise an album's image or count could appear on the default
        // cell.
        if (model.getByDefault() != null) {
            Glide.with(context).clear(holder.albumArt);
            holder.albumArt.setImageResource(R.drawable.placeholder);
            holder.albumName.setText(model.getByDefault());
            holder.albumInfo.setText("");
        } else {
            Glide.with(context)
                    .load(model.getAlbumArt())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(holder.albumArt);
            holder.albumName.setText(model.getAlbumName());
            // The track count is formatted into the R.string.tracks text, for example with 12 as
            // its argument.
            holder.albumInfo.setText(context.getString(R.string.tracks, model.getTotSongs()));
        }
    }

    @Override
    public int getItemCount() {
        return artistSongList.size();
    }

    public class ArtistSongViewHolder extends RecyclerView.ViewHolder {
        ImageView albumArt;
        TextView albumName;
        TextView albumInfo;

        ArtistSongViewHolder(View itemView) {
            super(itemView);
            albumArt = itemView.findViewById(R.id.albumArt);
            albumName = itemView.findViewById(R.id.albumName);
            albumInfo = itemView.findViewById(R.id.albumInfo);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // Taps on a view that has no adapter position, such as one being removed, are
                    // dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onClick(artistSongList.get(position), position, albumArt);
                    }
                }
            });
        }
    }
}

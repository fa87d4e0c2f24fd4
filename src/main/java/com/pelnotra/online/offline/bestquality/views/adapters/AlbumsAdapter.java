/*
 * Adapts a list of local albums to grid cells with art, name and artist, and lets Android's Filter
 * narrow the list by album name. albumList is what the rows show and what clicks read from, while
 * originalList keeps the full set that every filter pass starts from. publishResults swaps
 * albumList and redraws, so positions passed to the click listener always refer to the list on
 * screen.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.AlbumsModel;

import java.util.ArrayList;

/**
 * Grid of local albums with art and artist, filtered by album name.
 */
public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumViewHolder> implements Filterable {

    /**
     * Also receives the tapped cell's art view, for example to use in a transition.
     */
    public interface AlbumItemClickListener {
        void onClickListener(AlbumsModel model, int position, ImageView albumArt);
    }

    /**
     * Replaced on each filter pass; until the first pass it is the same list as originalList.
     */
    private ArrayList<AlbumsModel> albumList;
    /**
     * The caller's list, held without copying, so the caller's changes to it show up in the
     * unfiltered view.
     */
    private ArrayList<AlbumsModel> originalList;
    private AlbumItemClickListener listener;

    public AlbumsAdapter(Context context, ArrayList<AlbumsModel> albumList, AlbumItemClickListener listener) {
        this.albumList = albumList;
        this.originalList = albumList;
        this.listener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        AlbumsModel model = albumList.get(position);
        holder.albumName.setText(model.getAlbumName());
        holder.albumInfo.setText(model.getArtistname());
        Glide.with(holder.itemView.getContext())
                .load(model.getAlbumArt())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(holder.albumArt);
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // An empty or null query restores the full list itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    results.values = originalList;
                } else {
                    // Matching is a case-insensitive substring test: "rock" matches "Rock
                    // Anthems". Albums with no name never match a non-empty query.
                    String query = constraint.toString().toLowerCase();
                    ArrayList<AlbumsModel> filtered = new ArrayList<>();
                    for (AlbumsModel model : originalList) {
                        if (model.getAlbumName() != null && model.getAlbumName().toLowerCase().contains(query)) {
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
                // Click positions are read from albumList, so this swap keeps taps matched with
                // the filtered rows.
                albumList = (ArrayList<AlbumsModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView albumArt;
        TextView albumName;
        TextView albumInfo;

        AlbumViewHolder(View itemView) {
            super(itemView);
            albumArt = itemView.findViewById(R.id.albumArt);
            albumName = itemView.findViewById(R.id.albumName);
            albumInfo = itemView.findViewById(R.id.albumInfo);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // A view that has been removed or not yet laid out has no adapter position;
                    // its tap is ignored rather than indexing the list.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onClickListener(albumList.get(position), position, albumArt);
                    }
                }
            });
        }
    }
}

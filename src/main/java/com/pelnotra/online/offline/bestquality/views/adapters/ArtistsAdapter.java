/*
 * Shows artists in the shared item_row layout and narrows them with a case-insensitive name
 * filter. The constructor points both artistList and originalList at the caller's list. The filter
 * always searches originalList and swaps artistList for the result, so binding, counting and
 * clicks all read whichever list is currently shown. A tap hands the listener the artist at the
 * tapped position of that shown list, not of the full list.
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

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.ArtistsModel;

import java.util.ArrayList;

/**
 * List of local artists with their album and track counts, filtered by name.
 */
public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.ArtistViewHolder> implements Filterable {

    /**
     * Callback for a row tap; position is the index in the currently shown, possibly filtered,
     * list.
     */
    public interface RecyclerItemClickListener {
        void onClickListener(ArtistsModel artistsArray, int position);
    }

    private ArrayList<ArtistsModel> artistList;
    /**
     * Unfiltered source for every filter pass. It is the same object the caller passed in, so
     * changes the caller makes to that list reach both fields until a filter result replaces
     * artistList.
     */
    private ArrayList<ArtistsModel> originalList;
    private RecyclerItemClickListener listener;

    public ArtistsAdapter(Context context, ArrayList<ArtistsModel> artistList, RecyclerItemClickListener listener) {
        this.artistList = artistList;
        this.originalList = artistList;
        this.listener = listener;
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        ArtistsModel model = artistList.get(position);
        Context context = holder.itemView.getContext();
        holder.rowIcon.setImageResource(R.drawable.ic_action_artist);
        holder.rowTitle.setText(model.getArtistsName());
        // Subtitle joins the formatted album count and track count with two spaces; each format
        // string receives the raw count from the model.
        holder.rowSubtitle.setText(context.getString(R.string.albums, model.getArtistAlbums())
                + "  " + context.getString(R.string.tracks, model.getArtistTracks()));
        holder.rowSubtitle.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return artistList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query restores the full list object itself rather than a copy.
                if (constraint == null || constraint.length() == 0) {
                    results.values = originalList;
                } else {
                    // Both the query and each name are lowercased, so "ADE" matches "Adele";
                    // artists with a null name never match a non-empty query.
                    String query = constraint.toString().toLowerCase();
                    ArrayList<ArtistsModel> filtered = new ArrayList<>();
                    for (ArtistsModel model : originalList) {
                        if (model.getArtistsName() != null && model.getArtistsName().toLowerCase().contains(query)) {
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
                // Runs on the UI thread after performFiltering; because the whole list is replaced
                // and no per-item change is known, notifyDataSetChanged redraws every row.
                artistList = (ArrayList<ArtistsModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        ImageView rowIcon;
        TextView rowTitle;
        TextView rowSubtitle;

        ArtistViewHolder(View itemView) {
            super(itemView);
            rowIcon = itemView.findViewById(R.id.rowIcon);
            rowTitle = itemView.findViewById(R.id.rowTitle);
            rowSubtitle = itemView.findViewById(R.id.rowSubtitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is NO_POSITION while the row is being removed or before
                    // layout finishes, so taps in that window are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onClickListener(artistList.get(position), position);
                    }
                }
            });
        }
    }
}

/*
 * Shows online artists as cards with a name and Glide-loaded artwork, and reports taps with the
 * artist and its position. The copy made in the constructor fixes the contents: neither later
 * changes to the caller's list nor any method here alter it, so a new adapter is needed to show
 * new data.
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
import com.pelnotra.online.offline.bestquality.models.ArtistsModel;
import com.pelnotra.online.offline.bestquality.presenters.OnlineTopArtistInterface;

import java.util.ArrayList;

/**
 * Strip of top online artists; it keeps its own copy because Utility's artist list is refilled.
 */
public class OnlineArtistsAdapter extends RecyclerView.Adapter<OnlineArtistsAdapter.OnlineArtistViewHolder> {

    private ArrayList<ArtistsModel> artistList;
    private OnlineTopArtistInterface listener;

    public OnlineArtistsAdapter(ArrayList<ArtistsModel> artistList, Context context, OnlineTopArtistInterface listener) {
        // A shallow copy: the list is new but its ArtistsModel objects are shared, so edits to an
        // artist object still show after a rebind.
        this.artistList = new ArrayList<>(artistList);
        this.listener = listener;
    }

    @Override
    public OnlineArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_card, parent, false);
        return new OnlineArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OnlineArtistViewHolder holder, int position) {
        ArtistsModel model = artistList.get(position);
        holder.cardTitle.setText(model.getArtistsName());
        // Glide cancels any earlier load into this ImageView, so a recycled card does not show a
        // previous artist's art; the placeholder fills it until the image arrives.
        Glide.with(holder.itemView.getContext())
                .load(model.getArtistArtwork())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(holder.cardArt);
    }

    @Override
    public int getItemCount() {
        return artistList.size();
    }

    public class OnlineArtistViewHolder extends RecyclerView.ViewHolder {
        ImageView cardArt;
        TextView cardTitle;

        OnlineArtistViewHolder(View itemView) {
            super(itemView);
            cardArt = itemView.findViewById(R.id.cardArt);
            cardTitle = itemView.findViewById(R.id.cardTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap during removal or before layout gives NO_POSITION and is dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onClickListener(artistList.get(position), position);
                    }
                }
            });
        }
    }
}

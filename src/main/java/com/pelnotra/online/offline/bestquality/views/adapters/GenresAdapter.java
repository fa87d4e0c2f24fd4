/*
 * Shows genre names with a genre icon in item_row and reports taps on each row's inner rowLayout.
 * The list is held by reference, so the caller must call a notify method after changing it. Taps
 * look up the genre by the holder's current adapter position and also pass the tapped rowLayout,
 * so the listener can act on the row view.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.GenresModel;

import java.util.ArrayList;

/**
 * List of genre names.
 */
public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.GenreViewHolder> {

    public interface GenreItemClickListener {
        void onClickListener(GenresModel genre, int position, LinearLayout layout);
    }

    private ArrayList<GenresModel> genreList;
    private GenreItemClickListener listener;

    public GenresAdapter(Context context, ArrayList<GenresModel> genreList, GenreItemClickListener listener) {
        this.genreList = genreList;
        this.listener = listener;
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new GenreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position) {
        holder.rowIcon.setImageResource(R.drawable.ic_action_genre);
        holder.rowTitle.setText(genreList.get(position).getGenreName());
    }

    @Override
    public int getItemCount() {
        return genreList.size();
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder {
        /**
         * Must exist in item_row, since the click listener is attached to it without a null check.
         */
        LinearLayout rowLayout;
        ImageView rowIcon;
        TextView rowTitle;

        GenreViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.rowLayout);
            rowIcon = itemView.findViewById(R.id.rowIcon);
            rowTitle = itemView.findViewById(R.id.rowTitle);

            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time, not bind time, so the genre matches the row even after
                    // items shift; taps that yield NO_POSITION are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onClickListener(genreList.get(position), position, rowLayout);
                    }
                }
            });
        }
    }
}

/*
 * Binds a list of TopChartsModel entries to clickable cards that show each chart's name and
 * artwork. Taps go back through TopChartsListener. Each holder's click handler looks its entry up
 * again at tap time and passes it, with its position, to the listener.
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
import com.pelnotra.online.offline.bestquality.models.TopChartsModel;
import com.pelnotra.online.offline.bestquality.presenters.TopChartsListener;

import java.util.ArrayList;

/**
 * Cards of the online top charts.
 */
public class TopChartsAdapter extends RecyclerView.Adapter<TopChartsAdapter.TopChartViewHolder> {

    private ArrayList<TopChartsModel> chartList;
    private TopChartsListener listener;

    /**
     * Keeps the caller's list by reference, so the caller's later changes show only after it
     * notifies the adapter.
     */
    public TopChartsAdapter(ArrayList<TopChartsModel> chartList, Context context, TopChartsListener listener, int type) {
        this.chartList = chartList;
        this.listener = listener;
    }

    @Override
    public TopChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_card, parent, false);
        return new TopChartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopChartViewHolder holder, int position) {
        TopChartsModel model = chartList.get(position);
        holder.cardTitle.setText(model.getChartName());
        // Glide loads the artwork asynchronously and shows the placeholder until it arrives, so a
        // recycled card does not keep its previous art.
        Glide.with(holder.itemView.getContext())
                .load(model.getArtwork())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(holder.cardArt);
    }

    @Override
    public int getItemCount() {
        return chartList.size();
    }

    public class TopChartViewHolder extends RecyclerView.ViewHolder {
        ImageView cardArt;
        TextView cardTitle;

        TopChartViewHolder(View itemView) {
            super(itemView);
            cardArt = itemView.findViewById(R.id.cardArt);
            cardTitle = itemView.findViewById(R.id.cardTitle);

            // The handler is set once per holder, so the position is read at tap time rather than
            // captured at bind time, and a recycled card reports its current entry.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the item was removed or a layout is pending, so the tap is
                    // dropped instead of indexing the list with -1.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onTopChartsClickedListener(chartList.get(position), position);
                    }
                }
            });
        }
    }
}

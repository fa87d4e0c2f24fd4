/*
 * Lists folders in item_row, each with a folder icon, its name as the title and its path as the
 * subtitle. The adapter keeps the caller's list by reference and never changes it. A tap anywhere
 * on the row passes the folder at the holder's current adapter position, together with that
 * position, to folderonclicklistener.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.FolderModel;

import java.util.ArrayList;

/**
 * List of music folders with their paths.
 */
public class MyFilesAdapter extends RecyclerView.Adapter<MyFilesAdapter.FolderViewHolder> {

    public interface MyFilesItemClickListener {
        /**
         * myposition is the adapter position at tap time, an index into the same list that was
         * passed to the constructor.
         */
        void folderonclicklistener(FolderModel folder, int myposition);
    }

    private ArrayList<FolderModel> folderList;
    private MyFilesItemClickListener listener;

    public MyFilesAdapter(Context context, ArrayList<FolderModel> folderList, MyFilesItemClickListener listener) {
        this.folderList = folderList;
        this.listener = listener;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        FolderModel model = folderList.get(position);
        holder.rowIcon.setImageResource(R.drawable.ic_action_folder);
        holder.rowTitle.setText(model.getFolderName());
        // The subtitle is set visible on every bind, so a recycled row always shows the path line.
        holder.rowSubtitle.setText(model.getFolderPath());
        holder.rowSubtitle.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView rowIcon;
        TextView rowTitle;
        TextView rowSubtitle;

        FolderViewHolder(View itemView) {
            super(itemView);
            rowIcon = itemView.findViewById(R.id.rowIcon);
            rowTitle = itemView.findViewById(R.id.rowTitle);
            rowSubtitle = itemView.findViewById(R.id.rowSubtitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps during removal or before layout return NO_POSITION and are ignored, so
                    // no out-of-range lookup happens.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.folderonclicklistener(folderList.get(position), position);
                    }
                }
            });
        }
    }
}

/*
 * Backs the reorderable play queue, whose rows show title, artist, duration and art. A touch
 * helper calls onItemMove, onItemDismiss and onDrop through ItemTouchHelperAdapter. Pressing a
 * row's drag handle asks dragListener to start a drag. Each move step swaps queueList in place and
 * notifies the view, and onDrop hands the reordered list to QueuePlaylist.trackMoved. Dismissal
 * only takes the song out of queueList and the view. Taps on the row go to clickListener with the
 * song, its position and the row view.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.presenters.ItemTouchHelperAdapter;
import com.pelnotra.online.offline.bestquality.presenters.ItemTouchHelperViewHolder;
import com.pelnotra.online.offline.bestquality.presenters.OnStartDragListener;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListener;
import com.pelnotra.online.offline.bestquality.utils.Utility;
import com.pelnotra.online.offline.bestquality.views.activity.QueuePlaylist;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The play queue: rows are dragged by their handle to reorder and swiped away to remove.
 */
public class QueuePlaylistAdapter extends RecyclerView.Adapter<QueuePlaylistAdapter.QueueViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Shared with the caller by reference, so reorders and removals made here change the caller's
     * list as well.
     */
    private ArrayList<SongInfoModel> queueList;
    private OnStartDragListener dragListener;
    private SongClickListener clickListener;
    private QueuePlaylist queuePlaylist;

    public QueuePlaylistAdapter(Context context, ArrayList<SongInfoModel> queueList, OnStartDragListener dragListener,
                                SongClickListener clickListener, QueuePlaylist queuePlaylist) {
        this.queueList = queueList;
        this.dragListener = dragListener;
        this.clickListener = clickListener;
        this.queuePlaylist = queuePlaylist;
    }

    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue_song, parent, false);
        return new QueueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position) {
        SongInfoModel model = queueList.get(position);
        holder.queueTitle.setText(model.getSongName());
        holder.queueArtist.setText(model.getArtistName());
        holder.queueDuration.setText(Utility.convertDuration(model.getDuration()));
        Glide.with(holder.itemView.getContext())
                .load(model.getAlbumIDArtwork())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(holder.queueArt);
    }

    @Override
    public int getItemCount() {
        return queueList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps move one item while shifting the others by one. Example: moving from 1 to
        // 3 swaps (1,2) then (2,3), so the item at 1 ends at 3 and the former items at 2 and 3 end
        // at 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(queueList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(queueList, i, i - 1);
            }
        }
        // Returning true tells the caller the move was applied.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // position must be a valid index; notifyItemRemoved right after the removal keeps the data
        // and the view in step.
        queueList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onDrop() {
        // Called when the drag ends, so trackMoved sees the final order rather than every
        // intermediate step.
        queuePlaylist.trackMoved(queueList);
    }

    public class QueueViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        LinearLayout queueRow;
        ImageView queueDragHandle;
        ImageView queueArt;
        TextView queueTitle;
        TextView queueArtist;
        TextView queueDuration;

        QueueViewHolder(View itemView) {
            super(itemView);
            queueRow = itemView.findViewById(R.id.queueRow);
            queueDragHandle = itemView.findViewById(R.id.queueDragHandle);
            queueArt = itemView.findViewById(R.id.queueArt);
            queueTitle = itemView.findViewById(R.id.queueTitle);
            queueArtist = itemView.findViewById(R.id.queueArtist);
            queueDuration = itemView.findViewById(R.id.queueDuration);

            queueRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.onClick(queueList.get(position), position, queueRow);
                    }
                }
            });
            // Attached to the handle only, so dragging begins from the handle while the rest of
            // the row stays tappable.
            queueDragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int position = getAdapterPosition();
                    // Only the initial finger down starts the drag; returning false leaves the
                    // event for other handlers.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && position != RecyclerView.NO_POSITION) {
                        dragListener.onStartDrag(QueueViewHolder.this, queueList.get(position));
                    }
                    return false;
                }
            });
        }

        @Override
        public void onItemSelected() {
            // onItemSelected and onItemClear come through ItemTouchHelperViewHolder: the row is
            // tinted while it is held and made transparent again once released.
            queueRow.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.translucent_black2));
        }

        @Override
        public void onItemClear() {
            queueRow.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}

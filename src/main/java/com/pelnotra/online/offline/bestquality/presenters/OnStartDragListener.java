/*
 * A drag-start callback that receives a row's RecyclerView holder and its SongInfoModel, so one
 * call carries both the view and the song data.
 */
package com.pelnotra.online.offline.bestquality.presenters;

import android.support.v7.widget.RecyclerView;

import com.pelnotra.online.offline.bestquality.models.SongInfoModel;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder, SongInfoModel songInfoModel);
}

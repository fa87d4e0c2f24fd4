/*
 * Per-song action callbacks that all take a SongInfoModel; onClick and OnLongClick also pass the
 * position and the row's LinearLayout, while playNow and deleteSong pass only the position.
 */
package com.pelnotra.online.offline.bestquality.presenters;

import android.widget.LinearLayout;

import com.pelnotra.online.offline.bestquality.models.SongInfoModel;

public interface SongClickListener {
    void onClick(SongInfoModel model, int position, LinearLayout view);
    void OnLongClick(SongInfoModel model, int position, LinearLayout view);
    void playNow(SongInfoModel model, int position);
    void addToPlaylist(SongInfoModel model);
    void setRingtone(SongInfoModel model);
    void editTags(SongInfoModel model);
    void shareSong(SongInfoModel model);
    void deleteSong(SongInfoModel model, int position);
}

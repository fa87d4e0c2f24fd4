/*
 * Song callbacks that, unlike SongClickListener, pass the whole ArrayList of songs along with each
 * model and position, so the receiver gets the full list alongside the chosen item.
 */
package com.pelnotra.online.offline.bestquality.presenters;

import com.pelnotra.online.offline.bestquality.models.SongInfoModel;

import java.util.ArrayList;

public interface SongClickListenerOnline {
    void onClick(SongInfoModel model, int position, ArrayList<SongInfoModel> songList);
    void playNow(SongInfoModel model, int position, ArrayList<SongInfoModel> songList);
    void addToPlaylist(SongInfoModel model, int position, ArrayList<SongInfoModel> songList);
}

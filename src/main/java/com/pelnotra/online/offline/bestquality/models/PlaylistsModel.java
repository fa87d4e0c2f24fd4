/*
 * Holds a playlist label and a numeric id, both replaceable by setters.
 */
package com.pelnotra.online.offline.bestquality.models;

public class PlaylistsModel {
    String playlistTypes;
    long playlistID;

    /**
     * The one-argument form leaves playlistID at its default of 0, so code needing a real id must
     * use the two-argument constructor.
     */
    public PlaylistsModel(String playlistTypes) {
        this.playlistTypes = playlistTypes;
    }

    public PlaylistsModel(String playlistTypes, long playlistID) {
        this.playlistTypes = playlistTypes;
        this.playlistID = playlistID;
    }

    public long getPlaylistID() {
        return playlistID;
    }

    public String getPlaylistTypes() {
        return playlistTypes;
    }

    public void setPlaylistID(long playlistID) {
        this.playlistID = playlistID;
    }

    public void setPlaylistTypes(String playlistTypes) {
        this.playlistTypes = playlistTypes;
    }
}

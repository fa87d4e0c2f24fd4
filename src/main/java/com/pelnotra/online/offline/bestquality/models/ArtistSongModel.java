/*
 * Holds either an album row for an artist (artist name, album name, album id, art Uri, song count)
 * or just one default text, depending on which constructor builds it; every field stays reachable
 * through getters and setters.
 */
package com.pelnotra.online.offline.bestquality.models;

import android.net.Uri;

public class ArtistSongModel {
    String artistName, albumName,totSongs,byDefault;
    Uri albumArt;
    long albumId;

    /**
     * The id argument fills albumId; byDefault stays null here.
     */
    public ArtistSongModel(String artistName,String albumName, long Id, Uri albumArt,String totSongs) {
        this.artistName = artistName;
        this.albumArt = albumArt;
        this.albumName = albumName;
        this.albumId = Id;
        this.totSongs = totSongs;
    }

    /**
     * Only byDefault is set; the other fields stay null and albumId stays 0, so callers must know
     * which form they hold.
     */
    public ArtistSongModel(String byDefault) {
        this.byDefault = byDefault;
    }

    public Uri getAlbumArt() {
        return albumArt;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getByDefault() {
        return byDefault;
    }

    public String getTotSongs() {
        return totSongs;
    }

    public void setAlbumArt(Uri albumArt) {
        this.albumArt = albumArt;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setByDefault(String byDefault) {
        this.byDefault = byDefault;
    }

    public void setTotSongs(String totSongs) {
        this.totSongs = totSongs;
    }
}

/*
 * Mutable holder for one album: a numeric id and four text values (name, art, song count, artist),
 * all set by the constructor and each replaceable through its own setter, with no checks.
 */
package com.pelnotra.online.offline.bestquality.models;

public class AlbumsModel {
    /**
     * Song count is text, so callers must parse it before any arithmetic or numeric sort.
     */
    private String AlbumArt, totalSongs,artistname;
    private long AlbumId;
    private String AlbumName;

    /**
     * Argument order is id, name, art, count, artist; the three trailing strings share a type, so
     * swapping them still compiles.
     */
    public AlbumsModel(long AlbumId, String AlbumName, String AlbumArt,String totalSongs, String artistname) {
        this.AlbumId = AlbumId;
        this.AlbumName = AlbumName;
        this.AlbumArt = AlbumArt;
        this.totalSongs = totalSongs;
        this.artistname = artistname;
    }

    public String getAlbumArt() {
        return AlbumArt;
    }

    public long getAlbumId() {
        return AlbumId;
    }

    public String getAlbumName() {
        return AlbumName;
    }

    public String getArtistname() {
        return artistname;
    }

    public String getTotalSongs() {
        return totalSongs;
    }
    public void setAlbumArt(String AlbumArt) {
        this.AlbumArt = AlbumArt;
    }

    public void setAlbumId(long AlbumId) {
        this.AlbumId = AlbumId;
    }

    public void setAlbumName(String AlbumName) {
        this.AlbumName = AlbumName;
    }

    public void setArtistname(String artistname) {
        this.artistname = artistname;
    }

    public void setTotalSongs(String totalSongs) {
        this.totalSongs = totalSongs;
    }
}

/*
 * Describes one song (id, title, artist, album, duration, file data, album artwork value, genre,
 * year, a count) and whether it is selected. Three constructors fill different subsets; fields
 * they skip keep Java defaults of null, 0 or false until a setter runs. Implementing Serializable
 * lets the whole object, selection flag included, go through Java serialization.
 */
package com.pelnotra.online.offline.bestquality.models;

import java.io.Serializable;

public class SongInfoModel implements Serializable {
    /**
     * Starts false whichever constructor runs; only setSelected changes it.
     */
    private boolean isSelected = false;

    /**
     * These fields are public, so other code can change them without going through the setters.
     */
    public String SongName, ArtistName, Album, date_added, albumIDArtwork,
            artistID,Genre,SongUrl,data;
    private long songID;
    public long duration;
    private long albumID, genreID;
    private int year;
    private int count;

    /**
     * Leaves album, date, year and album id unset; both songID and artistID are filled, so the
     * artist is known by id as well as by name.
     */
    public SongInfoModel(long songID, String songName, String artistID, String artistName, long duration, String data, String albumIDArtwork) {
        this.songID = songID;
        this.SongName = songName;
        this.ArtistName = artistName;
        this.duration = duration;
        this.data = data;
        this.albumIDArtwork = albumIDArtwork;
        this.artistID = artistID;
    }

    /**
     * The year and albumID parameters are boxed but stored in primitives, so passing null for
     * either throws a NullPointerException during unboxing. artistID stays null here.
     */
    public SongInfoModel(long songID, String songName, String artistName, String date_added, String Album, Integer year, long duration, String data, Long albumID, String albumIDArtwork) {
        this.songID = songID;
        this.SongName = songName;
        this.ArtistName = artistName;
        this.date_added = date_added;
        this.Album = Album;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.albumIDArtwork = albumIDArtwork;
        this.albumID = albumID;
    }

    /**
     * songID stays 0 here, so under equals every object built this way matches every other one and
     * any song whose id is 0.
     */
    public SongInfoModel(long albumID, String album, String albumIDArtwork, String artistName) {
        this.albumID = albumID;
        this.Album = album;
        this.albumIDArtwork = albumIDArtwork;
        this.ArtistName = artistName;
    }

    /**
     * Equality rests on songID alone, whatever the other fields hold. List lookups such as
     * contains, indexOf and remove depend on this, and hashCode follows it for hash sets and maps.
     */
    @Override
    public boolean equals(Object obj) {
        // Override the equals method to compare songs
        return obj instanceof SongInfoModel && ((SongInfoModel) obj).getSongID() == this.getSongID();
    }

    /**
     * Folds the 64-bit id into 32 bits by XORing its high and low halves; for example songID 5
     * gives 5, while songID 4294967297 (high half 1, low half 1) gives 0.
     */
    @Override
    public int hashCode() {
        return (int) (songID ^ (songID >>> 32));
    }

    public String getAlbum() {
        return Album;
    }

    /**
     * Boxes the primitive field, so this never returns null; an unset album id reads as 0.
     */
    public Long getAlbumID() {
        return albumID;
    }

    public String getAlbumIDArtwork() {
        return albumIDArtwork;
    }

    public String getArtistID() {
        return artistID;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public int getCount() {
        return count;
    }

    public String getData() {
        return data;
    }

    public String getDate_added() {
        return date_added;
    }

    public long getDuration() {
        return duration;
    }

    public String getGenre() {
        return Genre;
    }

    public long getGenreID() {
        return genreID;
    }

    public long getSongID() {
        return songID;
    }

    public String getSongName() {
        return SongName;
    }

    public String getSongUrl() {
        return SongUrl;
    }

    public Integer getYear() {
        return year;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAlbum(String album) {
        Album = album;
    }

    /**
     * A null argument throws NullPointerException when unboxed into the primitive field.
     */
    public void setAlbumID(Long albumID) {
        this.albumID = albumID;
    }

    public void setAlbumIDArtwork(String albumIDArtwork) {
        this.albumIDArtwork = albumIDArtwork;
    }

    public void setArtistID(String artistID) {
        this.artistID = artistID;
    }

    public void setArtistName(String artistName) {
        ArtistName = artistName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGenre(String genre) {
        Genre = genre;
    }

    public void setGenreID(long genreID) {
        this.genreID = genreID;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSongID(long songID) {
        this.songID = songID;
    }

    public void setSongName(String songName) {
        SongName = songName;
    }

    public void setSongUrl(String songUrl) {
        SongUrl = songUrl;
    }

    /**
     * As with setAlbumID, null throws NullPointerException on unboxing.
     */
    public void setYear(Integer year) {
        this.year = year;
    }
}

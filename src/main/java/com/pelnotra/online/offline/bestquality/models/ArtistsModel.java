/*
 * Carries an artist's name and ID plus optional artwork, album count and track count, and can be
 * passed through an Android Parcel. Three constructors fill different subsets, leaving the rest
 * null. Parceling writes and reads only name, tracks and ID, in that order, so artwork and albums
 * come back null after a round trip.
 */
package com.pelnotra.online.offline.bestquality.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtistsModel implements Parcelable {
    String artistsName, artistArtwork,artistTracks,artistID, artistAlbums;

    public ArtistsModel(String artistsName, String artistID) {
        this.artistsName = artistsName;
        this.artistID = artistID;
    }

    /**
     * Unlike the other constructors, the ID comes before the name here.
     */
    public ArtistsModel(String artistID, String artistsName, String artistArtwork) {
        this.artistsName = artistsName;
        this.artistArtwork = artistArtwork;
        this.artistID = artistID;
    }

    /**
     * Name comes first, then ID, then the album and track counts as text.
     */
    public ArtistsModel(String artistsName,String artistID,String artistAlbums,String artistTracks) {
        this.artistsName = artistsName;
        this.artistID = artistID;
        this.artistAlbums = artistAlbums;
        this.artistTracks = artistTracks;
    }

    /**
     * Reads must follow the order writeToParcel used (name, tracks, ID); reordering either side
     * swaps values without any error.
     */
    protected ArtistsModel(Parcel in) {
        artistsName = in.readString();
        artistTracks = in.readString();
        artistID = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays when unparceling.
     */
    public static final Creator<ArtistsModel> CREATOR = new Creator<ArtistsModel>() {
        @Override
        public ArtistsModel createFromParcel(Parcel in) {
            return new ArtistsModel(in);
        }

        @Override
        public ArtistsModel[] newArray(int size) {
            return new ArtistsModel[size];
        }
    };

    public String getArtistAlbums() {
        return artistAlbums;
    }

    public String getArtistArtwork() {
        return artistArtwork;
    }

    public String getArtistID() {
        return artistID;
    }

    public String getArtistTracks() {
        return artistTracks;
    }

    public String getArtistsName() {
        return artistsName;
    }

    public void setArtistAlbums(String artistAlbums) {
        this.artistAlbums = artistAlbums;
    }

    public void setArtistArtwork(String artistArtwork) {
        this.artistArtwork = artistArtwork;
    }

    public void setArtistID(String artistID) {
        this.artistID = artistID;
    }

    public void setArtistTracks(String artistTracks) {
        this.artistTracks = artistTracks;
    }

    public void setArtistsName(String artistsName) {
        this.artistsName = artistsName;
    }

    /**
     * Zero says the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artistsName);
        dest.writeString(artistTracks);
        dest.writeString(artistID);
    }
}

/*
 * Pairs a numeric genre id with its name; the constructor takes the id first, and both values can
 * be replaced by setters.
 */
package com.pelnotra.online.offline.bestquality.models;

public class GenresModel {
    String genreName;
    long genreId;

    public GenresModel(long genreId,String genreName) {
        this.genreName = genreName;
        this.genreId = genreId;
    }

    public long getGenreId() {
        return genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }
}

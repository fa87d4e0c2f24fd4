/*
 * Wraps one song name in a mutable object; the constructor and setter store it as given, with no
 * checks.
 */
package com.pelnotra.online.offline.bestquality.models;

public class GenreSongModel {
    String songName;

    public GenreSongModel(String songName) {
        this.songName = songName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }
}

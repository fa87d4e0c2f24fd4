/*
 * Static helpers. convertDuration turns a millisecond count into a minutes:seconds string, and two
 * getters fill one shared static list with fixed ArtistsModel entries and return it. getArtists
 * loads thirty entries, and getFirstSixArtists loads the first six of those with the same
 * arguments in the same order. Both getters clear and refill the same list object, so a reference
 * obtained from either call changes whenever either getter runs again.
 */
package com.pelnotra.online.offline.bestquality.utils;

import com.pelnotra.online.offline.bestquality.models.ArtistsModel;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so no instance is needed to use any of them.
 */
public class Utility {

    /**
     * A single backing list reused by both getters; it is never reassigned, so every reference
     * they return points at this one object.
     */
    private static ArrayList<ArtistsModel> ArtistsList = new ArrayList<>();

    /**
     * Minutes are not wrapped into hours, so long durations give large minute counts: 3,725,000 ms
     * gives 62:05.
     */
    public static String convertDuration(long duration) {
        // Whole minutes come first, then seconds taken modulo 60 and padded to two digits. For
        // 125,000 ms, toMinutes gives 2 and toSeconds gives 125, and 125 % 60 = 5, so the result
        // is 2:05.
        return String.format("%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) % 60);
    }
    /**
     * Returns the shared list holding thirty entries; a caller that keeps this list and later
     * calls getFirstSixArtists will see it cut down to six.
     */
    public static ArrayList<ArtistsModel> getArtists(){
        // Clearing first stops repeated calls from stacking entries; without it, a second call
        // would leave sixty entries in the list.
        ArtistsList.clear();
        // Every entry passes the same id string "123", so the id cannot tell entries apart; only
        // the name and image address differ.
        ArtistsList.add(new ArtistsModel("123","Ed Sheeran","https://lastfm-img2.akamaized.net/i/u/300x300/8b7b5dfd1ab9a226b99a3bdf8c4a8aa0.png"));
        ArtistsList.add(new ArtistsModel("123","Ariana Grande","https://lastfm-img2.akamaized.net/i/u/300x300/ed454ab2d36847308829b9f808934328.png"));
        ArtistsList.add(new ArtistsModel("123","Bruno Mars","https://lastfm-img2.akamaized.net/i/u/300x300/0613244127af0a22c9708c3c47e0d07f.png"));
        ArtistsList.add(new ArtistsModel("123","Maroon 5","https://lastfm-img2.akamaized.net/i/u/300x300/b52cbd4385188218d2e810bb2f472a39.png"));
        ArtistsList.add(new ArtistsModel("123","Twenty One Pilots","https://lastfm-img2.akamaized.net/i/u/300x300/869a7ebc336fd39b2cad95db9f8748c1.png"));
        ArtistsList.add(new ArtistsModel("123","Eminem","https://lastfm-img2.akamaized.net/i/u/300x300/bd5954353d11e3954d39aa238315a9b1.png"));
        ArtistsList.add(new ArtistsModel("123","Camila Cabello","https://lastfm-img2.akamaized.net/i/u/300x300/8b33b621c7e4f68f2771d5f9966aaf05.png"));
        ArtistsList.add(new ArtistsModel("123","Drake","https://lastfm-img2.akamaized.net/i/u/300x300/c128db7554505879c9dc4da25c1edb24.png"));
        ArtistsList.add(new ArtistsModel("123","Taylor Swift","https://lastfm-img2.akamaized.net/i/u/300x300/79922cd91fef43340156f8eec51a2615.png"));
        ArtistsList.add(new ArtistsModel("123","The Weeknd","https://lastfm-img2.akamaized.net/i/u/300x300/5e2ae8b921286cae40d5e68f3cdfcd57.png"));
        ArtistsList.add(new ArtistsModel("123","Selena Gomez","https://lastfm-img2.akamaized.net/i/u/300x300/080d71bfcacc6049e95916f9ba2bd8e1.png"));
        ArtistsList.add(new ArtistsModel("123","Imagine Dragons","https://lastfm-img2.akamaized.net/i/u/300x300/1eb801e05f94c5981da3b3f546cc9cd6.png"));
        ArtistsList.add(new ArtistsModel("123","The Chainsmokers","https://lastfm-img2.akamaized.net/i/u/300x300/2b2db61472e1c0e0e093f272a1fe7aff.png"));
        ArtistsList.add(new ArtistsModel("123","David Guetta","https://lastfm-img2.akamaized.net/i/u/300x300/53ceb25e60f5df4a95bf6805e8dec859.png"));
        ArtistsList.add(new ArtistsModel("123","Coldplay","https://lastfm-img2.akamaized.net/i/u/300x300/3aa0fd17bc58e2a125f8008520415053.png"));
        ArtistsList.add(new ArtistsModel("123","Linkin Park","https://lastfm-img2.akamaized.net/i/u/300x300/299d2d8dcfe43deaee108f1c4790e877.png"));
        ArtistsList.add(new ArtistsModel("123","Clean Bandit","https://lastfm-img2.akamaized.net/i/u/300x300/86a2148d3315e69820af83da7297d05f.png"));
        ArtistsList.add(new ArtistsModel("123","Chris Brown","https://lastfm-img2.akamaized.net/i/u/300x300/2fb9d179ddc64c2cbaaa177a04e516a6.png"));
        ArtistsList.add(new ArtistsModel("123","Katy Perry","https://y.gtimg.cn/music/photo_new/T001R300x300M000004PTEQR3C16SV.jpg"));
        ArtistsList.add(new ArtistsModel("123","Calvin Harris","https://lastfm-img2.akamaized.net/i/u/300x300/8bee6447be65b154bceb7ed26a35e177.png"));
        ArtistsList.add(new ArtistsModel("123","Dua Lipa","https://lastfm-img2.akamaized.net/i/u/300x300/ddf63724430bec8230927e052e25e839.png"));
        ArtistsList.add(new ArtistsModel("123","Martin Garrix","https://lastfm-img2.akamaized.net/i/u/300x300/377dc91ffe8573ba3be7ac1fc056533e.png"));
        ArtistsList.add(new ArtistsModel("123","6ix9ine","https://lastfm-img2.akamaized.net/i/u/300x300/eaf4c57ad2c0359cb1e60bdb899a687c.png"));
        ArtistsList.add(new ArtistsModel("123","Post Malone","https://lastfm-img2.akamaized.net/i/u/300x300/3f614bae6b45496c00b8c9c776106a7d.png"));
        ArtistsList.add(new ArtistsModel("123","Cardi B","https://y.gtimg.cn/music/photo_new/T001R300x300M000003KiJMA3QCdjW.jpg"));
        ArtistsList.add(new ArtistsModel("123","Halsey","https://y.gtimg.cn/music/photo_new/T001R300x300M000001cH2lT4Uh8QS.jpg?max_age=2592000"));
        ArtistsList.add(new ArtistsModel("123","Shawn Mendes","https://lastfm-img2.akamaized.net/i/u/300x300/a107ca58bf35ea4782138b06ebf75c63.png"));
        ArtistsList.add(new ArtistsModel("123","Charlie Puth","https://lastfm-img2.akamaized.net/i/u/300x300/0b1d0eaf6263b09f08e7c8224643841b.png"));
        ArtistsList.add(new ArtistsModel("123","Kendrick Lamar","https://lastfm-img2.akamaized.net/i/u/300x300/f909173b9120ae424d24b875e7563cf2.png"));
        ArtistsList.add(new ArtistsModel("123","Bebe Rexha","https://lastfm-img2.akamaized.net/i/u/300x300/0d44316aae16aa63b95c025a9de21432.png"));

      // The field itself is returned rather than a copy, so changes the caller makes to it also
      // change what the next caller sees until a getter clears it.
      return ArtistsList;
    }
    /**
     * Uses the same list and the same clearing step, but adds only the first six entries of
     * getArtists, with identical arguments and order.
     */
    public static ArrayList<ArtistsModel> getFirstSixArtists(){
        // Besides preventing duplicates, this drops the other twenty-four entries left by an
        // earlier getArtists call.
        ArtistsList.clear();
        ArtistsList.add(new ArtistsModel("123","Ed Sheeran","https://lastfm-img2.akamaized.net/i/u/300x300/8b7b5dfd1ab9a226b99a3bdf8c4a8aa0.png"));
        ArtistsList.add(new ArtistsModel("123","Ariana Grande","https://lastfm-img2.akamaized.net/i/u/300x300/ed454ab2d36847308829b9f808934328.png"));
        ArtistsList.add(new ArtistsModel("123","Bruno Mars","https://lastfm-img2.akamaized.net/i/u/300x300/0613244127af0a22c9708c3c47e0d07f.png"));
        ArtistsList.add(new ArtistsModel("123","Maroon 5","https://lastfm-img2.akamaized.net/i/u/300x300/b52cbd4385188218d2e810bb2f472a39.png"));
        ArtistsList.add(new ArtistsModel("123","Twenty One Pilots","https://lastfm-img2.akamaized.net/i/u/300x300/869a7ebc336fd39b2cad95db9f8748c1.png"));
        ArtistsList.add(new ArtistsModel("123","Eminem","https://lastfm-img2.akamaized.net/i/u/300x300/bd5954353d11e3954d39aa238315a9b1.png"));

        // Returns the same object that getArtists returns, so a reference held from either getter
        // now holds these six entries.
        return ArtistsList;
    }


}

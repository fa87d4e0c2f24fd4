/*
 * Each constant but FANBURST_ID is an action string made of the app package prefix plus a suffix.
 * Nothing here computes or checks them; they exist only so that every sender and matcher uses the
 * same literal.
 */
package com.pelnotra.online.offline.bestquality.utils;

/**
 * The class holds only public static final Strings and keeps no state.
 */
public class ConstantsForBroadCast {
    /**
     * Every value in this class is distinct, so code comparing an incoming action against these
     * constants can tell each one apart. Giving a new constant an existing value would make two
     * actions impossible to tell apart.
     */
    public static final String ACTION_PLAY_PREVIOUS = "com.pelnotra.online.offline.bestquality.ACTION_PLAY_PREVIOUS";
    public static final String ACTION_PLAY_PLAY_PAUSE = "com.pelnotra.online.offline.bestquality.ACTION_PLAY_PLAY_PAUSE";
    public static final String ACTION_PLAY_NEXT = "com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT";
    public static final String ACTION_PLAY_SEEKBAR = "com.pelnotra.online.offline.bestquality.ACTION_PLAY_SEEKBAR";
    public static final String ACTION_PLAY_FROM_NOTI = "com.pelnotra.online.offline.bestquality.ACTION_PLAY_FROM_NOTI";
    public static final String ACTION_PAUSE_FROM_NOTI = "com.pelnotra.online.offline.bestquality.ACTION_PAUSE_FROM_NOTI";
    public static final String ACTION_PLAY_SHUFFLE_ALL = "com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL";
    public static final String ACTION_PLAY_SHARE = "com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHARE";
    public static final String ACTION_PLAY_SLIDE_PLAY_PAUSE = "com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE";
    public static final String ACTION_UPDATE_FAV = "com.pelnotra.online.offline.bestquality.ACTION_UPDATE_FAV";
    public static final String ACTION_UPDATE_SONG_TAGS = "com.pelnotra.online.offline.bestquality.ACTION_UPDATE_SONG_TAGS";
    public static final String UPDATE_MAINACTIVITY_VIEWPAGER = "com.pelnotra.online.offline.bestquality.UPDATE_MAINACTIVITY_VIEWPAGER";
    public static final String ACTION_KILL_APP = "com.pelnotra.online.offline.bestquality.ACTION_KILL_APP";
    public static final String ACTION_UPDATE_SONG_DURATION_FILTER = "com.pelnotra.online.offline.bestquality.ACTION_UPDATE_SONG_DURATION_FILTER";
    public static final String ACTION_UPDATE_SONG_FOLDER_FILTER = "com.pelnotra.online.offline.bestquality.ACTION_UPDATE_SONG_FOLDER_FILTER";
    public static final String ACTION_CHANGE_BACKGROUND = "com.pelnotra.online.offline.bestquality.ACTION_CHANGE_BACKGROUND";
    /**
     * Unlike its neighbours, this value has no package prefix and does not follow the action-name
     * pattern, so it is a different kind of constant from the rest.
     */
    public static final String FANBURST_ID = "YOUR_FANBURST_CLIENT_ID";
    public static final String ACTION_UPDATE_PLAYLIST_NAME = "com.pelnotra.online.offline.bestquality.ACTION_UPDATE_PLAYLIST_NAME";
    /**
     * The value ends in EQUALIZER_SWITCH without the ACTION_ segment that the constant name has,
     * so values cannot be rebuilt from constant names.
     */
    public static final String ACTION_EQUALIZER_SWITCH = "com.pelnotra.online.offline.bestquality.EQUALIZER_SWITCH";
    /**
     * The _WIDGET variants have values separate from ACTION_PLAY_PREVIOUS, ACTION_PLAY_NEXT and
     * ACTION_PLAY_SLIDE_PLAY_PAUSE, so a match on one never matches its counterpart.
     */
    public static final String ACTION_PLAY_PREVIOUS_WIDGET = "com.pelnotra.online.offline.bestquality.ACTION_PLAY_PREVIOUS_WIDGET";
    public static final String ACTION_PLAY_NEXT_WIDGET = "com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT_WIDGET";
    public static final String ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET = "com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET";
    public static final String ACTION_SLIDE_UP = "com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP";
    public static final String ACTION_SLIDE_DOWN = "com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN";

}

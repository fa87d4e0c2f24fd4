package com.pelnotra.online.offline.bestquality;

/**
 * Whether the player is playing or paused, for the notification.
 */
public enum PlaybackStatus {
    PLAYING,
    PAUSED
}

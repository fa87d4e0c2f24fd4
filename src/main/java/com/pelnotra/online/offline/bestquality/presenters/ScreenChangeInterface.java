/*
 * A single callback that takes an int screen value for the now-playing view.
 */
package com.pelnotra.online.offline.bestquality.presenters;

public interface ScreenChangeInterface {
    void updateNowPlayingScreen(int screen);
}

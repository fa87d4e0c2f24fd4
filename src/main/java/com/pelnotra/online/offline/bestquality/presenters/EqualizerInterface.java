/*
 * Callback contract for equalizer state: an on/off flag, a level for a numbered band, and a preset
 * chosen by position.
 */
package com.pelnotra.online.offline.bestquality.presenters;

public interface EqualizerInterface {
    public void updateEqualizerStatus(boolean condition);
    public void updateBandLevels(int bandNo,int progress);
    public void setPresets(int position);
}

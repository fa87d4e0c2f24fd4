/*
 * A click callback that passes a TopChartsModel together with its int position.
 */
package com.pelnotra.online.offline.bestquality.presenters;

import com.pelnotra.online.offline.bestquality.models.TopChartsModel;

public interface TopChartsListener {
    void onTopChartsClickedListener(TopChartsModel model, int position);
}

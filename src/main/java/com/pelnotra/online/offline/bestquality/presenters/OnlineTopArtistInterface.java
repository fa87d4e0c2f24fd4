/*
 * A click callback that passes an ArtistsModel together with its int position.
 */
package com.pelnotra.online.offline.bestquality.presenters;

import com.pelnotra.online.offline.bestquality.models.ArtistsModel;

public interface OnlineTopArtistInterface {
    public void onClickListener(ArtistsModel model, int position);

}

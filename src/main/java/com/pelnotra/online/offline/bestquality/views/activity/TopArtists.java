/*
 * Shows the artists from Utility.getArtists in a two-column grid. Tapping an artist opens
 * NewSongsAll in artist mode through intent extras.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.ContextWrapper;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.ArtistsModel;
import com.pelnotra.online.offline.bestquality.presenters.OnlineTopArtistInterface;
import com.pelnotra.online.offline.bestquality.utils.Utility;
import com.pelnotra.online.offline.bestquality.views.adapters.OnlineArtistsAdapter;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Grid of all the top artists; a tap opens the artist's songs.
 */
public class TopArtists extends AppCompatActivity implements OnlineTopArtistInterface {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_grid);

        ((TextView) findViewById(R.id.topGridTitle)).setText(R.string.Top_artists);
        findViewById(R.id.topGridBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Utility refills one shared list on every call, so this screen keeps its own copy.
        ArrayList<ArtistsModel> artists = new ArrayList<>(Utility.getArtists());
        RecyclerView recyclerView = findViewById(R.id.topGridRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The activity is both the context and the click listener that the adapter calls.
        recyclerView.setAdapter(new OnlineArtistsAdapter(artists, this, this));
    }

    @Override
    public void onClickListener(ArtistsModel model, int position) {
        Intent intent = new Intent(this, NewSongsAll.class);
        // NewSongsAll enters artist mode when either the ID or the name extra is present; it
        // builds its search from the name and shows the art as the header image.
        intent.putExtra("ArtistsID", model.getArtistID());
        intent.putExtra("ArtistsName", model.getArtistsName());
        intent.putExtra("ArtistsArt", model.getArtistArtwork());
        startActivity(intent);
        // The slide transition is set right after startActivity so it applies to this screen
        // change.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}

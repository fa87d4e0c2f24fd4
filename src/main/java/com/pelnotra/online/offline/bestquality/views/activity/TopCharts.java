/*
 * Shows a fixed list of six charts in a two-column grid. A tap opens NewSongsAll in chart mode,
 * passing the chart's name and artwork.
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
import com.pelnotra.online.offline.bestquality.models.TopChartsModel;
import com.pelnotra.online.offline.bestquality.presenters.TopChartsListener;
import com.pelnotra.online.offline.bestquality.views.adapters.TopChartsAdapter;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Grid of the six top charts; a tap opens the chart's songs.
 */
public class TopCharts extends AppCompatActivity implements TopChartsListener {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_grid);

        ((TextView) findViewById(R.id.topGridTitle)).setText(R.string.Top_charts);
        findViewById(R.id.topGridBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The same six charts as the Online tab.
        ArrayList<TopChartsModel> charts = new ArrayList<>();
        charts.add(new TopChartsModel("Spotify", "https://i.imgur.com/714sznO.png"));
        charts.add(new TopChartsModel("iTunes", "https://i.imgur.com/2sGcZ6D.png"));
        charts.add(new TopChartsModel("Billboard", "https://i.imgur.com/1ghsYSj.png"));
        charts.add(new TopChartsModel("BBC UK", "https://i.imgur.com/b7ts1ps.png"));
        charts.add(new TopChartsModel("Mnet K-pop", "https://i.imgur.com/2mtLVhh.png"));
        charts.add(new TopChartsModel("Hito Chinese", "https://i.imgur.com/x0DqGHb.png"));

        RecyclerView recyclerView = findViewById(R.id.topGridRecyclerView);
        // Two columns give three rows for the six charts.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new TopChartsAdapter(charts, this, this, 1));
    }

    @Override
    public void onTopChartsClickedListener(TopChartsModel model, int position) {
        Intent intent = new Intent(this, NewSongsAll.class);
        // The ChartsName extra puts NewSongsAll in chart mode, where the name is used both as the
        // title and as the track search query; ChartArt becomes its header image.
        intent.putExtra("ChartsName", model.getChartName());
        intent.putExtra("ChartArt", model.getArtwork());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}

/*
 * Takes words typed by the user and opens the online search with them as the query, refusing empty
 * input with a toast.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnotra.online.offline.bestquality.ContextWrapper;
import com.pelnotra.online.offline.bestquality.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Identifies a song from words the user types, by handing them to the online search.
 */
public class SongIdentificationActivity extends AppCompatActivity {

    private EditText identifySongWords;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_identification);

        identifySongWords = findViewById(R.id.identifySongWords);

        findViewById(R.id.backFromIdentifySong).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.identifySongButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty.
                String words = identifySongWords.getText().toString().trim();
                if (words.isEmpty()) {
                    Toast.makeText(SongIdentificationActivity.this, R.string.Identify_song_empty, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(SongIdentificationActivity.this, SearchSongOnline.class);
                    // The words travel as the "Resultquery" extra, the key under which the search
                    // screen must look for them.
                    intent.putExtra("Resultquery", words);
                    startActivity(intent);
                }
            }
        });
    }
}

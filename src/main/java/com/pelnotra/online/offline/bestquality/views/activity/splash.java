package com.pelnotra.online.offline.bestquality.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Launcher: applies the saved font, opens MainActivity and closes itself.
 */
public class splash extends AppCompatActivity {
    // In AppearanceSettings' order: the stored font is an index into this list.
    private static final String[] FONTS = {"Raleway", "Lato", "Quicksand", "CaviarDreams", "Walkway"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/" + FONTS[new StorageUtil(this).getFont()] + ".ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

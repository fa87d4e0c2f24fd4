/*
 * Shows the audio settings screen and keeps it in step with the values stored through StorageUtil.
 * On create, each of the four switches is first set from its stored value and only then given this
 * activity as its listener, so loading the screen writes nothing back. After that, every toggle
 * passes through onCheckedChanged, which saves the new state for the matching switch. The lyrics
 * dialog saves the picked source index in the same store. The window flags follow the stored
 * full-screen setting.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pelnotra.online.offline.bestquality.ContextWrapper;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity class which displays all audio or other settings a user might need
 */

public class AudioSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Declaration of all components and data structures
     */

    private StorageUtil storageUtil;

    /**
     * on back pressed method
     *
     * @param v -> back image id
     */

    public void goBackAudioSetings(View v) {
        onBackPressed();
    }


    /**
     * lyrics source (online, downloaded)
     * @param view -> lyrics support image view
     */

    public void lyricsSupportOnClick(View view) {

        // Index 0 is the online source and index 1 the downloaded one; the stored lyrics value is
        // passed as the checked index, so it must be 0 or 1 for an item to appear preselected.
        final String[] songSetting = new String[]
                {getString(R.string.Online_heading),getString(R.string.Downloaded_offline)};

        AlertDialog.Builder builder = new AlertDialog.Builder(AudioSettings.this,R.style.MyListDialogStyle)
                .setSingleChoiceItems(songSetting, storageUtil.getLyricsSupport(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The list has only two items, so which is 0 or 1 and either branch saves
                        // it; the dialog closes after any pick.
                        if (which == 0)
                        {
                            storageUtil.setLyricsSupport(which);

                        }

                        else if (which == 1)
                        {
                            storageUtil.setLyricsSupport(which);
                        }
                        dialog.dismiss();
                    }
                });

        // Cancel closes the dialog without touching the stored lyrics source.
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        // The background is set after create() so the dialog's window exists and the translucent
        // color replaces the style's own background.
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        alertDialog.show();
    }


    /**
     * uses to initialize switch on and off
     *
     * @param compoundButton given as xml view
     * @param state of the switch if its switched on or off
     */

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean state) {

        // The ids are checked one after another, and each switch matches only its own id, so one
        // setting is saved per call; for example, turning off autoPlaySwitch calls
        // setAutoplaySwitch(false).
        if (compoundButton.getId() == R.id.pauseOnPCSwitch) {
            storageUtil.setPauseOnPCSwitch(state);
        }

        if (compoundButton.getId() == R.id.resumeAferPCSwitch) {
            storageUtil.setResumeAfterPCSwitch(state);
        }

        if (compoundButton.getId() == R.id.headphonePluggedSwitch) {
            storageUtil.setPauseHeadphone(state);
        }

        if (compoundButton.getId() == R.id.autoPlaySwitch) {
            storageUtil.setAutoplaySwitch(state);
        }


    }



    /**
     * related to languages
     * @param newBase current context
     */

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is applied to the base context first, and the font wrapper then
        // wraps that result, so both take effect before onCreate runs.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase,
                ContextWrapper.getLang(newBase))));
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find no
        // switches.
        setContentView(R.layout.activity_audio_settings);


        /**
         * initialize the shared preferences thing
         */

        storageUtil = new StorageUtil(AudioSettings.this);


        /**
         *  initialize all the components
         */


        ((Switch) findViewById(R.id.pauseOnPCSwitch)).setChecked(storageUtil.getPauseOnPCSwitch());
        ((Switch) findViewById(R.id.resumeAferPCSwitch)).setChecked(storageUtil.getResumeAfterPCSwitch());
        ((Switch) findViewById(R.id.headphonePluggedSwitch)).setChecked(storageUtil.getPauseHeadphone());
        ((Switch) findViewById(R.id.autoPlaySwitch)).setChecked(storageUtil.getAutoplaySwitch());

        ((Switch) findViewById(R.id.pauseOnPCSwitch)).setOnCheckedChangeListener(this);
        ((Switch) findViewById(R.id.resumeAferPCSwitch)).setOnCheckedChangeListener(this);
        ((Switch) findViewById(R.id.headphonePluggedSwitch)).setOnCheckedChangeListener(this);
        ((Switch) findViewById(R.id.autoPlaySwitch)).setOnCheckedChangeListener(this);

        /**
         * window settings
         */

        if(storageUtil.getFullScreenCheck())
        {
            // Full-screen mode clears the no-limits layout flag and hides the status bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            // With full screen off, the status bar shows again; its color is set to black only on
            // Lollipop and later, because setStatusBarColor needs that level.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

    }

}

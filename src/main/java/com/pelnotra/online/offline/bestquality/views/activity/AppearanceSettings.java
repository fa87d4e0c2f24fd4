/*
 * Shows appearance options and saves each choice through StorageUtil as soon as it is made. Two
 * switches write their adaptive flags on every toggle. The font and tab-swipe-animation pickers
 * store the chosen list position and then open a restart prompt. Confirming that prompt schedules
 * the splash activity through AlarmManager and ends the process, so the app starts again with the
 * saved values. Every handler uses the StorageUtil created in onCreate, so they only work once
 * onCreate has run.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.pelnotra.online.offline.bestquality.ContextWrapper;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppearanceSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{
    private StorageUtil storageUtil;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is first wrapped by ContextWrapper.wrap with the language from
        // ContextWrapper.getLang, then by CalligraphyContextWrapper, so views inflated by this
        // activity see both the chosen language and Calligraphy's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appearance_settings);

        storageUtil = new StorageUtil(AppearanceSettings.this);

        Switch artistAndAlbumAdaptiveSwitch = findViewById(R.id.artistAndAlbumAdaptiveSwitch);
        artistAndAlbumAdaptiveSwitch.setChecked(storageUtil.getAlbumArtistAdaptiveSwitch());
        Switch adaptiveWidgetSwitch = findViewById(R.id.adaptiveWidgetSwitch);
        adaptiveWidgetSwitch.setChecked(storageUtil.getAdaptiveWidgetSwitch());
        // Listeners are attached only after setChecked has restored the stored values, so
        // restoring the switches does not fire onCheckedChanged and write the same values back.
        artistAndAlbumAdaptiveSwitch.setOnCheckedChangeListener(this);
        adaptiveWidgetSwitch.setOnCheckedChangeListener(this);

        // With the full-screen setting on, the status bar is hidden; otherwise full screen is
        // cleared and the status bar is painted black on Lollipop (API 21) and later, where
        // setStatusBarColor exists.
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }

        }
    }

    /**
     * Has the single View parameter that click handlers use, and behaves exactly like the system
     * back button.
     */
    public void goBackAppearance (View view) {
        onBackPressed();
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {

       // Both ids are checked for each event, but only the switch whose id matches has its stored
       // flag updated with the new state.
       if (buttonView.getId() == R.id.artistAndAlbumAdaptiveSwitch) {
           storageUtil.setAlbumArtistAdaptiveSwitch(isChecked);
       }

       if (buttonView.getId() == R.id.adaptiveWidgetSwitch) {
           storageUtil.setAdaptiveWidgetSwitch(isChecked);
       }
    }

    /**
     * Offers five fonts in a single-choice list with the stored index pre-selected; the stored
     * value is the list position, so reordering fontList changes which font each saved index
     * means.
     */
    public void fontSelectionOnClick(View view) {
        final String[] fontList = new String[]{
                "Raleway", "Lato", "Quicksand", "Caviar Dreams", "Walkway",
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);
        builder.setSingleChoiceItems(fontList, storageUtil.getFont(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Every branch stores which unchanged, e.g. tapping "Quicksand" saves 2. The value
                // is saved before the restart prompt opens, so declining the restart still keeps
                // it.
                if (which == 0) {
                    storageUtil.setFont(which);
                }else if(which == 1){
                    storageUtil.setFont(which);
                } else if (which ==2) {
                    storageUtil.setFont(which);
                } else if(which ==3){
                    storageUtil.setFont(which);
                } else if(which == 4){
                    storageUtil.setFont(which);
                }

                dialog.dismiss();
                restartConfirmationBox();
            }
        });

        // Cancel closes the list without saving anything.
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }

    /**
     * Builds a custom dialog from dialog_restart_app: tapping its delete image restarts the app,
     * and tapping its cancel image only closes the dialog, leaving the saved setting for the next
     * launch.
     */
    public void restartConfirmationBox() {
        android.support.v7.app.AlertDialog.Builder builderSingle = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_restart_app, null);
        ImageView delete = (ImageView) view.findViewById(R.id.delete);
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);

        builderSingle.setView(view);
        final android.support.v7.app.AlertDialog dialog = builderSingle.create();
        // A transparent window background lets only the custom layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartMusicana();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Relaunches the app by scheduling the splash activity about 100 ms ahead and then ending the
     * process with System.exit(0), so the new start comes from the alarm. FLAG_CANCEL_CURRENT with
     * request code 98 replaces any earlier pending restart.
     */
    public void restartMusicana() {

        Intent mStartActivity = new Intent(getApplicationContext(), splash.class);
        int mPendingIntentId = 98;
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // If no AlarmManager is returned, no relaunch is scheduled, but the process still exits.
        if (mgr != null) {
            // RTC takes a wall-clock time, which matches System.currentTimeMillis() plus the 100
            // ms delay.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        }
        System.exit(0);
    }

    /**
     * Works like the font picker for six tab-swipe animations: the chosen position, from 0 for
     * "None" to 5 for "Zoom out slide", is stored via setViewPagerAnim and a restart is offered.
     */
    public void tabSwipeAnimOnClick(View view) {
        final String[] animationList = new String[]{
                "None", "Accordian", "Foreground to background", "Rotate up", "Draw from back", "Zoom out slide"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);
        builder.setSingleChoiceItems(animationList, storageUtil.getViewPagerAnim(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    storageUtil.setViewPagerAnim(which);
                }else if(which == 1){
                    storageUtil.setViewPagerAnim(which);
                } else if (which ==2) {
                    storageUtil.setViewPagerAnim(which);
                } else if(which ==3){
                    storageUtil.setViewPagerAnim(which);
                } else if(which == 4){
                    storageUtil.setViewPagerAnim(which);
                }else if(which == 5) {
                    storageUtil.setViewPagerAnim(which);
                }

                dialog.dismiss();
                restartConfirmationBox();
            }
        });

        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }
}

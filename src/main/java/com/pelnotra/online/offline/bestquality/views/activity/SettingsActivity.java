/*
 * Lists every setting and writes each change straight to StorageUtil. Switch rows save on each
 * toggle through onCheckedChanged, which tells the switches apart by view id. Choice rows open the
 * single-choice dialog from showChoices; getChoice supplies the checked position and setChoice
 * saves the pick, both keyed by the row id. The duration filter, the folder filter and the picked
 * background are also announced as local broadcasts, so that other screens can react to these
 * three while the app runs. The background image arrives through onActivityResult under the
 * PICK_BACKGROUND request code.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pelnotra.online.offline.bestquality.ContextWrapper;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Settings screen: one row per settings page, then one row per setting that the player, the
 * Songs tab and the screens read. Switches save on every toggle; the other rows open a
 * single-choice dialog and save the picked value.
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    private static final int PICK_BACKGROUND = 1;
    // Seconds, in the order of R.array.Minimum_durations.
    private static final int[] DURATIONS = {0, 10, 30, 60, 120};
    private StorageUtil storageUtil;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The app's ContextWrapper receives the language from getLang, and the Calligraphy wrapper
        // goes around that result.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        storageUtil = new StorageUtil(this);

        findViewById(R.id.backFromSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.appearanceSettingsRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, AppearanceSettings.class));
            }
        });

        findViewById(R.id.audioSettingsRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, AudioSettings.class));
            }
        });

        // Each switch first shows its stored value, and the shared listener is attached only
        // afterwards.
        switchRow(R.id.shakeToShuffleSwitch, storageUtil.getShakeToShuffleSwitch());
        switchRow(R.id.hoverToPlayNextSwitch, storageUtil.getHoverToPlayNextSwitch());
        switchRow(R.id.headsetButtonsSwitch, storageUtil.getHeadsetEnableSwitch());
        switchRow(R.id.showArtLockscreenSwitch, storageUtil.getShowArtLockscreenSwitch());
        switchRow(R.id.blurLockscreenArtSwitch, storageUtil.getBlurCoverSwitch());
        switchRow(R.id.fullScreenSwitch, storageUtil.getFullScreenCheck());

        // The three headset rows share one item array but read and store separate values.
        choiceRow(R.id.nowPlayingScreenRow, R.array.Now_playing_screens);
        choiceRow(R.id.equalizerChoiceRow, R.array.Equalizer_choices);
        choiceRow(R.id.doubleClickRow, R.array.Headset_actions);
        choiceRow(R.id.tripleClickRow, R.array.Headset_actions);
        choiceRow(R.id.longClickRow, R.array.Headset_actions);
        choiceRow(R.id.durationFilterRow, R.array.Minimum_durations);

        findViewById(R.id.folderFilterRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFolder();
            }
        });

        findViewById(R.id.backgroundRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_BACKGROUND);
            }
        });
    }

    private void switchRow(int switchId, boolean checked) {
        Switch row = findViewById(switchId);
        row.setChecked(checked);
        // Attached after setChecked, so loading the stored state writes nothing back.
        row.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves all six switches, so the view id decides which setting is stored;
        // any other id is ignored.
        int id = buttonView.getId();
        if (id == R.id.shakeToShuffleSwitch) {
            storageUtil.setShakeToShuffleSwitch(isChecked);
        } else if (id == R.id.hoverToPlayNextSwitch) {
            storageUtil.setHoverToPlayNextSwitch(isChecked);
        } else if (id == R.id.headsetButtonsSwitch) {
            storageUtil.setHeadsetEnableSwitch(isChecked);
        } else if (id == R.id.showArtLockscreenSwitch) {
            storageUtil.setShowArtLockscreenSwitch(isChecked);
        } else if (id == R.id.blurLockscreenArtSwitch) {
            storageUtil.setBlurCoverSwitch(isChecked);
        } else if (id == R.id.fullScreenSwitch) {
            storageUtil.setFullScreenCheck(isChecked);
        }
    }

    /**
     * The item array and the stored choice are read on each click, so the dialog always opens on
     * the current value.
     */
    private void choiceRow(final int rowId, final int itemsId) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoices(getResources().getTextArray(itemsId), getChoice(rowId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setChoice(rowId, which);
                    }
                });
            }
        });
    }

    // The list position of the stored value: the value itself, except for the duration row.
    private int getChoice(int rowId) {
        if (rowId == R.id.nowPlayingScreenRow) {
            return storageUtil.getSelectScreen();
        } else if (rowId == R.id.equalizerChoiceRow) {
            return storageUtil.getEqualizerChoice();
        } else if (rowId == R.id.doubleClickRow) {
            return storageUtil.getDoubleClickAction();
        } else if (rowId == R.id.tripleClickRow) {
            return storageUtil.getTripleClickAction();
        } else if (rowId == R.id.longClickRow) {
            return storageUtil.getLongClickAction();
        }
        // Only the duration row reaches this line. The binary search needs DURATIONS to stay
        // sorted ascending: a stored 30 gives position 2, and a value not in the array gives a
        // negative result.
        return Arrays.binarySearch(DURATIONS, storageUtil.getDurationFilter());
    }

    private void setChoice(int rowId, int which) {
        if (rowId == R.id.nowPlayingScreenRow) {
            storageUtil.setSelectScreen(which);
        } else if (rowId == R.id.equalizerChoiceRow) {
            storageUtil.setEqualizerChoice(which);
        } else if (rowId == R.id.doubleClickRow) {
            storageUtil.setDoubleClickAction(which);
        } else if (rowId == R.id.tripleClickRow) {
            storageUtil.setTripleClickAction(which);
        } else if (rowId == R.id.longClickRow) {
            storageUtil.setLongClickAction(which);
        } else if (rowId == R.id.durationFilterRow) {
            // which indexes DURATIONS directly, so the array must have the same length and order
            // as R.array.Minimum_durations. Among the choice rows, only this one also broadcasts.
            storageUtil.setDurationFilter(DURATIONS[which]);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_SONG_DURATION_FILTER"));
        }
    }

    /**
     * Offers "All folders" and the folders the Folders tab lists (the first folder found for each
     * folder name, in path order). A folder is stored as the LIKE pattern Songs binds to _data.
     */
    private void chooseFolder() {
        LinkedHashMap<String, String> folders = new LinkedHashMap<>();
        // Sorting by path makes the first file seen for each folder name the one with the lowest
        // path.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.DATA);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File folder = new File(cursor.getString(0)).getParentFile();
                // Folders are keyed by name only. With /a/Music/x.mp3 and /b/Music/y.mp3, only the
                // pattern "/a/Music/%" is offered under "Music".
                if (!folders.containsKey(folder.getName())) {
                    folders.put(folder.getName(), folder.getPath() + "/%");
                }
            }
            cursor.close();
        }
        final ArrayList<String> patterns = new ArrayList<>(folders.values());
        ArrayList<String> names = new ArrayList<>(folders.keySet());
        // Putting "All folders" at position 0 moves every folder down by one, which is why the
        // checked position adds 1 and the pick subtracts 1.
        names.add(0, getString(R.string.All_folders));

        ArrayList<String> stored = storageUtil.loadFolderPaths();
        // Only the first stored pattern counts. A pattern no longer found gives indexOf -1 + 1 =
        // 0, so "All folders" shows as checked; a switched-off filter also shows 0.
        int checked = storageUtil.getfolderFilterSwitchStatus() && stored != null && !stored.isEmpty() ? patterns.indexOf(stored.get(0)) + 1 : 0;

        showChoices(names.toArray(new CharSequence[0]), checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> paths = new ArrayList<>();
                // Choosing position 0 stores an empty path list and turns the folder filter off.
                if (which > 0) {
                    paths.add(patterns.get(which - 1));
                }
                storageUtil.setfolderFilterSwitchStatus(which > 0);
                storageUtil.storeFolderPaths(paths);
                LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_SONG_FOLDER_FILTER"));
            }
        });
    }

    /**
     * A tap on an item saves it first and then closes the dialog. The neutral Cancel button closes
     * it without calling onChoice.
     */
    private void showChoices(CharSequence[] items, int checked, final DialogInterface.OnClickListener onChoice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);
        builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onChoice.onClick(dialog, which);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.Cancel), null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick with an image URI is stored. The same URI string is sent in the
        // broadcast, so listeners need not read it back from storage.
        if (requestCode == PICK_BACKGROUND && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String uri = data.getData().toString();
            storageUtil.setWallpaperStatus(uri);
            Intent intent = new Intent("com.pelnotra.online.offline.bestquality.ACTION_CHANGE_BACKGROUND");
            intent.putExtra("background_uri", uri);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}

/*
 * Shapes audio playback with an equalizer held by a bound media service, plus reverb, bass boost,
 * virtualizer and loudness effects that this screen creates on the same audio session. onCreate
 * only binds the service. When the connection callback arrives, it stores the service and runs
 * initEverything, which finds the views, builds the effects, restores the saved reverb, then loads
 * the band range and the preset tabs. Band seek bars forward levels to the service through
 * EqualizerInterface, and tab selection moves the bars to a preset's levels. StorageUtil keeps the
 * switch state, strengths, chosen tab and reverb, and the comma-separated band levels of "Current"
 * and of custom presets, all read back the next time the screen binds.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.pelnotra.online.offline.bestquality.ContextWrapper;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.presenters.EqualizerInterface;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.MediaPlayerService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/*
* MusicanaEqualizer.class is represented by activity_equalizer layout file
*
* It inherits tabLayout interface to set the available or added presets.
* Offers Graphical Equalizer
* Used Custom vertical seekbar
* Used Custom circular seekbar
* Contains 5 band graphical equalizer
* Pre available presets or also custom presets can be added
* Custom presets values are stored locally with StorageUtil.class
* Offers reverb presets, Loudness, Virtualization and Bass Boost
*
* */

public class MusicanaEqualizer extends AppCompatActivity implements TabLayout.OnTabSelectedListener, SeekBar.OnSeekBarChangeListener, CircularSeekBar.OnCircularSeekBarChangeListener {

    private static final String TAG = MusicanaEqualizer.class.getName();
    private TabLayout preset_type_tablayout;
    private short numberOfBands;
    /**
     * Number of built-in equalizer presets: tabs 1 to numberOfPresets map to them, tab 0 is
     * "Current" and any later tab is a custom preset.
     */
    private int numberOfPresets;
    private int centerFrequencyBandNumber1, centerFrequencyBandNumber2, centerFrequencyBandNumber3, centerFrequencyBandNumber4, centerFrequencyBandNumber5;
    /**
     * Band level range of the service's equalizer. Each band seek bar spans upper minus lower, so
     * progress 0 stands for the lower level.
     */
    private short lowerEqualizerBandLevel, upperEqualizerBandLevel;
    private TextView frequencyTextView1, frequencyTextView2, frequencyTextView3, frequencyTextView4, frequencyTextView5;
    private Switch equalizerSwitch;
    private RadioGroup radiogroup_one, radiogroup_two;
    private AppCompatRadioButton plateRB, largeHallRB, largeRoomRB, mediumHallRB, mediumRoomRB, smallRoomRB;
    private VerticalSeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBar5;
    private SeekBar amp_seekbar;
    private CircularSeekBar bass_bar, virtualization_bar;
    /**
     * Set true in onServiceConnected and false on disconnect or in onDestroy, which unbinds only
     * while it is true.
     */
    private boolean serviceBound = false;
    private ServiceConnection serviceConnection;
    private MediaPlayerService mediaPlayerService;
    private PresetReverb presetReverb;
    private BassBoost bassBoost;
    private BassBoost.Settings bassBoostSettings;
    private LoudnessEnhancer loudnessEnhancer;
    private Virtualizer virtualizer;
    private Virtualizer.Settings virtualiserSettings;
    /**
     * Spare player whose audio session id is used for the effects only when the service has no
     * player.
     */
    private MediaPlayer mp;
    private StorageUtil storageUtil;
    /**
     * Tab names in tab order, written back whole through storeEqualizerPresetArray whenever it
     * changes.
     */
    private ArrayList<String> equalizerPresetName = new ArrayList<>();
    /**
     * The bound service seen as EqualizerInterface, assigned in initViews; band levels, presets
     * and the enabled state go through it.
     */
    private EqualizerInterface equalizerUpdateListener;

    //method to initialize the bands properly
    private void initBands() {
        // Called from initEverything after the service connects, so the guard only matters if the
        // service reference is absent.
        if (mediaPlayerService != null) {
            numberOfBands = mediaPlayerService.getNumberOfBands();
            // Example: a range of -1500 to 1500 makes each bar's max 3000, and progress 1500 is
            // the middle of the range.
            lowerEqualizerBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[0];
            upperEqualizerBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[1];
            numberOfPresets = mediaPlayerService.getEqualizerInstance().getNumberOfPresets();

            // The first five bands are read, one per seek bar. The platform equalizer reports
            // centre frequencies in milliHertz, so 60000 divided by 1000 shows "60Hz".
            centerFrequencyBandNumber1 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 0);
            centerFrequencyBandNumber2 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 1);
            centerFrequencyBandNumber3 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 2);
            centerFrequencyBandNumber4 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 3);
            centerFrequencyBandNumber5 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 4);

            frequencyTextView1.setText(centerFrequencyBandNumber1 / 1000 + "Hz");
            frequencyTextView2.setText(centerFrequencyBandNumber2 / 1000 + "Hz");
            frequencyTextView3.setText(centerFrequencyBandNumber3 / 1000 + "Hz");
            frequencyTextView4.setText(centerFrequencyBandNumber4 / 1000 + "Hz");
            frequencyTextView5.setText(centerFrequencyBandNumber5 / 1000000 + "KHz");

            seekBar1.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar2.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar3.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar4.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar5.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);

            //getting the existing presets
            if (storageUtil.loadEqualizerPresetArray() != null && !storageUtil.loadEqualizerPresetArray().isEmpty()) {
                for (int i = 0; i < storageUtil.loadEqualizerPresetArray().size(); i++) {
                    equalizerPresetName = storageUtil.loadEqualizerPresetArray();
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(equalizerPresetName.get(i)), i);
                }
            } else {
                equalizerPresetName.add(0, "Current");
                preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText("Current"), 0);
                for (int i = 0; i < numberOfPresets; i++) {
                    equalizerPresetName.add(mediaPlayerService.getEqualizerInstance().getPresetName((short) i));
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(mediaPlayerService.getEqualizerInstance().getPresetName((short) i)), i + 1);

                    storageUtil.storeEqualizerPresetArray(equalizerPresetName);
                }
            }

            // Restores the last chosen tab when the stored index is not -1, so that onTabSelected
            // can load its levels into the seek bars.
            if (storageUtil.getPresetSpinner() != -1) {
                preset_type_tablayout.getTabAt(storageUtil.getPresetSpinner()).select();
            }
        }
    }

    /**
     * Runs from onServiceConnected, so every step can read mediaPlayerService; each new connection
     * runs it again.
     */
    private void initEverything() {
        // initViews must come first because the other steps use the views and
        // equalizerUpdateListener it assigns. initTuners comes before initPresets, which applies the
        // saved reverb to the effect initTuners creates. initBands comes last because selecting a
        // saved tab fires onTabSelected, which needs the seek bars and numberOfPresets.
        initViews();
        initTuners();
        initPresets();
        initBands();
    }

    //reverb presets
    private void initPresets() {
        // The saved reverb is a radio button id. Each id maps to one PresetReverb constant and
        // checks its button, using the same pairing as radioClicks, so a restored choice sounds as
        // it did when picked.
        if (storageUtil.getReverbSpinner() == R.id.rb_shut_down) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
            } catch (Exception e) {
            }
            largeHallRB.setChecked(true);
        } else if (storageUtil.getReverbSpinner() == R.id.rb_medium_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
            } catch (Exception e) {
            }
            largeRoomRB.setChecked(true);
        } else if (storageUtil.getReverbSpinner() == R.id.rb_medium_center_hall) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
            } catch (Exception e) {
            }
            mediumHallRB.setChecked(true);
        } else if (storageUtil.getReverbSpinner() == R.id.rb_small_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
            } catch (Exception e) {
            }
            mediumRoomRB.setChecked(true);
        } else if (storageUtil.getReverbSpinner() == R.id.rb_large_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_PLATE);
            } catch (Exception e) {
            }
            plateRB.setChecked(true);
        } else if (storageUtil.getReverbSpinner() == R.id.rb_large_auditorium) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
            } catch (Exception e) {
            }
            smallRoomRB.setChecked(true);
        } else {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_NONE);
            } catch (Exception e) {
            }
        }
    }

    private void initTuners() {
        if (mediaPlayerService != null) {
            // Each effect is attached at priority 0 to the service player's session, or to this
            // spare player's session while the service has no player.
            mp = new MediaPlayer();

            try {
                presetReverb = new PresetReverb(0, mediaPlayerService.mediaPlayer != null ? mediaPlayerService.mediaPlayer.getAudioSessionId() : mp.getAudioSessionId());
                // LoudnessEnhancer exists only from KitKat, so on older versions loudnessEnhancer
                // stays null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        loudnessEnhancer = new LoudnessEnhancer(mediaPlayerService.mediaPlayer != null ? mediaPlayerService.mediaPlayer.getAudioSessionId() : mp.getAudioSessionId());
                    } catch (Exception e) {
                    }
                }
                bassBoost = new BassBoost(0, mediaPlayerService.mediaPlayer != null ? mediaPlayerService.mediaPlayer.getAudioSessionId() : mp.getAudioSessionId());
                virtualizer = new Virtualizer(0, mediaPlayerService.mediaPlayer != null ? mediaPlayerService.mediaPlayer.getAudioSessionId() : mp.getAudioSessionId());
            } catch (Exception e) {
            }

            if (storageUtil.getEqualizerStatus()) {
                try {
                    // The service's equalizer is switched first. All five calls share one try, so
                    // a failure in any of them skips the calls after it.
                    equalizerUpdateListener.updateEqualizerStatus(true);

                    presetReverb.setEnabled(true);
                    bassBoost.setEnabled(true);
                    virtualizer.setEnabled(true);

                    // Placed last so that a null enhancer on older versions cannot stop the other
                    // effects from being switched.
                    loudnessEnhancer.setEnabled(true);
                } catch (Exception e) {
                }
            } else {
                try {
                    equalizerUpdateListener.updateEqualizerStatus(false);

                    presetReverb.setEnabled(false);
                    bassBoost.setEnabled(false);
                    virtualizer.setEnabled(false);

                    loudnessEnhancer.setEnabled(false);
                } catch (Exception e) {
                }
            }

            try {
                // Each Settings object is parsed from the effect's current properties string,
                // giving a copy whose strength can be changed and applied back with setProperties.
                bassBoostSettings = new BassBoost.Settings(bassBoost.getProperties().toString());

                virtualiserSettings = new Virtualizer.Settings(virtualizer.getProperties().toString());
            } catch (Exception e) {
            }

            // Only a positive saved strength is restored. Strength runs from 0 to 1000, matching
            // the bar max set in initViews, so a saved 500 sets the effect and the bar to half.
            if (storageUtil.getBassBoostProgress() > 0) {
                try {
                    // Converting through a string turns the int into a short and throws if the
                    // value is outside short range; the catch then skips the effect, but the bar
                    // is still set.
                    bassBoostSettings.strength = Short.parseShort(String.valueOf(storageUtil.getBassBoostProgress()));
                    bassBoost.setProperties(bassBoostSettings);

                } catch (Exception e) {
                }
                bass_bar.setProgress(storageUtil.getBassBoostProgress());
            }

            if (storageUtil.getVirtualizerProgress() > 0) {
                try {
                    virtualiserSettings.strength = Short.parseShort(String.valueOf(storageUtil.getVirtualizerProgress()));
                    virtualizer.setProperties(virtualiserSettings);
                } catch (Exception e) {
                }
                virtualization_bar.setProgress(storageUtil.getVirtualizerProgress());
            }

            if (storageUtil.getLoudnessProgress() > 0) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Bar progress is used directly as the target gain in millibels, for
                        // example 800 gives 800 mB. The bar is restored only on versions where the
                        // enhancer exists.
                        loudnessEnhancer.setTargetGain(storageUtil.getLoudnessProgress());
                        amp_seekbar.setProgress(storageUtil.getLoudnessProgress());
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void initViews() {
        equalizerSwitch = findViewById(R.id.equalizerSwitch);
        frequencyTextView1 = findViewById(R.id.textView1);
        frequencyTextView2 = findViewById(R.id.textView2);
        frequencyTextView3 = findViewById(R.id.textView3);
        frequencyTextView4 = findViewById(R.id.textView4);
        frequencyTextView5 = findViewById(R.id.textView5);
        radiogroup_one = findViewById(R.id.radiogroup_one);
        radiogroup_two = findViewById(R.id.radiogroup_two);
        largeHallRB = findViewById(R.id.rb_shut_down);
        largeRoomRB = findViewById(R.id.rb_medium_room);
        mediumHallRB = findViewById(R.id.rb_medium_center_hall);
        mediumRoomRB = findViewById(R.id.rb_small_room);
        plateRB = findViewById(R.id.rb_large_room);
        smallRoomRB = findViewById(R.id.rb_large_auditorium);
        preset_type_tablayout = findViewById(R.id.preset_type_tablayout);
        preset_type_tablayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Scrollable mode lets the tab row grow as custom presets are added.
        preset_type_tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        preset_type_tablayout.setOnTabSelectedListener(this);
        seekBar1 = findViewById(R.id.seekBar1);
        seekBar2 = findViewById(R.id.seekBar2);
        seekBar3 = findViewById(R.id.seekBar3);
        seekBar4 = findViewById(R.id.seekBar4);
        seekBar5 = findViewById(R.id.seekBar5);
        amp_seekbar = findViewById(R.id.amp_seekbar);
        bass_bar = findViewById(R.id.bass_bar);
        // Both circular bars use 0 to 1000, the strength range of BassBoost and Virtualizer, so
        // progress maps to strength unchanged.
        bass_bar.setMax(1000);
        virtualization_bar = findViewById(R.id.virtualization_bar);
        virtualization_bar.setMax(1000);

        // One listener serves every bar, and the onProgressChanged overloads tell the bars apart
        // by view id.
        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar4.setOnSeekBarChangeListener(this);
        seekBar5.setOnSeekBarChangeListener(this);
        amp_seekbar.setOnSeekBarChangeListener(this);
        bass_bar.setOnSeekBarChangeListener(this);
        virtualization_bar.setOnSeekBarChangeListener(this);

        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            //black status bar, only for lollipop or higher versions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

        try {
            // The listener is the service, which is null while it is not bound. Every call through
            // it is wrapped for that reason.
            equalizerUpdateListener = mediaPlayerService;
        } catch (Exception e) {
        }

        // The saved state is applied before the listener is attached, so restoring it does not run
        // the listener or write storage again.
        if (storageUtil.getEqualizerStatus()) {
            equalizerSwitch.setChecked(storageUtil.getEqualizerStatus());
        }

        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    try {
                        equalizerUpdateListener.updateEqualizerStatus(true);
                        presetReverb.setEnabled(true);
                        bassBoost.setEnabled(true);
                        virtualizer.setEnabled(true);
                        loudnessEnhancer.setEnabled(true);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        equalizerUpdateListener.updateEqualizerStatus(false);
                        presetReverb.setEnabled(false);
                        bassBoost.setEnabled(false);
                        virtualizer.setEnabled(false);
                        loudnessEnhancer.setEnabled(false);
                    } catch (Exception e) {
                    }
                }
                // Stored after the effects are switched, and read back by initTuners and initViews
                // on the next bind.
                storageUtil.setEqualizerStatus(isChecked);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied to the base context first, and the font wrapper is laid
        // over the result.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    public void goBackImageView(View view) {
        onBackPressed();
    }

    @Override
    @SuppressLint("LongLogTag")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts Crashlytics crash reporting before the layout is set.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_equalizer);

        storageUtil = new StorageUtil(this);

        //initialising service conn instance
        serviceConnection = new ServiceCon();

        // serviceBound starts false and only a connection callback sets it, so a new activity
        // binds here. The service is started as well as bound, so it keeps running after this
        // screen unbinds.
        if (!serviceBound) {
            Log.e("Eq->", "unbound");
            Intent intent = new Intent(this, MediaPlayerService.class);
            intent.setAction("com.pelnotra.online.offline.bestquality.EQUALIZER_SWITCH");
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(intent);
        } else {
            Log.e("Eq->", "bound");
            Intent intent = new Intent(this, MediaPlayerService.class);
            intent.setAction("com.pelnotra.online.offline.bestquality.EQUALIZER_SWITCH");
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unbind the service; it goes on playing
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        // The spare player made by initTuners is released with the screen. The effects stay, as
        // they carry the bass boost, virtualizer, reverb and loudness on the service's player.
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for programmatic setProgress as well, so loading a preset or a saved tab also sends
        // each bar's level to the service by band index (0 to 4).
        if (seekBar.getId() == R.id.seekBar1) {
            try {
                equalizerUpdateListener.updateBandLevels((short) 0, progress);
            } catch (Exception e) {
            }
        } else if (seekBar.getId() == R.id.seekBar2) {
            try {
                equalizerUpdateListener.updateBandLevels((short) 1, progress);
            } catch (Exception e) {
            }
        } else if (seekBar.getId() == R.id.seekBar3) {
            try {
                equalizerUpdateListener.updateBandLevels((short) 2, progress);
            } catch (Exception e) {
            }
        } else if (seekBar.getId() == R.id.seekBar4) {
            try {
                equalizerUpdateListener.updateBandLevels((short) 3, progress);
            } catch (Exception e) {
            }
        } else if (seekBar.getId() == R.id.seekBar5) {
            try {
                equalizerUpdateListener.updateBandLevels((short) 4, progress);
            } catch (Exception e) {
            }
        }

        // Any user move reaches this branch, the loudness bar included.
        if (fromUser) {
            if (seekBar.getId() == R.id.seekBar1) {
                try {
                    equalizerUpdateListener.updateBandLevels((short) 0, progress);
                } catch (Exception e) {
                }
            } else if (seekBar.getId() == R.id.seekBar2) {
                try {
                    equalizerUpdateListener.updateBandLevels((short) 1, progress);
                } catch (Exception e) {
                }
            } else if (seekBar.getId() == R.id.seekBar3) {
                try {
                    equalizerUpdateListener.updateBandLevels((short) 2, progress);
                } catch (Exception e) {
                }
            } else if (seekBar.getId() == R.id.seekBar4) {
                try {
                    equalizerUpdateListener.updateBandLevels((short) 3, progress);
                } catch (Exception e) {
                }
            } else if (seekBar.getId() == R.id.seekBar5) {
                try {
                    equalizerUpdateListener.updateBandLevels((short) 4, progress);
                } catch (Exception e) {
                }
            }

            // All five bars are kept as "Current", for example "1500,1800,1500,1200,1500".
            String progressString = seekBar1.getProgress() + "," + seekBar2.getProgress() + "," + seekBar3.getProgress() + "," + seekBar4.getProgress() + "," + seekBar5.getProgress();
            storageUtil.storeEqualizerPresetProgressWhnNoSelect(progressString);
            // The stored index is set to 0 before tab 0 is selected, so onTabSelected's check
            // passes and it reloads the string just stored.
            storageUtil.setPresetSpinner(0);
            preset_type_tablayout.getTabAt(0).select();
            if (seekBar.getId() == R.id.amp_seekbar) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    try {
                        // Gain in millibels comes from bar progress, and it is stored only on
                        // versions where the enhancer exists.
                        loudnessEnhancer.setTargetGain(amp_seekbar.getProgress());
                    } catch (Exception e) {
                    }
                    storageUtil.setLoudnessProgress(progress);
                }
            }
        }
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
        // Only user moves change the effects, so setProgress during restore in initTuners writes
        // nothing back.
        if (circularSeekBar.getId() == R.id.bass_bar) {
            if (fromUser) {
                try {
                    bassBoost.setStrength((short) progress);
                    // Stores the strength the effect reports it actually applied, which can be
                    // coarser than the requested value.
                    storageUtil.setBassBoostProgress((int) bassBoost.getRoundedStrength());
                } catch (Exception e) {
                }
            }
        }

        if (circularSeekBar.getId() == R.id.virtualization_bar) {
            if (fromUser) {
                try {
                    virtualizer.setStrength((short) progress);
                    storageUtil.setVirtualizerProgress((int) virtualizer.getRoundedStrength());
                } catch (Exception e) {
                }
            }
        }
    }

    //following methods aren't used
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Example with 10 built-in presets: tab 3 calls setPresets(2), and tab 12 reads custom
        // entry 12 - 11 = 1.
        if (tab.getPosition() == 0) {
            // The stored index is 0 only after a bar move or a restore. A tap on tab 0 from
            // another tab finds that other tab's index here and leaves the bars as they are.
            if (storageUtil.getPresetSpinner() == 0) {
                // "a,b,c,d,e" becomes "a b c d e" and splits into five values, one per band in
                // seek bar order.
                String s = storageUtil.loadEqualizerPresetProgressWhnNoSelect().get(0).replace(",", " ").trim();
                String[] offsets;
                String delimiter = " ";

                /* given string will be split by the argument delimiter provided. */
                offsets = s.split(delimiter);
                storageUtil.setPresetSpinner(0);
                seekBar1.setProgress(Integer.parseInt(offsets[0]));
                seekBar2.setProgress(Integer.parseInt(offsets[1]));
                seekBar3.setProgress(Integer.parseInt(offsets[2]));
                seekBar4.setProgress(Integer.parseInt(offsets[3]));
                seekBar5.setProgress(Integer.parseInt(offsets[4]));
            }
        } else if (tab.getPosition() > 0 && tab.getPosition() <= numberOfPresets) {
            storageUtil.setPresetSpinner(tab.getPosition());
            try {
                // Minus one, because tab 0 is "Current" rather than a built-in preset.
                equalizerUpdateListener.setPresets(tab.getPosition() - 1);

                short lowerEqualizerBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[0];

                // Converts the preset's level to bar progress, for example -300 with lower -1500
                // gives 1200. Each call fires onProgressChanged with fromUser false, which passes
                // the level on to the service.
                seekBar1.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 0) - lowerEqualizerBandLevel);
                seekBar2.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 1) - lowerEqualizerBandLevel);
                seekBar3.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 2) - lowerEqualizerBandLevel);
                seekBar4.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 3) - lowerEqualizerBandLevel);
                seekBar5.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 4) - lowerEqualizerBandLevel);
            } catch (Exception e) {
            }
        } else {
            // Custom levels are stored in the order they were saved, which is also their tab order
            // after the built-in presets.
            int customPresetIndex = tab.getPosition() - (numberOfPresets + 1);
            String s = storageUtil.loadEqualizerPresetProgressArray().get(customPresetIndex).replace(",", " ").trim();
            String[] offsets;
            String delimiter = " ";

            /* given string will be split by the argument delimiter provided. */
            offsets = s.split(delimiter);
            storageUtil.setPresetSpinner(tab.getPosition());
            seekBar1.setProgress(Integer.parseInt(offsets[0]));
            seekBar2.setProgress(Integer.parseInt(offsets[1]));
            seekBar3.setProgress(Integer.parseInt(offsets[2]));
            seekBar4.setProgress(Integer.parseInt(offsets[3]));
            seekBar5.setProgress(Integer.parseInt(offsets[4]));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void radioClicks(View view) {
        // The buttons are split over two RadioGroups, which only exclude within a group, so both
        // are cleared and the clicked button is checked again.
        radiogroup_one.clearCheck();
        radiogroup_two.clearCheck();
        ((AppCompatRadioButton) view).setChecked(true);
        if (view.getId() == R.id.rb_shut_down) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
            } catch (Exception e) {
            }
            // The button id is what is stored, and initPresets reads it back to restore the same
            // reverb.
            storageUtil.setReverbSpinner(R.id.rb_shut_down);
        } else if (view.getId() == R.id.rb_medium_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
            } catch (Exception e) {
            }
            storageUtil.setReverbSpinner(R.id.rb_medium_room);
        } else if (view.getId() == R.id.rb_medium_center_hall) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
            } catch (Exception e) {
            }
            storageUtil.setReverbSpinner(R.id.rb_medium_center_hall);
        } else if (view.getId() == R.id.rb_small_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
            } catch (Exception e) {
            }
            storageUtil.setReverbSpinner(R.id.rb_small_room);
        } else if (view.getId() == R.id.rb_large_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_PLATE);
            } catch (Exception e) {
            }
            storageUtil.setReverbSpinner(R.id.rb_large_room);
        } else if (view.getId() == R.id.rb_large_auditorium) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
            } catch (Exception e) {
            }
            storageUtil.setReverbSpinner(R.id.rb_large_auditorium);
        }
    }

    //This whole method is used for adding new presets to the list
    //Take input from the user
    public void savePresetIV(View view) {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.playlist_name_input_dialogbox, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setView(dialogLayout);

        final EditText presetNameInput = dialogLayout.findViewById(R.id.userInputDialog);
        ImageView okImageButton = dialogLayout.findViewById(R.id.okImageButton);
        ImageView cancelImageButton = dialogLayout.findViewById(R.id.cancelImageButton);
        TextView dialogTextView = dialogLayout.findViewById(R.id.dialogTextView);
        dialogTextView.setText(R.string.enter_preset_name);

        final android.support.v7.app.AlertDialog dialog = builder.create();

        //center the dialog on screen
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();

        // Keeps the soft keyboard shown for the name field and pans the window so the field stays
        // visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String customPresetName = presetNameInput.getText().toString();
                // An empty name is refused with a toast. Any other name, including one already in
                // use, adds a new tab.
                if (!customPresetName.isEmpty()) {
                    // Appending both the tab and the levels to the end keeps each custom tab at
                    // position numberOfPresets + 1 + its list index, which onTabSelected relies
                    // on.
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(customPresetName), preset_type_tablayout.getTabCount());
                    storageUtil.storeEqualizerPresetProgressArray(seekBar1.getProgress() + "," + seekBar2.getProgress() + "," + seekBar3.getProgress() + "," + seekBar4.getProgress() + "," + seekBar5.getProgress());
                    // Selecting the new tab runs onTabSelected, which reads back the levels just
                    // stored.
                    preset_type_tablayout.getTabAt(preset_type_tablayout.getTabCount() - 1).select();
                    storageUtil.setPresetSpinner(preset_type_tablayout.getTabCount() - 1);

                    // The stored names let initBands rebuild this tab the next time the screen
                    // binds.
                    equalizerPresetName.add(customPresetName);
                    storageUtil.storeEqualizerPresetArray(equalizerPresetName);
                    dialog.dismiss();
                } else {
                    Toast.makeText(MusicanaEqualizer.this, "Cannot be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Hides the keyboard that the dialog forced open.
                InputMethodManager inputManager = (InputMethodManager) MusicanaEqualizer.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(presetNameInput.getWindowToken(), 0);
                }
            }
        });
    }

    // Service conn
    private class ServiceCon implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only if the service hands back its LocalBinder.
            MediaPlayerService.LocalBinder localBinder = (MediaPlayerService.LocalBinder) binder;
            mediaPlayerService = localBinder.getService();
            serviceBound = true;

            // Every connection rebuilds views, effects and tabs from storage.
            initEverything();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mediaPlayerService keeps its last reference.
            serviceBound = false;
        }
    }
}

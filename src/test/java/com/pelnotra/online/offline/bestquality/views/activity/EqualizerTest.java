/*
 * Robolectric tests that drive the equalizer screen (MusicanaEqualizer) against a running
 * MediaPlayerService. They check what reaches the service's Equalizer, what StorageUtil keeps, and
 * what a freshly built screen restores. Each test calls service() first, so the screen's
 * bindService call is answered by that service's binder. Only then is the activity built and the
 * main looper idled, so the connection callback runs. Saved state is checked by destroying one
 * screen and building another, which has to read the same preferences.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    /**
     * The Robolectric application shared by the service, the screens and StorageUtil, so
     * preferences written through one are read by the others.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The playback service with its equalizer, bound by the equalizer screen. */
    private MediaPlayerService service() {
        // The service goes through create and onStartCommand with the equalizer-switch action
        // before any screen exists.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class,
                new Intent(app, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.EQUALIZER_SWITCH"))
                .create().startCommand(0, 1).get();
        // Registers this service's binder for its component name, so a bindService call from the
        // activity connects to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        return service;
    }

    @Test
    public void switchingOnAndSavingAPresetReachTheServiceAndComeBack() {
        MediaPlayerService service = service();
        // setup() runs create through resume; idling the main looper afterwards delivers the
        // service connection that bindService queued.
        ActivityController<MusicanaEqualizer> controller = Robolectric.buildActivity(MusicanaEqualizer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MusicanaEqualizer equalizer = controller.get();
        StorageUtil storage = new StorageUtil(app);

        ((Switch) equalizer.findViewById(R.id.equalizerSwitch)).performClick();
        // savePresetIV is called directly with a null view, and the naming dialog it shows is
        // picked up as the latest dialog.
        equalizer.savePresetIV(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText("Night Drive");
        dialog.findViewById(R.id.okImageButton).performClick();

        assertTrue(service.getEqualizerInstance().getEnabled());
        assertTrue(storage.getEqualizerStatus());
        // The new name is appended after the six built-in presets, so its index is 6, which is the
        // value getPresetSpinner stores.
        assertEquals(Arrays.asList("Current", "Flat", "Warm", "Vocal", "Bright", "Rock", "Night Drive"), storage.loadEqualizerPresetArray());
        assertEquals(6, storage.getPresetSpinner());

        // The first screen is torn down fully before a second is built, so the selected tab and
        // the checked switch can only come back from storage and the service.
        controller.pause().stop().destroy();
        equalizer = Robolectric.buildActivity(MusicanaEqualizer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout presets = equalizer.findViewById(R.id.preset_type_tablayout);
        assertEquals("Night Drive", presets.getTabAt(presets.getSelectedTabPosition()).getText().toString());
        assertTrue(((Switch) equalizer.findViewById(R.id.equalizerSwitch)).isChecked());
    }

    @Test
    public void presetsAndBandsSetTheServiceEqualizerAndASavedPresetComesBack() {
        Equalizer device = service().getEqualizerInstance();
        ActivityController<MusicanaEqualizer> controller = Robolectric.buildActivity(MusicanaEqualizer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MusicanaEqualizer equalizer = controller.get();
        TabLayout presets = equalizer.findViewById(R.id.preset_type_tablayout);
        SeekBar bass = equalizer.findViewById(R.id.seekBar1), mid = equalizer.findViewById(R.id.seekBar3);
        assertEquals("60Hz", ((TextView) equalizer.findViewById(R.id.textView1)).getText().toString());
        assertEquals("14KHz", ((TextView) equalizer.findViewById(R.id.textView5)).getText().toString());

        // Rock (400, 200, -200, 200, 400 mB); the bars run from -1500 mB at 0 to 1500 mB at 3000.
        assertEquals("Rock", presets.getTabAt(5).getText().toString());
        // A bar position is the millibel level plus 1500, so Rock's bass of 400 becomes 1900 and
        // its middle band of -200 becomes 1300, while the service Equalizer's band 2 holds -200
        // itself.
        presets.getTabAt(5).select();
        assertEquals(1900, bass.getProgress());
        assertEquals(1300, mid.getProgress());
        assertEquals(-200, device.getBandLevel((short) 2));

        // Dragging the bass bar to its top sets that band alone and makes the bars "Current".
        float y = bass.getHeight() / 2f;
        // The drag goes from x 0 to the bar's full width, which moves it to its maximum of 3000;
        // subtracting 1500 gives 1500 mB for band 0, and band 2 keeps Rock's -200.
        bass.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        bass.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, bass.getWidth(), y, 0));
        bass.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bass.getWidth(), y, 0));
        assertEquals(1500, device.getBandLevel((short) 0));
        assertEquals(-200, device.getBandLevel((short) 2));
        assertEquals(0, presets.getSelectedTabPosition());

        // Saved as "Bass", left for Flat, and chosen again on the reopened screen.
        equalizer.savePresetIV(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText("Bass");
        dialog.findViewById(R.id.okImageButton).performClick();
        // Tab 1 is Flat, whose bass level of 0 replaces the dragged value, so a later 1500 can
        // only come from the saved preset.
        presets.getTabAt(1).select();
        assertEquals(0, device.getBandLevel((short) 0));
        controller.pause().stop().destroy();
        // The reopened screen starts while the service still holds Flat, so selecting tab 6, the
        // saved preset, has to restore both the dragged bass and Rock's middle band.
        presets = Robolectric.buildActivity(MusicanaEqualizer.class).setup().get().findViewById(R.id.preset_type_tablayout);
        shadowOf(Looper.getMainLooper()).idle();
        presets.getTabAt(6).select();
        assertEquals(1500, device.getBandLevel((short) 0));
        assertEquals(-200, device.getBandLevel((short) 2));
    }

    @Test
    public void aSavedReverbIsAppliedAndTheScreensSparePlayerIsReleasedWithIt() {
        service();
        // Stores the small-room button's id as the saved reverb choice before the screen exists,
        // so the screen's creation is what reads and applies it.
        new StorageUtil(app).setReverbSpinner(R.id.rb_small_room);
        ActivityController<MusicanaEqualizer> controller = Robolectric.buildActivity(MusicanaEqualizer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // mp and presetReverb are private fields of the screen, so they are read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mp");
        PresetReverb reverb = ReflectionHelpers.getField(controller.get(), "presetReverb");

        // The small-room button is saved as the medium-room reverb (radioClicks).
        assertEquals(PresetReverb.PRESET_MEDIUMROOM, reverb.getPreset());

        controller.pause().stop().destroy();
        // A shadow MediaPlayer reaches END only after release(), so destroying the screen has to
        // release its own player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}

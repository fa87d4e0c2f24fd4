package com.pelnotra.online.offline.bestquality.views.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.Switch;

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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    @Test
    public void switchingOnAndSavingAPresetReachTheServiceAndComeBack() {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class,
                new Intent(app, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.EQUALIZER_SWITCH"))
                .create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        ActivityController<MusicanaEqualizer> controller = Robolectric.buildActivity(MusicanaEqualizer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MusicanaEqualizer equalizer = controller.get();
        StorageUtil storage = new StorageUtil(app);

        ((Switch) equalizer.findViewById(R.id.equalizerSwitch)).performClick();
        equalizer.savePresetIV(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText("Night Drive");
        dialog.findViewById(R.id.okImageButton).performClick();

        assertTrue(service.getEqualizerInstance().getEnabled());
        assertTrue(storage.getEqualizerStatus());
        assertEquals(Arrays.asList("Current", "Night Drive"), storage.loadEqualizerPresetArray());
        assertEquals(1, storage.getPresetSpinner());

        controller.pause().stop().destroy();
        equalizer = Robolectric.buildActivity(MusicanaEqualizer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout presets = equalizer.findViewById(R.id.preset_type_tablayout);
        assertEquals("Night Drive", presets.getTabAt(presets.getSelectedTabPosition()).getText().toString());
        assertTrue(((Switch) equalizer.findViewById(R.id.equalizerSwitch)).isChecked());
    }
}

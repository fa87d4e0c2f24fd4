/*
 * Robolectric tests for the Equalizer and Rate us items of MainActivity's side menu. With activity
 * checking on, an intent starts only if a ResolveInfo was registered for it through handle, so
 * each test decides which apps exist. setUp always registers a browser for the web page, one test
 * adds a store app, and the equalizer test adds a system effects panel midway. clickSideMenu opens
 * the menu and clicks an item by its label.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.standins.MediaStoreStandIn;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's Equalizer (by the equalizer setting) and Rate us items. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    private Application app;
    /**
     * The two addresses Rate us may open: this one when a store app resolves it, the web one
     * otherwise.
     */
    private static final String STORE = "market://details?id=com.pelnotra.online.offline.bestquality";
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.pelnotra.online.offline.bestquality";

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.install(new File("stubs/host/catalog/songs.txt"));
        // With checking on, starting an intent that no registered activity handles throws
        // ActivityNotFoundException, so the app's fallback paths are exercised.
        shadowOf(app).checkActivities(true);
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), "com.android.browser");
    }

    /**
     * Registers one activity, named after the package plus .Main, for exactly this intent; the
     * parameter app hides the field, hence this.app below.
     */
    private void handle(Intent intent, String app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app + ".Main";
        shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Searches depth first for a TextView whose text is exactly title inside a ResideMenuItem and
     * clicks that item. It stops at the first match and returns what performClick returns, which
     * is true only when a click listener ran.
     */
    private static boolean clickItem(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())
                && view.getParent() instanceof com.pelnotra.online.offline.bestquality.views.ResideMenu.ResideMenuItem) {
            return ((View) view.getParent()).performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickItem(((ViewGroup) view).getChildAt(i), title)) return true;
            }
        }
        return false;
    }

    private MainActivity clickSideMenu(int title) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the menu so that its items are in the window's view tree before the search.
        activity.openResideMenuOnClick(null);
        // True means a matching item was found and its click listener ran.
        assertEquals(true, clickItem(activity.getWindow().getDecorView(), activity.getString(title)));
        return activity;
    }

    @Test
    public void rateUsOpensTheStorePage() {
        // With a store app registered, the store address now resolves.
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), "com.android.vending");

        MainActivity activity = clickSideMenu(R.string.Rate_us_heading);

        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateUsWithoutAStoreAppOpensTheWebPage() {
        // No store app is registered here, so only the web address from setUp resolves.
        MainActivity activity = clickSideMenu(R.string.Rate_us_heading);

        assertEquals(WEB, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void equalizerSetToTheSystemPanelOpensItOrSaysThereIsNone() {
        new StorageUtil(app).setEqualizerChoice(0);

        MainActivity activity = clickSideMenu(R.string.Equalizer_heading);
        // With no effects panel registered, the item shows a toast and starts nothing.
        assertEquals(activity.getString(R.string.No_built_in_equalizer), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once a panel handles the action, the Equalizer item of a new MainActivity must start it
        // for a result.
        handle(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL), "com.android.musicfx");
        activity = clickSideMenu(R.string.Equalizer_heading);
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}

/*
 * Robolectric tests of app start. The launcher entry must be splash, which starts MainActivity and
 * finishes; MainActivity must show seven titled tabs with a header that follows the current page;
 * and the side menu must open settings and song identification. setUp gets the application from
 * AppUnderTest, and each test keeps the controller it builds in main so that tearDown can hand it
 * to AppUnderTest.close.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.online.offline.bestquality.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;
    /**
     * Null when a test fails before building MainActivity; it is passed to AppUnderTest.close as
     * it is.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = AppUnderTest.install();
    }

    @After
    public void tearDown() {
        AppUnderTest.close(null, main);
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, returning null if
     * there is none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void launcherOpensMainWithSevenTabsAndTheHeaderFollowsTheTab() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that resolves the launcher intent for this package must be splash.
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        splash start = Robolectric.buildActivity(splash.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();

        // MainActivity is built from the very intent splash started, and visible() attaches it to
        // a window.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        AppUnderTest.texts(main.get().findViewById(R.id.recyclerView));

        assertEquals(splash.class.getName(), launcher);
        assertTrue(start.isFinishing());
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < main.get().viewPager.getAdapter().getCount(); i++) {
            titles.add(main.get().viewPager.getAdapter().getPageTitle(i));
        }
        assertEquals(Arrays.asList("Songs", "Online", "Artists", "Albums", "Genres", "Playlists", "Folders"), titles);
        // The tab strip's first child holds one view per page, so 7 children match the 7 titles.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.viewpagertab)).getChildAt(0);
        assertEquals(7, tabs.getChildCount());
        // The last tab, at index 6, must show an icon.
        assertNotNull(((ImageView) tabs.getChildAt(6).findViewById(R.id.custom_tab_icon)).getDrawable());
        TextView header = main.get().findViewById(R.id.headerTextView);
        assertEquals("Songs", header.getText().toString());

        // Page 4 is the fifth title, Genres, which the header must now show.
        main.get().viewPager.setCurrentItem(4);
        assertEquals("Genres", header.getText().toString());
    }

    @Test
    public void sideMenuOpensSettingsAndSongIdentification() throws Exception {
        main = AppUnderTest.startMain();
        // Opens the menu so that both labels are in the decor view; the same view tree is searched
        // for each item.
        main.get().openResideMenuOnClick(null);
        View menu = main.get().getWindow().getDecorView();

        ((View) withText(menu, app.getString(R.string.Settings_heading)).getParent()).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        ((View) withText(menu, app.getString(R.string.Identify_song_heading)).getParent()).performClick();
        assertEquals(SongIdentificationActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}

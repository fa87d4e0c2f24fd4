/*
 * Robolectric tests for SongIdentificationActivity: the typed words, trimmed, go to
 * SearchSongOnline as the Resultquery extra, and a blank field starts nothing and shows a toast.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.content.Intent;
import android.widget.EditText;

import com.pelnotra.online.offline.bestquality.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongIdentificationActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final SongIdentificationActivity screen = Robolectric.buildActivity(SongIdentificationActivity.class).setup().get();

    private Intent identify(String words) {
        ((EditText) screen.findViewById(R.id.identifySongWords)).setText(words);
        screen.findViewById(R.id.identifySongButton).performClick();
        // Null when the click started no activity.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void typedWordsOpenTheOnlineSearch() {
        Intent search = identify(" paper boats river ");

        assertEquals(SearchSongOnline.class.getName(), search.getComponent().getClassName());
        // Surrounding spaces are dropped, so " paper boats river " arrives as "paper boats river".
        assertEquals("paper boats river", search.getStringExtra("Resultquery"));
    }

    @Test
    public void emptyFieldIsRefused() {
        assertNull(identify("   "));
        assertEquals(screen.getString(R.string.Identify_song_empty), ShadowToast.getTextOfLatestToast());
    }
}

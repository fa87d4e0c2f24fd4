/*
 * Builds a real list of playlist rows in a bare activity, taps one row and checks which screen the
 * tap starts. tapRow inserts the three built-in rows at the front each time, so anything a test
 * adds beforehand lands after them.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.PlaylistsModel;
import com.pelnotra.online.offline.bestquality.views.activity.Playlist_Recently_Played;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsAdapterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ArrayList<PlaylistsModel> playlists = new ArrayList<>();

    private void tapRow(int position) {
        // Inserting at indexes 0 to 2 puts the built-in rows first even when the list already
        // holds a device playlist, which then moves to index 3.
        playlists.add(0, new PlaylistsModel(activity.getString(R.string.Recently_added), 0));
        playlists.add(1, new PlaylistsModel(activity.getString(R.string.Recently_played), 1));
        playlists.add(2, new PlaylistsModel(activity.getString(R.string.Most_played), 2));
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new PlaylistsAdapter(activity, playlists));
        activity.setContentView(recyclerView);
        // Running the main looper lets the attached list lay out; without it
        // findViewHolderForAdapterPosition gives null and the click throws.
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void tapOnRecentlyPlayedOpensItsScreen() {
        tapRow(1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Playlist_Recently_Played.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void devicePlaylistWithTheSameNameAndIdOpensNothing() {
        // Same name and id as the built-in row, but at index 3 once tapRow has run; no started
        // activity means the built-in screen is not chosen by name and id alone.
        playlists.add(new PlaylistsModel(activity.getString(R.string.Recently_played), 1));

        tapRow(3);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

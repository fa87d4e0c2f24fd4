/*
 * Checks that notifyDataSetChanged on the tab adapter makes the pager recreate the shown page's
 * view, while getFragment keeps returning the fragment that was added.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionsPageAdapterTest {

    /**
     * Public and static so the fragment manager can instantiate it; viewsCreated counts
     * onCreateView calls, which shows when the page's view is rebuilt.
     */
    public static class CountingPage extends Fragment {
        int viewsCreated;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            viewsCreated++;
            return new View(inflater.getContext());
        }
    }

    @Test
    public void refreshRebuildsTheShownPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager's fragments are added into a container found by its id, so the pager needs a
        // unique one.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        CountingPage first = new CountingPage();
        SectionsPageAdapter adapter = new SectionsPageAdapter(activity.getSupportFragmentManager());
        adapter.addFragment(first, "Songs", 0);
        adapter.addFragment(new CountingPage(), "Online", 1);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the adapter and idling creates the first page's view once; a second count after
        // the refresh shows a rebuild, not a reused view.
        assertEquals(1, first.viewsCreated);

        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, first.viewsCreated);
        // The same instance must come back, so the refresh replaces the page's view, not its
        // fragment.
        assertSame(first, adapter.getFragment(0));
    }
}

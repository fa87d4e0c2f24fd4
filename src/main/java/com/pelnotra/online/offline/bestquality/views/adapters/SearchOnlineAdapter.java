/*
 * Holds the online search pages in the order they were added, with titles kept in a parallel list
 * at the same indexes. addFragment stores the query under the "query" key in a new Bundle, which
 * becomes the page's arguments.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the online search, one per service; each fragment gets the query in its arguments.
 */
public class SearchOnlineAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public SearchOnlineAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title, String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        // This replaces any arguments the fragment already had.
        fragment.setArguments(bundle);
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}

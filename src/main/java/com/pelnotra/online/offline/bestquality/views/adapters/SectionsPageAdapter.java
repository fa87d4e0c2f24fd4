/*
 * Holds the main screen's tab pages and their titles in two parallel lists that addFragment
 * inserts into at the same index. getFragment returns the instance stored at a position, and
 * instantiateItem keeps that entry pointing at the fragment actually shown.
 */
package com.pelnotra.online.offline.bestquality.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The main screen's tab pages; a data change rebuilds every page.
 */
public class SectionsPageAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public SectionsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title, int position) {
        // Inserting shifts later pages right; position must be between 0 and the current size.
        fragments.add(position, fragment);
        titles.add(position, title);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // The fragment manager may hand back a restored instance instead of the one from getItem.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-instantiate each page on
        // notifyDataSetChanged; FragmentPagerAdapter then reattaches a fragment found under its
        // tag, or calls getItem if none is found.
        return POSITION_NONE;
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

/*
 * Shows online search results for a query passed in the "Resultquery" intent extra, in two tabs of
 * a view pager. The query is logged as a search event with Answers and handed to each tab's
 * fragment through the adapter. When that extra is missing, the pager gets no adapter and no tabs
 * are set up.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.views.adapters.SearchOnlineAdapter;
import com.pelnotra.online.offline.bestquality.views.fragments.FanburstFragment;
import com.pelnotra.online.offline.bestquality.views.fragments.SoundcloudFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class SearchSongOnline extends BaseActivity {

    private static final String TAG = SearchSongOnline.class.getName();
    private SearchOnlineAdapter searchOnlineAdapter;
    private ViewPager searchViewpager;
    private SmartTabLayout viewpagertab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchsong_online);
        searchViewpager = findViewById(R.id.search_viewpager);
        viewpagertab = findViewById(R.id.viewpagertab);
        searchOnlineAdapter = new SearchOnlineAdapter(getSupportFragmentManager());
        // Without the extra the query is neither logged nor searched.
        if (getIntent().hasExtra("Resultquery")) {
            String query = getIntent().getExtras().getString("Resultquery");
            Answers.getInstance().logSearch(new SearchEvent().putQuery(query));
            setUpSearchLists(query);
        }
    }

    private void setUpSearchLists(String query) {
        searchOnlineAdapter = new SearchOnlineAdapter(getSupportFragmentManager());
        // Tabs appear in the order they are added. Their labels are the singular playlist string
        // followed by " 1" and " 2", and each fragment receives the same query.
        searchOnlineAdapter.addFragment(new FanburstFragment(), getString(R.string.Playlist_singular) + " 1", query);
        searchOnlineAdapter.addFragment(new SoundcloudFragment(), getString(R.string.Playlist_singular) + " 2", query);
        searchViewpager.setAdapter(searchOnlineAdapter);
        // Binds the tab strip only after the pager has its adapter, so it can read the two tab
        // titles.
        viewpagertab.setViewPager(searchViewpager);
    }

    public void goBackFromSearch(View view) {
        onBackPressed();
    }
}

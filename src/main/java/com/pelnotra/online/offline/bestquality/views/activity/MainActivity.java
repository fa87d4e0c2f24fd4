/*
 * The app's main screen: a seven-tab pager of music sections (local songs, online, artists,
 * albums, genres, playlists, folders) under a parallax wallpaper, a side ResideMenu, and a toolbar
 * search that filters whichever tab is showing. onCreate builds the views, the menu and the pager,
 * then registers a local broadcast receiver. The receiver and onSearch both reach fragments by
 * their fixed pager index and cast them to the matching type, so the order in setupViewPager is a
 * contract. Page changes pan the wallpaper, retitle the header and turn menu swipes on or off, and
 * isPaused gates some broadcast handling.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.appsflyer.adx.custom.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.eftimoff.viewpagertransformers.AccordionTransformer;
import com.eftimoff.viewpagertransformers.DrawFromBackTransformer;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;
import com.eftimoff.viewpagertransformers.RotateUpTransformer;
import com.eftimoff.viewpagertransformers.ZoomOutSlideTransformer;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.FolderModel;
import com.pelnotra.online.offline.bestquality.models.GenresModel;
import com.pelnotra.online.offline.bestquality.models.PlaylistsModel;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.HTextViewOverriden.HTextView;
import com.pelnotra.online.offline.bestquality.views.ResideMenu.ResideMenu;
import com.pelnotra.online.offline.bestquality.views.ResideMenu.ResideMenuItem;
import com.pelnotra.online.offline.bestquality.views.adapters.SectionsPageAdapter;
import com.pelnotra.online.offline.bestquality.views.fragments.Albums;
import com.pelnotra.online.offline.bestquality.views.fragments.Artists;
import com.pelnotra.online.offline.bestquality.views.fragments.Genres;
import com.pelnotra.online.offline.bestquality.views.fragments.My_Files;
import com.pelnotra.online.offline.bestquality.views.fragments.OnlinePlaySupport;
import com.pelnotra.online.offline.bestquality.views.fragments.Playlists;
import com.pelnotra.online.offline.bestquality.views.fragments.Songs;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener {
    private HorizontalScrollView scrollView;
    public ViewPager viewPager, slidingUpViewpager;
    private ImageView viewPagerBackground;
    /**
     * Screen size in pixels, read once in onCreate; width also sets the wallpaper's minimum width.
     */
    private int width, height;
    private ResideMenu resideMenu;
    private ResideMenuItem equalizer, settings, identifysong, rateus;
    /**
     * Mirrors whether viewPager is out of resideMenu's ignored views; setResideMenuEnabled
     * compares against it so the pager is added or removed only once per change.
     */
    boolean resideMenuEnabled = true;
    private Toolbar toolbar;
    private SmartTabLayout smartTabLayout;
    private SearchView search_view;
    /**
     * Pager adapter built by setupViewPager; every getFragment(n) call in this class goes through
     * it, not through sectionsPageAdapter.
     */
    private SectionsPageAdapter adapter;
    private AppBarLayout app_bar;
    private SectionsPageAdapter sectionsPageAdapter;
    private static final String TAG = "MainActivity";
    private StorageUtil storageUtil;
    private CircleImageView openResideMenuImageView;
    private HTextView headerTextView;
    /**
     * True between onPause and onResume; the receiver reads it to refresh songs only while in the
     * background and to collapse the panel only while in the foreground.
     */
    private boolean isPaused = false;

    /**
     * Called once from onCreate and paired with the unregister in onDestroy; the actions go
     * through LocalBroadcastManager, so only senders inside this app process reach the receiver.
     */
    private void registerBackgroundChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_CHANGE_BACKGROUND");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_PLAYLIST_NAME");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_SONG_TAGS");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_SONG_FOLDER_FILTER");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_SONG_DURATION_FILTER");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.UPDATE_MAINACTIVITY_VIEWPAGER");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_FAV");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Dispatches on the action string, and each branch touches at most one fragment, looked up by
     * its pager index (0 Songs, 1 OnlinePlaySupport, 5 Playlists) and cast. The isAdded checks
     * skip fragments not attached to the activity.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_CHANGE_BACKGROUND")) {
                // A missing background_uri leaves the current wallpaper alone; otherwise both the
                // pager background and the side menu switch to the new image.
                String uri_ = intent.getExtras().getString("background_uri");
                if (uri_ != null) {
                    Uri uri = Uri.parse(uri_);
                    Glide.with(MainActivity.this)
                            .load(uri)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .dontAnimate())
                            .into(viewPagerBackground);

                    resideMenu.setBackground(uri);
                }
            } else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_PLAYLIST_NAME")) {
                Playlists playlists = (Playlists) adapter.getFragment(5);
                if (playlists.isAdded()) {
                    playlists.updatePlaylist();
                }
            } else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_SONG_TAGS")) {
                Songs songs = (Songs) adapter.getFragment(0);
                if (songs.isAdded()) {
                    songs.updateSongs();
                }
            } else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_SONG_FOLDER_FILTER")) {
                Songs songs = (Songs) adapter.getFragment(0);
                if (songs.isAdded()) {
                    songs.updateSongs();
                }
            } else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_SONG_DURATION_FILTER")) {
                Songs songs = (Songs) adapter.getFragment(0);
                if (songs.isAdded()) {
                    songs.updateSongs();
                }
            } else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.UPDATE_MAINACTIVITY_VIEWPAGER")) {
                // A refresh is only needed while the activity is paused; in the foreground this
                // action is ignored.
                if (isPaused) {
                    Songs songs = (Songs) adapter.getFragment(0);
                    if (songs.isAdded()) {
                        songs.updateSongs();
                    }
                }
            } else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN")) {
                // The panel is collapsed only while the activity is in the foreground.
                if (!isPaused) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            } else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_UPDATE_FAV")) {
                OnlinePlaySupport onlinePlaySupport = (OnlinePlaySupport) adapter.getFragment(1);
                if (onlinePlaySupport.isAdded()) {
                    onlinePlaySupport.updateFavList();
                }
            }
        }
    };


    /**
     * Builds the side menu once; it must run before any code that touches resideMenu, including
     * dispatchTouchEvent and the wallpaper runnable posted in onCreate.
     */
    private void setUpMenu() {
        // attach to current activity;
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.6f);

        // create menu items;
        equalizer = new ResideMenuItem(this, R.drawable.ic_action_equalizer, getString(R.string.Equalizer_heading));
        identifysong = new ResideMenuItem(this, R.drawable.ic_action_audio, getString(R.string.Identify_song_heading));
        settings = new ResideMenuItem(this, R.drawable.ic_action_settings, getString(R.string.Settings_heading));
        rateus = new ResideMenuItem(this, R.drawable.ic_action_star, getString(R.string.Rate_us_heading));

        // When the stored equalizer choice is 1, the in-app equalizer opens; any other value tries
        // the system audio effect panel.
        equalizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every menu item except rate us calls this with the same "action1" tag before it
                // does its work.
                AppUtils.registerAdPotision(getApplicationContext(),"action1");
                if (storageUtil.getEqualizerChoice() == 1) {
                    startActivity(new Intent(MainActivity.this, MusicanaEqualizer.class));
                } else {
                    Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    // resolveActivity checks for a handler first, so a device without a system
                    // equalizer gets a toast instead of an ActivityNotFoundException.
                    if (effects.resolveActivity(getPackageManager()) != null)
                        startActivityForResult(effects, 12345);
                    else
                        Toast.makeText(MainActivity.this, R.string.No_built_in_equalizer, Toast.LENGTH_SHORT).show();
                }
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.registerAdPotision(getApplicationContext(),"action1");
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        identifysong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.registerAdPotision(getApplicationContext(),"action1");
                startActivity(new Intent(MainActivity.this, SongIdentificationActivity.class));
            }
        });

        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                // The market: URI opens the store app; when no app can handle it, startActivity
                // throws and the https store page opens in a browser instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        // All four items use direction 0, the same value openResideMenuOnClick passes to openMenu.
        resideMenu.addMenuItem(equalizer, 0);
        resideMenu.addMenuItem(settings, 0);
        resideMenu.addMenuItem(identifysong, 0);
        resideMenu.addMenuItem(rateus, 0);
        resideMenu.setSwipeDirectionDisable(1);
    }

    /**
     * Every touch in the window is handed to resideMenu and its result is returned;
     * super.dispatchTouchEvent is not called here, so what reaches the child views is up to
     * resideMenu.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * Back unwinds one layer at a time: expanded panel, then open search, then a non-first tab.
     * Only on tab 0 with nothing open is the task sent to the background, which keeps the activity
     * alive rather than finishing it.
     */
    @Override
    public void onBackPressed() {

        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (!search_view.isIconified()) {
            search_view.setIconified(true);
        } else if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The frame R.id.container is looked up right after this call, so the content view that
        // holds it has to be set by super.onCreate.
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        LayoutInflater inflater = LayoutInflater.from(this);
         ((FrameLayout) findViewById(R.id.container)).addView(inflater.inflate(R.layout.activity_main, null));

        openResideMenuImageView = (CircleImageView) findViewById(R.id.openResideMenuImageView);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        smartTabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        headerTextView = (HTextView) findViewById(R.id.headerTextView);

        setSupportActionBar(toolbar);
        storageUtil = new StorageUtil(this);
        sectionsPageAdapter = new SectionsPageAdapter(getSupportFragmentManager());
        viewPagerBackground = (ImageView) findViewById(R.id.parallaxImage);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // At least 170 px wider than the screen, so the HorizontalScrollView has room to pan the
        // wallpaper as pages scroll.
        viewPagerBackground.setMinimumWidth(width + 170);

        // The thread only posts a runnable to the UI thread, and that runnable runs once the UI
        // thread has finished onCreate. By then setUpMenu has assigned resideMenu, even though it
        // is called after this thread starts.
        new Thread(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // An empty stored value means no custom wallpaper, so the bundled default
                        // is shown and the menu background is left unchanged.
                        if (!storageUtil.getWallpaperStatus().isEmpty()) {
                            resideMenu.setBackground(Uri.parse(storageUtil.getWallpaperStatus()));
                            viewPagerBackground.setImageURI(Uri.parse(storageUtil.getWallpaperStatus()));
                        } else {
                            viewPagerBackground.setImageResource(R.drawable.default_wallpaper);
                        }
                    }
                });
            }
        }).start();

        setUpMenu();

        // Kept out of the menu's swipe handling so gestures on the now-playing area don't open the
        // side menu.
        if (nowPlayingScreensContainer != null) {
            resideMenu.addIgnoredView(nowPlayingScreensContainer);
        }

        setupViewPager(viewPager);
        smartTabLayout.setViewPager(viewPager);
        registerBackgroundChangeReceiver();

        // Posting delays the header animation until the view's message queue runs, after layout
        // has started.
        headerTextView.post(new Runnable() {
            @Override
            public void run() {
                headerTextView.animateText(getString(R.string.Song_heading));
            }
        });
    }


    /**
     * search_view is set only here, and onBackPressed reads it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_item, menu);
        search_view = (SearchView) menu.findItem(R.id.action_search).getActionView();

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable config is applied only when the search service is available; the
        // listeners below are set either way.
        if (searchManager != null) {
            search_view.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
        }

        search_view.setSubmitButtonEnabled(true);
        search_view.setQueryHint(getString(R.string.Search_query));
        SearchView.SearchAutoComplete theTextArea =
                (SearchView.SearchAutoComplete) search_view.findViewById(R.id.search_src_text);
        theTextArea.setHintTextColor(Color.WHITE);
        theTextArea.setTextColor(Color.WHITE);

        ImageView searchCloseIcon = (ImageView) search_view.findViewById(R.id.search_close_btn);
        searchCloseIcon.setImageResource(R.drawable.ic_action_close);

        ImageView search_go_btn = (ImageView) search_view.findViewById(R.id.search_go_btn);
        search_go_btn.setImageResource(R.drawable.ic_action_keyboard_arrow_right);

        // Closing the search shows the tabs and toolbar again; returning false lets SearchView
        // finish its own close handling.
        search_view.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                smartTabLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                return false;
            }
        });

        search_view.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

                    // handles search text change results
                    @Override
                    public boolean onQueryTextChange(String query) {

                        // Returning false leaves the default handling of the text change to
                        // SearchView.
                        int currentViewPagerItem = viewPager.getCurrentItem();
                        onSearch(query, currentViewPagerItem);
                        return false;
                    }

                    // handles search submit and shows online results
                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        search_view.clearFocus();
                        int currentViewPagerItem = viewPager.getCurrentItem();

                        // Only the Online tab (index 1) turns a submit into an online search, and
                        // only over Wi-Fi or mobile data. Without either the pager adapter is told
                        // to refresh instead.
                        if (currentViewPagerItem == 1) {
                            if (isNetworkConnected()) {
                                Intent intent = new Intent(MainActivity.this, SearchSongOnline.class);
                                intent.putExtra("Resultquery", query);
                                startActivity(intent);
                            } else {
                                viewPager.getAdapter().notifyDataSetChanged();
                            }
                        }
                        return false;
                    }
                }
        );
        return true;
    }

    /**
     * Unregisters the receiver registered in onCreate, so no broadcast reaches fragments of a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    // handles search query
    public void onSearch(String query, int tabPosition) {

        // handles and filters local songs
        if (tabPosition == 0) {
            if (adapter != null) {
                Songs frag = (Songs) adapter.getFragment(tabPosition);
                if (frag != null) {
                    if (frag.songAdapter != null && query != null) {
                        frag.songAdapter.getFilter().filter(query.toLowerCase());
                    }
                }
            }
        }

        // handles and filters artists
        else if (tabPosition == 2) {
            if (adapter != null) {
                Artists frag = (Artists) adapter.getFragment(tabPosition);
                if (frag != null) {
                    if (frag.artistsAdapter != null) {
                        frag.artistsAdapter.getFilter().filter(query);
                    }
                }
            }
        }

        // handles  and filters albums
        else if (tabPosition == 3) {
            if (adapter != null) {
                Albums frag = (Albums) adapter.getFragment(tabPosition);
                if (frag != null) {
                    if (frag.albumsAdapter != null) {
                        frag.albumsAdapter.getFilter().filter(query);
                    }
                }
            }
        }

        // handles and filters genres
        else if (tabPosition == 4) {
            Genres frag = (Genres) adapter.getFragment(tabPosition);

            ArrayList<GenresModel> SearchedGenreslist = new ArrayList<>();
            // Reads the fragment's full Genrelist and hands only the matches to SearchedGenres, so
            // each new query starts again from the full list.
            for (GenresModel s : frag.Genrelist) {
                if (s.getGenreName().toLowerCase().contains(query.toLowerCase())) {
                    SearchedGenreslist.add(s);
                }
            }
            frag.SearchedGenres(SearchedGenreslist);
        }

        // handles and filters playlists
        else if (tabPosition == 5) {
            Playlists frag = (Playlists) adapter.getFragment(tabPosition);

            ArrayList<PlaylistsModel> SearchedPlaylistslist = new ArrayList<>();
            // Matching is on getPlaylistTypes(), not on a separate name field.
            for (PlaylistsModel s : frag.playlists) {
                if (s.getPlaylistTypes().toLowerCase().contains(query.toLowerCase())) {
                    SearchedPlaylistslist.add(s);
                }
            }
            frag.SearchedPlaylists(SearchedPlaylistslist);
        }

        // handles and filters folders
        else if (tabPosition == 6) {
            My_Files frag = (My_Files) adapter.getFragment(tabPosition);

            ArrayList<FolderModel> Searchedfolderlist = new ArrayList<>();
            for (FolderModel s : frag.myFolder) {
                if (s.getFolderName().toLowerCase().contains(query.toLowerCase())) {
                    Searchedfolderlist.add(s);
                }
            }
            frag.Searchedfolders(Searchedfolderlist);
        }
    }

    /**
     * Click handler for the round menu image; 0 is the same direction the menu items were added
     * with.
     */
    public void openResideMenuOnClick(View view) {
        resideMenu.openMenu(0);
    }

    // lets the reside menu react to swipes on the viewpager only when enabled
    public void setResideMenuEnabled(boolean isEnabled) {

        if (resideMenuEnabled != isEnabled) {
            if (isEnabled) {
                resideMenu.removeIgnoredView(viewPager);
            } else {
                resideMenu.addIgnoredView(viewPager);
            }
            resideMenuEnabled = isEnabled;
        }
    }


    /**
     * Called once from onCreate, after storageUtil exists and before smartTabLayout.setViewPager.
     * Indices 0 to 6 given here are the ones the receiver, onSearch and the tab icon switch rely
     * on, so reordering or adding a page means changing all of them.
     */
    public void setupViewPager(final ViewPager pager) {

        adapter = new SectionsPageAdapter(getSupportFragmentManager());
        final LayoutInflater inflater = LayoutInflater.from(this);
        final Resources resources = getResources();

        adapter.addFragment(new Songs(), getString(R.string.Song_heading), 0);
        adapter.addFragment(new OnlinePlaySupport(), getString(R.string.Online_heading), 1);
        adapter.addFragment(new Artists(), getString(R.string.Artists_heading), 2);
        adapter.addFragment(new Albums(), getString(R.string.Albums_heading), 3);
        adapter.addFragment(new Genres(), getString(R.string.Genres_heading), 4);
        adapter.addFragment(new Playlists(), getString(R.string.Playlists_heading), 5);
        adapter.addFragment(new My_Files(), getString(R.string.Folder_heading), 6);

        // sets viewpager animation
        if (storageUtil.getViewPagerAnim() == 1) {
            pager.setPageTransformer(false, new AccordionTransformer());
        } else if (storageUtil.getViewPagerAnim() == 2) {
            pager.setPageTransformer(false, new ForegroundToBackgroundTransformer());
        } else if (storageUtil.getViewPagerAnim() == 3) {
            pager.setPageTransformer(false, new RotateUpTransformer());
        } else if (storageUtil.getViewPagerAnim() == 4) {
            pager.setPageTransformer(false, new DrawFromBackTransformer());
        } else if (storageUtil.getViewPagerAnim() == 5) {
            pager.setPageTransformer(false, new ZoomOutSlideTransformer());
        }

        // A limit of 7 is more than the 6 neighbours any page can have, so all seven fragments
        // stay created and attached. Broadcasts and searches can then reach tabs that aren't on
        // screen.
        pager.setOffscreenPageLimit(7);
        pager.setAdapter(adapter);

        // static icons for viewpager tabs
        smartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {

                View tab = inflater.inflate(R.layout.custom_tab_icon, container, false);
                ImageView icon = (ImageView) tab.findViewById(R.id.custom_tab_icon);
                switch (position) {
                    case 0:
                        icon.setImageDrawable(resources.getDrawable(R.drawable.ic_action_audio));
                        break;
                    case 1:
                        icon.setImageDrawable(resources.getDrawable(R.drawable.ic_action_online));
                        break;
                    case 2:
                        icon.setImageDrawable(resources.getDrawable(R.drawable.ic_action_artist));
                        break;
                    case 3:
                        icon.setImageDrawable(resources.getDrawable(R.drawable.ic_action_album));
                        break;
                    case 4:
                        icon.setImageDrawable(resources.getDrawable(R.drawable.ic_action_genre));
                        break;
                    case 5:
                        icon.setImageDrawable(resources.getDrawable(R.drawable.ic_action_playlist));
                        break;
                    case 6:
                        icon.setImageDrawable(resources.getDrawable(R.drawable.ic_action_folder));
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return tab;
            }
        });

        pager.setCurrentItem(0);
        // The first page allows menu swipes, as onPageSelected sets for it; resideMenuEnabled
        // starts as true, so the pager stays out of the ignored views.
        setResideMenuEnabled(true);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Pixels of wallpaper to pan per pixel of pager scroll, spread over the count minus
            // one page gaps. With a 1080 px pager, a 1250 px background and 7 pages: (1250 - 1080)
            // / (1080 * 6) = 170 / 6480 ≈ 0.026.
            private float computeFactor() {
                return (float) (viewPagerBackground.getWidth() - pager.getWidth()) / (float) (pager.getWidth() * (pager.getAdapter().getCount() - 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Total pager scroll times the factor. Halfway past page 3 with the numbers above:
                // (1080 * 3 + 540) * 170 / 6480 = 99 px. On the last page, 6480 px of scroll gives
                // the full 170 px of excess width.
                int relativeOffset = (int) ((pager.getWidth() * position + positionOffsetPixels) * computeFactor());
                scrollView.scrollTo(relativeOffset, 0);
            }


            @Override
            public void onPageSelected(int position) {

                // Only the first page lets swipes open the side menu; every other page adds the
                // pager to the ignored views so horizontal swipes go to page changes.
                if (position == 0) {
                    setResideMenuEnabled(true);
                    headerTextView.animateText(getString(R.string.Song_heading));
                } else if (position == 1) {
                    setResideMenuEnabled(false);
                    headerTextView.animateText(getString(R.string.Online_heading));
                } else if (position == 2) {
                    headerTextView.animateText(getString(R.string.Artists_heading));
                    setResideMenuEnabled(false);
                } else if (position == 3) {
                    headerTextView.animateText(getString(R.string.Albums_heading));
                    setResideMenuEnabled(false);
                } else if (position == 4) {
                    headerTextView.animateText(getString(R.string.Genres_heading));
                    setResideMenuEnabled(false);
                } else if (position == 5) {
                    headerTextView.animateText(getString(R.string.Playlists_heading));
                    setResideMenuEnabled(false);
                } else if (position == 6) {
                    headerTextView.animateText(getString(R.string.Folder_heading));
                    setResideMenuEnabled(false);
                }
            }
        });
    }
}

/*
 * Shows the recently played songs read from the database as a list, plays a song on tap and offers
 * per-song menu actions. A long press starts select mode. Three parallel lists then hold the
 * selected songs, their row layouts and their positions, and they grow and shrink as rows are
 * tapped. The arc menu's buttons play, add to a playlist or delete the whole selection and then
 * end select mode. Per-song actions refuse songs whose data path starts with "http". A local
 * broadcast receiver is registered in onCreate and removed in onDestroy, and it collapses the
 * sliding panel on a slide-down action while the screen is resumed.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.online.offline.bestquality.MyDBHandler;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.PlaylistsModel;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListener;
import com.pelnotra.online.offline.bestquality.utils.SongMenuOptions;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.adapters.SongAdapter;
import com.sa90.materialarcmenu.ArcMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class Playlist_Recently_Played extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    private static final String TAG = "Playlist_Recently_Play";
    private MyDBHandler dbHandler;
    /**
     * Reloaded from songMenuOptions just before each add-to-playlist call, so it reflects the
     * playlists known at that moment rather than a value kept across calls.
     */
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<PlaylistsModel>();
    private ImageView backButton,playlist_bg;
    private TextView playlist_text;

    private FloatingActionButton closeMultiSelImage, addSelectedToPlaylist, deletedSelected, playSelected;
    private ArcMenu arcMenu;
    /**
     * Kept in step with longClickSelectedList and layoutPositions: the same selected row is added
     * to or removed from all three together. All three stay null until the first long press
     * creates them.
     */
    private ArrayList<LinearLayout> selectedLinearLayouts;
    private ArrayList<Integer> layoutPositions;

    /**
     * True while select mode is on. It decides whether a tap plays the song or toggles the row,
     * and every arc menu button sets it back to false.
     */
    private boolean isSelectInit = false;
    /**
     * Set in onPause and cleared in onResume; slideReceiver reads it so it does not collapse the
     * panel while the screen is paused.
     */
    private boolean isPaused = false;
    private ArrayList<SongInfoModel> longClickSelectedList;
    private SongMenuOptions songMenuOptions;
    private FastScrollRecyclerView recyclerView_recently_played;
    private SongAdapter recentlyPlayedAdapter;
    /**
     * Replaced in onCreate by the database result and shared with the adapter and with deleteFile,
     * which gets both the list and the adapter for each delete.
     */
    private ArrayList<SongInfoModel> RecentlyPlayedList = new ArrayList<SongInfoModel>();
    private StorageUtil storageUtil;
    private Toolbar playlist_toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is inflated into the container view from the base activity's layout
        // instead of replacing the content view.
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_recently_played, null);
        contentFrameLayout.addView(view);

        arcMenu = (ArcMenu) findViewById(R.id.arcMenu);
        // Hidden until a long press starts select mode, so its buttons cannot be pressed before
        // the selection lists exist.
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = (FloatingActionButton) findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = (FloatingActionButton) findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = (FloatingActionButton) findViewById(R.id.deletedSelected);
        playSelected = (FloatingActionButton) findViewById(R.id.playSelected);

        playlist_toolbar = (Toolbar) findViewById(R.id.playlist_toolbar);
        backButton = (ImageView) findViewById(R.id.backButton);
        playlist_text = (TextView) findViewById(R.id.playlist_text);
        playlist_bg = (ImageView) findViewById(R.id.playlist_bg);

        songMenuOptions = new SongMenuOptions(this);
        storageUtil = new StorageUtil(this);

        // Must stay paired with the unregister call in onDestroy.
        registerplaylistRPReceiver();

        playlist_text.setText(getString(R.string.Recently_played));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        // An empty wallpaper status means none is stored, and the background image is left as it
        // is.
        if (!(storageUtil.getWallpaperStatus().isEmpty())) {
            // Loads the wallpaper URI sized to the full screen, for example 1080 by 1920 pixels on
            // such a display, and skips Glide's disk cache.
            Glide.with(this)
                    .load(Uri.parse(storageUtil.getWallpaperStatus()))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .dontAnimate().override(width, height))
                    .into(playlist_bg);
        }
        //Setup RecyclerView for Playlist
        recyclerView_recently_played = (FastScrollRecyclerView) findViewById(R.id.recyclerView_recently_played);
        LinearLayoutManager layoutManager_playlists = new LinearLayoutManager(getApplicationContext());
        recyclerView_recently_played.setLayoutManager(layoutManager_playlists);
        LayoutAnimationController layoutAnimation = AnimationUtils.loadLayoutAnimation(Playlist_Recently_Played.this, R.anim.layout_animation_from_bottom);
        recyclerView_recently_played.setLayoutAnimation(layoutAnimation);

        dbHandler = new MyDBHandler(this);
        // Click positions reported by the adapter are indexes into this list, in the order
        // getRecentlyPlayed returns it.
        RecentlyPlayedList = dbHandler.getRecentlyPlayed();
        recentlyPlayedAdapter = new SongAdapter(this, RecentlyPlayedList, this);
        recyclerView_recently_played.setAdapter(recentlyPlayedAdapter);




        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelectInit = false;
                // Leaves select mode without acting on the selection.
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Plays the selection as a new list, starting at index 0, in the order the
                    // rows were selected.
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
                }
            }
        });
        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Fetches the current playlists right before adding, then adds every selected
                    // song in one call.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
                }
            }
        });
        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Given a null single model, the positions of the selected rows and the shared
                    // list and adapter, so deleteFile can work out which rows to remove.
                    songMenuOptions.deleteFile(Playlist_Recently_Played.this, null, layoutPositions, longClickSelectedList, RecentlyPlayedList, recentlyPlayedAdapter, null);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void registerplaylistRPReceiver() {
        //Register slide receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(slideReceiver, filter);
    }

    /**
     * Only ACTION_SLIDE_DOWN changes anything; ACTION_SLIDE_UP is received but ignored.
     */
    BroadcastReceiver slideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Handle when Hiding sliding player
            if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP")) {
                //Do Nothing
            } else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_DOWN")) {
                //Slide down Sliding-up-Panel
                if (!isPaused)
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            }
        }
    };
    @Override
    public void OnLongClick(SongInfoModel model, int clickedPosition, LinearLayout linearLayout) {
        // In select mode a long press toggles the row as a tap does. Otherwise it starts a new
        // selection: all three lists are replaced. The arc menu stays hidden until this point, so
        // its button handlers only run once these lists exist.
        if (isSelectInit) {
            onClick(model, clickedPosition, linearLayout);
            return;
        }
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();

        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        // The pressed row becomes the first entry of the new selection, and its background follows
        // the toggled flag.
        model.setSelected(!model.isSelected());
        linearLayout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
        longClickSelectedList.add(model);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(clickedPosition);

    }

    @Override
    public void onClick(SongInfoModel model, int clickedPosition, LinearLayout linearLayout) {
        if (!isSelectInit) {
            playAudio(clickedPosition, RecentlyPlayedList, model, true);
        }
        else {
            // Toggling a row flips its flag and background together: translucent black when
            // selected, transparent when not.
            model.setSelected(!model.isSelected());
            linearLayout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
            if (model.isSelected()) {
                longClickSelectedList.add(model);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(clickedPosition);
            } else {
                // Removal is by equality, so the same model and layout objects that were added are
                // the ones removed.
                longClickSelectedList.remove(model);
                selectedLinearLayouts.remove(linearLayout);
                // The cast makes remove(Object) drop the value instead of the element at that
                // index; for example removing position 5 from [2, 5] leaves [2], where remove(5)
                // would throw.
                layoutPositions.remove((Integer) clickedPosition);
            }
        }
    }

    @Override
    public void addToPlaylist(SongInfoModel model) {
        // A data path starting with "http" marks an online song, which gets a toast instead of
        // being added.
        if ((model.getData().startsWith("http"))) {
            Toast.makeText(this, getString(R.string.Cannot_add_online_songs_to_playlist), Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<SongInfoModel> list = new ArrayList<SongInfoModel>();
            list.add(model);
            playlistfull = songMenuOptions.getPlaylist();
            // The single song is wrapped in a one-element list because the playlist call takes a
            // list.
            songMenuOptions.addToPlaylist(list, playlistfull, false);
        }
    }

    @Override
    public void shareSong(SongInfoModel model) {
        if ((model.getData().startsWith("http"))) {
            Toast.makeText(this, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
        } else {
            songMenuOptions.shareSong(model);
        }
    }

    @Override
    public void setRingtone(SongInfoModel model) {
        if ((model.getData().startsWith("http"))) {
            Toast.makeText(this, getString(R.string.Cannot_set_online_songs_ringtone), Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                songMenuOptions.setRingtone(model);
                Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else {
            songMenuOptions.setRingtone(model);
        }
    }

    @Override
    public void playNow(SongInfoModel model, int clickedPosition) {
        playAudio(clickedPosition, RecentlyPlayedList, model, true);
    }

    @Override
    public void editTags(SongInfoModel model) {
        if ((model.getData().startsWith("http"))) {
            Toast.makeText(this, getString(R.string.Cannot_edit_tags_of_online_songs), Toast.LENGTH_SHORT).show();
        } else {
            songMenuOptions.editTags(this, model);
        }
    }

    @Override
    public void deleteSong(SongInfoModel model, int position) {
        if ((model.getData().startsWith("http"))) {
            Toast.makeText(this, getString(R.string.Cannot_delete_online_songs), Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<Integer> positions = new ArrayList<Integer>();
            ArrayList<SongInfoModel> songs = new ArrayList<SongInfoModel>();
            songs.add(model);
            positions.add(position);
            // A single delete uses one-element lists for positions and songs and also passes the
            // model itself, unlike the multi-select delete, which passes null.
            songMenuOptions.deleteFile(this, model, positions, songs, RecentlyPlayedList, recentlyPlayedAdapter, null);
        }
    }

    // handle the result of Write setting permission activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the write-settings request from setRingtone. Neither result sets
        // the ringtone; on cancel the user is told to try setting it again.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                //Write Setting permission denied
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //OnClick BackButton
    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    //Handle Backpressed
    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed first, so finishing the screen takes a second back press.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            //Finish activity
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Unregister slide receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slideReceiver);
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
}

/*
 * Builds the online music page shown in MainActivity's pager. It has four lists: new tracks
 * fetched over the network, artists taken from Utility, a fixed set of charts, and favourites read
 * from StorageUtil. onAttach keeps the host activity. onCreateView then picks either a no-internet
 * layout or the full layout, and in the full layout wires the recycler views, listeners and
 * section-header clicks. onActivityCreated fills the lists only when MainActivity reports a
 * connection. The fragment is itself the listener for song, artist and chart taps: each tap starts
 * playback through MainActivity or opens a detail activity, and when offline it instead calls
 * notifyDataSetChanged on the pager's adapter.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.ArtistsModel;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.models.TopChartsModel;
import com.pelnotra.online.offline.bestquality.network.SongFetch;
import com.pelnotra.online.offline.bestquality.network.VolleySingleton;
import com.pelnotra.online.offline.bestquality.presenters.OnlineTopArtistInterface;
import com.pelnotra.online.offline.bestquality.presenters.ResultInterface;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListenerOnline;
import com.pelnotra.online.offline.bestquality.presenters.TopChartsListener;
import com.pelnotra.online.offline.bestquality.utils.SongMenuOptions;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.utils.Utility;
import com.pelnotra.online.offline.bestquality.views.activity.MainActivity;
import com.pelnotra.online.offline.bestquality.views.activity.MusicanaEqualizer;
import com.pelnotra.online.offline.bestquality.views.activity.NewSongsAll;
import com.pelnotra.online.offline.bestquality.views.activity.SettingsActivity;
import com.pelnotra.online.offline.bestquality.views.activity.SongIdentificationActivity;
import com.pelnotra.online.offline.bestquality.views.activity.TopArtists;
import com.pelnotra.online.offline.bestquality.views.activity.TopCharts;
import com.pelnotra.online.offline.bestquality.views.adapters.NewSongsAdapter;
import com.pelnotra.online.offline.bestquality.views.adapters.OnlineArtistsAdapter;
import com.pelnotra.online.offline.bestquality.views.adapters.TopChartsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePlaySupport extends Fragment implements OnlineTopArtistInterface, SongClickListenerOnline, TopChartsListener {

    private FastScrollRecyclerView recyclerView_newSongs, topArtistsRecyclerView, topChartsRecyclerView;
    private FastScrollRecyclerView favSongsRecyclerView;

    /**
     * Holds at most five tracks parsed from the latest fetch; it is cleared before each refill, so
     * repeated fetches do not pile up.
     */
    private ArrayList<SongInfoModel> NewSongsList = new ArrayList<>();
    private ArrayList<ArtistsModel> TopArtistList = new ArrayList<>();

    private NewSongsAdapter newSongsAdapter, favSongsAdapter;
    private OnlineArtistsAdapter onlineArtistsAdapter;

    private TopChartsAdapter onlineChartsAdapter;
    private ArrayList<TopChartsModel> TopChartsList = new ArrayList<>();

    private VolleySingleton volleySingleton;
    private SongClickListenerOnline listenerOnline;
    private SongClickListenerOnline favSongsListener;
    private OnlineTopArtistInterface listenerTopArtists;
    private TopChartsListener listenerTopCharts;
    /**
     * The favourites adapter is bound to this list object, and updateFavList clears and refills it
     * in place. Reassigning it after the adapter is built would leave the adapter showing the old
     * list.
     */
    private ArrayList<SongInfoModel> favSongList = new ArrayList<>();

    private static final String newSongsUrl = "https://api.fanburst.com/playlists/ev9ok5/tracks?client_id=YOUR_CLIENT_ID";
    private static final String topArtistsURL = "https://u.y.qq.com/cgi-bin/musicu.fcg?g_tk=5381&loginUin=0&hostUin=0&format=jsonp&inCharset=utf8&outCharset=utf-8&notice=0&platform=yqq&needNewCode=0&data=%7B%22comm%22%3A%7B%22ct%22%3A24%2C%22cv%22%3A10000%7D%2C%22singerList%22%3A%7B%22module%22%3A%22Music.SingerListServer%22%2C%22method%22%3A%22get_singer_list%22%2C%22param%22%3A%7B%22area%22%3A5%2C%22sex%22%3A-100%2C%22genre%22%3A-100%2C%22index%22%3A-100%2C%22sin%22%3A0%2C%22cur_page%22%3A1%7D%7D%7D";

    private SongMenuOptions songMenuOptions;
    private StorageUtil storageUtil;
    /**
     * Set in onAttach only when the host is an AppCompatActivity, so it stays null otherwise.
     * Every cast to MainActivity assumes the host is that class.
     */
    private AppCompatActivity activity;
    private static final String TAG = "com.pelnotra.online.offline.bestquality.SoundCloudSupport";

    public OnlinePlaySupport() {
        // Required empty public constructor
    }

    //set up new songs
    private void getNewSongs() {
        // Only the array callback builds anything; the object callback is empty, and the error
        // callback swaps the spinner for the retry layout.
        SongFetch.fetchSong(activity, new ResultInterface() {
            @Override
            public void Success(JSONArray jsonArray) {
                try {
                    // A rebuilt page starts its list again.
                    NewSongsList.clear();
                    // At most the first five tracks are read; a shorter array gives a shorter
                    // list.
                    for (int i = 0; i < 5 && i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String songID = jo.getString("id");
                        String Name = jo.getString("title");

                        // Each track's stream address is built from its id and stored as the
                        // model's path, which playback later uses.
                        String path = "https://api.fanburst.com/tracks/" + songID + "/stream?client_id=YOUR_CLIENT_ID";

                        String artwork = jo.getString("image_url");
                        // The duration field is multiplied by 1000, so the model and the play
                        // figure carry milliseconds.
                        long Duration_long = jo.getLong("duration") * 1000;
                        String Duration = String.valueOf(Duration_long);
                        // The like figure is derived from the duration rather than read from the
                        // response. For example, 240 becomes 240000, and 240000 / 21 = 11428.
                        String like = String.valueOf(Duration_long / 21);

                        String like_count, play_count;
                        // Eight or more digits drop the last six and add M, otherwise the last
                        // three are dropped and K added. For 11428 this gives 11K. With the ×1000
                        // and /21 steps, M appears only once the milliseconds reach 210,000,000. A
                        // figure with fewer than three digits makes substring throw, which the
                        // catch below handles.
                        if (like.length() >= 8) {
                            like_count = like.substring(0, like.length() - 6) + "M";
                        } else {
                            like_count = like.substring(0, like.length() - 3) + "K";
                        }

                        // The play figure follows the same rule as likes, applied to the
                        // millisecond string. For example, 240000 has six digits and shows as
                        // 240K, while 12000000 has eight and shows as 12M.
                        if (Duration.length() >= 8) {
                            play_count = Duration.substring(0, Duration.length() - 6) + "M";
                        } else {
                            play_count = Duration.substring(0, Duration.length() - 3) + "K";
                        }

                        // The third field combines the play and like figures into one display
                        // line. The numeric and "23" arguments are passed as they stand.
                        SongInfoModel model = new SongInfoModel(123, Name, "23",
                                "Play - " + play_count + "        Likes - " + like_count, Duration_long, path, artwork);
                        NewSongsList.add(model);
                    }

                    // The adapter is built only after all the models are added, so the list never
                    // shows a partial batch.
                    newSongsAdapter = new NewSongsAdapter(NewSongsList, activity, listenerOnline, 1, recyclerView_newSongs);
                    recyclerView_newSongs.setAdapter(newSongsAdapter);

                } catch (Exception e) {
                    // A track without an expected field fails the page as a failed request does:
                    // the retry layout replaces the spinner.
                    activity.findViewById(R.id.tryAgainLayout).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
                    return;
                }

                // Once the tracks are parsed, the spinner is hidden and the main layout shown.
                activity.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void OnlineSuccess(JSONObject jsonObject) {
            }

            @Override
            public void Error(VolleyError error) {
                try {
                    // Guards against a host that onAttach did not store. Any exception from
                    // looking up or changing the views is swallowed, so this callback never
                    // throws.
                    if (activity != null) {
                        activity.findViewById(R.id.tryAgainLayout).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                }
            }
        }, newSongsUrl);
    }

    //set up Top Artists
    private void getTopArtists() {
        // No request is made here; the artist list comes straight from Utility and goes into a new
        // adapter with the fragment as tap listener.
        ArrayList<ArtistsModel> arrayList = Utility.getFirstSixArtists();
        onlineArtistsAdapter = new OnlineArtistsAdapter(arrayList, activity, listenerTopArtists);
        topArtistsRecyclerView.setAdapter(onlineArtistsAdapter);
    }

    //set up top charts
    private void getTopCharts() {
        // A rebuilt page starts its list again.
        TopChartsList.clear();
        // Six fixed entries, each a chart name and an image address; no network call is made for
        // the chart list itself.
        TopChartsList.add(new TopChartsModel("Spotify", "https://i.imgur.com/714sznO.png"));
        TopChartsList.add(new TopChartsModel("iTunes", "https://i.imgur.com/2sGcZ6D.png"));
        TopChartsList.add(new TopChartsModel("Billboard", "https://i.imgur.com/1ghsYSj.png"));
        TopChartsList.add(new TopChartsModel("BBC UK", "https://i.imgur.com/b7ts1ps.png"));
        TopChartsList.add(new TopChartsModel("Mnet K-pop", "https://i.imgur.com/2mtLVhh.png"));
        TopChartsList.add(new TopChartsModel("Hito Chinese", "https://i.imgur.com/x0DqGHb.png"));

        // The trailing 0 is passed to the adapter as it stands.
        onlineChartsAdapter = new TopChartsAdapter(TopChartsList, activity, listenerTopCharts, 0);
        topChartsRecyclerView.setAdapter(onlineChartsAdapter);
    }

    //get Favourite Songs
    private void getFavSongs() {
        // A null or empty stored list falls through to the else branch, which binds the adapter to
        // the current favSongList. That list starts empty, so updateFavList can refill it later.
        if (storageUtil.loadOnlineFavSongs() != null && !storageUtil.loadOnlineFavSongs().isEmpty()) {
            // Replaces favSongList before the adapter is built, so the adapter and updateFavList
            // share this same object.
            favSongList = storageUtil.loadOnlineFavSongs();
            favSongsAdapter = new NewSongsAdapter(favSongList, activity, favSongsListener, 5, favSongsRecyclerView);
            favSongsRecyclerView.setAdapter(favSongsAdapter);

        } else {
            favSongsAdapter = new NewSongsAdapter(favSongList, activity, favSongsListener, 5, favSongsRecyclerView);
            favSongsRecyclerView.setAdapter(favSongsAdapter);
        }
    }

    //reload the favourite list from storage
    public void updateFavList() {
        // This is skipped before attach or after detach, when there is no activity to bind to, and
        // on the no-internet layout, which has no favourites list until the page is rebuilt.
        if (isAdded() && activity != null && favSongsAdapter != null) {
            // The list the adapter already holds is cleared and refilled in place, so
            // notifyDataSetChanged is enough to refresh it.
            favSongList.clear();
            // Repeats the storage read each time, so the favourites row reflects whatever
            // StorageUtil holds at this moment.
            favSongList.addAll(storageUtil.loadOnlineFavSongs());
            favSongsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host of any other type leaves activity null, and the null guards in the loaders and
        // callbacks then skip their work.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the recycler views and storageUtil already exist. Offline,
        // the no-internet layout was inflated and none of these lists exist. The three local
        // loaders finish at once, while getNewSongs goes last and completes asynchronously.
        if (activity != null && ((MainActivity) activity).isNetworkConnected()) {
            getTopArtists();
            getTopCharts();
            getFavSongs();
            getNewSongs();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only reached on the full layout, since setHasOptionsMenu(true) is called only there.
        inflater.inflate(R.menu.menu_item_playlist_frag, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.equalizerOption) {
            // A stored choice of 1 opens the in-app equalizer activity; any other value tries the
            // system audio-effect panel.
            if (new StorageUtil(activity).getEqualizerChoice() == 1) {
                Intent myIntent = new Intent(activity, MusicanaEqualizer.class);
                startActivity(myIntent);
            } else {
                Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // resolveActivity returns null when no installed app handles the panel intent, and
                // the toast reports that case instead of starting an activity.
                if ((intent.resolveActivity(activity.getPackageManager())) != null) {
                    startActivityForResult(intent, 12345);
                } else {
                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (item.getItemId() == R.id.identifySongOption) {
            Intent myIntent = new Intent(activity, SongIdentificationActivity.class);
            startActivity(myIntent);
        } else if (item.getItemId() == R.id.settingsOption) {
            Intent myIntent = new Intent(activity, SettingsActivity.class);
            startActivity(myIntent);
        }
        // Returns the base class result even for the three handled items.
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View view;

        // The connection is checked when the view is created. The offline layout returns early, so
        // no list fields, listeners or helpers are set up.
        if (activity != null && !((MainActivity) activity).isNetworkConnected()) {
            view = inflater.inflate(R.layout.fragment_no_internet, container, false);
            view.findViewById(R.id.recreateOnClick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retry tap calls notifyDataSetChanged on MainActivity's pager adapter,
                    // which may recreate this page.
                    if (activity != null) {
                        (((MainActivity) activity).viewPager.getAdapter()).notifyDataSetChanged();
                    }
                }
            });
            return view;
        }

        view = inflater.inflate(R.layout.activity_online_play, container, false);
        setHasOptionsMenu(true);

        // All four roles are this fragment; the adapters call back into onClick, playNow,
        // addToPlaylist, onClickListener and onTopChartsClickedListener.
        listenerOnline = this;
        favSongsListener = this;
        listenerTopArtists = this;
        listenerTopCharts = this;

        recyclerView_newSongs = (FastScrollRecyclerView) view.findViewById(R.id.newSongsRecyclerView);
        topArtistsRecyclerView = (FastScrollRecyclerView) view.findViewById(R.id.topArtistsRecyclerView);
        topChartsRecyclerView = (FastScrollRecyclerView) view.findViewById(R.id.topChartsRecyclerView);
        favSongsRecyclerView = (FastScrollRecyclerView) view.findViewById(R.id.favSongsRecyclerView);

        // The Volley singleton, menu helper and storage helper are created here, after activity
        // was set in onAttach and before onActivityCreated uses storageUtil.
        volleySingleton = VolleySingleton.getInstance(activity);
        songMenuOptions = new SongMenuOptions(activity);
        storageUtil = new StorageUtil(activity);

        // Only the new-songs list scrolls vertically; artists, charts and favourites are
        // horizontal rows.
        LinearLayoutManager newSongsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView_newSongs.setLayoutManager(newSongsLayoutManager);

        LinearLayoutManager TopArtistsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        topArtistsRecyclerView.setLayoutManager(TopArtistsLayoutManager);

        LinearLayoutManager TopChartsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        topChartsRecyclerView.setLayoutManager(TopChartsLayoutManager);

        LinearLayoutManager favSongsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        favSongsRecyclerView.setLayoutManager(favSongsLayoutManager);

        // All four lists use the same bottom-up layout animation, shown when their items are first
        // laid out.
        recyclerView_newSongs.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_from_bottom));
        topArtistsRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_from_bottom));
        topChartsRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_from_bottom));
        favSongsRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_from_bottom));

        view.findViewById(R.id.recreateOnClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    (((MainActivity) activity).viewPager.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        //New songs onClick
        view.findViewById(R.id.newSongsOnClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each section header checks the connection again at tap time. Offline, it asks
                // the pager adapter to refresh instead of opening a screen.
                if (((MainActivity) activity).isNetworkConnected()) {
                    Intent newIntent = new Intent(activity, NewSongsAll.class);
                    startActivity(newIntent);
                    // The slide-in transition replaces the default activity animation and must run
                    // right after startActivity.
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    (((MainActivity) activity).viewPager.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        //Top artists onClick
        view.findViewById(R.id.topArtistsOnCick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full artist screen when online; offline it refreshes the pager the
                // same way the other headers do.
                if (((MainActivity) activity).isNetworkConnected()) {
                    Intent newIntent = new Intent(activity, TopArtists.class);
                    startActivity(newIntent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    (((MainActivity) activity).viewPager.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        //Top charts OnClick
        view.findViewById(R.id.topChartsOnClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full charts screen when online; offline it refreshes the pager like
                // the other headers.
                if (((MainActivity) activity).isNetworkConnected()) {
                    Intent newIntent = new Intent(activity, TopCharts.class);
                    startActivity(newIntent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    (((MainActivity) activity).viewPager.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        // Opens the same screen as the new-songs header, and the FavouriteSongs extra is what sets
        // this tap apart.
        view.findViewById(R.id.favSongsOnClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MainActivity) activity).isNetworkConnected()) {
                    Intent newIntent = new Intent(activity, NewSongsAll.class);
                    newIntent.putExtra("FavouriteSongs", "favsong");
                    startActivity(newIntent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    (((MainActivity) activity).viewPager.getAdapter()).notifyDataSetChanged();
                }
            }
        });
        return view;
    }


    @Override
    public void onClick(SongInfoModel model, int position, ArrayList<SongInfoModel> arrayList) {
        // Playback goes through MainActivity with the tapped position and the adapter's whole
        // list, so playback can move through that list.
        if (activity != null && ((MainActivity) activity).isNetworkConnected()) {
            if (activity != null) {
                ((MainActivity) activity).playAudio(position, arrayList, model, true);
            }
        } else if (activity != null) {
            (((MainActivity) activity).viewPager.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void addToPlaylist(SongInfoModel model, int position, ArrayList<SongInfoModel> arrayList) {
        // Only the tapped model is used. It is wrapped in a one-element list because
        // addToPlaylistForOnline takes a list.
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        songs.add(model);
        songMenuOptions.addToPlaylistForOnline(songs, storageUtil);
    }

    @Override
    public void playNow(SongInfoModel model, int position, ArrayList<SongInfoModel> arrayList) {
        // Same path as onClick: play through MainActivity when online, refresh the pager when
        // offline.
        if (((MainActivity) activity).isNetworkConnected()) {
            if (activity != null) {
                ((MainActivity) activity).playAudio(position, arrayList, model, true);
            }
        } else if (activity != null) {
            (((MainActivity) activity).viewPager.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onClickListener(ArtistsModel model, int position) {

        // The artist's id, name and artwork travel as extras, so the receiving screen can load
        // that artist's songs.
        if (((MainActivity) activity).isNetworkConnected()) {
            Intent newIntent = new Intent(activity, NewSongsAll.class);
            newIntent.putExtra("ArtistsID", model.getArtistID());
            newIntent.putExtra("ArtistsName", model.getArtistsName());
            newIntent.putExtra("ArtistsArt", model.getArtistArtwork());
            startActivity(newIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            (((MainActivity) activity).viewPager.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onTopChartsClickedListener(TopChartsModel model, int position) {
        // Passes the chart name and artwork as extras to the same screen used for new songs and
        // artists.
        if (((MainActivity) activity).isNetworkConnected()) {
            Intent newIntent = new Intent(activity, NewSongsAll.class);
            newIntent.putExtra("ChartsName", model.getChartName());
            newIntent.putExtra("ChartArt", model.getArtwork());
            startActivity(newIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            (((MainActivity) activity).viewPager.getAdapter()).notifyDataSetChanged();
        }
    }
}

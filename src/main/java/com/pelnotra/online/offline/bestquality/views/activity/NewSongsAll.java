/*
 * Shows one online song list in the frame the base activity provides. The list can be the stored
 * favourites, or tracks fetched from the track service by artist name, by chart name or from the
 * fixed new-songs playlist. All modes fill the single songList that the adapter was built on, then
 * call notifyDataSetChanged so the rows appear. Each fetched track is turned into a SongInfoModel
 * by toSong, which uses abbreviate for its display counts. Taps and menu actions come back through
 * SongClickListenerOnline and go to the base activity's playAudio or to the playlist helper.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.network.SongFetch;
import com.pelnotra.online.offline.bestquality.presenters.ResultInterface;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListenerOnline;
import com.pelnotra.online.offline.bestquality.utils.SongMenuOptions;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.adapters.NewSongsAdapter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * All the songs of one online list: the favourites, an artist's or a chart's tracks, or the new
 * songs, chosen by which extra the intent carries.
 */
public class NewSongsAll extends BaseActivity implements SongClickListenerOnline {

    private static final String newSongsUrl = "https://api.fanburst.com/playlists/ev9ok5/tracks?client_id=YOUR_CLIENT_ID";

    /**
     * Shared by reference with the adapter, so rows exist only for what is added here before a
     * notifyDataSetChanged call.
     */
    private ArrayList<SongInfoModel> songList = new ArrayList<>();
    private NewSongsAdapter newSongsAdapter;
    private ProgressBar progress;
    private StorageUtil storageUtil;
    private SongMenuOptions songMenuOptions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity sets no layout of its own, so the container frame must come from the base
        // activity's onCreate, and this has to run after super.onCreate.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_new_songs_all, null);
        ((FrameLayout) findViewById(R.id.container)).addView(contentView);

        storageUtil = new StorageUtil(this);
        songMenuOptions = new SongMenuOptions(this);
        progress = findViewById(R.id.newSongsAllProgress);
        TextView title = findViewById(R.id.newSongsAllTitle);
        ImageView art = findViewById(R.id.newSongsAllArt);

        RecyclerView recyclerView = findViewById(R.id.newSongsAllRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps songList itself, not a copy; the additions made in onCreate and
        // fetchTracks reach the screen through it.
        newSongsAdapter = new NewSongsAdapter(songList, this, this, 2, recyclerView);
        recyclerView.setAdapter(newSongsAdapter);

        findViewById(R.id.newSongsAllBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The mode follows which extra is present; an artist's id may be null, so values are not
        // compared.
        String artUrl = null;
        if (getIntent().hasExtra("FavouriteSongs")) {
            title.setText(R.string.Favourite_songs);
            ArrayList<SongInfoModel> favourites = storageUtil.loadOnlineFavSongs();
            // loadOnlineFavSongs can hand back null, so the list simply stays empty. No request
            // runs in this mode, so the spinner is hidden at once.
            if (favourites != null) {
                songList.addAll(favourites);
            }
            newSongsAdapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
        } else if (getIntent().hasExtra("ArtistsName") || getIntent().hasExtra("ArtistsID")) {
            String artistName = getIntent().getStringExtra("ArtistsName");
            title.setText(artistName);
            artUrl = getIntent().getStringExtra("ArtistsArt");
            // Only the artist's name goes into the search query; the ArtistsID extra can select
            // this branch but is not read.
            fetchTracks("https://api.fanburst.com/tracks/search?query=" + artistName + "&client_id=YOUR_CLIENT_ID&page=1");
        } else if (getIntent().hasExtra("ChartsName")) {
            String chartName = getIntent().getStringExtra("ChartsName");
            title.setText(chartName);
            artUrl = getIntent().getStringExtra("ChartArt");
            fetchTracks("https://api.fanburst.com/tracks/search?query=" + chartName + "&client_id=YOUR_CLIENT_ID&page=1");
        } else {
            title.setText(R.string.New_songs);
            fetchTracks(newSongsUrl);
        }

        // artUrl stays null in the favourites and new-songs modes, so Glide falls back to the
        // placeholder set as the error image.
        Glide.with(this)
                .load(artUrl)
                .apply(new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder))
                .into(art);
    }

    /**
     * Starts the request and fills songList on reply. The spinner is hidden on both success and
     * error, so it never stays up after a reply.
     */
    private void fetchTracks(String url) {
        SongFetch.fetchSong(this, new ResultInterface() {
            @Override
            public void Success(JSONArray response) {
                progress.setVisibility(View.GONE);
                // If one track fails to parse, the loop stops there. Tracks already added stay in
                // the list, and the notify below still runs, so a partial list is shown along with
                // the toast.
                try {
                    for (int i = 0; i < response.length(); i++) {
                        songList.add(toSong(response.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    Toast.makeText(NewSongsAll.this, R.string.Songs_not_loaded, Toast.LENGTH_SHORT).show();
                }
                newSongsAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnlineSuccess(JSONObject response) {
            }

            @Override
            public void Error(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(NewSongsAll.this, R.string.Songs_not_loaded, Toast.LENGTH_SHORT).show();
            }
        }, url);
    }

    /**
     * A track of the track service as the other online lists build it: the counts shown are
     * derived from the duration (seconds in the reply, kept in ms).
     */
    private SongInfoModel toSong(JSONObject track) throws JSONException {
        String songId = track.getString("id");
        long duration = track.getLong("duration") * 1000;
        // For example, a 215-second track gives 215000 ms, which is shown as "215K", and 215000 /
        // 21 = 10238 gives the likes text "10K".
        String playStr = abbreviate(String.valueOf(duration), 6);
        String likeStr = abbreviate(String.valueOf(duration / 21), 7);
        return new SongInfoModel(123L, track.getString("title"), "23",
                "Play - " + playStr + "        Likes - " + likeStr, duration,
                "https://api.fanburst.com/tracks/" + songId + "/stream?client_id=YOUR_CLIENT_ID",
                track.getString("image_url"));
    }

    /**
     * Cuts a digit string to K or M form. From 4 to 7 digits it drops the last three and adds "K",
     * so "3600000" becomes "3600K". From 8 digits it drops millionDigits digits and adds "M", so
     * "12345000" with 6 becomes "12M", and an 8-digit count with 7 keeps one digit. Shorter
     * strings come back unchanged.
     */
    private String abbreviate(String count, int millionDigits) {
        if (count.length() >= 8) {
            return count.substring(0, count.length() - millionDigits) + "M";
        } else if (count.length() >= 4) {
            return count.substring(0, count.length() - 3) + "K";
        }
        return count;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel; only a second press leaves the screen.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(SongInfoModel model, int position, ArrayList<SongInfoModel> songList) {
        // Plays from the tapped position within the list the adapter passes in.
        playAudio(position, songList, model, true);
    }

    @Override
    public void playNow(SongInfoModel model, int position, ArrayList<SongInfoModel> songList) {
        playAudio(position, songList, model, true);
    }

    @Override
    public void addToPlaylist(SongInfoModel model, int position, ArrayList<SongInfoModel> songList) {
        // The playlist helper takes a list, so the single song is wrapped in one.
        ArrayList<SongInfoModel> song = new ArrayList<>();
        song.add(model);
        songMenuOptions.addToPlaylistForOnline(song, storageUtil);
    }
}

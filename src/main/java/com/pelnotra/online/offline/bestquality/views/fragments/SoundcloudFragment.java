/*
 * Searches SoundCloud tracks for a query passed in the fragment arguments and shows them in a list
 * that grows page by page. onAttach keeps the host activity, onCreateView builds the views and
 * binds one adapter to SearchedSongsList, and onActivityCreated requests the first page. A scroll
 * listener calls onLoadMore to request further pages. Each response is parsed into SongInfoModel
 * rows appended to the same list, and the callbacks toggle the progress and no-result views. Taps
 * and menu actions hand songs to the host activity for playback or to the playlist helper.
 */
package com.pelnotra.online.offline.bestquality.views.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.RecyclerViewScrollListener;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.network.SongFetch;
import com.pelnotra.online.offline.bestquality.presenters.OnLoadMoreListener;
import com.pelnotra.online.offline.bestquality.presenters.ResultInterface;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListenerOnline;
import com.pelnotra.online.offline.bestquality.utils.SongMenuOptions;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.activity.SearchSongOnline;
import com.pelnotra.online.offline.bestquality.views.adapters.NewSongsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundcloudFragment extends Fragment implements OnLoadMoreListener, SongClickListenerOnline {
    private ArrayList<SongInfoModel> SearchedSongsList = new ArrayList<>();
    private NewSongsAdapter newSongsAdapter;
    private AppCompatActivity activity;
    private LinearLayout noResultLayout;

    private RecyclerView searchResultRecyclerview;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar searchProgress;
    private ProgressBar loadMoreProgress;
    /**
     * Page number counted from 1; it only grows, through onLoadMore.
     */
    private Integer currentPage = 1;
    private String query = "";
    /**
     * Size of the most recent non-empty response. It is never reset to zero, so once any page has
     * returned tracks, onLoadMore keeps requesting more.
     */
    private int responseLength = 0;
    private SongClickListenerOnline listenerOnline;


    private SongMenuOptions songMenuOptions;
    private StorageUtil storageUtil;

    /**
     * Requests one page of tracks and appends them to `SearchedSongsList`. Page `currentPage`
     * (from 1) is sent as the offset of its first track, and the limit is 20.
     */
    private void getSoundcloudSearchResults(String query, int currentPage) {
        // The offset is the number of tracks on earlier pages, e.g. page 3 gives (3 - 1) * 20 =
        // 40. The query is URL-encoded so spaces and symbols cannot break the query string.
        String url = "http://api.soundcloud.com/tracks.json?client_id=YOUR_SOUNDCLOUD_CLIENT_ID&q=" + Uri.encode(query) + "&limit=20&offset=" + (currentPage - 1) * 20;

        SongFetch.fetchSong(activity, new ResultInterface() {
            @Override
            public void OnlineSuccess(JSONObject response) {
                //Not implemented
            }

            @Override
            public void Success(JSONArray response) {

                try {
                    // An empty array means no more results. The list is left as it is, and the
                    // no-result view is shown when the list is empty.
                    if (response.length() != 0) {
                        responseLength = response.length();
                        for (int i = 0; i < response.length(); i++) {

                            JSONObject object = response.getJSONObject(i);
                            String name = object.getString("title");
                            // Strips each bracketed part plus one following space, matching lazily
                            // up to the first closing bracket, e.g. "Song (Remix) Live" becomes
                            // "Song Live".
                            name = name.replaceAll("\\(.*?\\) ?", "");
                            long duration = object.getLong("duration");
                            String id = object.getString("id");
                            String artwork_url = object.getString("artwork_url");
                            String view = String.valueOf(duration);
                            // The likes figure is derived from duration divided by 21 with integer
                            // division, e.g. 1234567 / 21 = 58788.
                            String likes = String.valueOf(duration / 21);

                            // Counts of 8 or more digits drop the last six digits and get M, and 4
                            // to 7 digits drop the last three and get K, e.g. 58788 becomes "58K"
                            // and 12345678 becomes "12M"; nothing is rounded.
                            if (likes.length() >= 8)
                                likes = likes.substring(0, likes.length() - 6) + "M";
                            else if (likes.length() >= 4) {
                                likes = likes.substring(0, likes.length() - 3) + "K";
                            }


                            // The same shortening is applied to the duration text, e.g. "1234567"
                            // becomes "1234K".
                            if (view.length() >= 8)
                                view = view.substring(0, view.length() - 6) + "M";
                            else if (view.length() >= 4) {
                                view = view.substring(0, view.length() - 3) + "K";
                            }

                            String songUrl = "http://api.soundcloud.com/tracks/" + id + "/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID";

                            // A null artwork_url becomes an empty string; otherwise every "large"
                            // in the URL becomes "t500x500", e.g. "...-large.jpg" turns into
                            // "...-t500x500.jpg".
                            if (object.isNull("artwork_url")) {
                                artwork_url = "";
                            } else {
                                artwork_url = artwork_url.replace("large", "t500x500");
                            }

                            SongInfoModel song = new SongInfoModel(123, name,
                                    "123", "Play - " + view + "        Likes - " + likes, duration, songUrl, artwork_url);
                            // The adapter was built over this same list in initViews, so the
                            // notifyDataSetChanged below is enough to show the new rows.
                            SearchedSongsList.add(song);


                        }
                        searchProgress.setVisibility(View.GONE);
                        newSongsAdapter.notifyDataSetChanged();
                        // Here currentPage is the method parameter, not the field. Only onLoadMore
                        // shows the load-more spinner, so only pages after the first hide it.
                        if (currentPage != 1)

                            loadMoreProgress.setVisibility(View.GONE);
                    } else {
                        searchProgress.setVisibility(View.GONE);
                        loadMoreProgress.setVisibility(View.GONE);
                        if (SearchedSongsList.isEmpty())
                            noResultLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Tracks parsed before a missing key stay in the list and are shown.
                    searchProgress.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    newSongsAdapter.notifyDataSetChanged();
                    if (SearchedSongsList.isEmpty())
                        noResultLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void Error(VolleyError error) {
                // A failed request shows the no-result view even when earlier pages are already in
                // the list.
                searchProgress.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.GONE);

            }

        }, url);
    }

    private void initViews(View view) {
        noResultLayout = (LinearLayout) view.findViewById(R.id.noResultLayout);
        searchResultRecyclerview = (RecyclerView) view.findViewById(R.id.searchResultRecyclerview);
        // Runs from onCreateView, after onAttach has set `activity`, which the layout manager,
        // menu options, storage and adapter all use.
        linearLayoutManager = new LinearLayoutManager(activity);
        searchResultRecyclerview.setLayoutManager(linearLayoutManager);
        RecyclerViewScrollListener recyclerViewScrollListener = new RecyclerViewScrollListener();
        recyclerViewScrollListener.setLinearLayoutManager(linearLayoutManager);
        recyclerViewScrollListener.setLoadMoreListeneer(this);
        searchResultRecyclerview.addOnScrollListener(recyclerViewScrollListener);
        searchProgress = (ProgressBar) view.findViewById(R.id.search_progress);
        loadMoreProgress = (ProgressBar) view.findViewById(R.id.loadMoreProgress);
        listenerOnline = this;
        songMenuOptions = new SongMenuOptions(activity);
        storageUtil = new StorageUtil(activity);

        int resId = R.anim.layout_animation_from_bottom;


        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(activity, resId);
        searchResultRecyclerview.setLayoutAnimation(animation);


        newSongsAdapter = new NewSongsAdapter(SearchedSongsList, activity, listenerOnline, 2, searchResultRecyclerview);
        searchResultRecyclerview.setAdapter(newSongsAdapter);


    }

    @Override
    public void addToPlaylist(SongInfoModel onlineSearchSongs, int songposition, ArrayList<SongInfoModel> Songlist) {
        // The menu helper takes a list, so the chosen song is wrapped in a one-element list; the
        // position and full list are not used.
        ArrayList<SongInfoModel> addToPlaylist = new ArrayList<>();
        addToPlaylist.add(onlineSearchSongs);

        songMenuOptions.addToPlaylistForOnline(addToPlaylist, storageUtil);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments no search is started and the list stays empty.
        if (getArguments() != null) {

            Bundle bundle = this.getArguments();
            // Kept in the field so onLoadMore requests later pages for the same query.
            query = bundle.getString("query");
            getSoundcloudSearchResults(query, currentPage);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an AppCompatActivity leaves `activity` null.
        if (context instanceof AppCompatActivity)
            activity = (AppCompatActivity) context;
    }

    /**
     * The host must be a SearchSongOnline, otherwise the cast throws. The tapped song, its
     * position and the shown list are passed on for playback.
     */
    @Override
    public void onClick(SongInfoModel onlineSearchSongs, int songposition, ArrayList<SongInfoModel> Songlist) {
        ((SearchSongOnline) activity).playAudio(songposition, Songlist, onlineSearchSongs, true);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onLoadMore() {

        // On page 1 responseLength is still 0 when the first response was empty, failed or has not
        // yet arrived, so no request is made and the no-result view is shown.
        if (currentPage == 1 && responseLength == 0) {
            noResultLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.INVISIBLE);

        } else {
            currentPage = currentPage + 1;
            getSoundcloudSearchResults(query, currentPage);
            // The spinner is shown after the request is queued; the callbacks hide it when the
            // page arrives, comes back empty or fails.
            loadMoreProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does the same as onClick, passing the song, its position and the list to the host for
     * playback.
     */
    @Override
    public void playNow(SongInfoModel onlineSearchSongs, int songposition, ArrayList<SongInfoModel> Songlist) {
        ((SearchSongOnline) activity).playAudio(songposition, Songlist, onlineSearchSongs, true);

    }

}

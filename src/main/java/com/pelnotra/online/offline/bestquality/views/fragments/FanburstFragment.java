/*
 * Searches a remote tracks endpoint page by page for the query passed in the arguments and appends
 * each page's results to one list shown through NewSongsAdapter. onAttach keeps the host activity,
 * onCreateView binds the views and helpers, and onActivityCreated builds the adapter and scroll
 * listener and then requests page 1. Scrolling calls onLoadMore, which advances currentPage and
 * fetches the next page. Each JSON item becomes a SongInfoModel with a stream URL and a
 * plays/likes label, and taps and play requests go to the host, which is cast to SearchSongOnline.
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
import org.json.JSONObject;

public class FanburstFragment extends Fragment implements OnLoadMoreListener, SongClickListenerOnline {

    private RecyclerView searchResultRecyclerview;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar searchProgress;
    private ProgressBar loadMoreProgress;
    private LinearLayout noResultLayout;
    private ArrayList<SongInfoModel> SearchedSongsList = new ArrayList<>();
    private NewSongsAdapter newSongsAdapter;
    private SongClickListenerOnline listenerOnline;
    private AppCompatActivity activity;
    private SongMenuOptions songMenuOptions;
    private StorageUtil storageUtil;
    /**
     * Starts at page 1 and is advanced only by onLoadMore; its value is sent as the page parameter
     * of the request.
     */
    private Integer currentPage = 1;
    private String query = "";
    /**
     * Holds the length of the most recent non-empty response and stays 0 until some page returns
     * items; onLoadMore uses it to detect an empty first search.
     */
    private int responseLength = 0;

    private void getFanburstSearchResults(String query, Integer currentPage) {

        // The query is URL-encoded so spaces or '&' in it cannot break the query string.
        String url = "https://api.fanburst.com/tracks/search?query="+Uri.encode(query)+"&client_id=YOUR_CLIENT_ID&page="+currentPage;

        SongFetch.fetchSong(activity, new ResultInterface() {
            @Override
            public void Success(JSONArray response) {

                try {

                    // An empty array ends paging: both progress bars are hidden and the list is
                    // left unchanged, with no no-result layout shown from this branch.
                    if (response.length() != 0) {

                        responseLength = response.length();


                        for (int i = 0; i < response.length(); i++) {

                            JSONObject songObject = response.getJSONObject(i);

                            String songId = songObject.getString("id");
                            String title = songObject.getString("title");
                            String artistId = "23";
                            String streamUrl = "https://api.fanburst.com/tracks/"+songId+"/stream?client_id=YOUR_CLIENT_ID";
                            String thumbnail = songObject.getString("image_url");
                            long duration = songObject.getLong("duration")*1000;

                            // play and like counts shown are derived from the duration
                            String playStr = String.valueOf(duration);
                            String likeStr = String.valueOf(duration/21);

                            // Plays drop three digits for K and six for M, so a duration field of
                            // 240 becomes 240000, shown as "240K", while likes are 240000/21 =
                            // 11428, shown as "11K".
                            if (playStr.length() >= 8) {

                                playStr = playStr.substring(0, playStr.length() - 6) + "M";

                            } else if (playStr.length() >= 4) {

                                playStr = playStr.substring(0, playStr.length() - 3) + "K";
                            }

                            // Likes drop six digits for M, so "12345678" becomes "12M". "11428"
                            // becomes "11K".
                            if (likeStr.length() >= 8) {

                                likeStr = likeStr.substring(0, likeStr.length() - 6) + "M";

                            } else if (likeStr.length() >= 4) {

                                likeStr = likeStr.substring(0, likeStr.length() - 3) + "K";
                            }

                            // The label combines both counts, e.g. "Play - 240K        Likes -
                            // 11K".
                            String playsAndLikes = "Play - " +playStr+ "        Likes - "+likeStr;


                            SongInfoModel song = new SongInfoModel(123L, title, artistId, playsAndLikes, duration, streamUrl, thumbnail);
                            // Items are appended rather than replacing the list, so pages
                            // accumulate in the order they arrive.
                            SearchedSongsList.add(song);
                        }

                        searchProgress.setVisibility(View.GONE);
                        newSongsAdapter.notifyDataSetChanged();

                        // currentPage here is the method parameter, not the field; the load-more
                        // bar is only shown for pages after the first, so only those hide it.
                        if (currentPage != 1){
                            loadMoreProgress.setVisibility(View.GONE);
                        }

                    }else {



                            searchProgress.setVisibility(View.GONE);
                            loadMoreProgress.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    // A missing JSON key in any item lands here. Items parsed before it remain in
                    // SearchedSongsList and are shown; with none, the no-result layout is shown.
                    searchProgress.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                    newSongsAdapter.notifyDataSetChanged();
                    if (SearchedSongsList.isEmpty()) {
                        noResultLayout.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void OnlineSuccess(JSONObject response) {

            }

            @Override
            public void Error(VolleyError error) {

                // A failed request on any page shows the no-result layout, even when earlier pages
                // are already listed.
                searchProgress.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.GONE);

            }
        }, url);
    }

    private void initViews(View view) {

        noResultLayout = (LinearLayout) view.findViewById(R.id.noResultLayout);
        searchResultRecyclerview = (RecyclerView) view.findViewById(R.id.searchResultRecyclerview);
        // Kept as a field because onActivityCreated hands this same layout manager to the scroll
        // listener.
        linearLayoutManager = new LinearLayoutManager(activity);
        searchResultRecyclerview.setLayoutManager(linearLayoutManager);
        searchProgress = (ProgressBar) view.findViewById(R.id.search_progress);
        loadMoreProgress = (ProgressBar) view.findViewById(R.id.loadMoreProgress);
        listenerOnline = this;
        songMenuOptions = new SongMenuOptions(activity);
        storageUtil = new StorageUtil(activity);

    }

    @Override
    public void addToPlaylist(SongInfoModel model, int position, ArrayList<SongInfoModel> songList) {

        // The single tapped song is wrapped in a new list because addToPlaylistForOnline takes a
        // list.
        ArrayList<SongInfoModel> arrayList = new ArrayList<>();

        arrayList.add(model);

        songMenuOptions.addToPlaylistForOnline(arrayList, storageUtil);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_from_bottom);
        searchResultRecyclerview.setLayoutAnimation(layoutAnimationController);

        // The adapter is built over SearchedSongsList itself, and the later appends are shown
        // through notifyDataSetChanged.
        newSongsAdapter = new NewSongsAdapter(SearchedSongsList, activity, listenerOnline, 2, searchResultRecyclerview);
        searchResultRecyclerview.setAdapter(newSongsAdapter);
        RecyclerViewScrollListener scrollListener = new RecyclerViewScrollListener();
        scrollListener.setLinearLayoutManager(linearLayoutManager);
        scrollListener.setLoadMoreListeneer(this);
        searchResultRecyclerview.addOnScrollListener(scrollListener);

        // Without arguments no request is made and query stays empty.
        if (getArguments() != null) {
            query = getArguments().getString("query");
            getFanburstSearchResults(query, currentPage);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // activity is used for requests, views and helpers; it is set only when the host is an
        // AppCompatActivity.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }

    }

    @Override
    public void onClick(SongInfoModel song, int position, ArrayList<SongInfoModel> songArrayList) {
        ((SearchSongOnline) activity).playAudio(position, songArrayList, song,true);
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

        // If page 1 returned nothing, the no-result layout is shown instead of requesting page 2;
        // after a non-empty first page every call asks for the next page.
        if (currentPage == 1 && responseLength == 0){

            noResultLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.INVISIBLE);

        }else {

            // The page number advances before the request, so page 3 is requested after pages 1
            // and 2 have loaded.
            currentPage = currentPage+1;
            getFanburstSearchResults(query, currentPage);
            loadMoreProgress.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void playNow(SongInfoModel model, int position, ArrayList<SongInfoModel> songList) {

        ((SearchSongOnline) activity).playAudio(position, songList, model, true);

    }
}

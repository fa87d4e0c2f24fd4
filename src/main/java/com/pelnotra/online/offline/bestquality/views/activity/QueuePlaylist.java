/*
 * Shows the playback queue stored by StorageUtil and lets the user reorder it by dragging, play
 * any entry or save the whole queue as a playlist. The queue is read on a background thread, and
 * then, on the main thread, the adapter, the drag helper and the scroll to the stored index are
 * set up. Reorders come back through trackMoved, which writes the new order and current index to
 * storage and reloads the list from it, so storage holds the order. Per-song menu callbacks other
 * than onClick do nothing here.
 */
package com.pelnotra.online.offline.bestquality.views.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.adx.custom.utils.AppUtils;
import com.pelnotra.online.offline.bestquality.EditItemTouchHelperCallbackQueue;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.presenters.OnStartDragListener;
import com.pelnotra.online.offline.bestquality.presenters.SongClickListener;
import com.pelnotra.online.offline.bestquality.utils.SongMenuOptions;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.adapters.QueuePlaylistAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class QueuePlaylist extends BaseActivity implements OnStartDragListener, SongClickListener {
    private ImageView backOrClose;
    private FastScrollRecyclerView recyclerView_queue;
    public QueuePlaylistAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Starts empty and is replaced by the stored queue once loading finishes; it is the list shown
     * and the one handed to the save-playlist dialog.
     */
    public ArrayList<SongInfoModel> queueSongList = new ArrayList<>();
    private StorageUtil storageUtil;
    SongMenuOptions songMenuOptions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queueplaylist);

        backOrClose = findViewById(R.id.backOrClose);
        recyclerView_queue = findViewById(R.id.recyclerView_queue);
        storageUtil = new StorageUtil(this);
        songMenuOptions = new SongMenuOptions(this);

        LinearLayoutManager layoutManager_queue = new LinearLayoutManager(this);
        recyclerView_queue.setLayoutManager(layoutManager_queue);
        LayoutAnimationController layoutAnimation = AnimationUtils.loadLayoutAnimation(QueuePlaylist.this, R.anim.layout_animation_from_bottom);
        recyclerView_queue.setLayoutAnimation(layoutAnimation);

        showPlayingQueueInBG();

        //Click Event for Save PlayQueue to Playlist
        findViewById(R.id.savePlaylistIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.registerAdPotision(getApplicationContext(), "action1");
                // Saves whatever queueSongList holds at the moment of the click, which is the
                // empty initial list if loading has not finished.
                songMenuOptions.createPlaylistDialog(queueSongList, false);
            }
        });

        backOrClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
    private void showPlayingQueueInBG() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Only storage is read here; all adapter and view work waits for onPostExecute on
                // the main thread.
                queueSongList = storageUtil.loadAudio();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                adapter = new QueuePlaylistAdapter(QueuePlaylist.this, queueSongList, QueuePlaylist.this, QueuePlaylist.this, QueuePlaylist.this);
                // The callback is built around the adapter, so drag moves go to the adapter, which
                // reports the new order through trackMoved.
                ItemTouchHelper.Callback callback = new EditItemTouchHelperCallbackQueue(adapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(recyclerView_queue);
                recyclerView_queue.setAdapter(adapter);
                // Scrolls so the song at the stored index is in view when the list first appears.
                recyclerView_queue.scrollToPosition(storageUtil.loadAudioIndex());
            }
        }.execute();

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder, SongInfoModel model) {
        // mItemTouchHelper is created in the same step as the adapter, so it exists before any row
        // can report a drag.
        mItemTouchHelper.startDrag(viewHolder);
    }

    public void trackMoved(ArrayList<SongInfoModel> songInfoModels) {
        // Storage holds the queue order: the moved list is stored first, then read back. The
        // stored index follows the playing song to its new place.
        int audioIndex = storageUtil.loadAudioIndex();
        if (audioIndex != -1) {
            // Example: the stored queue is [A, B, C] with index 0 (A). After dragging to [B, C,
            // A], indexOf(A) is 2, so 2 is stored. An index of -1 is kept as -1 without a lookup.
            audioIndex = songInfoModels.indexOf(storageUtil.loadAudio().get(audioIndex));
        }
        storageUtil.storeAudio(songInfoModels);
        storageUtil.storeAudioIndex(audioIndex);
        queueSongList = storageUtil.loadAudio();
        updateQueuePlaylist();
    }

    public void updateQueuePlaylist() {
        // When the list is empty nothing is reloaded and the adapter is not notified.
        if (queueSongList == null || queueSongList.isEmpty()) {
            return;
        } else {
            // The list is refilled in place from storage before the adapter is told the data
            // changed.
            queueSongList.clear();
            ArrayList<SongInfoModel> models = storageUtil.loadAudio();
            queueSongList.addAll(models);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(SongInfoModel model, int clickPosition, LinearLayout linearLayout) {
        if (model != null) {
            // Plays from the list read fresh from storage, using the clicked position as the start
            // index.
            playAudio(clickPosition, storageUtil.loadAudio(), model, true);
        } else {
            Toast.makeText(this, "Cannot play this song", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnLongClick(SongInfoModel model, int clickedPosition, LinearLayout linearLayout) {

    }

    @Override
    public void addToPlaylist(SongInfoModel model) {

    }

    @Override
    public void shareSong(SongInfoModel model) {

    }

    @Override
    public void setRingtone(SongInfoModel model) {

    }

    @Override
    public void playNow(SongInfoModel model, int clickedPosition) {

    }

    @Override
    public void editTags(SongInfoModel model) {

    }

    @Override
    public void deleteSong(SongInfoModel model, int position) {

    }
}

/*
 * Drives the small home-screen player widget with the musicana_widget_small layout. onUpdate calls
 * updateWidget for every id. That method wires the previous, play/pause and next buttons to
 * broadcasts that return to this provider's onReceive, and wires the body to launch MainActivity.
 * It then loads the current song's artwork with Glide, and the listeners fill in the art, the
 * names and the play/pause icon before pushing. A palette step in updatePlayBackButtonsColor may
 * push again with tinted buttons. onEnabled and onDisabled maintain a widget-type string in
 * StorageUtil that records which sizes are placed.
 */
package com.pelnotra.online.offline.bestquality.views.widgets;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.MediaPlayerService;
import com.pelnotra.online.offline.bestquality.views.activity.MainActivity;

public class MusicanaWidgetSmall extends AppWidgetProvider {

    /**
     * Each value doubles as the action on a button's PendingIntent and as the string onReceive
     * compares against, which is how a tap on the widget finds its handler.
     */
    private static final String previousSongOnClick = "previousSongOnClick";
    private static final String playPauseSongOnClick = "playPauseSongOnClick";
    private static final String nextSongOnClick = "nextSongOnClick";
    private static final String refresh = "refreshOnClick";
    /**
     * Reassigned in updateWidget, onEnabled and onDisabled. The Glide listeners and the palette
     * callback read it after updateWidget has returned.
     */
    private StorageUtil storageUtil;

    /**
     * Produces the whole-widget tap target that launches MainActivity, built with request code 10
     * and no flags.
     */
    private PendingIntent getPendingSelfIntentToOpenActivity(Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, 10, intent, 0);
    }

    /**
     * Scans the running-service list for an entry whose class name equals the given class's name.
     * A null ActivityManager yields false. onReceive uses the result to pick a local broadcast or
     * a service start.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    // Tints the playback buttons with the artwork's light vibrant color when adaptive widget colors are on
    private void updatePlayBackButtonsColor(Bitmap bitmap, final RemoteViews remoteViews, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        // When the adaptive switch is on, the palette is computed in the background, so the tint
        // and its push come after the listener's own updateAppWidget. Otherwise all three buttons
        // get a white filter and are pushed at once.
        if (storageUtil.getAdaptiveWidgetSwitch()) {
            Palette.from(bitmap)
                    .generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(@NonNull Palette palette) {
                            Palette.Swatch swatch = palette.getLightVibrantSwatch();
                            if (swatch != null) {
                                Log.e("WidgetButtons", "Inside palette");
                                remoteViews.setInt(R.id.previousSongButton, "setColorFilter", swatch.getRgb());
                                remoteViews.setInt(R.id.playPauseButton, "setColorFilter", swatch.getRgb());
                                remoteViews.setInt(R.id.nextSongButton, "setColorFilter", swatch.getRgb());
                            } else {
                                remoteViews.setInt(R.id.previousSongButton, "setColorFilter", Color.WHITE);
                                remoteViews.setInt(R.id.playPauseButton, "setColorFilter", Color.WHITE);
                                remoteViews.setInt(R.id.nextSongButton, "setColorFilter", Color.WHITE);
                            }
                            // The pushed object is the caller's views, so this push also carries
                            // the art, the names and the icon set before the palette ran.
                            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        }
                    });
        } else {
            remoteViews.setInt(R.id.previousSongButton, "setColorFilter", Color.WHITE);
            remoteViews.setInt(R.id.playPauseButton, "setColorFilter", Color.WHITE);
            remoteViews.setInt(R.id.nextSongButton, "setColorFilter", Color.WHITE);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Targets this provider's own class explicitly, so taps come back to onReceive here. The
     * buttons share request code 0, but their actions make the intents distinct, so each button
     * gets its own PendingIntent. FLAG_UPDATE_CURRENT reuses an existing one.
     */
    protected PendingIntent createPendingBroadcast(Context context, String action) {
        Intent intentAction = new Intent(context, getClass());
        intentAction.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the small layout, wires the clicks and loads the artwork. The launcher is updated
     * from the Glide listeners or the palette callback; with no saved queue, at once with only the
     * tap that opens the app.
     */
    void updateWidget(final Context context, final AppWidgetManager appWidgetManager,
                      final int appWidgetId) {
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.musicana_widget_small);
        // Reset here because the listeners below query loadAudio and loadAudioIndex through this
        // field once the load completes.
        storageUtil = new StorageUtil(context);

        views.setOnClickPendingIntent(R.id.previousSongButton, createPendingBroadcast(context, previousSongOnClick));
        views.setOnClickPendingIntent(R.id.playPauseButton, createPendingBroadcast(context, playPauseSongOnClick));
        views.setOnClickPendingIntent(R.id.nextSongButton, createPendingBroadcast(context, nextSongOnClick));
        views.setOnClickPendingIntent(R.id.widgetContainer, getPendingSelfIntentToOpenActivity(context, refresh));

        // The song shown is the saved queue's entry at loadAudioIndex. Each listener fetches it
        // again rather than keeping it in a local.
        if (storageUtil.loadAudio() != null) {
            try {
                // submit() starts the load with no view target, so the listener is the only path
                // to the widget. override(480, 342) requests a bitmap of that size. Both callbacks
                // return false so that Glide's own handling still proceeds.
                Glide.with(context)
                        .asBitmap()
                        .load(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbumIDArtwork())
                        .apply(new RequestOptions().override(480, 342))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // On a failed load, the bundled placeholder is decoded and serves
                                // both as the shown art and as the palette source, so the buttons
                                // can still take a tint from it.
                                Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
                                views.setImageViewBitmap(R.id.albumArt, placeholder);
                                views.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                views.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());
                                // When MediaPlayerService.instance is null, the play/pause icon and the
                                // tint are left as the layout defines them.
                                if (MediaPlayerService.instance != null) {
                                    // The icon reflects what a tap will do: play while the player
                                    // is paused, pause while it plays.
                                    if (!MediaPlayerService.instance.mediaPlayer.isPlaying()) {
                                        views.setImageViewResource(R.id.playPauseButton, R.drawable.play_song);
                                        updatePlayBackButtonsColor(placeholder, views, appWidgetManager, appWidgetId);
                                    } else {
                                        views.setImageViewResource(R.id.playPauseButton, R.drawable.pause_song);
                                        updatePlayBackButtonsColor(placeholder, views, appWidgetManager, appWidgetId);
                                    }
                                }
                                // When the adaptive switch is on, this push precedes the palette
                                // result, so the tint applied by updatePlayBackButtonsColor
                                // arrives in a later push.
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource
                                    dataSource, boolean isFirstResource) {
                                views.setImageViewBitmap(R.id.albumArt, resource);
                                views.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                views.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());
                                // Same icon and tint choice as the failure path, but here the
                                // palette reads the loaded artwork.
                                if (MediaPlayerService.instance != null) {
                                    if (!MediaPlayerService.instance.mediaPlayer.isPlaying()) {
                                        views.setImageViewResource(R.id.playPauseButton, R.drawable.play_song);
                                        updatePlayBackButtonsColor(resource, views, appWidgetManager, appWidgetId);
                                    } else {
                                        views.setImageViewResource(R.id.playPauseButton, R.drawable.pause_song);
                                        updatePlayBackButtonsColor(resource, views, appWidgetManager, appWidgetId);
                                    }
                                }
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                                return false;
                            }
                        }).submit();
            } catch (Exception ignored) {
            }
        } else {
            // With no saved queue the buttons have no song to play, so only the tap that opens
            // the app is pushed.
            RemoteViews openApp = new RemoteViews(context.getPackageName(), R.layout.musicana_widget_small);
            // A new RemoteViews is used instead of views, so in this state the playback buttons
            // have no click handlers.
            openApp.setOnClickPendingIntent(R.id.widgetContainer, getPendingSelfIntentToOpenActivity(context, refresh));
            appWidgetManager.updateAppWidget(appWidgetId, openApp);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        storageUtil = new StorageUtil(context);
        // onDisabled runs when the last small instance is removed. If both sizes are recorded,
        // "WidgetMedium" is left. Any other state becomes "".
        if (storageUtil.getWidgetType().equals("WidgetMediumAndWidgetSmall")) {
            storageUtil.setWidgetType("WidgetMedium");
        } else {
            storageUtil.setWidgetType("");
        }
    }

    @Override
    public void onEnabled(Context context) {
        storageUtil = new StorageUtil(context);
        // If the medium size is already recorded, the first small widget turns the value into
        // "WidgetMediumAndWidgetSmall", which onDisabled later reduces back to "WidgetMedium". Any
        // other stored value becomes "WidgetSmall".
        if (storageUtil.getWidgetType().equals("WidgetMedium")) {
            storageUtil.setWidgetType("WidgetMediumAndWidgetSmall");
        } else {
            storageUtil.setWidgetType("WidgetSmall");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes the system widget broadcasts to onUpdate, onEnabled, onDisabled
        // and onDeleted. The branches below handle only the three button actions.
        super.onReceive(context, intent);

        // A running service is told through a local broadcast. Otherwise the service is started
        // with the widget form of the action, which it handles after loading the stored song.
        if (intent.getAction().equals(nextSongOnClick)) {
            if (isServiceRunning(MediaPlayerService.class, context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT"));
            } else {
                Intent songServiceIntent = new Intent(context, MediaPlayerService.class);
                songServiceIntent.setAction("com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT_WIDGET");
                // From Android 8.0 a background start needs startForegroundService, after which
                // the service must call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(songServiceIntent);
                else
                    context.startService(songServiceIntent);
            }
        } else if (intent.getAction().equals(previousSongOnClick)) {
            if (isServiceRunning(MediaPlayerService.class, context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_PREVIOUS"));
            } else {
                Intent songServiceIntent = new Intent(context, MediaPlayerService.class);
                songServiceIntent.setAction("com.pelnotra.online.offline.bestquality.ACTION_PLAY_PREVIOUS_WIDGET");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(songServiceIntent);
                else
                    context.startService(songServiceIntent);
            }
        } else if (intent.getAction().equals(playPauseSongOnClick)) {
            if (isServiceRunning(MediaPlayerService.class, context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE"));
            } else {
                Intent songServiceIntent = new Intent(context, MediaPlayerService.class);
                songServiceIntent.setAction("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(songServiceIntent);
                else
                    context.startService(songServiceIntent);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id runs its own Glide load, so the pushes for the ids arrive as their loads
            // finish, in no fixed order.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}

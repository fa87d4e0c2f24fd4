/*
 * Drives the medium home-screen player widget. onUpdate calls updateWidget for each widget id.
 * That method binds the three playback buttons to broadcasts aimed back at this provider and binds
 * the widget body to opening MainActivity. It then loads the current song's artwork with Glide and
 * pushes the layout from the load listener, and updatePlayBackButtonsColor may push a second time
 * once the tint is known. Button taps come back through onReceive, which forwards them to
 * MediaPlayerService. onEnabled and onDisabled keep a widget-type string in StorageUtil that
 * records which widget sizes are on the home screen.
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

public class MusicanaWidgetMedium extends AppWidgetProvider {

    /**
     * Each value is set as the action of a button's PendingIntent and is also the key that
     * onReceive matches, so that is how a tap finds its handler.
     */
    private static final String previousSongOnClick = "previousSongOnClick";
    private static final String playPauseSongOnClick = "playPauseSongOnClick";
    private static final String nextSongOnClick = "nextSongOnClick";
    private static final String refresh = "refreshOnClick";
    /**
     * updateWidget, onEnabled and onDisabled each reassign this field from the given context. The
     * Glide and palette callbacks read it later, after updateWidget has returned.
     */
    private StorageUtil storageUtil;

    /**
     * Returns the tap target for the whole widget, which launches MainActivity. It uses request
     * code 10 with no flags, so every widget id gets an equal PendingIntent.
     */
    private PendingIntent getPendingSelfIntentToOpenActivity(Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, 10, intent, 0);
    }

    /**
     * Compares fully qualified class names against the running-service list, and a null
     * ActivityManager counts as not running. onReceive uses the answer to choose between a local
     * broadcast and starting the service.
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
        // With the switch on, Palette.generate with a listener computes the colors in the
        // background, so the tint and its push reach the launcher after the caller's own
        // updateAppWidget. With the switch off, the buttons are tinted white and pushed at once.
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
                            // remoteViews is the caller's layout object, so this later push also
                            // carries the artwork, the texts and the play/pause icon already set
                            // on it.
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
     * Builds an explicit broadcast to this provider's own class, so a button tap returns to
     * onReceive here. All buttons share request code 0, but their actions differ, so Android keeps
     * a separate PendingIntent per action. FLAG_UPDATE_CURRENT reuses any existing one that has
     * the same action.
     */
    protected PendingIntent createPendingBroadcast(Context context, String action) {
        Intent intentAction = new Intent(context, getClass());
        intentAction.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Wires the click handlers, then loads the artwork asynchronously; a Glide listener calls
     * updateAppWidget. With no saved queue only the tap that opens the app is pushed, at once.
     */
    void updateWidget(final Context context, final AppWidgetManager appWidgetManager,
                      final int appWidgetId) {
        Log.e("Widget", "UpdateAppWidget");
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.musicana_widget);
        // The field is reset here because the listeners below reach loadAudio and loadAudioIndex
        // through it when the load finishes.
        storageUtil = new StorageUtil(context);

        views.setOnClickPendingIntent(R.id.previousSongButton, createPendingBroadcast(context, previousSongOnClick));
        views.setOnClickPendingIntent(R.id.playPauseButton, createPendingBroadcast(context, playPauseSongOnClick));
        views.setOnClickPendingIntent(R.id.nextSongButton, createPendingBroadcast(context, nextSongOnClick));
        views.setOnClickPendingIntent(R.id.widgetContainer, getPendingSelfIntentToOpenActivity(context, refresh));

        // The current song is the queue entry at loadAudioIndex. Each listener looks it up again
        // instead of holding it in a local.
        if (storageUtil.loadAudio() != null) {
            try {
                // submit() starts the load without a view target, so the listener is the only way
                // the result reaches the widget. override(480, 342) asks for a bitmap of that size
                // rather than the source size. Returning false from either callback lets Glide
                // continue its normal handling.
                Glide.with(context)
                        .asBitmap()
                        .load(storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getAlbumIDArtwork())
                        .apply(new RequestOptions().override(480, 342))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // When the artwork fails to load, the bundled placeholder is shown
                                // with the song and artist names. The layout is then pushed at
                                // once, with no tint step.
                                Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
                                views.setImageViewBitmap(R.id.albumArt, placeholder);
                                views.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                views.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource
                                    dataSource, boolean isFirstResource) {
                                views.setImageViewBitmap(R.id.albumArt, resource);
                                views.setTextViewText(R.id.widgetSongName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getSongName());
                                views.setTextViewText(R.id.widgetArtistName, storageUtil.loadAudio().get(storageUtil.loadAudioIndex()).getArtistName());
                                // When MediaPlayerService.instance is null, the play/pause icon and the
                                // tint are left as the layout defines them.
                                if (MediaPlayerService.instance != null) {
                                    // The icon shows what a tap will do: play while paused, pause
                                    // while playing. Both branches start the tint from the loaded
                                    // artwork.
                                    if (!MediaPlayerService.instance.mediaPlayer.isPlaying()) {
                                        views.setImageViewResource(R.id.playPauseButton, R.drawable.play_song);
                                        updatePlayBackButtonsColor(resource, views, appWidgetManager, appWidgetId);
                                    } else {
                                        views.setImageViewResource(R.id.playPauseButton, R.drawable.pause_song);
                                        updatePlayBackButtonsColor(resource, views, appWidgetManager, appWidgetId);
                                    }
                                }
                                // With the adaptive switch on, this push comes before the palette
                                // result, so the widget first shows the new artwork with the
                                // previous tint and updatePlayBackButtonsColor pushes again later.
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                                return false;
                            }
                        }).submit();
            } catch (Exception e) {
            }
        } else {
            // With no saved queue the buttons have no song to play, so only the tap that opens
            // the app is pushed.
            RemoteViews openApp = new RemoteViews(context.getPackageName(), R.layout.musicana_widget);
            // A fresh RemoteViews is used here instead of views, so in this state the playback
            // buttons carry no click handlers.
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
        // onDisabled runs when the last medium instance is removed. If both sizes are recorded,
        // "WidgetSmall" is left. Any other state becomes "".
        if (storageUtil.getWidgetType().equals("WidgetMediumAndWidgetSmall")) {
            storageUtil.setWidgetType("WidgetSmall");
        } else {
            storageUtil.setWidgetType("");
        }
    }

    @Override
    public void onEnabled(Context context) {
        storageUtil = new StorageUtil(context);
        // If the small size is already recorded, adding the first medium widget stores the
        // combined value. For example, "WidgetSmall" becomes "WidgetMediumAndWidgetSmall", and
        // onDisabled later turns it back into "WidgetSmall". Any other stored value becomes
        // "WidgetMedium".
        if (storageUtil.getWidgetType().equals("WidgetSmall")) {
            storageUtil.setWidgetType("WidgetMediumAndWidgetSmall");
        } else {
            storageUtil.setWidgetType("WidgetMedium");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the system widget broadcasts to onUpdate, onEnabled,
        // onDisabled and onDeleted. The checks below add handling for the three button actions.
        super.onReceive(context, intent);

        // A running service is told through a local broadcast. Otherwise the service is started
        // with the widget form of the action, which it handles after loading the stored song.
        if (intent.getAction().equals(nextSongOnClick)) {
            if (isServiceRunning(MediaPlayerService.class, context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT"));
            } else {
                Intent songServiceIntent = new Intent(context, MediaPlayerService.class);
                songServiceIntent.setAction("com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT_WIDGET");
                // From Android 8.0, starting a service while the app is in the background requires
                // startForegroundService, and the service must then call startForeground promptly.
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
        Log.e("Widget", "onUpdate");
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id is built on its own, and its push arrives when its own Glide load finishes,
            // so ids may update in any order.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}

/*
 * Runs background audio playback as an Android Service built around one shared MediaPlayer. It is
 * driven by start intents from the notification, widgets and equalizer switch, by local broadcasts
 * from the activity, and by media-session button events, phone-call state, audio focus, headphone
 * unplugging and shake and proximity sensors. The playlist and current index live in StorageUtil,
 * so the skip, shuffle and play-new-audio paths reload them, choose songInfoModelService, store
 * the index back, reset the player and call initMediaPlayer. initMediaPlayer prepares
 * asynchronously, and onPrepared calls playMedia, which starts playback and pushes the change to
 * UI broadcasts, MediaSession metadata and state, the foreground notification, widgets and the
 * history database. Pause and resume go through pauseMedia and resumeMedia, which keep
 * resumePosition and push the same session and notification updates, while clients reach the
 * service through the static instance field or the LocalBinder.
 */
package com.pelnotra.online.offline.bestquality.views;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.pelnotra.online.offline.bestquality.MyDBHandler;
import com.pelnotra.online.offline.bestquality.PlaybackStatus;
import com.pelnotra.online.offline.bestquality.R;
import com.pelnotra.online.offline.bestquality.ShakeDetector;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;
import com.pelnotra.online.offline.bestquality.presenters.EqualizerInterface;
import com.pelnotra.online.offline.bestquality.utils.StorageUtil;
import com.pelnotra.online.offline.bestquality.views.activity.MainActivity;
import com.pelnotra.online.offline.bestquality.views.widgets.MusicanaWidgetMedium;
import com.pelnotra.online.offline.bestquality.views.widgets.MusicanaWidgetSmall;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * The service is its own listener for player events, audio focus, the shake detector and the
 * equalizer interface, so every callback below runs on this one object and shares its fields
 * without any other coordination.
 */
public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        ShakeDetector.OnShakeListener,
        EqualizerInterface{

    /**
     * Created with the service and never replaced in this class: each track change calls reset
     * before a new data source is set, so the same player object serves every song. It is public
     * so bound clients can query it directly.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    private AudioManager audioManager;

    //List of available Audio tracks from Internal Storage
    private ArrayList<SongInfoModel> songsServiceList = new ArrayList<>();
    /**
     * Index into songsServiceList of the current song, with -1 meaning none chosen. The skip
     * methods re-read it from StorageUtil before using it, so the stored index, not this field,
     * decides what plays next; shakeToShuffle only checks that it is not -1.
     */
    private int songPosn = -1;
    /**
     * Index of the song whose failed source started the skips in initMediaPlayer; -1 otherwise.
     */
    private int firstFailedPosn = -1;

    //playback position
    private int resumePosition;

    //Handle incoming Audio phone calls
    private boolean ongoingCall = false;
    /**
     * Kept in a field so onDestroy can pass the same listener object to listen with LISTEN_NONE;
     * the platform only stops callbacks for the object that was registered.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Stays null if the telephony lookup in callStateListener throws, which is why onDestroy
     * checks it before unregistering.
     */
    private TelephonyManager telephonyManager;

    //Storage data
    private StorageUtil su;

    /**
     * Component of the support library MediaButtonReceiver, built in initMediaSession. It is given
     * to the MediaSession and registered again with AudioManager on every audio focus request.
     */
    private ComponentName mReceiverComponent;

    //MediaSessionManager
    private MediaSessionManager mediaSessionManager;
    /**
     * Built once in initMediaSession; buildNotifications, updateMetaData and setMediaPlaybackState
     * all dereference it, so they rely on onCreate having finished.
     */
    private MediaSessionCompat mediaSession;

    //Service binder
    private final IBinder iBinder = new LocalBinder();

    //Accelerometer
    private SensorManager mSensorManager;
    /**
     * Either sensor stays null when the device has no such sensor or the SensorManager lookup
     * fails; onHover reads the proximity sensor's maximum range.
     */
    private Sensor mAccelerometer,
            proximitySensor;
    /**
     * Registered for both accelerometer and proximity events; it reports back to this service
     * through onShake and onHover.
     */
    private ShakeDetector mShakeDetector;

    //Metadata
    private MediaMetadataCompat.Builder metaDataBuilder;
    /**
     * Reused for every state change: setMediaPlaybackState overwrites both the actions and the
     * state on it each time before building.
     */
    private PlaybackStateCompat.Builder playbackstateBuilder;

    /**
     * One id for startForeground, notify and cancel, so each rebuild replaces the same
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 102;
    /**
     * Channel created by createChannel on Android O and newer; every builder in buildNotifications
     * posts to it.
     */
    private static final String CHANNEL_ID = "media_playback_channel_new";

    /**
     * Fetched at the end of onCreate; the kill path checks it for null before reposting and
     * cancelling.
     */
    private NotificationManager notificationManager;
    /**
     * Replaced with a new builder on every buildNotifications call; the Glide callbacks and the
     * KitKat kill path work on whichever builder was created last.
     */
    private NotificationCompat.Builder notiB;
    /**
     * Assigned only inside the Glide artwork callbacks, so it stays null until the first artwork
     * or placeholder bitmap has loaded.
     */
    private Notification notification;

    /**
     * The song playing or being prepared. initMediaPlayer, the notification, the metadata and the
     * share path read it; playMedia and resumeMedia do nothing while it is null.
     */
    private SongInfoModel songInfoModelService;

    /**
     * playMedia passes every song it starts to addSong.
     */
    private MyDBHandler myDBHandler;

    /**
     * Holds the unshuffled order when shuffle is switched on; the same list is written to
     * StorageUtil so the order can be restored when shuffle is switched off.
     */
    private ArrayList<SongInfoModel> originalSongList = new ArrayList<>();

    /**
     * Set in onCreate and cleared on the kill path, so other components can reach the running
     * service without binding; it is null before creation and after a kill.
     */
    public static MediaPlayerService instance;

    /**
     * True while the service runs in the foreground with its notification. showNotification uses
     * it to choose between startForeground and a plain notify, and a paused status clears it.
     */
    private boolean isNotiAlive = false;
    /**
     * Set by onTaskRemoved; the ACTION_KILL_APP intent only stops playback and the service once
     * this is true.
     */
    private boolean isRemovedFromTask = false;

    /**
     * Null until setEqualizerInstance succeeds. updateBandLevels, setPresets and
     * updateEqualizerStatus catch every exception, so calls made before then have no effect.
     */
    public Equalizer equalizer;
    /**
     * Lowest level from getBandLevelRange, in millibels. updateBandLevels adds it to the client's
     * level, so a level of 0 selects the minimum: with a range starting at -1500, a level of 1500
     * sets the band to 0.
     */
    private short lowerBandLevel;
    /**
     * Counts short headset-hook presses within a 750 ms window; the delayed runnable in the
     * media-session callback reads it and resets it to 0.
     */
    private int headsetClickCount = 0;

    /*Service Lifecycle methods*/
    @Override
    public void onCreate() {
        // The Service base setup runs before anything else touches the context.
        super.onCreate();

        //Initilize Fabric
        Fabric.with(this, new Crashlytics());
        // Published before the rest of the setup, so a component looking up instance finds this
        // service as soon as it is created.
        instance = this;
        // Must exist before any receiver or listener below is registered, since every one of them
        // reads preferences or the stored playlist through it.
        su = new StorageUtil(getApplicationContext());

        //Initialize SQLiteHandler
        myDBHandler = new MyDBHandler(getApplicationContext());

        // The session is built before anything that can publish playback state or a notification;
        // a RemoteException is only printed and setup continues.
        try{
            initMediaSession();
        }catch (RemoteException e){
            e.printStackTrace();
        }

        //Initialize both metadata builders
        metaDataBuilder = new MediaMetadataCompat.Builder();
        playbackstateBuilder = new PlaybackStateCompat.Builder();

        //Manage incoming phone calls during playback.
        //Pause MediaPlayer on incoming call,
        //Resume on hang up.
        callStateListener();

        //ACTION_AUDIO_BECOMING_NOISY -- change in audio outputs -- BroadcastReceiver
        registerBecomingNoisyReceiver();

        //Listen for new Audio to play -- BroadcastReceiver
        register_playNewAudio();

        //Listen for Activity PlayBack Buttons
        register_ActivityPlayBackButtons();

        //Listen for seekbar
        register_handleSeekbar();

        //Get Notified after Sleep Timer Time's up
        register_sleepTimerBroadcast();

        //Initialize SensorManager
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // getSystemService can return null; both sensor fields then stay null.
        if (mSensorManager != null) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        // The detector is the SensorEventListener that gets registered; it turns raw events into
        // onShake and onHover calls on this service.
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(this);

        //Register the SensorManager listener
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        // The last argument is a sampling period in microseconds, so proximity events are
        // requested about every 2000000 µs, two seconds, instead of using a SENSOR_DELAY constant.
        mSensorManager.registerListener(mShakeDetector, proximitySensor, 2000000);

        //Get notification manager
        notificationManager  = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Every client gets the same LocalBinder, whose getService returns this object directly, which
     * works only for clients in the same process.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Dispatches start intents by action: kill, notification pause and play, equalizer switch, and
     * any other action treated as a request to play the stored song. It returns START_NOT_STICKY,
     * so the system does not recreate the service with a null intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //first instruction to do when onStartComman receives an Intent
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        // A null intent skips all action handling; only the slide-panel check at the end runs.
        if (intent != null) {

            if (intent.getAction() != null) {

                // The shake listener is dropped on every kill intent, but playback and the service
                // are only stopped once isRemovedFromTask is true; otherwise the service keeps
                // playing without shake support.
                if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_KILL_APP")){

                    try {
                        //Unregister Accelerometer Listener
                        mSensorManager.unregisterListener(mShakeDetector, mAccelerometer);
                        mShakeDetector.setOnShakeListener(null);

                        // On KitKat and older the notification is reposted as cancellable and then
                        // cancelled; on newer versions the local receivers and the equalizer are
                        // released instead.
                        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                            if (isRemovedFromTask) {

                                //stop here,
                                stopMedia();

                                //stop service
                                stopSelf();

                                //remove the Notification
                                if (notificationManager != null) {
                                    notiB.setAutoCancel(true);
                                    notiB.setOngoing(false);
                                    notificationManager.notify(NOTIFICATION_ID, notification);
                                    notificationManager.cancel(NOTIFICATION_ID);
                                }
                                // Cleared so components that check instance stop treating the
                                // stopped service as live.
                                instance = null;
                            }
                        }else {
                            if (isRemovedFromTask) {

                                //stop here,
                                stopMedia();

                                //stop service
                                stopSelf();

                                //now clear instance
                                instance = null;

                                //Unregister BroadcastReceivers
                                if (playNewAudio != null) {
                                    LocalBroadcastManager.getInstance(this).unregisterReceiver(playNewAudio);
                                }
                                if (becomingNoisyReceiver != null) {
                                    LocalBroadcastManager.getInstance(this).unregisterReceiver(becomingNoisyReceiver);
                                }
                                if (ActivityPlayBackButtons != null) {
                                    LocalBroadcastManager.getInstance(this).unregisterReceiver(ActivityPlayBackButtons);
                                }
                                if (handleSeekbar != null) {
                                    LocalBroadcastManager.getInstance(this).unregisterReceiver(handleSeekbar);
                                }
                                if (sleepTimerReceiver != null) {
                                    LocalBroadcastManager.getInstance(this).unregisterReceiver(sleepTimerReceiver);
                                }

                                //release Equalizer
                                if (equalizer != null) {
                                    equalizer.release();
                                    equalizer = null;
                                }
                            }
                        }

                    }catch (Exception e){
                        //app killed
                    }

                }else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_PAUSE_FROM_NOTI")) {
                    //Pause
                    try{
                        pauseMedia();
                    }catch (Exception e){
                        //media not playing hance not allowed to pause
                    }

                } else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_PLAY_FROM_NOTI")) {
                    //Resume
                    try{
                        resumeMedia();
                    }catch (Exception e){
                        //media not playing hance not allowed to resume
                    }

                } else if(intent.getAction().equals("com.pelnotra.online.offline.bestquality.EQUALIZER_SWITCH")){
                    // Creates the equalizer on the player's audio session only when none exists;
                    // repeated switch intents keep the existing instance.
                    setEqualizerInstance();
                }else {

                    //A PLAY_NEW_AUDIO action received
                    //get the new media index from SharedPreferences
                    try {
                        // Any other action counts as play-new-audio: list and index are reloaded
                        // from storage and the current song only changes when the index is in
                        // range, so an out-of-range index keeps the previous song. A null list
                        // with an index other than -1 throws NullPointerException, which calls
                        // stopSelf while the code below still runs.
                        songsServiceList = su.loadAudio();
                        songPosn = su.loadAudioIndex();

                        if (songPosn != -1 && songPosn < songsServiceList.size()) {
                            songInfoModelService = songsServiceList.get(songPosn);
                        }
                    } catch (NullPointerException e) {
                        stopSelf();
                    }

                    //Request audio focus
                    if (!requestAudioFocus()) {
                        //Could not gain focus
                        requestAudioFocus();
                    }

                    // Preparation is asynchronous, so playback only starts later in onPrepared;
                    // with no song at all a toast is shown and nothing is prepared.
                    if (songInfoModelService != null) {

                        //Initialize MediaPlayer
                        initMediaPlayer();
                    } else {
                        Toast.makeText(this, getString(R.string.Cannot_play_service), Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs after the branch above for every intent that has an action; only the widget
                // next and previous actions do anything there.
                handleWidgetIntents(intent);
            }
        }

        //Change slideupPanel to half state
        if (su != null && su.getSlideStatus() && mediaPlayer != null){
            // When the stored slide flag is set, it is updated through setSlideStatus and the UI
            // is asked by local broadcast to move the slide-up panel.
            su.setSlideStatus();
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.ACTION_SLIDE_UP"));
        }

        return START_NOT_STICKY;
    }

    /**
     * Tears down what onCreate set up: the equalizer, the local receivers, the context-registered
     * noisy receiver, the sensor and phone listeners and the media session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Service->", "Destroyed");

        //release Equalizer
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }

        //Unregister BroadcastReceivers
        if (playNewAudio != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playNewAudio);
        }

        //registered on the service context, not on the LocalBroadcastManager
        if (becomingNoisyReceiver != null) {
            unregisterReceiver(becomingNoisyReceiver);
        }

        if (ActivityPlayBackButtons != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ActivityPlayBackButtons);
        }

        if (handleSeekbar != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(handleSeekbar);
        }

        if (sleepTimerReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sleepTimerReceiver);
        }

        //Unregister the shake and proximity listener and the phone state listener
        mSensorManager.unregisterListener(mShakeDetector);
        // Null when the telephony lookup failed, in which case no phone listener was registered.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        //release the MediaSession; the player stays, as the now-playing screens' progress loops
        //still read it
        mediaSession.release();
    }

    /**
     * Only records the removal; the stop itself happens when an ACTION_KILL_APP intent later
     * arrives and finds this flag set.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        isRemovedFromTask = true;
    }

    /*Over-riden Media Player Interface methods*/

    @Override
    public void onCompletion(MediaPlayer mp) {
        //Invoked when the end of a media source has been reached.
        if (su.getAutoplaySwitch()) {
            // The playlist is reloaded and the next song chosen only when autoplay is on;
            // otherwise nothing happens and the player stays at the end of the track.
            songsServiceList = su.loadAudio();
            skipToNext();
        }
    }

    /**
     * Only logs the error code. Returning true tells MediaPlayer the error was handled, so
     * onCompletion is not called afterwards and autoplay does not advance from a failed song.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //Invoked when there has been an error during an asynchronous operation
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Log.d("MediaPlayer Error", "MEDIA ERROR TIMED OUT " + extra);
        }
        return true;
    }

    /**
     * Returning false leaves every info event unhandled; none are acted on.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        //Invoked to communicate some info.
        return false;
    }

    /**
     * Last step of the prepareAsync started in initMediaPlayer; playMedia does the start and all
     * the UI and session updates.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        //Invoked when the media source is ready for playback.
        playMedia();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        //Invoked indicating buffering status of a media resource being streamed over the network.
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        //Invoked indicating the completion of a seek operation.
    }

    /*Audio Focus Interface method*/
    @Override
    public void onAudioFocusChange(int focusChange) {

        //invoked when the audio focus of the system is updated.
        switch (focusChange) {
            // Gaining focus only restores full volume after a duck; it does not resume playback
            // that a focus loss paused.
            case AudioManager.AUDIOFOCUS_GAIN:
                //restore full volume
                mediaPlayer.setVolume(1.0f, 1.0f);
                Log.e("Audio-service: ","focus gained");
                break;

            // Only a playing player is paused, so a loss while already paused changes nothing;
            // pausing also stores resumePosition for a later resume.
            case AudioManager.AUDIOFOCUS_LOSS:
                //Lost focus for an unbounded amount of time.
                //Pause playback
                if (mediaPlayer != null &&  mediaPlayer.isPlaying()){
                    pauseMedia();
                    buildNotifications(PlaybackStatus.PAUSED);
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                }
                Log.e("Audio-service: ","focus loss");
                break;

            // Handled like a full loss; a later AUDIOFOCUS_GAIN does not restart playback.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //Lost focus for a short time, pause playback.
                if (mediaPlayer.isPlaying()) {
                    pauseMedia();
                    buildNotifications(PlaybackStatus.PAUSED);
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                }
                Log.e("Audio-service: ","focus loss trans");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //Lost focus for a short time, but its ok to keep playing at an attenuated level.
                if (mediaPlayer.isPlaying()) {
                    // Both channels drop to a tenth of full volume until AUDIOFOCUS_GAIN sets them
                    // back to 1.0.
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                Log.e("Audio-service: ","focus loss trans can duck");
                break;
        }
    }

    /*Broadcast Receiver */
    // Handle incoming phone calls. Pause on call in the name of Finer User Experience
    //or rather pause in the name of courtesy ;)
    private void callStateListener() {
        // Any failure while looking up the telephony service or registering the listener is
        // swallowed, so the service then runs without call handling.
        try {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            //Starting listening for PhoneState changes
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {

                    switch (state) {

                        // Ringing and off-hook share one branch: with the pause-on-call preference
                        // on, a playing player is paused and ongoingCall records that the call
                        // caused this pause.
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            // get user shared preference values, if user doesn't want to pause on call, do only continue
                            // else pause
                            try {
                                if (su.getPauseOnPCSwitch()) {
                                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                        pauseMedia();
                                        ongoingCall = true;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            break;
                        // Playback resumes only when the call caused the pause and the
                        // resume-after-call preference is on; ongoingCall is cleared first so a
                        // later idle event cannot resume again.
                        case TelephonyManager.CALL_STATE_IDLE:
                            // Phone idle, start playing
                            try {
                                if(su.getResumeAfterPCSwitch()) {
                                    if (mediaPlayer != null && ongoingCall) {
                                        ongoingCall = false;
                                        resumeMedia();
                                    }
                                }
                             }catch (Exception e){

                            }
                            break;
                    }
                }
            };
            // register phone state listener
            telephonyManager
                    .listen(phoneStateListener,
                            PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
        }
    }

    //Handle incoming Ear Phone disconnection. Pause on disconnection in the name of courtesy ;)
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        // Fires when audio output is about to switch, such as headphones being unplugged; the
        // pause happens only when the headphone preference is on and music is playing.
        @Override
        public void onReceive(Context context, Intent intent) {

            //on Receiving becoming noisy receiver, pause the PlayBack.
            if (su.getPauseHeadphone() && mediaPlayer != null && mediaPlayer.isPlaying()) {
                //pause playback
                pauseMedia();
                buildNotifications(PlaybackStatus.PAUSED);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        }
    };

    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered on the service context rather than LocalBroadcastManager because
        // ACTION_AUDIO_BECOMING_NOISY is a system broadcast that local registration would never
        // receive.
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    /*A Broadcast receiver, used to play a newly selected audio*/
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        // Loads the stored list and index the same way as the start-intent path. With an invalid
        // index it shows a toast but still stops, resets and prepares, so songInfoModelService
        // keeps its previous value and that song is prepared again.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() != null) {
                if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.PlayNewAudio")) {
                    //get the new media index from SharedPreferences
                    songsServiceList = su.loadAudio();
                    songPosn = su.loadAudioIndex();

                    if (songPosn != -1 && songPosn < songsServiceList.size()) {
                        //index is valid
                        songInfoModelService = songsServiceList.get(songPosn);
                    } else {
                        Toast.makeText(MediaPlayerService.this, getString(R.string.Cannot_play_service), Toast.LENGTH_SHORT).show();
                    }

                    stopMedia();
                    //reset mediaPlayer
                    mediaPlayer.reset();

                    initMediaPlayer();
                }
            }
        }
    };

    private void register_playNewAudio() {

        //register playNewMedia receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.online.offline.bestquality.PlayNewAudio");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(playNewAudio, filter);
    }

    /**
     * Stops playback without going through pauseMedia, so resumePosition, the notification and the
     * session state are left as they were.
     */
    BroadcastReceiver sleepTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopMedia();
        }
    };

    private void register_sleepTimerBroadcast() {

        //register sleep timer receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.online.offline.bestquality.SLEEPTIME");
        LocalBroadcastManager.getInstance(this).registerReceiver(sleepTimerReceiver, filter);
    }

    /*Receives actions from MainActivity Buttons*/
    private BroadcastReceiver ActivityPlayBackButtons = new BroadcastReceiver() {
        // Dispatches on the local broadcast action sent by the activity's buttons.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT")) {

                skipToNext();
            }else if(intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_PLAY_PREVIOUS")) {

                skipToPrevious();
            }

            else if(intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE")){
                // Toggling uses playMedia rather than resumeMedia: start continues a paused player
                // from where it stopped, and playMedia repeats the song broadcasts, notification
                // and history entry.
                if(isPlaying()){
                    pauseMedia();
                }else {
                    playMedia();
                }
            }

            else if (intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL")){
                //Change the songsServiceList.
                String shuffleStatus = intent.getExtras().getString("ShuffleStatus");

                // Turning shuffle on saves the current order, shuffles the in-memory list and
                // stores it with the current song's new index, so the same song keeps playing.
                // Turning it off restores the saved order and looks the song up in it; indexOf
                // returns -1 when it is absent, after which the skip methods do nothing until a
                // song is chosen again.
                if(shuffleStatus.equals("on")) {
                    originalSongList.clear();
                    originalSongList.addAll(songsServiceList);

                    //Store old Original List
                    su.storeOriginalList(originalSongList);

                    //New shuffed songlist
                    Collections.shuffle(songsServiceList);

                    //Store new storage data
                    su.storeAudio(songsServiceList);
                    su.storeAudioIndex(songsServiceList.indexOf(songInfoModelService));
                }else {
                    //Store Old OriginalList
                    su.storeAudio(su.loadOriginalList());
                    su.storeAudioIndex(su.loadOriginalList().indexOf(songInfoModelService));
                }
            }else if(intent.getAction().equals("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHARE")){

                if(mediaPlayer == null) {

                    return;
                }

                // Sharing only happens while something plays; the stream URI is the data path of
                // the song at songPosn.
                if (mediaPlayer.isPlaying()) {

                    Uri shareUri = Uri.parse(songsServiceList.get(songPosn).getData());

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("audio/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    // createChooser wraps the send intent, and the flag is set again on the
                    // chooser because starting an activity from a non-activity context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    shareIntent = Intent.createChooser(shareIntent, "Share via");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(shareIntent);
                }
            }
        }
    };

    private void register_ActivityPlayBackButtons(){
        //Register receiver

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_PLAY_PREVIOUS");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_PLAY_PLAY_PAUSE");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHARE");
        intentFilter.addAction("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SHUFFLE_ALL");
        LocalBroadcastManager.getInstance(this).registerReceiver(ActivityPlayBackButtons, intentFilter);
    }

    /** Receiver to handle seekBar */
    private BroadcastReceiver handleSeekbar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSeekPos(intent);

        }
    };

    private void register_handleSeekbar(){
        // Register receiver
        IntentFilter intentFilter = new IntentFilter("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SEEKBAR");
        LocalBroadcastManager.getInstance(this).registerReceiver(handleSeekbar, intentFilter);
    }

    /*Handle actions coming from the home screen widgets*/
    private void handleWidgetIntents(Intent intent) {
        // Widget action names are matched ignoring case.
        if (intent.getAction().equalsIgnoreCase("com.pelnotra.online.offline.bestquality.ACTION_PLAY_NEXT_WIDGET")) {
            skipToNext();
        } else if (intent.getAction().equalsIgnoreCase("com.pelnotra.online.offline.bestquality.ACTION_PLAY_PREVIOUS_WIDGET")) {
            skipToPrevious();
        } else if (intent.getAction().equalsIgnoreCase("com.pelnotra.online.offline.bestquality.ACTION_PLAY_SLIDE_PLAY_PAUSE_WIDGET")) {
        }
    }

    /*Hanle PlaybackStatus, ensure which action has been pressed from button*/
    private PendingIntent playbackAction(int ActionNumber) {

        // Builds an intent back to this service so a notification button re-enters onStartCommand.
        // 0 maps to play and 1 to pause, the number is also the request code, and any other number
        // returns null.
        Intent intent = new Intent(this, MediaPlayerService.class);
        switch (ActionNumber) {
            case 0:
                //Play
                intent.setAction("com.pelnotra.online.offline.bestquality.ACTION_PLAY_FROM_NOTI");
                return PendingIntent.getService(this, ActionNumber, intent, 0);
            case 1:
                //Pause
                intent.setAction("com.pelnotra.online.offline.bestquality.ACTION_PAUSE_FROM_NOTI");
                return PendingIntent.getService(this, ActionNumber, intent, 0);
        }

        return null;
    }

    /*Media Control Methods*/
    private void initMediaPlayer(){

        //Set up MediaPlayer event listeners
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        //Reset so that MediaPlayer can be not be confused with another data source
        mediaPlayer.reset();

        // Set right after reset, while the player is idle with no data source.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //Keep CPU on while playing
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

        //Prepare MediaPlayer Asynchronously
        try{

            //Set the data source to the currently playing song's path
            if(songInfoModelService != null) {
                // A bad path or URL throws here or from prepareAsync and lands in the catch below;
                // with no song nothing is prepared and onPrepared never fires.
                mediaPlayer.setDataSource(songInfoModelService.getData());
                mediaPlayer.prepareAsync();

            }
        }catch (Exception e){
            // On a failed source the player skips to the next song, until the skips come back to
            // the song that failed first (at once in repeat mode or with a one-song list).
            Toast.makeText(this, getString(R.string.Cannot_play_service) + songInfoModelService.getSongName(), Toast.LENGTH_SHORT).show();
            // Example with three songs where song 1 fails: firstFailedPosn becomes 1 and
            // skipToNext tries 2. skipToNext calls back into this method, so if 2 and 0 fail as
            // well, the attempt on 1 finds songPosn equal to firstFailedPosn and stops; if any
            // song prepares, the chain ends there.
            if (songPosn != firstFailedPosn) {
                if (firstFailedPosn == -1) {
                    firstFailedPosn = songPosn;
                }
                skipToNext();
            }
            // Each return resets the marker, so the next independent failure starts a new round.
            firstFailedPosn = -1;
        }
    }

    private boolean requestAudioFocus() {
        // AudioManager is fetched again on each call and the media-button component re-registered
        // before asking for permanent music focus; the result is true only when the request is
        // granted.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {

            audioManager.registerMediaButtonEventReceiver(mReceiverComponent);
            int result = audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                return true;
            }
        }

        return false;
    }


    private void initMediaSession() throws RemoteException {

        // The null check on mediaSessionManager makes a repeated call do nothing on Lollipop and
        // newer, where the manager is fetched.
        if (mediaSessionManager == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            }


            //Create a new MediaSession
            mReceiverComponent = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            mediaSession = new MediaSessionCompat(this, "MusicanaMediaSession", mReceiverComponent, null);
            //Set the flags namely FLAG_HANDLES_MEDIA_BUTTONS and FLAG_HANDLES_TRANSPORT_CONTROLS
            // ensure that Session receives media button events
            mediaSession.setActive(true);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            //Set MediaSessionCallback
            //Handles the hardware buttons and such.
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

                    // The result is true for every ACTION_MEDIA_BUTTON intent, even one without a
                    // key event, so the compat session's default button handling never runs for
                    // them; other actions return false.
                    boolean input = false;

                    KeyEvent key = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                    if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {

                        if (key != null) {

                            int keyAction = key.getAction();

                            // Only ACTION_DOWN events act, so each press is handled once and the
                            // matching ACTION_UP is ignored.
                            if ((key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) && (key.getAction() == KeyEvent.ACTION_DOWN)){
                                skipToNext();

                            }else if((key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) && (key.getAction() == KeyEvent.ACTION_DOWN)){
                                skipToPrevious();

                            }else  if((key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && (key.getAction() == KeyEvent.ACTION_DOWN)){
                                if (isPlaying()){
                                    pauseMedia();
                                }else {
                                    resumeMedia();
                                }
                            }
                            // This check starts a new chain, so it runs after the next, previous
                            // and play-pause branches; the explicit PAUSE and PLAY keys only act
                            // when they would change the state.
                            if((key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) && (key.getAction() == KeyEvent.ACTION_DOWN)){
                                if (isPlaying()){
                                    pauseMedia();
                                }
                            }else if ((key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) && (key.getAction() == KeyEvent.ACTION_DOWN)){
                                if (!isPlaying()){
                                    resumeMedia();
                                }
                            }

                            //Get user preference for Media Button
                            if(su.getHeadsetEnableSwitch()){
                                // Each short press increments the count and posts a check 750 ms
                                // later. Example: two presses 300 ms apart post two runnables; the
                                // first runs with count 2, applies the double-click setting and
                                // resets to 0, and the second then sees 0 and does nothing.
                                if((keyAction == KeyEvent.ACTION_DOWN) && (key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) && !key.isLongPress()) {

                                    headsetClickCount++;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (headsetClickCount == 1) {

                                                if (isPlaying()){
                                                    pauseMedia();
                                                }else {
                                                    resumeMedia();
                                                }
                                                headsetClickCount = 0;
                                            } else if (headsetClickCount == 2) {

                                                // Stored setting 0 means no action, 1 previous and 2
                                                // next; the triple-click and long-press settings use
                                                // the same mapping.
                                                if(su.getDoubleClickAction() != 0) {
                                                    if (su.getDoubleClickAction() == 1) {
                                                        skipToPrevious();
                                                    }else if (su.getDoubleClickAction() == 2) {
                                                        skipToNext();
                                                    }
                                                }
                                                headsetClickCount = 0;
                                            } else if (headsetClickCount == 3) {

                                                if(su.getTripleClickAction() != 0) {
                                                    if (su.getTripleClickAction() == 1) {
                                                        skipToPrevious();
                                                    }else if (su.getTripleClickAction() == 2) {
                                                        skipToNext();
                                                    }
                                                }
                                                headsetClickCount = 0;
                                            }
                                        }
                                    }, 750);
                                }else if (key.isLongPress()){
                                    // Long presses bypass the counter and act at once through the
                                    // long-click setting.
                                    if (su.getLongClickAction() != 0){
                                        if (su.getLongClickAction() == 1) {
                                            skipToPrevious();
                                        }else if (su.getLongClickAction() == 2) {
                                            skipToNext();
                                        }
                                    }
                                }
                            }

                        }
                        input = true;
                    }
                    return input;
                }
            });
        }

    }

    /**
     * Called from onPrepared. If already playing it stops and resets; otherwise, with a song
     * loaded, it starts and pushes UI, metadata, session state, notification and history.
     */
    private void playMedia() {

        // A second onPrepared while playing stops and resets the player, leaving it idle with no
        // source until initMediaPlayer sets one again.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        } else if (songInfoModelService != null) {

            mediaPlayer.start();
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.Handler"));

            SetSongTextAndArt(songInfoModelService);
            updateMetaData();
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            buildNotifications(PlaybackStatus.PLAYING);
            // Runs for every start through this method, including a paused song restarted from the
            // slide panel.
            myDBHandler.addSong(songInfoModelService);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Seeks to the position pauseMedia stored before starting. resumePosition starts at 0, so
     * resuming before any pause plays the song from its beginning; nothing happens when already
     * playing or with no song.
     */
    public void resumeMedia() {
        if (!mediaPlayer.isPlaying() && songInfoModelService != null) {
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.Played"));

            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            buildNotifications(PlaybackStatus.PLAYING);
        }
    }

    /**
     * Progress arrives in seconds and is turned into milliseconds for seekTo: a progress of 75
     * seeks to 75000 ms. The intent must carry extras, since getExtras is dereferenced directly.
     */
    public void updateSeekPos(Intent seekIntent) {

        int seekPos = seekIntent.getExtras().getInt("Progress");

        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seekPos * 1000);
        }
    }

    /**
     * The position is read after pause so resumeMedia continues from the exact paused point.
     */
    public void pauseMedia() {

        if (isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.Paused"));
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            buildNotifications(PlaybackStatus.PAUSED);
        }
    }

    /**
     * Stops only a playing player and leaves a paused one paused; callers that load a new source
     * call reset afterwards.
     */
    public void stopMedia() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * List and index are re-read from storage each time, so changes stored by the activity or the
     * shuffle handler are picked up. Repeat mode, with or without shuffle, replays the same index;
     * otherwise the index advances and wraps. Example: five songs at index 4 go to 0, at index 2
     * go to 3.
     */
    private void skipToNext() {
        songsServiceList = su.loadAudio();
        songPosn = su.loadAudioIndex();

        if(songsServiceList != null && !songsServiceList.isEmpty() ) {

            if (songPosn != -1) {

                if(su.getRepeatStatus() && su.getShuffleStatus()) {
                    songInfoModelService = songsServiceList.get(songPosn);

                }else if (su.getRepeatStatus()){

                    songInfoModelService = songsServiceList.get(songPosn);

                }else if (songPosn == songsServiceList.size() - 1) {
                    //If last in playlist
                    songPosn = 0;
                    songInfoModelService = songsServiceList.get(songPosn);
                } else {
                    songPosn += 1;

                    songInfoModelService = songsServiceList.get(songPosn);
                }

                // The new index is stored before the player is touched, so readers of the stored
                // index see the new song even if its preparation fails.
                su.storeAudioIndex(songPosn);
                stopMedia();

                //reset mediaPlayer
                mediaPlayer.reset();
                initMediaPlayer();
            }
        }
    }

    /**
     * Mirrors skipToNext, but repeat alone does not replay: only repeat together with shuffle
     * keeps the same index, otherwise the index steps back and wraps. Example: five songs at index
     * 0 go to 4, at index 3 go to 2.
     */
    private void skipToPrevious() {
        songsServiceList = su.loadAudio();
        songPosn = su.loadAudioIndex();

        if(songsServiceList != null && !songsServiceList.isEmpty() ) {
            if (songPosn != -1) {

                if(su.getRepeatStatus() && su.getShuffleStatus()){
                    songInfoModelService = songsServiceList.get(songPosn);

                }else if (songPosn == 0) {
                    //If first in playlist
                    //Set index to the last of audioList
                    songPosn = (songsServiceList.size() - 1);
                    songInfoModelService = songsServiceList.get(songPosn);
                } else {
                    songPosn -= 1;

                    songInfoModelService = songsServiceList.get(songPosn);
                }

                su.storeAudioIndex(songPosn);
                stopMedia();

                //reset mediaPlayer
                mediaPlayer.reset();
                initMediaPlayer();
            }
        }
    }

    /**
     * Unlike the skip methods it keeps the in-memory songPosn instead of reloading the index,
     * using it only to require that a song has been chosen.
     */
    private void shakeToShuffle() {
        //load data again
        songsServiceList = su.loadAudio();
        if(songsServiceList != null && !songsServiceList.isEmpty() ) {

            if (songPosn != -1) {

                Random rand = new Random();
                // nextInt returns 0 to size-1, for example 0 to 9 for ten songs, and can equal the
                // current index, replaying the same song.
                songPosn = rand.nextInt(songsServiceList.size());
                songInfoModelService = songsServiceList.get(songPosn);

                su.storeAudioIndex(songPosn);


                stopMedia();

                //reset mediaPlayer
                mediaPlayer.reset();
                initMediaPlayer();
            }
        }
    }

    /*Notification Methods*/
    @SuppressLint("CheckResult")
    private void buildNotifications(final PlaybackStatus mStatus) {

        // Defaults to the play icon, used for PAUSED; PLAYING swaps in the pause icon. Any other
        // status keeps the play icon with a null action.
        int notificationAction = R.drawable.play_song; //needs to be initialized
        PendingIntent play_pauseAction = null;

        // Every notification rebuild also refreshes session metadata and the widgets.
        updateMetaData();
        updateWidget(getApplicationContext());

        //build a pending intent for starting Activity
        Intent notificationIntent = new Intent(this, MainActivity.class);
        final PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 100, notificationIntent, 0);

        Intent killIntent = new Intent(this, MediaPlayerService.class).setAction("com.pelnotra.online.offline.bestquality.ACTION_KILL_APP");
        // This kill intent fires when the notification is swiped away and from the cancel button
        // on older versions; it only stops the service after onTaskRemoved has run.
        PendingIntent killPendingIntent = PendingIntent.getService(getApplicationContext(), 0, killIntent, 0);

        //Create a new Notification Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Creating a channel whose id already exists leaves its importance unchanged, so this
            // runs on every rebuild.
            createChannel();
        }

        notiB = new NotificationCompat.Builder(this, CHANNEL_ID);

        if (mStatus == PlaybackStatus.PLAYING){
            //create the pause action
            notificationAction = R.drawable.pause_song;

            //create the pause action
            play_pauseAction = playbackAction(1);
        }else if (mStatus == PlaybackStatus.PAUSED){

            //create the play action
            play_pauseAction = playbackAction(0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Devices whose manufacturer reports Huawei get no media style, only the plain
            // notification with the same actions. Compact view indices 0, 1 and 2 point to
            // previous, play-pause and next in the order they are added below; before Lollipop the
            // style also shows a cancel button wired to the kill intent.
            if(!Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                notiB.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        // Attach our MediaSession token
                        .setMediaSession(mediaSession.getSessionToken())
                        // Show our playback controls in the compact notification view.
                        .setShowActionsInCompactView(0, 1, 2));
            }
        }else {
            //If user not using Huawei, attach cancel intent
            if(!Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                notiB.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        // Attach our MediaSession token
                        .setMediaSession(mediaSession.getSessionToken())
                        .setCancelButtonIntent(killPendingIntent)
                        .setShowCancelButton(true)
                        // Show our playback controls in the compact notification view.
                        .setShowActionsInCompactView(0, 1, 2));

            }
        }

        //set attributes
        notiB.setSmallIcon(R.drawable.identifysong);
        // Ongoing only while playing, so a paused notification can be swiped away, which sends the
        // kill intent.
        notiB.setOngoing(mStatus == PlaybackStatus.PLAYING);
        notiB.setContentIntent(notificationPendingIntent);
        notiB.setDeleteIntent(killPendingIntent);
        notiB.setVisibility(Notification.VISIBILITY_PUBLIC);
        // songInfoModelService must be set before this method runs; title and text are read from
        // it directly.
        notiB.setContentTitle(songInfoModelService.getSongName());
        notiB.setContentText(songInfoModelService.getArtistName());


        // Add playback actions
        notiB.addAction(R.drawable.previous_song, "previous", MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        // The middle action carries the icon and PendingIntent chosen above: pause while playing,
        // play while paused.
        notiB.addAction(notificationAction, "pause", play_pauseAction);


        notiB.addAction(R.drawable.next_song, "next", MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        //load image
        Glide.with(this)
                .asBitmap()
                .load(songInfoModelService.getAlbumIDArtwork())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // When the song's artwork fails, a bundled placeholder is loaded; the
                        // notification is built and shown only inside one of these two callbacks,
                        // so nothing appears until a bitmap is ready.
                        Glide.with(MediaPlayerService.this)
                                .asBitmap()
                                .load(R.drawable.placeholder_200x200)
                                .into(new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        notiB.setLargeIcon(resource);

                                        //show notification
                                        notification = notiB.build();
                                        showNotification(notification, mStatus);
                                    }
                                });
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        notiB.setLargeIcon(resource);

                        //show notification
                        notification = notiB.build();
                        showNotification(notification, mStatus);
                    }
                });

    }

    /**
     * The first show after start or after a pause goes through startForeground, later ones through
     * notify. A PAUSED status then leaves the foreground while keeping the notification visible
     * and clears isNotiAlive, so the next PLAYING notification re-enters the foreground.
     */
    private void showNotification(Notification no, PlaybackStatus mStatus){
        if (!isNotiAlive){
            startForeground(NOTIFICATION_ID, no);
            isNotiAlive = true;
        }else {
            notificationManager.notify(NOTIFICATION_ID, no);
        }

        if (mStatus == PlaybackStatus.PAUSED) {
            stopForeground(false);
            isNotiAlive = false;
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel(){

        // Low importance makes the channel silent, with no badge and full content on the lock
        // screen.
        NotificationManager mng = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String name = "Media playback";
        String description = "Media playback controls";

        int notificationImportance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, notificationImportance);
        mChannel.setDescription(description);

        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        if(mng != null){
            mng.createNotificationChannel(mChannel);
        }
    }

    /*Hanlde Media Metadata*/
    private void updateMetaData(){

        // The blur setting picks a blurred artwork bitmap for the session, otherwise the plain
        // one. Both branches fill the same title, artist and optional art keys inside the Glide
        // callbacks, because submit loads the bitmap asynchronously.
        if (su.getBlurCoverSwitch()) {
            try {
                //Update currently playing song's cover in MediaSession
                Glide.with(this)
                        .asBitmap()
                        .load(songInfoModelService.getAlbumIDArtwork())
                        .apply(new RequestOptions()
                                .transform(new BlurTransformation()))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                Glide.with(MediaPlayerService.this)
                                        .asBitmap()
                                        .load(R.drawable.placeholder)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                // The artist is blanked for sources starting with
                                                // http, so streamed songs show only their title.
                                                if (!songInfoModelService.getData().startsWith("http")) {
                                                    //local media
                                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                                                } else {
                                                    //online
                                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                                                }

                                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());

                                                // Art keys are only written when the lock-screen art
                                                // setting is on.
                                                if (su.getShowArtLockscreenSwitch()) {
                                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                                }

                                                mediaSession.setMetadata(metaDataBuilder.build());
                                            }
                                        });

                                // important for returning false!
                                return false;
                            }

                            // Returning true marks the bitmap as consumed by this listener, so the
                            // submitted future's target is not notified.
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                if (!songInfoModelService.getData().startsWith("http")) {
                                    //local media
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                                } else {
                                    //online
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                                }

                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());

                                if (su.getShowArtLockscreenSwitch()) {
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                }

                                mediaSession.setMetadata(metaDataBuilder.build());

                                //important for returning true!
                                return true;
                            }
                        })
                        .submit();
            } catch (Exception e) {

            }

        }else {
            try {
                //Update currently playing song's cover in MediaSession
                Glide.with(this)
                        .asBitmap()
                        .load(songInfoModelService.getAlbumIDArtwork())

                        .listener(new RequestListener<Bitmap>() {
                            // Same flow as the blurred branch without the transformation;
                            // returning false on failure lets Glide also report the error, while
                            // the placeholder load started here updates the session.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                Glide.with(MediaPlayerService.this)
                                        .asBitmap()
                                        .load(R.drawable.placeholder)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                if (!songInfoModelService.getData().startsWith("http")) {
                                                    //local media
                                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                                                } else {
                                                    //online
                                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                                                }

                                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());

                                                if (su.getShowArtLockscreenSwitch()) {
                                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                                }

                                                mediaSession.setMetadata(metaDataBuilder.build());
                                            }
                                        });

                                // important for returning false!
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                if (!songInfoModelService.getData().startsWith("http")) {
                                    //local media
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songInfoModelService.getArtistName());
                                } else {
                                    //online
                                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                                }

                                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songInfoModelService.getSongName());

                                if (su.getShowArtLockscreenSwitch()) {
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                                }

                                mediaSession.setMetadata(metaDataBuilder.build());

                                //important for returning true!
                                return true;
                            }
                        })
                        .submit();

            } catch (Exception e) {

            }
        }
    }

    /**
     * Advertises pause while playing and play otherwise, with play-pause, next and previous always
     * available. The position is read from the player at call time, and speed 1.0 lets controllers
     * extrapolate progress from it.
     */
    private void setMediaPlaybackState(int state){

        //Handlingn MediaSession state
        if(state == PlaybackStateCompat.STATE_PLAYING){
            //Transport controls
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_PAUSE);
        }else {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_PLAY);
        }

        playbackstateBuilder.setState(state, mediaPlayer.getCurrentPosition(), 1.0f);
        mediaSession.setPlaybackState(playbackstateBuilder.build());
    }

    private void updateWidget(Context context) {

        /** Handle for small and medium widgets */
        try{
            // Sends ACTION_APPWIDGET_UPDATE directly to the small or medium provider, or to both,
            // with all their widget ids. An unknown type sends nothing, and any exception, such as
            // a null type, is swallowed.
            if(su.getWidgetType().equals("WidgetSmall")) {

                Intent intentUpdateWidget = new Intent(context, MusicanaWidgetSmall.class);
                intentUpdateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Get all ids
                int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetSmall.class));


                intentUpdateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intentUpdateWidget);
            }else if (su.getWidgetType().equals("WidgetMedium")) {

                Intent larger_intent = new Intent(context, MusicanaWidgetMedium.class);
                larger_intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] largerIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetMedium.class));


                larger_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, largerIds);
                context.sendBroadcast(larger_intent);
            }else if(su.getWidgetType().equals("WidgetMediumAndWidgetSmall")) {

                Intent intentUpdateWidget = new Intent(context, MusicanaWidgetSmall.class);
                intentUpdateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Get all ids
                int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetSmall.class));

                intentUpdateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intentUpdateWidget);

                Intent larger_intent = new Intent(context, MusicanaWidgetMedium.class);
                larger_intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] largerIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MusicanaWidgetMedium.class));

                larger_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, largerIds);
                context.sendBroadcast(larger_intent);
            }
        }catch (Exception e){

        }
    }

    /**
     * Sends the whole song model as a Serializable in a Bundle so the UI can show text and art,
     * then a Played broadcast so it switches to the playing state.
     */
    private void SetSongTextAndArt(SongInfoModel songInfoModel) {
        Intent uiIntent = new Intent("com.pelnotra.online.offline.bestquality.SONG_DEPENDENCIES");

        Bundle songDetails = new Bundle();
        songDetails.putSerializable("SongInfoModelObj",songInfoModel);
        uiIntent.putExtra("SongDetails",songDetails);
        LocalBroadcastManager.getInstance(this).sendBroadcast(uiIntent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pelnotra.online.offline.bestquality.Played"));
    }

    /*Shake Interface method*/
    @Override
    public void onShake(int count) {
        // The shake count is not used; every shake reported by the detector shuffles when the
        // setting is on.
        if (su != null && su.getShakeToShuffleSwitch()) {
            shakeToShuffle();
        }
    }

    /*Sensor Method*/
    @Override
    public void onHover(SensorEvent event) {
        // The first proximity value is compared with the sensor's maximum range; anything smaller
        // counts as covered and skips to the next song. Example: with a 5 cm range, a reading of 0
        // skips and a reading of 5 does not.
        if (su != null && su.getHoverToPlayNextSwitch()) {
            boolean isCovered = event.values[0] < proximitySensor.getMaximumRange();

            if (isCovered){
                skipToNext();
            }

        }
    }

    /*Equalizer Methods*/

    public void setEqualizerInstance(){
        //Initiate equalizer instance
        if(equalizer == null) {
            // Attached at priority 0 to the player's current audio session; any failure is
            // swallowed and leaves equalizer null.
            try {
                equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
                lowerBandLevel = equalizer.getBandLevelRange()[0];

            } catch (Exception e) {

            }
        }
    }

    public Equalizer getEqualizerInstance(){
        return equalizer;
    }

    /**
     * Dereferences the equalizer without a check, so it throws if called before
     * setEqualizerInstance has created one.
     */
    public short getNumberOfBands(){
        return equalizer.getNumberOfBands();
    }

    @Override
    public void updateBandLevels(int band, int level) {
        try{
            // level is an offset from the lowest band level, so clients pass values from 0 up to
            // the width of the range; the sum is narrowed to short.
            equalizer.setBandLevel((short) band, (short) (lowerBandLevel + level));
        }catch (Exception e){

        }
    }

    @Override
    public void setPresets(int position) {

        try{
            // position is used as a preset index; an index the equalizer rejects throws and is
            // ignored.
            equalizer.usePreset((short) position);
        }catch (Exception e){

        }
    }

    @Override
    public void updateEqualizerStatus(boolean isEnabled){

        try{
            // Any failure, including having no equalizer yet, is ignored.
            equalizer.setEnabled(isEnabled);
        }catch (Exception e){

        }
    }


    /*Lifecycle Ended*/

    //Binder
    public class LocalBinder extends Binder {

        /**
         * Returns the outer service, giving bound clients in this process direct access to its
         * public methods.
         */
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }


}

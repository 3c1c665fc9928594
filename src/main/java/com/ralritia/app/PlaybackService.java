/*
 * Runs radio playback as a started and bound service. Each connect builds a new MediaPlayer, which
 * moves through connecting, buffering (a per-stream delay after prepare) and playing; it is
 * released rather than paused. Every change goes through publishState, which updates the
 * MediaSession, keeps a foreground notification only while userWantsPlayback is set, and reports
 * to the one PlaybackListener. Tasks posted to the main looper run the delayed start, the retries,
 * the give-up, the metadata polls and the resume after a focus loss. A single-thread executor
 * fetches now playing and artwork, and its results reach the service's fields through mainHandler
 * posts.
 */
package com.ralritia.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import callbacks.PlaybackListener;
import settings.SettingsStore;
import settings.StreamSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the selected stream in the foreground, shows it in a media session and notification, polls
 * the station's now playing every 8 seconds and reports everything to one listener.
 */
public final class PlaybackService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /** Each stream key is a path on the station's stream host, e.g. ".../demo_station/flac". */
    public static final String STREAM_URL_PREFIX = "https://stream.demostation.example/listen/demo_station/";
    /**
     * The channel is created in onCreate with low importance, so the notification makes no sound.
     */
    private static final String CHANNEL_ID = "bias_radio_playback";
    /**
     * The same id on every startForeground call updates the one notification in place.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Both actions return through onStartCommand; buildAction derives the PendingIntent request
     * code from the action string.
     */
    private static final String ACTION_TOGGLE = "com.ralritia.app.action.TOGGLE";
    private static final String ACTION_STOP = "com.ralritia.app.action.STOP";
    /** Stream errors in a row before the service gives up with an error status. */
    private static final int MAX_FAILURES = 3;

    /**
     * Every delayed task is posted here, which lets onDestroy cancel them all with one call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so now-playing fetches and artwork downloads run one at a time in the order
     * they are submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The three kinds match startAfterBuffer, retryStream and giveUp. They are held as fields so
     * releasePlayer can remove exactly these callbacks.
     */
    private final PlaybackTask startTask = new PlaybackTask(this, 0);
    private final PlaybackTask retryTask = new PlaybackTask(this, 1);
    private final PlaybackTask giveUpTask = new PlaybackTask(this, 2);
    /**
     * onCreate posts metadataPoller once; onAudioFocusChange posts resumePoller after a transient
     * loss.
     */
    private final PlaybackPoller metadataPoller = new PlaybackPoller(this, 0);
    private final PlaybackPoller resumePoller = new PlaybackPoller(this, 1);
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final AudioDeviceListener deviceListener = new AudioDeviceListener(this);
    /**
     * Shared by the focus request and every player, so both describe the same media usage.
     */
    private final AudioAttributes attributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build();
    private AudioManager audioManager;
    private AudioFocusRequest focusRequest;
    private MediaSession session;
    private MediaPlayer player;
    /**
     * A normalized key appended to STREAM_URL_PREFIX.
     */
    private String stream;
    /** A PlaybackState state; it also chooses the status text. */
    private int state = PlaybackState.STATE_PAUSED;
    /**
     * Counts stream errors since the last play or successful start.
     */
    private int failures;
    /**
     * Decides whether the foreground notification stays, and whether a pending retry reconnects.
     */
    private boolean userWantsPlayback;
    /**
     * This flag and audioFocusSuspended are both set on a transient focus loss; the package
     * helpers read and clear them through the static accessors.
     */
    private boolean resumeAfterFocusGain;
    private boolean audioFocusSuspended;
    /**
     * Set by a user toggle; a remote play request while Bluetooth output is connected is obeyed
     * only when this is true.
     */
    private boolean bluetoothRemoteStartAllowed;
    /**
     * The last fetched track. artwork may still belong to an earlier track until the new download
     * is applied.
     */
    private TrackInfo track;
    private Bitmap artwork;
    private PlaybackListener listener;

    @Override
    public final void onCreate() {
        super.onCreate();
        stream = SettingsStore.getSelectedStream(this);
        audioManager = getSystemService(AudioManager.class);
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(attributes)
                .setOnAudioFocusChangeListener(this)
                .build();
        audioManager.registerAudioDeviceCallback(deviceListener, mainHandler);
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW));
        session = new MediaSession(this, "PlaybackService");
        session.setCallback(new MediaSessionCallback(this), mainHandler);
        session.setActive(true);
        // The session must exist first, because publishState sets its state. With
        // userWantsPlayback still false, this only drops foreground and reports paused.
        publishState();
        // Polling starts at once, so now playing shows even before any playback.
        mainHandler.post(metadataPoller);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // A new binder is returned for every bind.
        return new PlaybackBinder(this);
    }

    /** The notification's actions come back here; a plain start only keeps the service started. */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Guards a null intent, so a plain start with no action falls through.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_TOGGLE.equals(action)) {
            togglePlayback();
        } else if (ACTION_STOP.equals(action)) {
            stopFromTask(this);
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        // Removes the metadata poll and every pending start, retry and resume step.
        mainHandler.removeCallbacksAndMessages(null);
        // Interrupts a running fetch. showTrack and applyArtwork then see isShutdown and drop late
        // results.
        executor.shutdownNow();
        releasePlayer();
        audioManager.abandonAudioFocusRequest(focusRequest);
        audioManager.unregisterAudioDeviceCallback(deviceListener);
        session.release();
        super.onDestroy();
    }

    public final void togglePlayback() {
        // A non-null player means connecting, buffering or playing.
        if (player != null) {
            pause();
        } else {
            // The user started it, so a remote play request on this Bluetooth connection may too.
            bluetoothRemoteStartAllowed = true;
            play();
        }
    }

    /** A stream that is playing (or starting) switches to the new one at once. */
    public final void selectStream(String stream) {
        // For example, " FLAC " becomes "flac", and an unknown name becomes "high".
        this.stream = StreamSettings.normalizeStream(stream);
        if (player != null) {
            // startStream releases the current player and reconnects. Unlike play, it neither asks
            // for focus nor resets failures.
            startStream();
        }
    }

    /** Buffer seconds are read at each start, so restarting a live stream applies new ones. */
    public final void settingsChanged() {
        if (player != null) {
            startStream();
        }
    }

    /** Keeps the listener and sends it the current state at once. */
    public final void setListener(PlaybackListener listener) {
        this.listener = listener;
        // Sends the current state at once, so a new screen shows it without waiting for the next
        // change.
        publishState();
    }

    public final void clearListener(PlaybackListener listener) {
        // A stale listener clearing itself does not remove a newer one that has replaced it.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    private void play() {
        // Without focus nothing changes, and userWantsPlayback keeps its old value.
        if (audioManager.requestAudioFocus(focusRequest) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        userWantsPlayback = true;
        // Gives the new attempt a full MAX_FAILURES budget.
        failures = 0;
        startStream();
    }

    private void pause() {
        userWantsPlayback = false;
        // Abandoning focus is what stops a later focus gain from resuming playback.
        audioManager.abandonAudioFocusRequest(focusRequest);
        halt(PlaybackState.STATE_PAUSED);
    }

    /** Opens the selected stream; onPrepared then waits the buffer time before it starts. */
    private void startStream() {
        // Releasing first also cancels any pending start, retry or give-up, so a stale task cannot
        // act on the new player.
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioAttributes(attributes);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        // Published before the data source is set, so the screen shows connecting while prepare
        // runs.
        state = PlaybackState.STATE_CONNECTING;
        publishState();
        try {
            // For example, "flac" opens STREAM_URL_PREFIX followed by "flac".
            player.setDataSource(STREAM_URL_PREFIX + stream);
            player.prepareAsync();
        } catch (IOException e) {
            // A failed setDataSource is counted like a player error and gets the same retries.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /** A live stream is not paused in place: the player goes, and a later play reconnects. */
    private void halt(int newState) {
        releasePlayer();
        state = newState;
        publishState();
    }

    private void releasePlayer() {
        mainHandler.removeCallbacks(startTask);
        mainHandler.removeCallbacks(retryTask);
        mainHandler.removeCallbacks(giveUpTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // For example, an unset flac buffer defaults to 10, so startTask runs 10000 ms after
        // prepare.
        state = PlaybackState.STATE_BUFFERING;
        publishState();
        mainHandler.postDelayed(startTask, StreamSettings.getBufferSeconds(this, stream) * 1000L);
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // With MAX_FAILURES at 3, the first and second errors retry after 3000 ms, and the third
        // posts giveUp. Returning true marks the error as handled for MediaPlayer.
        releasePlayer();
        failures++;
        if (failures < MAX_FAILURES) {
            state = PlaybackState.STATE_CONNECTING;
            publishState();
            mainHandler.postDelayed(retryTask, 3000L);
        } else {
            mainHandler.post(giveUpTask);
        }
        return true;
    }

    /** Kind 0: the buffer time is over, so the prepared stream starts. */
    public static void startAfterBuffer(PlaybackService s) {
        // The player may be gone if it was released while the buffer delay ran.
        if (s.player == null) {
            return;
        }
        s.player.start();
        // A stream that reaches playing starts over with a fresh failure budget.
        s.failures = 0;
        s.state = PlaybackState.STATE_PLAYING;
        s.publishState();
    }

    /** Kind 1: reconnects after a stream error while playback is still wanted. */
    public static void retryStream(PlaybackService s) {
        // A retry that runs after playback was no longer wanted does nothing.
        if (s.userWantsPlayback) {
            s.startStream();
        }
    }

    /** Kind 2: repeated stream errors end playback with the error status. */
    public static void giveUp(PlaybackService s) {
        s.userWantsPlayback = false;
        s.audioManager.abandonAudioFocusRequest(s.focusRequest);
        s.halt(PlaybackState.STATE_ERROR);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Only resumes after a transient loss. Removing first keeps a single resume
                // pending when gains arrive in quick succession.
                if (audioFocusSuspended) {
                    mainHandler.removeCallbacks(resumePoller);
                    mainHandler.post(resumePoller);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // userWantsPlayback stays, so PlaybackPoller kind 1 can resume after the gain.
                resumeAfterFocusGain = true;
                audioFocusSuspended = true;
                // The player is released, but the notification stays because userWantsPlayback is
                // unchanged.
                halt(PlaybackState.STATE_PAUSED);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss is handled like a user pause: the focus request is abandoned
                // and the wish to play is cleared.
                pause();
                break;
        }
    }

    /**
     * These accessors let the poller, device and task helpers reach private state.
     */
    public static Handler getMainHandler(PlaybackService s) {
        return s.mainHandler;
    }

    public static boolean isResumeAfterFocusGain(PlaybackService s) {
        return s.resumeAfterFocusGain;
    }

    public static boolean isUserWantsPlayback(PlaybackService s) {
        return s.userWantsPlayback;
    }

    public static void clearResumeAfterFocusGain(PlaybackService s) {
        s.resumeAfterFocusGain = false;
    }

    public static void clearAudioFocusSuspended(PlaybackService s) {
        s.audioFocusSuspended = false;
    }

    /**
     * True during a phone call or a VoIP call.
     */
    public static boolean isCallAudioModeOf(PlaybackService s) {
        int mode = s.audioManager.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * The media session's play and the resume after a focus loss. While a Bluetooth output is
     * connected it starts only if remote start is allowed, so a car or headset that sends play on
     * connecting does not start a stopped radio.
     */
    public static void playFromTask(PlaybackService s) {
        // Does nothing when a player already exists. For example, with headphones connected over
        // Bluetooth and no user toggle since, a remote play request is ignored.
        if (s.player != null || (checkBluetoothOutput(s) && !s.bluetoothRemoteStartAllowed)) {
            return;
        }
        s.play();
    }

    public static void pauseFromTask(PlaybackService s) {
        s.pause();
    }

    /** Pauses and ends the started service; it goes once nothing binds it either. */
    public static void stopFromTask(PlaybackService s) {
        s.pause();
        s.stopSelf();
    }

    /**
     * Covers classic A2DP and SCO outputs and the LE headset, speaker and broadcast types.
     */
    public static boolean isBluetoothAudioDevice(AudioDeviceInfo device) {
        switch (device.getType()) {
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
            case AudioDeviceInfo.TYPE_BLE_SPEAKER:
            case AudioDeviceInfo.TYPE_BLE_BROADCAST:
                return true;
            default:
                return false;
        }
    }

    /** True while any Bluetooth output is still connected. */
    public static boolean checkBluetoothOutput(PlaybackService s) {
        for (AudioDeviceInfo device : s.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (isBluetoothAudioDevice(device)) {
                return true;
            }
        }
        return false;
    }

    public static void setBluetoothRemoteStartAllowed(PlaybackService s, boolean allowed) {
        s.bluetoothRemoteStartAllowed = allowed;
    }

    /** Fetches now playing off the main thread; a failed fetch keeps the last track. */
    public static void refreshMetadataFromTask(PlaybackService s) {
        // The fetch runs on the executor, not the main thread.
        s.executor.execute(() -> {
            TrackInfo info;
            try {
                info = NowPlayingFetcher.fetchNowPlaying();
            } catch (Exception e) {
                // Any exception, including a runtime one, is swallowed. Nothing is posted, so the
                // last track stays.
                return;
            }
            // The result is handed back to the main thread before any field is touched.
            s.mainHandler.post(() -> s.showTrack(info));
        });
    }

    private void showTrack(TrackInfo info) {
        // A fetch still running when the service was destroyed finds the executor shut down.
        if (executor.isShutdown()) {
            return;
        }
        // "" when there is no track yet, so the first track that has artwork always starts a
        // download.
        String oldArtworkUrl = track == null ? "" : track.artworkUrl;
        track = info;
        // Published before the download, so the new title shows with the previous artwork.
        publishState();
        // An empty URL starts no download, and an unchanged URL skips a repeat download.
        if (!info.artworkUrl.isEmpty() && !info.artworkUrl.equals(oldArtworkUrl)) {
            executor.execute(() -> downloadArtwork(info));
        }
    }

    /** Runs on the executor; the bitmap is cached by URL and applied on the main thread. */
    private void downloadArtwork(TrackInfo info) {
        // A cache hit skips the network, for example when a song's artwork URL comes back again.
        Bitmap bitmap = BitmapCache.artwork.get(info.artworkUrl);
        if (bitmap == null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(info.artworkUrl).openConnection();
                // Each timeout is 10 seconds, so a stalled host cannot hold the single executor
                // thread indefinitely.
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // A failed or undecodable download posts nothing and leaves the current artwork in
                // place.
                return;
            }
            if (bitmap == null) {
                return;
            }
            BitmapCache.artwork.put(info.artworkUrl, bitmap);
        }
        // The bitmap is handed back to the main thread through DispatchTask.
        mainHandler.post(new DispatchTask(this, info, bitmap, 0));
    }

    /** Applies downloaded art only while its track (by artwork URL) is still the current one. */
    public static void applyArtwork(PlaybackService s, TrackInfo info, Bitmap bitmap) {
        // Drops art for a track that has since been replaced, for example when a new song's poll
        // arrived mid-download.
        if (s.executor.isShutdown() || s.track == null || !s.track.artworkUrl.equals(info.artworkUrl)) {
            return;
        }
        s.artwork = bitmap;
        s.publishState();
    }

    /** Session state and metadata, the notification while playback is wanted, and the listener. */
    private void publishState() {
        // Connecting and buffering count as active, so the controls offer pause while the stream
        // is still starting.
        boolean active = state == PlaybackState.STATE_CONNECTING || state == PlaybackState.STATE_BUFFERING
                || state == PlaybackState.STATE_PLAYING;
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_STOP)
                .setState(state, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
        // Metadata is set only once a track exists; artwork may still be null then.
        if (track != null) {
            session.setMetadata(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, track.title)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, track.artist)
                    .putBitmap(MediaMetadata.METADATA_KEY_ART, artwork)
                    .build());
        }
        int status = statusText();
        if (userWantsPlayback) {
            Notification notification = buildNotification(active, status);
            // From API 29 the service declares the media-playback foreground type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } else {
            // Runs on every publish while playback is not wanted, removing the notification.
            stopForeground(STOP_FOREGROUND_REMOVE);
        }
        if (listener != null) {
            listener.onStateChanged(status, active, track, artwork);
        }
    }

    private int statusText() {
        switch (state) {
            case PlaybackState.STATE_CONNECTING:
                return R.string.connecting;
            case PlaybackState.STATE_BUFFERING:
                return R.string.buffering;
            case PlaybackState.STATE_PLAYING:
                return R.string.playing;
            case PlaybackState.STATE_ERROR:
                return R.string.player_error;
            default:
                // Paused, and any other state, read as paused.
                return R.string.paused;
        }
    }

    private Notification buildNotification(boolean active, int status) {
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(track == null ? getString(R.string.app_name) : track.formatTitle())
                .setContentText(getString(status))
                .setLargeIcon(artwork)
                .setStyle(new Notification.MediaStyle()
                        .setMediaSession(session.getSessionToken())
                        .setShowActionsInCompactView(0, 1))
                .addAction(buildAction(active ? R.drawable.ic_pause : R.drawable.ic_play,
                        active ? R.string.pause : R.string.play, ACTION_TOGGLE))
                .addAction(buildAction(R.drawable.ic_stop, R.string.stop, ACTION_STOP))
                .build();
    }

    private Notification.Action buildAction(int icon, int title, String action) {
        // Each action string has its own request code, so the two PendingIntents stay apart.
        // FLAG_UPDATE_CURRENT refreshes an existing one.
        PendingIntent intent = PendingIntent.getService(this, action.hashCode(),
                new Intent(this, PlaybackService.class).setAction(action),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action.Builder builder = new Notification.Action.Builder(
                Icon.createWithResource(this, icon), getString(title), intent);
        // This builder call is made only from API 31 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            EffectsKt.disableAuthentication(builder);
        }
        return builder.build();
    }
}

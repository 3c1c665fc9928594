/*
 * Robolectric tests of playback, driven through the main screen's buttons and a PlaybackService
 * bound to it, with ShadowMediaPlayer in place of the platform player. setUp records every created
 * player, binds the real service instance and waits for the first poll's artwork. Time moves only
 * when the tests idle the main looper, so buffer delays can be crossed to the millisecond. Network
 * polling finishes on other threads, which is why waitFor mixes real sleeps with idling. Status
 * and icon are checked together after each step.
 */
package com.ralritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The create listener appends every MediaPlayer the service builds, so the last element is
     * always the current player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private StandInServer server;
    private PlaybackService service;
    private MainActivity activity;
    private ShadowAudioManager audio;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Every data source reports a one-hour duration and a zero preparation delay, so a prepare
        // completes as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent intent = new Intent(app, PlaybackService.class);
        service = Robolectric.buildService(PlaybackService.class, intent).create().get();
        // The activity's bindService receives this exact service's binder, so activity and test
        // drive the same instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, PlaybackService.class), service.onBind(intent));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shadow of the app's AudioManager, used to read the focus request and to add or remove
        // output devices.
        audio = shadowOf(app.getSystemService(AudioManager.class));
        // The first poll's artwork starts the gradient animation, whose frames move the clock:
        // let it end before a test times the buffer.
        waitFor(() -> activity.artworkBitmap != null);
        idleFor(1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the main-looper tasks that are already due, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by ms and runs each delayed task as it falls due.
     * Buffer waits are timed this way.
     */
    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * For results produced off the main thread: real 20 ms sleeps give that work time, and idle()
     * then runs the main-thread posts that deliver it. It fails after 10 seconds of wall time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle();
        }
    }

    private String status() {
        return activity.statusText.getText().toString();
    }

    private void assertStatus(int text, int icon) {
        assertEquals(activity.getString(text), status());
        // The icon is compared by the resource id its drawable was created from, not by pixels.
        assertEquals(icon, shadowOf(activity.playButton.getDrawable()).getCreatedFromResId());
    }

    private ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    /**
     * Starts the default high stream and moves the clock past its 5 s buffer, so a test begins in
     * the playing state.
     */
    private void playUntilPlaying() {
        activity.playButton.performClick();
        idle();
        idleFor(5000);
        assertStatus(R.string.playing, R.drawable.ic_pause);
    }

    @Test
    public void playWaitsTheBufferThenPlaysAndPauseStops() {
        // The status reads connecting at once on click. It changes to buffering only after queued
        // main-thread work has run.
        activity.playButton.performClick();
        assertStatus(R.string.connecting, R.drawable.ic_pause);
        idle();
        assertStatus(R.string.buffering, R.drawable.ic_pause);
        ShadowMediaPlayer player = lastPlayer();
        // With nothing saved, the stream is high, and its URL is STREAM_URL_PREFIX followed by the
        // stream name.
        assertEquals(DataSource.toDataSource(PlaybackService.STREAM_URL_PREFIX + "high"), player.getDataSource());
        // Worked timing for the 5000 ms high buffer: at 4900 ms the player has not started, and
        // the next 100 ms crosses the limit so playback begins.
        idleFor(4900);
        assertFalse(player.isReallyPlaying());
        idleFor(100);
        assertTrue(player.isReallyPlaying());
        assertStatus(R.string.playing, R.drawable.ic_pause);
        // Playing puts the service in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Pause releases the player, leaving it in the END state, and takes the service out of the
        // foreground.
        activity.playButton.performClick();
        assertStatus(R.string.paused, R.drawable.ic_play);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void streamChangeWhilePlayingRestartsOnTheNewUrl() {
        playUntilPlaying();
        ShadowMediaPlayer high = lastPlayer();
        // Choosing another stream while playing releases the current player at once and creates a
        // new one on the flac URL.
        activity.flacButton.performClick();
        assertEquals(ShadowMediaPlayer.State.END, high.getState());
        assertEquals(DataSource.toDataSource(PlaybackService.STREAM_URL_PREFIX + "flac"), lastPlayer().getDataSource());
        idle();
        // The flac buffer is 10 s: at 9900 ms the status still reads buffering, and the last 100
        // ms starts playback.
        idleFor(9900);
        assertStatus(R.string.buffering, R.drawable.ic_pause);
        idleFor(100);
        assertTrue(lastPlayer().isReallyPlaying());
    }

    @Test
    public void pollShowsTrackHistoryAndArtworkWhichTheCoverOpens() throws Exception {
        waitFor(() -> activity.artworkBitmap != null);
        assertEquals("Blue River - Night Drive", activity.titleText.getText().toString());
        assertEquals("DJ Mira", activity.djText.getText().toString());
        // Four history rows, one per entry in the default document.
        assertEquals(4, activity.historyContainer.getChildCount());
        // A history row opens a YouTube search built from that entry's artist and title, with
        // spaces percent-encoded.
        activity.historyContainer.getChildAt(0).performClick();
        assertEquals("https://www.youtube.com/results?search_query=Lena%20Vos%20Slow%20Tide",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The cover shows the very bitmap held in artworkBitmap, and loading it has created the
        // colour animator.
        assertSame(activity.artworkBitmap, ((BitmapDrawable) activity.coverArtwork.getDrawable()).getBitmap());
        assertNotNull(activity.colorAnimator);

        activity.coverArtwork.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void staleArtworkAndFailedFetchKeepTheCurrentTrack() throws Exception {
        waitFor(() -> activity.artworkBitmap != null);
        Bitmap shown = activity.artworkBitmap;
        // A DispatchTask with another track, a fresh bitmap and 0 as its last argument is run
        // directly. The shown bitmap stays, so this delivery is treated as stale.
        TrackInfo old = new TrackInfo("Old", "Band", "AutoDJ", StandInServer.artUrl("00ff00"), Collections.emptyList());
        new DispatchTask(service, old, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0).run();
        assertSame(shown, activity.artworkBitmap);

        // The server now fails. The clock moves 8 s so a scheduled poll can run, and the real
        // sleep lets its request finish. The shown title must survive the failure.
        server.nowPlayingStatus = 500;
        idleFor(8000);
        Thread.sleep(500);
        idle();
        assertEquals("Blue River - Night Drive", activity.titleText.getText().toString());
        server.nowPlayingStatus = 200;
        // After the server recovers with a changed title, a later poll shows it, so polling went
        // on after the error.
        server.nowPlaying = server.nowPlaying.replace("Night Drive", "Day Walk");
        idleFor(8000);
        waitFor(() -> activity.titleText.getText().toString().equals("Blue River - Day Walk"));
    }

    @Test
    public void transientFocusLossPausesAndResumesAfterTheCallButPermanentLossDoesNot() {
        playUntilPlaying();
        // The listener from the service's last focus request is called directly, as the system
        // would call it.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertStatus(R.string.paused, R.drawable.ic_play);
        // While the audio mode is in a call, regaining focus does not resume, and 2 s later it is
        // still paused.
        app.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idleFor(2000);
        assertStatus(R.string.paused, R.drawable.ic_play);
        // Once the mode is normal again, 750 ms and then the 5 s high buffer bring it back to
        // playing.
        app.getSystemService(AudioManager.class).setMode(AudioManager.MODE_NORMAL);
        idleFor(750);
        idleFor(5000);
        assertStatus(R.string.playing, R.drawable.ic_pause);

        // Permanent loss also pauses, but a later gain never resumes: after 6 s, longer than the
        // buffer, it is still paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertStatus(R.string.paused, R.drawable.ic_play);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idleFor(6000);
        assertStatus(R.string.paused, R.drawable.ic_play);
    }

    @Test
    public void bluetoothPlayRequestStartsOnlyWhenRemoteStartIsAllowed() {
        // Connecting an A2DP output and idling lets the service see the new device before
        // playFromTask is called.
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build();
        audio.addOutputDevice(headset, true);
        idle();
        // A play request right after a Bluetooth connect is ignored.
        PlaybackService.playFromTask(service);
        assertStatus(R.string.paused, R.drawable.ic_play);

        // After the user plays and pauses, the same request starts playback. The third click
        // pauses again.
        activity.playButton.performClick();
        activity.playButton.performClick();
        PlaybackService.playFromTask(service);
        assertStatus(R.string.connecting, R.drawable.ic_pause);
        activity.playButton.performClick();

        // Disconnecting and reconnecting makes the request ignored again. Only once the headset is
        // removed does it start playback.
        audio.removeOutputDevice(headset, true);
        idle();
        audio.addOutputDevice(headset, true);
        idle();
        PlaybackService.playFromTask(service);
        assertStatus(R.string.paused, R.drawable.ic_play);
        audio.removeOutputDevice(headset, true);
        idle();
        PlaybackService.playFromTask(service);
        assertStatus(R.string.connecting, R.drawable.ic_pause);
    }
}

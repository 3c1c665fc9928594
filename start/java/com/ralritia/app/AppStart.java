/*
 * Drives the app end to end in one Robolectric run. The server and the MediaPlayer info provider
 * are in place before any activity is built, and the binder is registered by hand so that a
 * bindService call for the service intent gets the instance created here. Readiness is read from
 * MainActivity's artworkBitmap and statusText fields while the main looper is advanced. Output is
 * written even when the 30-second deadline passes, so a slow or failed start shows in the
 * screenshot and printed lines rather than as an exception.
 */
package com.ralritia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/**
 * The start: Android's part under Robolectric. It serves the stand-in station, makes the stream
 * URLs playable by Robolectric's MediaPlayer, binds PlaybackService, opens MainActivity, presses
 * play, waits for the first now-playing poll and the artwork, then writes target/start-screen.png
 * and prints what the screen shows. README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        // Every data source gets a one-hour duration (3,600,000 ms) and a 300 ms preparation
        // delay, so ShadowMediaPlayer accepts the stream URLs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 300));
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PlaybackService.class);
        PlaybackService service = Robolectric.buildService(PlaybackService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, PlaybackService.class), service.onBind(intent));

        // setup() takes the activity from create through visible, which lays out the decor view so
        // its width and height are non-zero when the bitmap is made below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.playButton.performClick();
        long deadline = System.currentTimeMillis() + 30_000;
        // Each pass advances the main looper by 250 ms and sleeps 50 ms of real time so background
        // network work can finish; with the 30,000 ms deadline that is at most about 600 passes.
        while (System.currentTimeMillis() < deadline
                && (activity.artworkBitmap == null || !activity.getString(R.string.playing).contentEquals(activity.statusText.getText()))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        // One more looper second runs callbacks still queued after both conditions hold, so the
        // drawn screen reflects them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title:  " + activity.titleText.getText());
        System.out.println("DJ:     " + activity.djText.getText());
        System.out.println("Status: " + activity.statusText.getText());
        System.out.println("Stream: " + activity.selectedStream);
        System.out.println("Artwork shown: " + (activity.artworkBitmap != null));
        ViewGroup history = activity.historyContainer;
        for (int i = 0; i < history.getChildCount(); i++) {
            if (history.getChildAt(i) instanceof TextView) {
                System.out.println("History: " + ((TextView) history.getChildAt(i)).getText());
            }
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        server.stop();
    }
}

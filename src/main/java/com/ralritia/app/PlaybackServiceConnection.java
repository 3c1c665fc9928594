/*
 * Links the activity to the bound playback service. On connect, it takes the service from the
 * binder, marks it bound and registers the activity's playback listener. On disconnect, it clears
 * both fields and resets the status text and play button.
 */
package com.ralritia.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class PlaybackServiceConnection implements ServiceConnection {
    public final MainActivity activity;

    public PlaybackServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a PlaybackBinder, or the cast throws.
        PlaybackService playbackService = ((PlaybackBinder) service).service;
        activity.playbackService = playbackService;
        activity.serviceBound = true;
        playbackService.setListener(activity.playbackListener);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        activity.playbackService = null;
        activity.statusText.setText(R.string.player_unavailable);
        activity.playButton.setImageResource(R.drawable.ic_play);
    }
}

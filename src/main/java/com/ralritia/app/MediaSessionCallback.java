/*
 * Routes media session transport controls to the playback service: pause, play and stop each call
 * the matching PlaybackService task method, and other callbacks keep MediaSession.Callback's
 * default behavior.
 */
package com.ralritia.app;

import android.media.session.MediaSession;

public final class MediaSessionCallback extends MediaSession.Callback {
    public final PlaybackService service;

    public MediaSessionCallback(PlaybackService playbackService) {
        this.service = playbackService;
    }

    @Override
    public final void onPause() {
        PlaybackService.pauseFromTask(this.service);
    }

    @Override
    public final void onPlay() {
        PlaybackService.playFromTask(this.service);
    }

    @Override
    public final void onStop() {
        PlaybackService.stopFromTask(this.service);
    }
}

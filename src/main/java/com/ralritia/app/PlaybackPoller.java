/*
 * Runs one of two self-rescheduling jobs on the service's main handler. Kind 0 refreshes metadata
 * and re-posts itself every 8 seconds. Any other kind decides whether to resume after audio focus
 * returns, re-checking every 750 ms during a call.
 */
package com.ralritia.app;

public final class PlaybackPoller implements Runnable {
    public final int kind;
    public final PlaybackService service;

    public PlaybackPoller(PlaybackService playbackService, int kind) {
        this.kind = kind;
        this.service = playbackService;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PlaybackService.refreshMetadataFromTask(service);
                // This branch has no exit condition; every run queues the next one.
                PlaybackService.getMainHandler(service).postDelayed(this, 8000L);
                break;
            default:
                // If resuming is no longer wanted, only the suspended state is cleared and
                // playback stays stopped.
                if (!PlaybackService.isResumeAfterFocusGain(service) || !PlaybackService.isUserWantsPlayback(service)) {
                    PlaybackService.clearAudioFocusSuspended(service);
                } else if (PlaybackService.isCallAudioModeOf(service)) {
                    // Still in a call; check again shortly.
                    PlaybackService.getMainHandler(service).postDelayed(this, 750L);
                } else {
                    PlaybackService.clearResumeAfterFocusGain(service);
                    PlaybackService.clearAudioFocusSuspended(service);
                    PlaybackService.playFromTask(service);
                }
                break;
        }
    }
}

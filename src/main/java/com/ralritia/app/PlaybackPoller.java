package com.ralritia.app;

import android.os.Handler;

public final class PlaybackPoller implements Runnable {
    /**
     * 0 selects the metadata poll; any other value selects the focus-resume check.
     */
    public final int NowPlayingViewModel;
    public final PlaybackService ToneEffectFactory;

    public PlaybackPoller(PlaybackService playbackService, int kind) {
        this.NowPlayingViewModel = kind;
        this.ToneEffectFactory = playbackService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.NowPlayingViewModel) {
            case 0:
                PlaybackService playbackService = this.ToneEffectFactory;
                PlaybackService.refreshMetadataFromTask(playbackService);
                Handler handler = PlaybackService.getMainHandler(playbackService);
                // Reposting itself makes this repeat every 8 seconds until it is removed from the
                // handler.
                handler.postDelayed(this, 8000L);
                break;
            default:
                PlaybackService playbackService2 = this.ToneEffectFactory;
                // If resuming is no longer wanted, only the suspended flag is cleared and playback
                // does not restart.
                if (!PlaybackService.isResumeAfterFocusGain(playbackService2) || !PlaybackService.isUserWantsPlayback(playbackService2)) {
                    PlaybackService.clearAudioFocusSuspended(playbackService2);
                } else if (PlaybackService.isCallAudioModeOf(playbackService2)) {
                    // Still in a call; check again shortly.
                    Handler handler2 = PlaybackService.getMainHandler(playbackService2);
                    handler2.postDelayed(this, 750L);
                } else {
                    PlaybackService.clearResumeAfterFocusGain(playbackService2);
                    PlaybackService.clearAudioFocusSuspended(playbackService2);
                    PlaybackService.playFromTask(playbackService2);
                }
                break;
        }
    }
}

package com.ralritia.app;

/**
 * Dispatches on kind: 0 starts the stream once its buffer time is over, 1 retries after a stream
 * error, and any other value gives up.
 */
public final class PlaybackTask implements Runnable {
    public final PlaybackService service;
    public final int kind;

    public PlaybackTask(PlaybackService playbackService, int kind) {
        this.kind = kind;
        this.service = playbackService;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PlaybackService.startAfterBuffer(this.service);
                break;
            case 1:
                PlaybackService.retryStream(this.service);
                break;
            default:
                PlaybackService.giveUp(this.service);
                break;
        }
    }
}

package com.ralritia.app;

/**
 * Dispatches on stationChangeSerial: 0 runs the primary task, 1 runs the secondary task, and any
 * other value runs the fallback.
 */
public final class PlaybackTask implements Runnable {
    public final PlaybackService kustStationId;
    public final int stationChangeSerial;

    public PlaybackTask(PlaybackService playbackService, int kind) {
        this.stationChangeSerial = kind;
        this.kustStationId = playbackService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.stationChangeSerial) {
            case 0:
                PlaybackService.runPrimaryTask(this.kustStationId);
                break;
            case 1:
                PlaybackService.runSecondaryTask(this.kustStationId);
                break;
            default:
                PlaybackService.runFallbackTask(this.kustStationId);
                break;
        }
    }
}

/*
 * A Binder that carries a PlaybackService reference for bound clients.
 */
package com.ralritia.app;

import android.os.Binder;

public final class PlaybackBinder extends Binder {
    public final PlaybackService service;

    public PlaybackBinder(PlaybackService service) {
        this.service = service;
    }
}

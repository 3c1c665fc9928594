package com.ralritia.app;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.logging.Logger;

/**
 * Runs one of three actions chosen by kind. The Object fields are cast only inside run, so a
 * wrong type fails there with ClassCastException rather than at construction.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object argument;
    public final Object target;
    public final Object extra;
    public final b0.d_2 callback;

    /**
     * This constructor always selects the default branch, kind 2.
     */
    public DispatchTask(z.a_2 scheduler, u.i_2 context, b0.d_2 callback, u.h_2 event) {
        this.kind = 2;
        this.target = scheduler;
        this.argument = context;
        this.extra = event;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 expects a PlaybackService, a TrackInfo and a Bitmap.
                PlaybackService.applyArtwork((PlaybackService) this.target, (TrackInfo) this.argument, (Bitmap) this.extra);
                break;
            case 1:
                FirebaseMessagingService firebaseMessagingService = (FirebaseMessagingService) this.target;
                Intent intent = (Intent) this.argument;
                tasks.ResultSource completion = (tasks.ResultSource) this.extra;
                try {
                    firebaseMessagingService.b(intent);
                    break;
                } finally {
                    // Runs whether or not the call above throws.
                    completion.b(null);
                }
            default:
                z.a_2 scheduler = (z.a_2) this.target;
                u.i_2 context = (u.i_2) this.argument;
                String backendName = context.a;
                u.h_2 event = (u.h_2) this.extra;
                // Throws NullPointerException if scheduler is null; this line is outside the try,
                // so that exception is not caught.
                scheduler.getClass();
                Logger logger = z.a_2.f;
                try {
                    v.e_2 backend = scheduler.c.a(backendName);
                    // A missing backend logs a warning and reports the failure to the callback; the event is dropped.
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        this.callback.a(new IllegalArgumentException(message));
                    } else {
                        u.h_2 transportContext = ((s.c_2) backend).a(event);
                        b0.f_2 task = new b0.f_2(scheduler, context, transportContext);
                        scheduler.e.f(task);
                        this.callback.a(null);
                    }
                    break;
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    this.callback.a(e);
                    return;
                }
        }
    }

    /**
     * kind selects the branch in run. Any value other than 0 or 1 takes the default branch.
     */
    public DispatchTask(Service service, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = service;
        this.argument = argument;
        this.extra = extra;
        this.callback = null;
    }
}

/*
 * Bundles three unrelated deferred jobs behind one Runnable: kind 0 hands a TrackInfo and Bitmap
 * to PlaybackService.applyArtwork, kind 1 lets a FirebaseMessagingService handle an Intent and
 * then completes a ResultSource, and every other kind, including the 2 set by the Scheduler
 * constructor, routes an Event to its named transport backend. Only the Scheduler constructor sets
 * callback, and only the default branch uses it.
 */
package com.ralritia.app;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.logging.Logger;

import transport.Backend;
import transport.Event;
import transport.ScheduleCallback;
import transport.Scheduler;
import transport.StoreTask;
import transport.TransportContext;

/**
 * Runs one of three actions chosen by kind. The Object fields are cast only inside run, so a
 * wrong type fails there with ClassCastException rather than at construction.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object argument;
    public final Object target;
    public final Object extra;
    public final ScheduleCallback callback;

    public DispatchTask(Scheduler scheduler, TransportContext context, ScheduleCallback callback, Event event) {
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
                PlaybackService.applyArtwork((PlaybackService) this.target, (TrackInfo) this.argument, (Bitmap) this.extra);
                break;
            case 1:
                FirebaseMessagingService firebaseMessagingService = (FirebaseMessagingService) this.target;
                Intent intent = (Intent) this.argument;
                tasks.ResultSource completion = (tasks.ResultSource) this.extra;
                try {
                    firebaseMessagingService.handleIntent(intent);
                    break;
                } finally {
                    // Running in finally releases whoever waits on the ResultSource, with a null
                    // result, even when handleIntent throws; the exception still leaves run
                    // afterward.
                    completion.setResult(null);
                }
            default:
                Scheduler scheduler = (Scheduler) this.target;
                TransportContext context = (TransportContext) this.argument;
                String backendName = context.backendName;
                Event event = (Event) this.extra;
                // getClass is called only for its side effect: a null target throws
                // NullPointerException here, before the try, so the callback is not told.
                scheduler.getClass();
                Logger logger = Scheduler.LOGGER;
                try {
                    Backend backend = scheduler.backends.get(backendName);
                    // A missing backend logs a warning and reports the failure to the callback; the event is dropped.
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        this.callback.onSchedule(new IllegalArgumentException(message));
                    } else {
                        Event decorated = backend.decorate(event);
                        StoreTask task = new StoreTask(scheduler, context, decorated);
                        // The callback hears success only after runExclusively returns.
                        scheduler.guard.runExclusively(task);
                        this.callback.onSchedule(null);
                    }
                    break;
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    this.callback.onSchedule(e);
                    return;
                }
        }
    }

    /**
     * Used for kinds 0 and 1; target must then be a PlaybackService or a FirebaseMessagingService
     * to pass the casts in run.
     */
    public DispatchTask(Service service, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = service;
        this.argument = argument;
        this.extra = extra;
        this.callback = null;
    }
}

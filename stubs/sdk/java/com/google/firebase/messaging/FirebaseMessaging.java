// Stand-in for the push SDK's FirebaseMessaging, written from its callers here (PushRegistry,
// DeviceTokenTask, push.TokenFetchTask). It keeps one token in memory: a fresh random string made
// when none exists and dropped by deleteToken().
package com.google.firebase.messaging;

import java.util.UUID;
import java.util.concurrent.Executor;

import tasks.PendingResult;
import tasks.ResultSource;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    public final TokenApi tokenApi = new TokenApi();
    /** Runs token requests; here on the calling thread. */
    public final Executor tokenExecutor = Runnable::run;
    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** Switches automatic token set-up on or off; while it is off the token API is too. */
    public synchronized void setAutoInitEnabled(boolean enabled) {
        tokenApi.off = !enabled;
    }

    /** Deletes the current token; the result completes once it is gone. */
    public PendingResult deleteToken() {
        synchronized (this) {
            token = null;
        }
        ResultSource source = new ResultSource();
        source.setResult(null);
        return source.task;
    }

    /** The current token, made when none exists. */
    public synchronized String token() {
        // The real class offers getToken(), a Task filled from the FCM backend; here a random UUID
        // is returned synchronously.
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }
}

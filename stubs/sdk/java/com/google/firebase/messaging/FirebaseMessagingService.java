// Stand-in for the push SDK's FirebaseMessagingService, written from its callers here
// (BiasFirebaseMessagingService, DispatchTask). A start intent with action NEW_TOKEN carries a new
// token in the "token" extra; any other start intent carries a message in its extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralritia.app.DispatchTask;

import push.IncomingMessage;
import tasks.ResultSource;

public abstract class FirebaseMessagingService extends Service {
    public static final String NEW_TOKEN = "push.NEW_TOKEN";

    public abstract void onMessageReceived(IncomingMessage message);

    public abstract void onNewToken(String token);

    public final void handleIntent(Intent intent) {
        if (NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else {
            onMessageReceived(new IncomingMessage(intent.getExtras()));
        }
    }

    /** Each start intent is handled on the main thread's executor. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getMainExecutor().execute(new DispatchTask(this, intent, new ResultSource(), 1));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Routes a finished push task by kind. Kind 3 follows a deleteToken: it records token generation 2
 * and starts a token fetch that ends by clearing PushRegistry.registering. Kind 4 registers the
 * fetched token and then runs its Runnable. extra must have the type the kind casts it to, or a
 * ClassCastException is thrown; every other kind returns without acting.
 */
package callbacks;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralritia.app.PushRegistry;

import tasks.PendingResult;
import tasks.ResultListener;

/**
 * Runs when a push task ends; kind picks the branch. Kind 3 holds the FirebaseMessaging whose
 * deleteToken() finished, kind 4 the Runnable to run after the token fetch.
 */
public final class TaskCompleteListener implements ResultListener {
    public final int kind;
    public final Context context;
    public final Object extra;

    public TaskCompleteListener(int kind, Context context, Object extra) {
        this.kind = kind;
        this.context = context;
        this.extra = extra;
    }

    @Override
    public final void onComplete(PendingResult result) {
        switch (kind) {
            case 3:
                // The old token is gone: generation 2 sends later enablePush calls straight to
                // fetchTokenThen, whose ActionRunnable lets go of PushRegistry.registering.
                context.getSharedPreferences("bias_radio_push_runtime", Context.MODE_PRIVATE).edit()
                        .putInt("android_push_token_generation", 2)
                        .apply();
                // The same FirebaseMessaging is reused for the fetch; ActionRunnable kind 1 is
                // what ends the registering flag.
                PushRegistry.fetchTokenThen(context, (FirebaseMessaging) extra, new ActionRunnable(1));
                return;
            case 4:
                // A failed fetch registers nothing; the Runnable runs either way.
                if (result.exception == null) {
                    // On success result.result holds the token string.
                    PushRegistry.registerToken(context, (String) result.result);
                }
                ((Runnable) extra).run();
                return;
            // Unknown kinds do nothing, so a mistaken kind neither registers nor runs the
            // Runnable.
            default:
                return;
        }
    }
}

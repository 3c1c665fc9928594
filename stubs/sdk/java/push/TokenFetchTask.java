// Stand-in for the push SDK's token-request runnable, written from its callers here
// (PushRegistry.fetchTokenThen).
package push;

import com.google.firebase.messaging.FirebaseMessaging;

import tasks.ResultSource;

public final class TokenFetchTask implements Runnable {
    public final FirebaseMessaging messaging;
    public final ResultSource source;
    public final int kind;

    public TokenFetchTask(FirebaseMessaging messaging, ResultSource source, int kind) {
        this.messaging = messaging;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 1 fetches the token into source.
        if (kind == 1) {
            source.setResult(messaging.token());
        }
    }
}

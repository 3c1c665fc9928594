/*
 * A Runnable whose kind selects its action: only kind 1 does anything, and any other kind runs as
 * a no-op.
 */
package callbacks;

import com.ralritia.app.PushRegistry;

/**
 * The Runnable that PushRegistry hands to fetchTokenThen; kind picks what it does.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Fixed at construction; run reads it on every call.
     */
    public final int kind;

    public ActionRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 1 runs once the token fetch has ended: it lets the next enablePush take the deleteToken path.
        if (kind == 1) {
            PushRegistry.registering.set(false);
        }
    }
}

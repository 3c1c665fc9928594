// Stand-in for the push SDK's token-API switch (FirebaseMessaging.tokenApi), written from its caller
// here (PushRegistry.fetchTokenThen).
package com.google.firebase.messaging;

public final class TokenApi {
    volatile boolean off;

    /** True while the token API is switched off (FirebaseMessaging.setAutoInitEnabled(false)). */
    public boolean isDisabled() {
        return off;
    }
}

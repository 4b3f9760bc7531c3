// Stand-in for UserRecoverableAuthException of play-services-auth (see GoogleAuthUtil): the user
// must act first (the intent opens the screen that asks); the stand-in token call never needs it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}

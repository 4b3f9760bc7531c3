// Stand-in for GoogleAuthException of play-services-auth (see GoogleAuthUtil): a token could not
// be had.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}

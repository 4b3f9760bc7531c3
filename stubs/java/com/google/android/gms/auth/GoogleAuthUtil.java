// Stand-in for GoogleAuthUtil of play-services-auth. The real one asks the Google account
// service on the device for an OAuth token, which Google's servers then check; neither can be had
// here. This one hands back a token that names the picked account plainly,
// "local-stand-in-google:<account name>", which only the server stand-in (stubs/server) accepts.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    /** How the stand-in tokens start; the server stand-in takes the account name after it. */
    public static final String STAND_IN_TOKEN_PREFIX = "local-stand-in-google:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return STAND_IN_TOKEN_PREFIX + accountName;
    }
}

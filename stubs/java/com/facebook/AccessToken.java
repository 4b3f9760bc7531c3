// Stand-in for AccessToken of the Facebook SDK (see com.facebook.FacebookSdk): the token a
// Facebook log-in gives. Stand-in tokens come from com.facebook.login.LoginManager.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}

// Stand-in for LoginManager of the Facebook SDK (see com.facebook.FacebookSdk). The real one opens
// Facebook's log-in screen and gets a token from Facebook's servers, neither of which can be had
// here. This one asks for the log-in with startActivityForResult(Intent(LOGIN_ACTION),
// LOGIN_REQUEST_CODE), which nothing on a device answers (tests answer it); a RESULT_OK answer
// with the extra EXTRA_EMAIL gives the registered callback a token that names the account plainly,
// "local-stand-in-facebook:<email>", which only the server stand-in (stubs/server) accepts.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginManager {

    /** The request code the SDK's log-in uses. */
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String LOGIN_ACTION = "com.facebook.login.STAND_IN_LOGIN";
    /** The email the user logged in with, in the answer to the log-in request. */
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** How the stand-in tokens start; the server stand-in takes the email after it. */
    public static final String STAND_IN_TOKEN_PREFIX = "local-stand-in-facebook:";

    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The answer to the log-in request, from the CallbackManager the activity hands it to. */
    public boolean onActivityResult(CallbackManager callbackManager, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            String email = data.getStringExtra(EXTRA_EMAIL);
            callback.onSuccess(new LoginResult(new AccessToken(STAND_IN_TOKEN_PREFIX + (email == null ? "" : email))));
        } else {
            callback.onCancel();
        }
        return true;
    }

    /** The email a stand-in token names ("" when none). */
    public static String emailOf(AccessToken accessToken) {
        String token = accessToken == null ? null : accessToken.getToken();
        return token != null && token.startsWith(STAND_IN_TOKEN_PREFIX)
                ? token.substring(STAND_IN_TOKEN_PREFIX.length()) : "";
    }
}

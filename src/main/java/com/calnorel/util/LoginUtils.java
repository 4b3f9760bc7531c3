/*
 * Holds the account calls to the server and the local sign-out. findLogin, createAccount,
 * startSession and registerDevice build endpoint paths with {placeholders}, append device-info
 * query parameters, and post through SbPostRequest, passing the trailing arguments to fill those
 * placeholders in order. logout wipes the shared preferences except a few kept values, clears
 * token and user state, signs out of Facebook and Intercom, then restarts the main activity.
 */
package com.calnorel.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.sb.data.client.user.SbLoginToken;
import com.calnorel.R;
import com.calnorel.analytics.SbAttributionManager;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbPostRequest;
import com.calnorel.openapi.SbAbstractOpenApi;
import com.calnorel.service.sync.RecentsSyncService;
import com.calnorel.ui.mainactivity.SbMainActivity;

import io.intercom.android.sdk.Intercom;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class LoginUtils extends SbAbstractOpenApi {
    public static SbLoginToken findLogin(String email, String password) throws SbException {
        String url = "login.{format}?" + getDeviceInfoParams();
        MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
        // The credentials travel as form fields in the request body rather than as URL
        // placeholders.
        formData.add("signup_email", email);
        formData.add("password", password);
        return new SbPostRequest().execute(url, SbLoginToken.class, formData, "json");
    }

    public static void logout(Context context, boolean fromSessionExpiration) {
        // read from existing preferences, then clear them
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", 0);
        // editor.clear() below wipes every key in sb_preferences, so the values that must survive
        // are read into locals first.
        String serverSetting = prefs.getString("OPENAPI_SERVER", null);
        boolean skipFirstTime = prefs.getBoolean("HAS_SHOWN_FIRST_TIME_TAB", false);

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        if (serverSetting != null) {
            editor.putString("OPENAPI_SERVER", serverSetting);
        }
        editor.apply();

        // mark the recommendations tab as shown and keep the first-time tab state
        editor.putBoolean("HAS_SHOWN_FIRST_TIME_RECOM", true);
        editor.putBoolean("HAS_SHOWN_FIRST_TIME_TAB", skipFirstTime);
        editor.apply();

        // The steps from here on reset in-memory and third-party session state that the preference
        // wipe does not reach.
        PreferenceUtils.clearToken();

        UserUtils.cleanupOnLogout();

        facebookLogout();

        // Clear last synch time
        RecentsSyncService.clearLastRunStartTime();

        Intercom.client().reset();

        // launch the main screen and finish all other activities
        Intent i = new Intent(context, SbMainActivity.class);
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP drops any
        // activities above an existing SbMainActivity in its task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (fromSessionExpiration) {
            // show the sign-in screen
            i.putExtra("EXTRA_SHOW_SIGN_IN", true);
            Toast.makeText(context, R.string.session_expired, Toast.LENGTH_SHORT).show();
        }
        context.startActivity(i);
    }

    public static void facebookLogout() {
        // Guards LoginManager from being used before the Facebook SDK has been initialized.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }

    private static String appendReferrerParams(String url) {
        // The suffix is joined with "&", so url must already contain a query. An empty or null
        // suffix returns url unchanged.
        String suffix = SbAttributionManager.getInstance().getUtmStringForSignup();
        if (!TextUtils.isEmpty(suffix)) {
            return url + "&" + suffix;
        }

        return url;
    }

    public static SbLoginToken createAccount(String firstName, String lastName, String signupEmail, String password, String birthday)
            throws SbException {
        // The trailing "&" lets the device parameters join directly. The execute arguments fill
        // firstName, lastName, signupEmail, password and birthDate in that order.
        String url = "user/new.{format}?firstName={firstName}&lastName={lastName}&signupEmail={signupEmail}&password={password}&birthDate={birthDate}&";
        url += getDeviceInfoParams();
        url = appendReferrerParams(url);

        return new SbPostRequest().execute(url, SbLoginToken.class, "json", firstName, lastName, signupEmail, password,
                birthday);

    }

    public static String startSession(String token) throws SbException {
        String url = "startSession.{format}?token={token}&" + getDeviceInfoParams();
        return new SbPostRequest().execute(url, String.class, "json", token);
    }

    public static boolean registerDevice(String token, String gcmId) throws SbException {
        String url = "registerDevice.{format}?gcm=1&deviceId={deviceId}&token={token}&" + getDeviceInfoParams();
        // gcmId fills {deviceId} and token fills {token}, following argument order. The raw
        // response string is handed to ok to produce the boolean.
        return ok(new SbPostRequest().execute(url, String.class, "json", gcmId, token));
    }

    private static String getDeviceInfoParams() {
        // Produces text like "osMajor=26&deviceDetails=Pixel+3", because URLEncoder turns spaces
        // into "+". If encoding fails, only the osMajor part is returned.
        String deviceInfoParams = "osMajor=" + String.valueOf(Build.VERSION.SDK_INT);
        try {
            String modelParam = "&deviceDetails=" + URLEncoder.encode(Build.MODEL, "UTF-8");
            deviceInfoParams += modelParam;
        } catch (UnsupportedEncodingException e) {
            Log.e("openapid.LoginUtils", "failed to encode device model", e);
        }

        return deviceInfoParams;
    }
}

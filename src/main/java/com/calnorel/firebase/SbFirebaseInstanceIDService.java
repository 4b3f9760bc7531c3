/*
 * Keeps the server and this device in step with the Firebase instance ID token. When the token
 * refreshes, onTokenRefresh reads it and hands it to sendRegistrationToServer, which sends it in a
 * PUT to the user preferences endpoint under the key FIREBASE_TOKEN. Only after a reply with
 * status 200 does the callback store the same token in the default SharedPreferences under the
 * same key. A failed or non-200 call is only logged, so the local copy keeps whatever token was
 * saved last, if any.
 */
package com.calnorel.firebase;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.util.Log;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SbFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is updated; the new token is sent to the server.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Logging: Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }
    /**
     * Sends the token to the server as a user preference.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        putRefreshedTokenV2UserPrefs(token);
    }

    /**
     * Writes with apply(), so the disk write happens in the background; it is called only from the
     * 200 branch of the callback below.
     */
    private void saveFirebaseTokenLocal(String firebaseToken){
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        prefs.edit().putString("FIREBASE_TOKEN", firebaseToken).apply();
    }

    private void putRefreshedTokenV2UserPrefs(final String firebaseToken) {
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("FIREBASE_TOKEN", firebaseToken);
        // The request is asynchronous: this method returns at once, and success or failure runs
        // later on Retrofit's callback.
        ApiV2RestClient.getApiV2Client().putUserPrefs(bodyMap, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // Any status other than exactly 200, such as 201, is logged and the token is not
                // saved locally.
                if(response.getStatus() != 200){
                    Log.d(TAG,"Logging: putRefreshedTokenV2UserPrefs not 200 " + response.getStatus());
                }else{
                    Log.d(TAG,"Logging: putRefreshedTokenV2UserPrefs success ");
                    saveFirebaseTokenLocal(firebaseToken);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d(TAG,"Logging: putRefreshedTokenV2UserPrefs failure, poss fresh install " + retrofitError.getMessage());
            }
        });
    }
}

/*
 * Tracks install-attribution parameters through a persisted state machine, from arrival, through
 * sending them to the backend, to completion. Incoming referrer or offer strings are saved through
 * PreferenceUtils. Launch, signup, login, network and server callbacks then move one shared state,
 * and each change is written to shared preferences, posted on the EventBus and may run a further
 * step at once. Parameters go out either with the signup request (SENT_DURING_SIGNUP) or through
 * postUserAttribution after login, and failures wait in WAITING_TO_RETRY for the next launch or
 * reconnect. A separate debug helper asks the Adjust endpoint to forget the device.
 */
package com.calnorel.analytics;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.adjust.sdk.Reflection;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sb.data.client.user.SbLoginToken;
import com.sb.data.client.user.billing.PremiumLevel;
import com.calnorel.SbApplication;
import com.calnorel.events.AttributionStateChangeEvent;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.ApiV2RestService;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * getInstance registers the singleton as a network listener; instances built directly through the
 * constructors are not registered here.
 */
public class SbAttributionManager implements INetworkStateListener {
    /**
     * Preference key holding the enum name of the current state, read back by getInstance.
     */
    static final String ATTRIBUTION_STATE_KEY = "com.calnorel.attributionState";
    /**
     * Marker key that onOfferArrival appends with the value true; isOffer reads it, and
     * checkUserLoginStatus removes it from the map before posting for an existing user.
     */
    static final String ATTRIBUTION_IS_OFFER_KEY = "SBAttributionIsOffer";
    private static final String TAG = SbAttributionManager.class.getSimpleName();

    private static SbAttributionManager sInstance;

    private ApiV2RestService mApiV2Client;
    private AttributionState mState;
    /**
     * Set only by onLoginSuccess and starts false, so before any login report checkUserLoginStatus
     * and onOfferArrival treat the user as existing.
     */
    private boolean mNewUser;

    /**
     * Restores the last persisted state so a flow can resume across launches; an unknown or
     * unreadable stored name falls back to NOT_RECEIVED.
     */
    public static SbAttributionManager getInstance() {
        if (sInstance == null) {
            String savedStateStr = getSharedPreferences().getString(ATTRIBUTION_STATE_KEY,
                    AttributionState.NOT_RECEIVED.toString());
            AttributionState savedState;
            try {
                savedState = AttributionState.valueOf(savedStateStr);
            } catch (Throwable throwable) {
                savedState = AttributionState.NOT_RECEIVED;
            }
            // The constructor goes through setState, so a restored state is re-saved and
            // re-announced and may act at once: a saved STORED_LOCALLY runs checkUserLoginStatus,
            // and a saved RECORDED advances to COMPLETE.
            sInstance = new SbAttributionManager(savedState);
            NetworkReceiver.addNetworkStateListener(sInstance);
        }
        return sInstance;
    }

    /**
     * Starts from NOT_RECEIVED; because it goes through setState, it overwrites whatever state was
     * stored.
     */
    SbAttributionManager() {
        this(AttributionState.NOT_RECEIVED);
    }

    public SbAttributionManager(AttributionState state) {
        setState(state);
        Log.d(TAG, "SbAttributionManager: state = " + state);
    }

    // Debug helper: asks Adjust to forget this device.
    public static void resetAdjust() {
        final String adjustToken = Utils.getManifestMetadata("AdjustAppToken");
        final String androidId = Reflection.getAndroidId(SbApplication.getAppContext());
        // The advertising-ID lookup blocks, so it runs in doInBackground; the request and the
        // toasts run in onPostExecute on the main thread.
        new AsyncTask<Void, Void, Void>() {
            private String playAdId = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.Info playAdIdInfo =
                            AdvertisingIdClient.getAdvertisingIdInfo(SbApplication.getAppContext());
                    playAdId = playAdIdInfo.getId();
                } catch (Throwable throwable) {
                    // A failed lookup leaves playAdId null, which sends the request below down the
                    // Android ID path.
                    Log.e(TAG, throwable);
                }
                Log.d(TAG, "resetAdjust: playAdId = " + playAdId);
                Log.d(TAG, "resetAdjust: androidId = " + androidId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint("http://app.adjust.io")
                        .setLogLevel(RestAdapter.LogLevel.FULL)
                        .build();
                AdjustService adjust = restAdapter.create(AdjustService.class);
                Callback<Response> callback = new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        try {
                            // Reads as many bytes as available() reports at that moment and shows
                            // them in the toast.
                            byte[] b = new byte[response.getBody().in().available()];
                            response.getBody().in().read(b);
                            String s = new String(b);
                            Toast.makeText(SbApplication.getAppContext(), "Success:\n" + s +
                                            "\n\nNow manually uninstall the app and clear your cookies.",
                                    Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(SbApplication.getAppContext(), "Error: " + error,
                                Toast.LENGTH_LONG).show();
                    }
                };
                // The advertising ID is preferred; the Android ID is used only when no advertising
                // ID was obtained, and with neither no request is made.
                if (playAdId != null) {
                    adjust.forgetDeviceByAdId(adjustToken, playAdId, callback);
                } else if (androidId != null) {
                    adjust.forgetDeviceByAndroidId(adjustToken, androidId, callback);
                } else {
                    Toast.makeText(SbApplication.getAppContext(), "Error: No device ID available",
                            Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    // Adds hook for unit testing mocks
    void setApiV2Client(ApiV2RestService apiV2Client) {
        mApiV2Client = apiV2Client;
    }

    public AttributionState getState() {
        return mState;
    }

    /**
     * One call can run a chain: STORED_LOCALLY calls checkUserLoginStatus, which may set another
     * state, and RECORDED wipes the params and moves straight on to COMPLETE. For example, an
     * existing user without an offer goes STORED_LOCALLY, RECORDED, COMPLETE, with an event posted
     * and a save made at each step.
     */
    void setState(AttributionState state) {
        mState = state;
        Log.i(TAG, "setState(" + state + ")");
        // apply() writes in the background; mState already holds the new value for the rest of
        // this call.
        getSharedPreferences().edit().putString(ATTRIBUTION_STATE_KEY, mState.toString()).apply();
        EventBus.getDefault().post(new AttributionStateChangeEvent());

        if (AttributionState.STORED_LOCALLY == mState) {
            checkUserLoginStatus();
        } else if (AttributionState.RECORDED == mState) {
            storeParams(null); // Wipe out params now they are recorded.
            setState(AttributionState.COMPLETE);
        }
    }

    /**
     * A null, empty or whitespace-only string clears the saved params instead of saving a blank
     * value.
     */
    void storeParams(String referrerParamsString) {
        Log.d(TAG, "Logging: storeParams: " + referrerParamsString);

        if (referrerParamsString != null &&
                TextUtils.getTrimmedLength(referrerParamsString) > 0) {
            PreferenceUtils.saveReferrerParams(referrerParamsString);
        } else {
            PreferenceUtils.clearReferrerParams();
        }
    }

    public String getUtmStringForSignup() {
        Map<String, String> params = PreferenceUtils.getReferrerParams();
        return getUtmString(params);
    }

    /**
     * Keeps only the listed keys, in this fixed order, and drops all others. For example,
     * {utm_source=a, utm_campaign=b, foo=c} gives "utm_campaign=b&utm_source=a". A null map, or
     * one with none of these keys, gives an empty string.
     */
    public static String getUtmString(Map<String, String> params) {
        String utmString = "";
        if (params != null) {
            List<String> campaignParams = new ArrayList<>(params.size());
            if (params.containsKey("utm_campaign")) {
                campaignParams.add("utm_campaign" + "=" +
                        params.get("utm_campaign"));
            }
            if (params.containsKey("utm_source")) {
                campaignParams.add("utm_source" + "=" +
                        params.get("utm_source"));
            }
            if (params.containsKey("utm_medium")) {
                campaignParams.add("utm_medium" + "=" +
                        params.get("utm_medium"));
            }
            if (params.containsKey("utm_content")) {
                campaignParams.add("utm_content" + "=" +
                        params.get("utm_content"));
            }
            if (params.containsKey("utm_term")) {
                campaignParams.add("utm_term" + "=" +
                        params.get("utm_term"));
            }
            if (params.containsKey("network_id")) {
                campaignParams.add("network_id" + "=" +
                        params.get("network_id"));
            }
            if (params.containsKey("signup")) {
                campaignParams.add("signup" + "=" +
                        params.get("signup"));
            }
            utmString = TextUtils.join("&", campaignParams);
        }
        return utmString;
    }

    /**
     * With no saved token nothing happens, and the state stays STORED_LOCALLY until onLoginSuccess
     * calls this again.
     */
    private void checkUserLoginStatus() {
        if (PreferenceUtils.getToken() != null) {
            // User already logged in.
            Map<String, String> referrerParams = PreferenceUtils.getReferrerParams();
            if (mNewUser) {
                Log.i(TAG, "checkUserLoginStatus: Logged in new user detected - sending attribution to SB");
                // The state is set before posting because both server callbacks act only while the
                // state is SENT_AFTER_SIGNUP.
                setState(AttributionState.SENT_AFTER_SIGNUP);
                postUserAttribution(referrerParams);
            } else if (referrerParams != null && isOffer(referrerParams)) {
                Log.i(TAG, "checkUserLoginStatus: Logged in existing user with offer detected - sending attribution to SB");
                setState(AttributionState.SENT_AFTER_SIGNUP);
                // Drops the offer marker so it is not among the parameters posted for this
                // existing user.
                referrerParams.remove(ATTRIBUTION_IS_OFFER_KEY);
                postUserAttribution(referrerParams);
            } else {
                Log.i(TAG, "checkUserLoginStatus: Logged in existing user detected - bypassing attribution");
                // Existing users without an offer skip sending; setState carries RECORDED on to
                // COMPLETE and wipes the params.
                setState(AttributionState.RECORDED);
            }
        }
    }

    /**
     * Retry path: reloads the parameters from preferences, since nothing else holds them across
     * launches.
     */
    private void postUserAttribution() {
        postUserAttribution(PreferenceUtils.getReferrerParams());
    }

    public void postUserAttribution(Map<String, String> networkParams) {
        // Only sends when utm_campaign is present; otherwise nothing is posted and the state the
        // caller set, such as SENT_AFTER_SIGNUP, stays unchanged.
        if (networkParams != null && networkParams.containsKey("utm_campaign")) {
            StringBuilder builder = new StringBuilder();
            for(Map.Entry<String, String> entry : networkParams.entrySet()) {
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
                builder.append(",");
            }
            // Removes the trailing comma; the map cannot be empty here because it contains
            // utm_campaign.
            builder.deleteCharAt(builder.length() - 1);
            Log.i(TAG, "User Attribution: " + builder.toString());

            ApiV2RestService apiV2Client;
            // A client injected through setApiV2Client takes precedence over the shared one.
            if (mApiV2Client != null) {
                // Unit tests only
                apiV2Client = mApiV2Client;
            } else {
                apiV2Client = ApiV2RestClient.getApiV2Client();
            }

            builder = new StringBuilder();
            for(Map.Entry<String, String> entry : networkParams.entrySet()) {
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            Log.i(TAG, "User Attribution: " + builder.toString());
            apiV2Client.postUserAttribution(
                    networkParams,
                    new Callback<SbLoginToken>() {
                        @Override
                        public void success(SbLoginToken sbLoginToken, Response response) {
                            onPostUserAttributionSuccess(sbLoginToken);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            onPostUserAttributionFailure(error);
                        }
                    }
            );
        }
    }

    private static SharedPreferences getSharedPreferences() {
        // Mode 0 is Context.MODE_PRIVATE.
        return SbApplication.getAppContext().getSharedPreferences("sb_preferences", 0);
    }

    private void setUserReceivedRefereeCredit() {
        Log.d(TAG, "setUserReceivedRefereeCredit");
        getSharedPreferences().edit().putBoolean("USER_RECEIVED_REFEREE_CREDIT", true).apply();
    }

    private void setUserReceivedCampaignOffer() {
        Log.d(TAG, "setUserReceivedCampaignOffer");
        getSharedPreferences().edit().putBoolean("USER_RECEIVED_CAMPAIGN_OFFER", true).apply();
    }

    /**
     * A state of SENT_DURING_SIGNUP at launch means the signup response never arrived, so the
     * state is rolled back to STORED_LOCALLY, which runs checkUserLoginStatus through setState.
     * Sends that are still in progress or waiting to be retried are started again.
     */
    public void onAppLaunch() {
        Log.i(TAG, "onAppLaunch()");
        if (AttributionState.SENT_DURING_SIGNUP == mState) {
            // Previous session ended before receiving signup response
            setState(AttributionState.STORED_LOCALLY);
        } else if (AttributionState.SENT_AFTER_SIGNUP == mState || AttributionState.WAITING_TO_RETRY == mState) {
            Log.i(TAG, "onAppLaunch: Retry - sending attribution to SB");
            setState(AttributionState.SENT_AFTER_SIGNUP);
            postUserAttribution();
        }
    }

    /**
     * Accepted only in NOT_RECEIVED, so the first attribution wins and later ones are ignored.
     */
    public void onAttributionArrival(String networkParamsString) {
        Log.i(TAG, "onAttributionArrival(" + networkParamsString + ")");
        if (AttributionState.NOT_RECEIVED == mState) {
            storeParams(networkParamsString);
            setState(AttributionState.STORED_LOCALLY);
        }
    }

    /**
     * Unlike onAttributionArrival, an offer is accepted in any state and replaces the stored
     * params. For example, "utm_campaign=x" for a user with no token is saved as
     * "utm_campaign=x&signup=true&SBAttributionIsOffer=true". The state then returns to
     * STORED_LOCALLY, which checks the login status at once.
     */
    public void onOfferArrival(String networkParamsString) {
        boolean signup = isNewUser() || PreferenceUtils.getToken() == null;
        Log.i(TAG, "onOfferArrival(" + networkParamsString + ")");
        storeParams(networkParamsString + "&" +
                "signup" + "=" + signup + "&" +
                ATTRIBUTION_IS_OFFER_KEY + "=true"
        );
        setState(AttributionState.STORED_LOCALLY);
    }

    /**
     * Only moves on from STORED_LOCALLY, so a send that is already in progress or finished is left
     * alone.
     */
    public void onSignupRequestSent() {
        Log.i(TAG, "onSignupRequestSent");
        if (AttributionState.STORED_LOCALLY == mState) {
            setState(AttributionState.SENT_DURING_SIGNUP);
        }
    }

    public void onLoginSuccess(boolean isNewUser) {
        Log.i(TAG, "onLoginSuccess(isNewUser = " + isNewUser + ")");
        setNewUser(isNewUser);
        if (!isNewUser) {
            // Mark that user has logged in before in attribution params
            String oldParams = PreferenceUtils.getReferrerParamsString();
            // Rewrites only the "&signup=true" form that onOfferArrival appends, so an existing
            // user's stored offer is marked as not a signup.
            String newParams = oldParams.replace("&" + "signup" + "=true",
                    "&" + "signup" + "=false");
            storeParams(newParams);
        }

        // Read after the rewrite above, so it reflects the params as they are now stored.
        boolean isOffer = isOffer(PreferenceUtils.getReferrerParams());
        // An existing user without an offer, in any state but COMPLETE, goes to RECORDED and then
        // COMPLETE, so nothing is sent. In COMPLETE neither inner branch matches, so nothing
        // happens.
        if (AttributionState.COMPLETE == mState || isNewUser || isOffer) {
            if (AttributionState.SENT_DURING_SIGNUP == mState) {
                // Attribution was sent along with the signup request.
                setState(AttributionState.RECORDED);

                if (isOffer) {
                    // Special case - User installed from an ad that included a promotional offer.
                    setUserReceivedCampaignOffer();
                } else if (PreferenceUtils.isPremium()) {
                    // Special case - Offer sent to SB that marks user as a premium user.
                    setUserReceivedRefereeCredit();
                } // Else nothing.
            } else if (AttributionState.STORED_LOCALLY == mState) {
                // Attribution not sent yet - decide based on login status.
                checkUserLoginStatus();
            }
        } else {
            setState(AttributionState.RECORDED);
        }
    }

    /**
     * Signup failed after the params went with it, so they are returned to STORED_LOCALLY to be
     * sent later.
     */
    public void onLoginFailure() {
        Log.i(TAG, "onLoginFailure");
        if (AttributionState.SENT_DURING_SIGNUP == mState) {
            setState(AttributionState.STORED_LOCALLY);
        }
    }

    @Override
    public void networkStateChanged(boolean isOnline) {
        Log.i(TAG, "networkStateChanged(" + isOnline + ")");
        if (isOnline) {
            if (AttributionState.SENT_AFTER_SIGNUP == mState || AttributionState.WAITING_TO_RETRY == mState) {
                // Online, and some failure has occurred earlier.
                // Retry server call to SB
                Log.i(TAG, "networkStateChanged: Retry - sending attribution to SB");
                setState(AttributionState.SENT_AFTER_SIGNUP);
                postUserAttribution();
            }
        }
    }

    /**
     * Boolean.valueOf accepts "true" in any letter case; a missing, null or other value counts as
     * no offer.
     */
    private boolean isOffer(Map<String, String> params) {
        return  params != null
                && params.containsKey(ATTRIBUTION_IS_OFFER_KEY)
                && Boolean.valueOf(params.get(ATTRIBUTION_IS_OFFER_KEY));
    }

    /**
     * Responses that arrive after the state has left SENT_AFTER_SIGNUP are ignored. isOffer is
     * read before setState(RECORDED) because that call wipes the stored params.
     */
    void onPostUserAttributionSuccess(SbLoginToken sbLoginToken) {
        Log.i(TAG, "onPostUserAttributionSuccess(" + sbLoginToken + ")");
        if (AttributionState.SENT_AFTER_SIGNUP == mState) {
            boolean isOffer = isOffer(PreferenceUtils.getReferrerParams());
            Log.d(TAG, "onPostUserAttributionSuccess: isOffer = " + isOffer);
            setState(AttributionState.RECORDED);
            if (isOffer) {
                // Special case - User installed from an ad that included a promotional offer.
                setUserReceivedCampaignOffer();
            }

            // Captured before the token's values overwrite it, so the check below compares the old
            // level with the new one.
            PremiumLevel prevPremiumLevel = PreferenceUtils.getPremiumLevel();
            if (sbLoginToken != null) {
                PreferenceUtils.savePremiumLevel(sbLoginToken.getPremiumLevel());
                PreferenceUtils.savePremium(sbLoginToken.getPremium());
            }
            // The credit flag is set only when the token says premium and its level differs from
            // the one saved before, e.g. no level before and a level now.
            if (sbLoginToken != null && sbLoginToken.getPremium() &&
                    sbLoginToken.getPremiumLevel() != prevPremiumLevel) {
                // Premium level changed, so the user received referee credit.
                Log.d(TAG, "Setting USER_RECEIVED_REFEREE_CREDIT");
                getSharedPreferences().edit().putBoolean(
                        "USER_RECEIVED_REFEREE_CREDIT", true).apply();
            }


        } // Else do nothing.
    }

    /**
     * Moves to WAITING_TO_RETRY, from which onAppLaunch or a reconnect sends again.
     */
    void onPostUserAttributionFailure(RetrofitError error) {
        Log.i(TAG, "onPostUserAttributionFailure(" + error + ")");
        if (AttributionState.SENT_AFTER_SIGNUP == mState) {
            setState(AttributionState.WAITING_TO_RETRY);
        }
    }

    void setNewUser(boolean newUser) {
        Log.i(TAG, "setNewUser(" + newUser + ")");
        mNewUser = newUser;
    }

    private boolean isNewUser() {
        return mNewUser;
    }

    /**
     * Usual order: NOT_RECEIVED, then STORED_LOCALLY, then either SENT_DURING_SIGNUP or
     * SENT_AFTER_SIGNUP (with WAITING_TO_RETRY on failure), then RECORDED, then COMPLETE.
     */
    public enum AttributionState {
        NOT_RECEIVED,  // Nothing started yet
        STORED_LOCALLY, // Attribution stored locally only and signup not complete
        SENT_DURING_SIGNUP, // Attribution sent to server, and signup not complete
        SENT_AFTER_SIGNUP, // Attribution being sent to server after login
        WAITING_TO_RETRY, // Sending to server failed; retried later.
        RECORDED, // Recorded with server; stored params get wiped.
        COMPLETE; // All done.

        /**
         * Title-cases each underscore-separated part, e.g. WAITING_TO_RETRY gives "Attribution
         * Waiting To Retry".
         */
        public String getFriendlyString() {
            String[] stateStrs = this.toString().split("_");
            for (int i = 0; i < stateStrs.length; i++) {
                stateStrs[i] = Character.toUpperCase(stateStrs[i].charAt(0)) +
                        stateStrs[i].toLowerCase(Locale.US).substring(1);
            }
            return "Attribution " + TextUtils.join(" ", stateStrs);
        }
    }

    /**
     * Both calls hit the same path and differ only in the query parameter that names the device
     * ID.
     */
    private interface AdjustService {
        @GET("/forget_device")
        void forgetDeviceByAndroidId(
                @Query("app_token") String appToken,
                @Query("android_id") String androidId,
                Callback<Response> cb);

        @GET("/forget_device")
        void forgetDeviceByAdId(
                @Query("app_token") String appToken,
                @Query("gps_adid") String gpsAdId,
                Callback<Response> cb);
    }
}

package com.calnorel.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.calnorel.SbApplication;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.BillingTracking;
import com.calnorel.util.Log;
import com.calnorel.util.OfflineEventTrackerUtils;
import com.calnorel.util.StringUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class NetworkReceiver extends BroadcastReceiver {

    //region Fields

    private final static String TAG = NetworkReceiver.class.getSimpleName();

    /**
     * Each listener is stored as its own key, so adding the same listener twice keeps a single
     * entry and it is notified once per broadcast.
     */
    private static WeakHashMap<Object, INetworkStateListener> networkListeners = new WeakHashMap<>();

    /**
     * Sets the ONLINE key for crashlytics when the class is loaded, using
     * {@link NetworkReceiver#getIsConnectedFromConnectivityService()}.
     */
    static {
        // Runs once, when the class is first loaded, so SbApplication must already have an app
        // context at that point.
        Crashlytics.setBool("ONLINE", getIsConnectedFromConnectivityService());
    }

    //endregion

    //region Network state inquiry
    /**
     * @return true if the device is connected or connecting to a network, false otherwise
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) SbApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network. A network that is still connecting counts as
        // online here, whereas getIsConnectedFromConnectivityService() requires it to be
        // connected.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean getIsConnectedFromConnectivityService() {
        Context appCtx = SbApplication.getAppContext();
        boolean resultConnected = false;
        // Any exception while querying the service, such as a missing context, leaves the result
        // false.
        try {
          ConnectivityManager connectivity = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
                if(info != null) { resultConnected = info.isConnected(); }
        } catch (Exception e) { }

        Log.d(TAG, "Logging: getIsConnectedFromConnectivityService() resultConnected " + resultConnected);
        return resultConnected;
    }
    //endregion

    //region Listener stuff

    public static void addNetworkStateListener(INetworkStateListener stateListener) {
        networkListeners.put(stateListener, null);
    }

    public static void removeNetworkStateListener(INetworkStateListener stateListener) {
        networkListeners.remove(stateListener);
    }

    //endregion

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Logging: onReceive() context = [" + context + "], intent = [" + intent + "]");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // The state is read again from the connectivity service rather than from the intent
            // extras, so every listener sees the same value that is stored in Crashlytics.
            boolean isConnected = getIsConnectedFromConnectivityService();
            Crashlytics.setBool("ONLINE", isConnected);
            callListeners(isConnected);
        }
    }

    //region Private methods

    private void callListeners(boolean isConnected) {
        // The keys are copied so a listener can add or remove listeners from inside its callback
        // without breaking the iteration. An entry gone by lookup time is skipped.
        Set<Object> listenerKeys = new HashSet<>(networkListeners.keySet());

        for (Object networkListenerKey : listenerKeys) {
            INetworkStateListener listener = networkListeners.containsKey(networkListenerKey)
                    ? (INetworkStateListener) networkListenerKey : null;
            if (listener != null) {
                listener.networkStateChanged(isConnected);
            }
        }
    }

    /**
     * Async task that will attempt to send a list of offline events to the server
     */
    private class SendOfflineOffsetsTasks extends AsyncTask<String, Void, Void> {

        private boolean successfullySentOffsets = false; //Flag to determine if it was successful

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the token and params[1] the offsets. An empty token skips the send and
            // leaves the flag false.
            if (!StringUtils.isNullOrEmpty(params[0])) {
                try {
                    BillingTracking.notifyBillingOfflineMode(params[0], params[1]); //Send the offsets
                    successfullySentOffsets = true; //It was successful
                } catch (SbException e) {
                    Log.e(TAG, "failed to send offsets", e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after doInBackground. Stored events are cleared only after a
            // successful send; on failure they are kept.
            if (successfullySentOffsets) {
                OfflineEventTrackerUtils.clearOfflineTrackEvents();
            }
        }
    }

    //endregion
}

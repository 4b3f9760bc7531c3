/*
 * Opens this app's store listing and checks Google Play services. openStore picks the Amazon or
 * Google Play scheme, and falls back to a web page when no installed app handles that scheme.
 * checkPlayServices returns true only when services are available. Otherwise it shows the
 * resolution dialog for recoverable errors or finishes the activity, and returns false in both
 * cases.
 */
package com.calnorel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.calnorel.SbApplication;

public class StoreUtils {
    private static final String TAG = StoreUtils.class.getSimpleName();
    /**
     * Request code the error dialog's result comes back with in the activity's onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    private StoreUtils() {
    }

    public static void openStore() {
        Context context = SbApplication.getAppContext();
        // The store app's scheme is tried first; startActivity throws ActivityNotFoundException
        // when no app handles it, which triggers the web fallback.
        if (Utils.isAmazon()) {
            try {
                openStore(context, "amzn://apps/android?p=");
            } catch (ActivityNotFoundException e) {
                openStore(context, "http://www.amazon.com/gp/mas/dl/android??p=");
            }
        } else {
            try {
                openStore(context, "market://details?id=");
            } catch (ActivityNotFoundException e) {
                openStore(context, "http://play.google.com/store/apps/details?id=");
            }
        }
    }

    private static void openStore(Context context, String location)
        throws ActivityNotFoundException {
        String packageName = "com.calnorel";
        // The package name is appended directly to the location prefix, which therefore must end
        // with the query key.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse(location + packageName));
        // Needed because the context here is the application context, not an activity.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(goToMarket);
    }

    public static boolean checkPlayServices(Activity activity) {
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable errors show a dialog the user can act on; others finish the activity,
            // since the device cannot run the feature.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }
}

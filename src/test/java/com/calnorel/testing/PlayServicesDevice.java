package com.calnorel.testing;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device with Google Play services installed, for the test that names it in its @Config: the
 * Robolectric device has none, so without this the app finds Play services missing.
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesDevice {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

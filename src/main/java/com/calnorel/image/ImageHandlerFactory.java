/*
 * Chooses an image handler for the running device by checking the model name first, then the
 * device value held by the application, then the platform version.
 */
package com.calnorel.image;

import android.app.Activity;
import android.os.Build;

import com.calnorel.SbApplication;
import com.calnorel.keyconstant.Device;
import com.calnorel.util.Log;

/**
 * Factory class to obtain the image handler that fits the current device.
 */
public class ImageHandlerFactory {

    private static final String TAG = ImageHandlerFactory.class.getSimpleName();

    public static ImageHandler getHandler(Activity activity) {

        // Logs build and device details before choosing, which makes the chosen branch traceable;
        // the cast requires the application context to be an SbApplication or it throws
        // ClassCastException.
        Log.i(TAG, Build.MODEL);
        Log.i(TAG, ((SbApplication) activity.getApplicationContext()).getDevice().toString());
        Log.i(TAG, Build.PRODUCT);
        Log.i(TAG, Build.ID);
        Log.i(TAG, Build.BRAND);
        Log.i(TAG, Build.DEVICE);
        Log.i(TAG, Build.MANUFACTURER);
        Log.i(TAG, Build.FINGERPRINT);
        Log.i(TAG, Build.ID);
        Log.i(TAG, Build.TYPE);
        Log.i(TAG, Build.VERSION.SDK);

        // Checked before the device value, so a model named "DroidX" in any letter case gets the
        // Motorola handler whatever device the application reports.
        if (Build.MODEL.equalsIgnoreCase("DroidX")) {
            // special case for motorola DroidX
            return new MotorolaDroidImageHandler(activity);
        }
        else if (Device.GALAXY_TAB_10_1.equals(((SbApplication) activity.getApplicationContext()).getDevice())) {
            // special case for Samsung Galaxy
            return new SamsungImageHandler(activity);
        }
        else if (Device.NEXUS_ONE.equals(((SbApplication) activity.getApplicationContext()).getDevice())) {
            return new NexusOneImageHandler(activity);
        }
        else {
            // FROYO is API level 8, so level 9 and above gets the GingerBread handler and level 8
            // or below the generic one.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                return new GingerBreadImageHandler(activity);
            }
            else {
                return new GenericImageHandler(activity);
            }
        }
    }
}

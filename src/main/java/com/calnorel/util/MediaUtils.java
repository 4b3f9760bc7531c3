/*
 * Picks a writable directory for media output, trying the app's external files directory first and
 * falling back to its internal files directory. Returns null when neither exists or is writable.
 * isLocalUrl classifies a URL as local purely by its scheme prefix.
 */
package com.calnorel.util;

import android.app.Activity;

import java.io.File;

public class MediaUtils {
    
    private static final String TAG = MediaUtils.class.getSimpleName();
    
    public static File getMediaOutputDirectory(Activity activity) {
        File mediaDirectory = null;
        
        // getExternalFilesDir returns null when shared storage is unavailable, which is why the
        // null case is handled separately.
        File externalOut = activity.getExternalFilesDir(null); 
        if (externalOut != null) {
            Log.d(TAG, "getMediaOutputDirectory: Trying external: "
                    + externalOut.getAbsolutePath());
            if (externalOut.canWrite()) {
                mediaDirectory = externalOut;
            } else {
                Log.d(TAG, "getMediaOutputDirectory: External not writable");
            }
        } else {
            Log.d(TAG, "getMediaOutputDirectory: No external storage exists");
        }
        
        if (mediaDirectory == null) {
            File internalOut = activity.getFilesDir();
            if (internalOut != null) {
                Log.d(TAG, "getMediaOutputDirectory: Trying internal: "
                        + internalOut.getAbsolutePath());
                if (internalOut.canWrite()) {
                    mediaDirectory = internalOut;
                } else {
                    Log.d(TAG, "getMediaOutputDirectory: Internal not writable");
                }
            } else {
                Log.d(TAG, "getMediaOutputDirectory: No internal storage exists");
            }
        }
        
        // May be null, so callers must check before creating files.
        return mediaDirectory;
    }
    
    public static boolean isLocalUrl(String urlString) {
        return urlString.startsWith("content:") || urlString.startsWith("file:");
    }
}

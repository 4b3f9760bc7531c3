/*
 * Static helpers shared across the app: a connectivity check, analytics events sent to the Google
 * Analytics tracker owned by SbApplication and to the shared Amplitude instance, reads of manifest
 * meta-data and the package version code, a counter kept in shared preferences, soft-keyboard
 * hiding, and descriptions of screen orientation and size class. Several methods reach the
 * application through SbApplication.getAppContext() or cast getApplicationContext() to
 * SbApplication, so they assume that application object exists. initAmplitudeTrackingWithUserId
 * sets up the Amplitude instance that sendAmplitudeTracking later logs to, with a key read through
 * getManifestMetadata.
 */
package com.calnorel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.amplitude.api.Amplitude;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calnorel.BuildConfig;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static helpers; the private constructor below keeps it from being instantiated, and
 * the nested span class is static so it needs no Utils instance.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Tag passed to every Log call in this class.
     */
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * True only when an active network exists and reports itself connected; with no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isCurrentlyOnline(Context ctx) {

        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }


    /**
     * Sends nothing at all when PreferenceUtils reports -1 for the user id, so anonymous events
     * are dropped rather than sent untagged. The uid is set on the shared tracker itself, so later
     * hits through that same tracker, including ones from sendGoogleAnalyticsEvent, keep carrying
     * it.
     */
    public static void setUpGoogleTrackingWithUserId(Context context, String category, String action, String label, @Nullable Long value) {
        SbApplication applicationContext = (SbApplication) context.getApplicationContext();
        Tracker gaTracker;
        gaTracker = applicationContext.getGaTracker();

        int userId;
        userId = PreferenceUtils.getUserId(context);
        if (userId != -1) {
            gaTracker.set("&uid", Integer.toString(userId));
            gaTracker.send(MapBuilder
                    .createEvent(category, action, label, value)
                    .build()
            );
        }
    }

    /**
     * Only ids above zero initialize Amplitude; zero and negatives leave it untouched. If the
     * meta-data key is absent, getManifestMetadata returns null and that null is what initialize
     * receives as its key.
     */
    public static void initAmplitudeTrackingWithUserId(Context context, int userId) {
        /* Setup Amplitude Event Tracking only if there is a user id */
        if (userId > 0) {
            Log.d(TAG, "Logging: Amplitude init ");
            String userIdString = Integer.toString(userId);
            Amplitude.getInstance().initialize(context, getManifestMetadata("ampliture_prod_trackingId"), userIdString);
        }
    }

    public static void sendGoogleAnalyticsEvent(Context context, EventCategory category, EventAction action, String label, long value) {
        // Enum names become lower-case words joined by spaces, so a constant named SIGN_UP is sent
        // as "sign up"; Locale.ENGLISH keeps the lower-casing independent of the device language.
        String category_str = category.name().toLowerCase(Locale.ENGLISH).replaceAll("_", " ");
        String action_str = action.name().toLowerCase(Locale.ENGLISH).replaceAll("_", " ");
        Map<String, String> params = MapBuilder
                .createEvent(category_str, action_str, label, value)
                .build();
        // Unlike setUpGoogleTrackingWithUserId, this sends whether or not a user id is stored and
        // sets no uid itself.
        SbApplication applicationContext = (SbApplication) context.getApplicationContext();
        Tracker gaTracker;
        gaTracker = applicationContext.getGaTracker();
        gaTracker.send(params);
    }

    /**
     * Reads the versionCode of this app's own package; the lookup of the package by its own name
     * is not expected to fail, and if it does the checked exception becomes an unchecked
     * RuntimeException.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Copies each map entry into a flat JSONObject of string values; a null value removes its key
     * instead of storing it, as JSONObject.put does. Any failure, including a null map, is logged
     * and turns the whole result into null, so callers must handle a null return.
     */
    public static JSONObject getOneSignalJson(Map<String, String> additionalData) {
        JSONObject additionData = new JSONObject();

        try {
            /* for each analytics data updates into JSONObject */
            for (Map.Entry<String, String> entry : additionalData.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                additionData.put(key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, "json error OneSignal", e);
            additionData = null;
        } catch (Exception e) {
            Log.e(TAG, "error OneSignal", e);
            additionData = null;
        }
        return additionData;
    }

    /**
     * Returns true only after logEvent returns without throwing. Nothing is sent when the stored
     * sign-up email contains either of the two excluded domain strings; with no stored email the
     * default "" contains neither, so the event is sent.
     */
    public static boolean sendAmplitudeTracking(Context context, AmplitudeEvent event, Map<String, ?> additionalData) {
        Boolean isSent = false;
        String userEmail = PreferenceUtils.getSharedPrefValue(context, context.getString(R.string.key_profile_signup_email), "");
        if (!userEmail.contains("tfbnw.net") && !userEmail.contains("internal-team.example")) {

            String eventName = null;
            /* Amplitude event names use spaces instead of underscores */
            if (event == AmplitudeEvent.Search_QA) {
                eventName = "Search Q&A";
            } else {

                // Other names only swap underscores for spaces, so a constant named Sign_Up is
                // logged as "Sign Up".
                eventName = event.name().replaceAll("_", " ");
            }

            JSONObject additionData = new JSONObject();

            try {
                /* for each analytics data updates into JSONObject */
                for (Map.Entry<String, ?> entry : additionalData.entrySet()) {
                    // Keys and values are both turned into strings with underscores replaced, so a
                    // value of "free_trial" is stored as "free trial"; a null value makes toString
                    // throw, which lands in the catch below and leaves the result false with
                    // nothing logged to Amplitude.
                    String key = entry.getKey().toString().replaceAll("_", " ");
                    String value = entry.getValue().toString().replaceAll("_", " ");
                    additionData.put(key, value);
                }
                Amplitude.getInstance().logEvent(eventName, additionData);
                isSent = true;
            } catch (JSONException e) {
                Log.e(TAG, "json error OneSignal", e);
            } catch (Exception e) {
                Log.e(TAG, "error OneSignal", e);
            }

        }
        return isSent;
    }


    /**
     * Looks up a value in the application's manifest meta-data and returns its toString form, so
     * numeric or boolean entries come back as text. Any failure, including a missing meta-data
     * bundle or an absent key whose null get result makes toString throw, is swallowed and yields
     * null.
     */
    public static String getManifestMetadata(String metaKeyName) {
        String metaData = null;
        try {
            Context context = SbApplication.getAppContext();
            String packageName = context.getPackageName();

            ApplicationInfo app = context.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            metaData = app.metaData.get(metaKeyName).toString();
        } catch (Exception x) {
        }
        return metaData;
    }

    /**
     * Returns the stored count and saves count plus one, so successive calls yield 0, 1, 2 and so
     * on starting from the default of 0. The initial 1 is returned only when reaching the
     * preferences throws before the read. apply writes to disk in the background, but the
     * in-memory preferences update at once, so the next call already sees the new value.
     */
    public static int getUntitledCount() {
        int count = 1;
        try {
            Context context = SbApplication.getAppContext();
            SharedPreferences pref = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor;
            if (pref != null) {
                count = pref.getInt("UNTITLED_COUNT", 0);
            }
            if (pref != null) {
                prefEditor = pref.edit();
                prefEditor.putInt("UNTITLED_COUNT", count + 1);
                prefEditor.apply();
            }
        } catch (Exception e) {
            Log.i(TAG, "couldn't get untitled count" + e.getMessage());
        }
        return count;
    }

    /**
     * First tries the window token of the focused view, clearing its focus; if there is no focused
     * view or hiding reports false, it retries with the activity's content root. Returns false for
     * a null activity or when neither attempt reports hiding.
     */
    public static boolean hideSoftKeyboard(Activity activity) {
        boolean result = false;

        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (!result) {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                        IBinder token = view.getWindowToken();
                        result = imm.hideSoftInputFromWindow(token, 0);
                    }
                }
                if (!result) {
                    View view = activity.findViewById(android.R.id.content);
                    if (view != null) {
                        IBinder token = view.getWindowToken();
                        result = imm.hideSoftInputFromWindow(token, 0);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same two-step approach as the activity version, falling back to the dialog window's decor
     * view. peekDecorView returns null when the decor view has not been created yet, and in that
     * case the fallback is skipped instead of forcing its creation.
     */
    public static boolean hideSoftKeyboard(Dialog dialog) {
        boolean result = false;

        if (dialog != null) {
            InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (!result) {
                    View view = dialog.getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                        IBinder token = view.getWindowToken();
                        result = imm.hideSoftInputFromWindow(token, 0);
                    }
                }
                if (!result) {
                    if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() != null) {
                        IBinder token = dialog.getWindow().peekDecorView().getWindowToken();
                        result = imm.hideSoftInputFromWindow(token, 0);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns {width, height} in pixels of the default display as it is at call time, so the two
     * values swap when the device rotates.
     */
    static int[] getDeviceScreenSize(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return new int[]{display.getWidth(), display.getHeight()};
    }


    /**
     * @return true if IS_AMAZON meta data in androidmanifest is true
     */
    public static boolean isAmazon() {
        // A null result from a missing entry gives false; Boolean.valueOf is true only for "true"
        // in any letter case.
        String isAmazon = Utils.getManifestMetadata("IS_AMAZON");
        return Boolean.valueOf(isAmazon);
    }

    public static boolean isEduApp() {
        final String BUILD_EDU = "com.calnorel.edu";
        // True only when this build's application id equals the edu id exactly; every other build
        // variant returns false.
        String buildName = BuildConfig.APPLICATION_ID;
        if (BUILD_EDU.equals(buildName))
            return true;
        else
            return false;
    }


    /**
     * Any text Integer.parseInt rejects gives 0: "42" gives 42, while "4.2", " 7" with its space,
     * an empty string and null all give 0.
     */
    static int tryParseIntDefZero(String raw) {
        int num;
        try {
            num = Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            num = 0;
        }
        return num;
    }

    /**
     * Link span that records an analytics event for its category and action and then opens its
     * URL; the context passed in supplies both the link color and the activity launch.
     */
    public static class CustomURLSpan extends ClickableSpan {

        private Context context;
        private EventCategory category;
        private EventAction action;
        private String url;

        public CustomURLSpan(Context context, EventCategory category, EventAction action, String url) {
            this.context = context;
            this.category = category;
            this.action = action;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Drops the default underline and draws the link in the app's blue color resource
            // instead of the default link color.
            ds.setUnderlineText(false);
            ds.setColor(context.getResources().getColor(R.color.blue));
        }

        @Override
        public void onClick(View view) {
            // The event is sent with an empty label and value 0 before the view intent starts, so
            // it is recorded even when starting the activity throws.
            sendGoogleAnalyticsEvent(this.context, this.category, this.action, "", 0);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));

            context.startActivity(browserIntent);
        }
    }

    /**
     * Turns the current configuration orientation and display rotation into an ActivityInfo
     * orientation constant. Portrait with rotation 0 or 270 gives PORTRAIT, and 90 or 180 gives
     * REVERSE_PORTRAIT; landscape with rotation 0 or 90 gives LANDSCAPE, and 180 or 270 gives
     * REVERSE_LANDSCAPE; any other configuration orientation gives UNSPECIFIED. Every branch
     * replaces the initial 1.
     */
    public static int getScreenOrientation(Activity activity) {
        int orientation = 1;

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int currentorientation = activity.getResources().getConfiguration().orientation;

        if (currentorientation == Configuration.ORIENTATION_PORTRAIT) {

            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else if (currentorientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        return orientation;
    }

    /**
     * Builds "size-density number" from the screen-size bucket and density bucket; a normal screen
     * at xhdpi, for example, gives "normal-xhdpi 90".
     */
    public static String differentDensityAndScreenSize(Context context) {
        String sBuffer = "";
        int minimumSize = 20;
        // Masking with SCREENLAYOUT_SIZE_MASK keeps only the size bits of screenLayout, so other
        // layout flags do not affect which branch runs.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

            Log.d(TAG, "Logging: (context.getResources().getDisplayMetrics().densityDpi) " + context.getResources().getDisplayMetrics().densityDpi);

            // For small screens, every density, including unknown ones, gives 20.
            switch (context.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    sBuffer = "small-ldpi";
                    minimumSize = 20;

                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    sBuffer = "small-hdpi";
                    minimumSize = 20;
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    sBuffer = "small-mdpi";
                    minimumSize = 20;
                    break;

                case DisplayMetrics.DENSITY_TV:
                    sBuffer = "small-tvdpi";
                    minimumSize = 20;
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    sBuffer = "small-xhdpi";
                    minimumSize = 20;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    sBuffer = "small-xxhdpi";
                    minimumSize = 20;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    sBuffer = "small-xxxhdpi";
                    minimumSize = 20;
                    break;
                case DisplayMetrics.DENSITY_560:
                    sBuffer = "small-560";
                    minimumSize = 20;
                    break;
                // Densities that match none of the named buckets, such as 420 dpi, fall here and
                // get the "unknown" label.
                default:
                    sBuffer = "small-unknown";
                    minimumSize = 20;
            }
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

            Log.d(TAG, "Logging: (context.getResources().getDisplayMetrics().densityDpi) " + context.getResources().getDisplayMetrics().densityDpi);

            // Normal screens: ldpi, mdpi, hdpi and unknown densities give 82, xhdpi gives 90, and
            // tvdpi, xxhdpi, xxxhdpi and 560 give 96.
            switch (context.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    sBuffer = "normal-ldpi";
                    minimumSize = 82;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    sBuffer = "normal-hdpi";
                    minimumSize = 82;
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    sBuffer = "normal-mdpi";
                    minimumSize = 82;
                    break;

                case DisplayMetrics.DENSITY_TV:
                    sBuffer = "normal-tvdpi";
                    minimumSize = 96;
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    sBuffer = "normal-xhdpi";
                    minimumSize = 90;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    sBuffer = "normal-xxhdpi";
                    minimumSize = 96;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    sBuffer = "normal-xxxhdpi";
                    minimumSize = 96;
                    break;
                case DisplayMetrics.DENSITY_560:
                    sBuffer = "normal-560";
                    minimumSize = 96;
                    break;
                default:
                    sBuffer = "normal-unknown";
                    minimumSize = 82;
                    break;
            }
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            Log.d(TAG, "Logging: (context.getResources().getDisplayMetrics().densityDpi) " + context.getResources().getDisplayMetrics().densityDpi);

            // Large screens: ldpi, mdpi, hdpi and unknown densities give 78, and tvdpi and every
            // density from xhdpi up give 125.
            switch (context.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    sBuffer = "large-ldpi";
                    minimumSize = 78;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    sBuffer = "large-hdpi";
                    minimumSize = 78;
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    sBuffer = "large-mdpi";
                    minimumSize = 78;
                    break;

                case DisplayMetrics.DENSITY_TV:
                    sBuffer = "large-tvdpi";
                    minimumSize = 125;
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    sBuffer = "large-xhdpi";
                    minimumSize = 125;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    sBuffer = "large-xxhdpi";
                    minimumSize = 125;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    sBuffer = "large-xxxhdpi";
                    minimumSize = 125;
                    break;
                case DisplayMetrics.DENSITY_560:
                    minimumSize = 125;
                    sBuffer = "large-560";
                    break;
                default:
                    sBuffer = "large-unknown";
                    minimumSize = 78;
                    break;
            }
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            Log.d(TAG, "Logging: (context.getResources().getDisplayMetrics().densityDpi) " + context.getResources().getDisplayMetrics().densityDpi);

            // Extra-large screens give 125 for every density.
            switch (context.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    sBuffer = "xlarge-ldpi";
                    minimumSize = 125;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    sBuffer = "xlarge-hdpi";
                    minimumSize = 125;
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    sBuffer = "xlarge-mdpi";
                    minimumSize = 125;
                    break;

                case DisplayMetrics.DENSITY_TV:
                    sBuffer = "xlarge-tvdpi";
                    minimumSize = 125;
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    sBuffer = "xlarge-xhdpi";
                    minimumSize = 125;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    sBuffer = "xlarge-xxhdpi";
                    minimumSize = 125;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    sBuffer = "xlarge-xxxhdpi";
                    minimumSize = 125;
                    break;
                case DisplayMetrics.DENSITY_560:
                    minimumSize = 125;
                    sBuffer = "xlarge-560";
                    break;
                default:
                    sBuffer = "xlarge-unknown";
                    minimumSize = 125;
                    break;
            }
        }

        // If the size bucket matched none of the four branches, sBuffer is still empty and
        // minimumSize keeps its initial 20, so the result is " 20" with a leading space.
        sBuffer = sBuffer + " " + Integer.toString(minimumSize);

        Log.d(TAG, "Logging: DisplayMetrics str " + sBuffer);
        return sBuffer;
    }


}

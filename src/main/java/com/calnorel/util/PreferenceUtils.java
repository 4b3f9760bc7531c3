/*
 * Static accessors that read and write the app's persisted settings. Most live in the private
 * SharedPreferences file "sb_preferences", and a few live in the default store from
 * PreferenceManager. Most settings come as a pair of overloads: a no-argument form takes the
 * application context from SbApplication.getAppContext() and forwards to a form taking a Context,
 * which opens the file and reads or writes one key. Reads fall back to a default when the key is
 * absent, and several wrap the read in a try/catch that logs and returns a fallback or null.
 * Writes mostly use apply(), and saveApiServer alone uses commit() so it can report success.
 * Referrer data is stored as one raw query-style string and parsed on demand into a key/value map.
 */
package com.calnorel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumLevel;
import com.calnorel.R;
import com.calnorel.SbApplication;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state; every member is static and each call reopens the preferences by name,
 * so every caller shares the single SharedPreferences instance Android keeps per file name.
 */
public class PreferenceUtils {

    /**
     * Log tag for the debug messages in getApiServer and saveApiServer; the catch blocks log under
     * the literal tag "Utils" instead.
     */
    private static final String TAG = PreferenceUtils.class.getSimpleName();

    /**
     * Read only by isPremium, getPremiumLevel, isBillingSupported and getUserType. When true,
     * those getters return the constants below and skip storage, while every setter still writes
     * to the stored file.
     */
    private static final boolean useInternalPrefs = false; // when true, the values below are used instead of the stored preferences
    /**
     * Fixed values returned by the matching getters while useInternalPrefs is true.
     */
    private static final Boolean internalIsPremium = false;
    private static final boolean internalIsBillingSupported = false;
    private static final PremiumLevel internalPremiumLevel = PremiumLevel.NONE;
    /**
     * getUserType uses this only when it is non-null, so while it is null the stored value is read
     * even with the switch on.
     */
    private static final UserTypeEnum internalUserType = null; 

    /**
     * Reports whether the installed package carries FLAG_DEBUGGABLE, read from its ApplicationInfo
     * at run time; a failed package lookup yields false.
     */
    public static boolean isDebuggable() {
        boolean debuggable = false;

        PackageManager pm = SbApplication.getAppContext().getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(SbApplication.getAppContext().getPackageName(), 0);
            // flags is a bitmask, so a non-zero AND means the debuggable bit is set, whatever
            // other bits are present.
            debuggable =  (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch(PackageManager.NameNotFoundException e) {
            /*debuggable variable will remain false*/
        }
  
        return debuggable;
    }

    /**
     * Address returned when no server was ever stored, and substituted by sanitizeApiServer when
     * an empty value is saved; it ends in a slash, like every value saveApiServer writes.
     */
    public static final String DEFAULT_API_SERVER = "https://openapi.example/";

    /**
     * Convenience form using the application context; logs the resolved address at debug level
     * before returning it.
     */
    public static String getApiServer() {
        String apiServer = getApiServer(SbApplication.getAppContext());
        Log.d(TAG, "getApiServer returning " + apiServer);
        return apiServer;
    }

    /**
     * Returns the stored server, or DEFAULT_API_SERVER when the key was never written; values
     * written through saveApiServer end in '/'.
     */
    public static String getApiServer(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        String apiServer = settings.getString("OPENAPI_SERVER", DEFAULT_API_SERVER);

        return apiServer;
    }

    public static boolean saveApiServer(String apiServer) {
        return saveApiServer(SbApplication.getAppContext(), apiServer);
    }

    /**
     * Normalizes the address, then writes it with commit() instead of apply(), so the call blocks
     * until the write finishes and returns commit's result, true when the value reached storage.
     */
    public static boolean saveApiServer(Context context, String apiServer) {
        apiServer = sanitizeApiServer(apiServer);
        Log.d(TAG, "saveApiServer: " + apiServer);
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        boolean hasChanged = settings.edit().putString("OPENAPI_SERVER", apiServer).commit();

        return hasChanged;
    }

    /**
     * Appends a slash only when one is missing, so "a/" is kept as is and "a" becomes "a/"; no
     * other part of the address is changed.
     */
    private static String sanitizeApiServer(String apiServer) {
        if (TextUtils.isEmpty(apiServer)) {
            apiServer = DEFAULT_API_SERVER;
        } 
        else {
            if ( !apiServer.endsWith("/") ) {
                apiServer += "/";
            }
        }
        return apiServer;
    }

    /**
     * These Boolean wrappers compare getPremiumLevel's result with ==, so when a failed read
     * returns null they yield false rather than throwing.
     */
    public static Boolean isSBSilver() {
        return getPremiumLevel(SbApplication.getAppContext()) == PremiumLevel.SILVER;
    }
    public static Boolean isSBGold() {
        return getPremiumLevel(SbApplication.getAppContext()) == PremiumLevel.GOLD;
    }
    /**
     * True for either paid tier; NONE, null and any other level give false.
     */
    public static Boolean isSBPro() {
        PremiumLevel premiumLevel = getPremiumLevel(SbApplication.getAppContext());
        return premiumLevel == PremiumLevel.GOLD || premiumLevel == PremiumLevel.SILVER;
    }
    public static Boolean isPremium() {
        return isPremium(SbApplication.getAppContext());
    }
    /**
     * Returns the stored PREMIUM_KEY flag, or false when it is absent. Returns null if opening or
     * reading the file throws, so callers that unbox the result to boolean must handle null.
     */
    public static Boolean isPremium(Context context) {

        // Starts at false so that a null prefs reference leaves false, not null.
        Boolean isPremium = false;

        if (useInternalPrefs) {
            isPremium = internalIsPremium;
        } 
        else {
            try
            {
                // Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same file as the
                // methods that pass the constant.
                SharedPreferences prefs = context.getSharedPreferences("sb_preferences",
                    0);
                if (prefs != null) {
                    isPremium = prefs.getBoolean("PREMIUM_KEY", false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.i("Utils", e.getMessage() + "");
                // Null here tells a failed read apart from a stored false.
                isPremium = null;
            }
        }

        return isPremium;
    }

    public static void saveShowingMobileAds(boolean showingAds) {
        saveShowingMobileAds(SbApplication.getAppContext(), showingAds);
    }

    /**
     * Stores the ad-display flag; apply() makes the new value visible to readers at once while the
     * disk write happens later.
     */
    private static void saveShowingMobileAds(Context context, boolean showingAds) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences",
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("SHOWING_MOBILE_ADS", showingAds);
        editor.apply();
    }

    public static void savePremium(Boolean isPremium) {
        savePremium(SbApplication.getAppContext(), isPremium);
    }

    /**
     * putBoolean takes a primitive, so a null isPremium throws NullPointerException when it is
     * unboxed, before anything is written.
     */
    public static void savePremium(Context context, Boolean isPremium) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences",
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREMIUM_KEY", isPremium);
        editor.apply();
    }

    public static PremiumLevel getPremiumLevel() {
        return getPremiumLevel(SbApplication.getAppContext());
    }
    /**
     * Reads the level stored by name under PREMIUM_LEVEL_PREF_KEY, defaulting to NONE when the key
     * is absent.
     */
    public static PremiumLevel getPremiumLevel(Context context) {
        PremiumLevel premiumLevel = PremiumLevel.NONE;

        if (useInternalPrefs) {
            premiumLevel = internalPremiumLevel;
        } 
        else {
            try
            {
                SharedPreferences prefs = context.getSharedPreferences("sb_preferences",
                    0);
                if (prefs != null) {
                    String level = prefs.getString("PREMIUM_LEVEL_PREF_KEY", PremiumLevel.NONE.name());
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PremiumLevel constant, and the catch below turns that into a null return,
                    // not NONE.
                    premiumLevel = PremiumLevel.valueOf(level);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.i("Utils", e.getMessage() + "");
                // Null marks a failed or unparseable read; isSBSilver, isSBGold and isSBPro then
                // report false.
                premiumLevel = null;
            }
        }

        return premiumLevel;

    }
    public static void savePremiumLevel(PremiumLevel premiumLevel) {
        savePremiumLevel(SbApplication.getAppContext(), premiumLevel);
    }

    /**
     * Stores the enum's name() so getPremiumLevel can restore it with valueOf; null is stored as
     * NONE, so a later read returns NONE rather than null.
     */
    public static void savePremiumLevel(Context context, PremiumLevel premiumLevel) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences",
                0);
        SharedPreferences.Editor editor = settings.edit();
        if (premiumLevel != null) {
            editor.putString("PREMIUM_LEVEL_PREF_KEY", premiumLevel.name());
        } 
        else {
            editor.putString("PREMIUM_LEVEL_PREF_KEY", PremiumLevel.NONE.name());
        }
        editor.apply();
    }


    public static boolean isBillingSupported() {
        return isBillingSupported(SbApplication.getAppContext());
    }

    /**
     * Returns false both when the flag was never stored and when reading throws, so a read failure
     * looks the same as unsupported billing.
     */
    private static boolean isBillingSupported(Context context) {

        boolean billingSupported = false;

        if (useInternalPrefs) {
            billingSupported = internalIsBillingSupported;
        } 
        else {
            try
            {
                SharedPreferences prefs = context.getSharedPreferences("sb_preferences",
                    0);
                if (prefs != null) {
                    billingSupported = prefs.getBoolean("BILLING_PREF_KEY", false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.i("Utils", e.getMessage() + "");
            }
        }

        return billingSupported;

    }


    public static void saveBillingSupported(Boolean isBillingSupported) {
        saveBillingSupported(SbApplication.getAppContext(), isBillingSupported);
    }

    /**
     * A null isBillingSupported throws NullPointerException when unboxed for putBoolean.
     */
    private static void saveBillingSupported(Context context, Boolean isBillingSupported) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences",
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("BILLING_PREF_KEY", isBillingSupported);
        editor.apply();
    }


    /**
     * Writes the registration-pending flag; a null isPending throws NullPointerException when
     * unboxed.
     */
    private static void setGoogleRegistrationPending(Context context, Boolean isPending) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("GOOGLE_REG_PENDING_KEY", isPending);
        editor.apply();
    }

    /**
     * The public forms delegate to the private Context overloads with the application context, so
     * the null rules of those overloads carry through unchanged.
     */
    public static Boolean getGoogleRegistrationPending() {
        return getGoogleRegistrationPending(SbApplication.getAppContext());
    }

    public static void setGoogleRegistrationPending(Boolean isPending) {
        setGoogleRegistrationPending(SbApplication.getAppContext(), isPending);
    }

    /**
     * Returns the stored flag, or false when it is absent; null comes back only if opening or
     * reading the file throws.
     */
    private static Boolean getGoogleRegistrationPending(Context context) {

        Boolean isPending = null;

        try
        {
            SharedPreferences prefs = context.getSharedPreferences("sb_preferences",
                Context.MODE_PRIVATE);
            isPending = prefs.getBoolean("GOOGLE_REG_PENDING_KEY", false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("Utils", e.getMessage() + "");
        }

        return isPending;
    }


    public static UserTypeEnum getUserType() {
        return getUserType(SbApplication.getAppContext());
    }

    /**
     * Returns the internal constant when the switch is on and that constant is non-null. Otherwise
     * returns the stored type, or NONSTUDENT when nothing usable is stored. Returns null when the
     * stored name is not a UserTypeEnum constant or the read throws.
     */
    public static UserTypeEnum getUserType(Context context) {

        if (PreferenceUtils.useInternalPrefs && internalUserType != null) {
            return internalUserType;
        }

        UserTypeEnum userTypeEnum = UserTypeEnum.NONSTUDENT;

        try
        {
            SharedPreferences prefs = context.getSharedPreferences("sb_preferences",
                Context.MODE_PRIVATE);
            if (prefs != null) {
                String s = prefs.getString("PROFILE_USER_TYPE",
                    null);
                // A missing key (null) and an empty string both keep the NONSTUDENT default and
                // never reach valueOf, where "" would throw.
                if (!StringUtils.isNullOrEmpty(s)) {
                    userTypeEnum = UserTypeEnum.valueOf(s);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("Utils", e.getMessage() + "");
            userTypeEnum = null;
        }

        return userTypeEnum;
    }

    public static void saveUserType(UserTypeEnum userType) {
        saveUserType(SbApplication.getAppContext(), userType);
    }

    /**
     * Null is stored as NONSTUDENT, the same default getUserType uses for a missing value.
     */
    public static void saveUserType(Context context, UserTypeEnum userType) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (userType != null) {
            editor.putString("PROFILE_USER_TYPE", userType.name());
        } 
        else {
            editor.putString("PROFILE_USER_TYPE", UserTypeEnum.NONSTUDENT.name());
        }
        editor.apply();
    }


    /**
     * Stores the count as given, with no range check.
     */
    private static void setOverdueRemindersCount(Context context, int overdueRemindersCount) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("OVERDUE_REMINDERS_COUNT", overdueRemindersCount);
        editor.apply();
    }

    public static int getOverdueRemindersCount() {
        return getOverdueRemindersCount(SbApplication.getAppContext());
    }

    public static void setOverdueRemindersCount(int overdueRemindersCount) {
        setOverdueRemindersCount(SbApplication.getAppContext(), overdueRemindersCount);
    }

    /**
     * Returns 0 for a missing key and when reading throws; a key holding a non-int value makes
     * getInt throw ClassCastException, which also lands in the catch.
     */
    private static int getOverdueRemindersCount(Context context) {

        int overdueRemindersCount = 0;

        try
        {
            SharedPreferences prefs = context.getSharedPreferences("sb_preferences",
                Context.MODE_PRIVATE);
            overdueRemindersCount = prefs.getInt("OVERDUE_REMINDERS_COUNT",
                0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("Utils", e.getMessage() + "");
        }

        return overdueRemindersCount;
    }


    private static void setUnreadMessageCount(Context context, int unreadMessages) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("UNREAD_MESSAGE_COUNT", unreadMessages);
        editor.apply();
    }

    public static int getUnreadMessageCount() {
        return getUnreadMessageCount(SbApplication.getAppContext());
    }

    public static void setUnreadMessageCount(int unreadMessages) {
        setUnreadMessageCount(SbApplication.getAppContext(), unreadMessages);
    }

    /**
     * Follows getOverdueRemindersCount: 0 for a missing key or for any failure while reading.
     */
    private static int getUnreadMessageCount(Context context) {

        int unreadMessages = 0;

        try
        {
            SharedPreferences prefs = context.getSharedPreferences("sb_preferences",
                Context.MODE_PRIVATE);
            unreadMessages = prefs.getInt("UNREAD_MESSAGE_COUNT",
                0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("Utils", e.getMessage() + "");
        }

        return unreadMessages;
    }

    public static int getDraftsCount() {
        return getDraftsCount(SbApplication.getAppContext());
    }

    /**
     * Unlike the counters above, this read has no try/catch, so a failure to open the file or a
     * wrongly typed value reaches the caller; 0 is returned when the key is absent.
     */
    private static int getDraftsCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return prefs.getInt("NAV_DRWR_DRAFTS_CNT", 0);
    }

    public static void saveDraftsCount(int draftsCount) {
        saveDraftsCount(SbApplication.getAppContext(), draftsCount);
    }

    /**
     * Written through a chained edit and applied asynchronously, like saveUnfiledCount below.
     */
    private static void saveDraftsCount(Context context, int draftsCount) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        prefs.edit().putInt("NAV_DRWR_DRAFTS_CNT", draftsCount).apply();
    }

    public static int getUnfiledCount() {
        return getUnfiledCount(SbApplication.getAppContext());
    }

    /**
     * Returns 0 when no unfiled count was saved; like getDraftsCount, it lets exceptions
     * propagate.
     */
    private static int getUnfiledCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return prefs.getInt("NAV_DRWR_UNFILED_CNT", 0);
    }

    public static void saveUnfiledCount(int unfiledCount) {
        saveUnfiledCount(SbApplication.getAppContext(), unfiledCount);
    }

    private static void saveUnfiledCount(Context context, int unfiledCount) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        prefs.edit().putInt("NAV_DRWR_UNFILED_CNT", unfiledCount).apply();
    }

    public static String getToken() {
        return getToken(SbApplication.getAppContext());
    }

    /**
     * Returns the stored token, treating a stored empty string as absent so callers need only a
     * null check. Also returns null after clearToken and when reading throws.
     */
    public static String getToken(Context context) {

        String token = null;
        try
        {
            SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
            token = prefs.getString("TOKEN", null);

            if (StringUtils.isNullOrEmpty(token))
            {
                token = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("Utils", e.getMessage() + "");
        }

        return token;
    }

    /**
     * Removes the key instead of writing an empty value, so getToken returns null afterwards; it
     * always uses the application context, as there is no Context overload.
     */
    public static void clearToken() {
        SharedPreferences settings = SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("TOKEN");
        editor.apply();
    }

    /**
     * Passing null to putString is equivalent to removing the key, so saveToken(null) has the same
     * effect as clearToken().
     */
    public static void saveToken(String token) {
        SharedPreferences settings = SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("TOKEN", token);
        editor.apply();
    }

    /**
     * Returns the stored id, or -1 when none was saved. Each successful read also reports the id,
     * -1 included, to Crashlytics as the user identifier.
     */
    public static int getUserId(Context context) {

        int userId = -1;

        try
        {
            SharedPreferences prefs = context.getSharedPreferences("sb_preferences",
                0);
            userId = prefs.getInt("USER_ID",
                -1);

            // Runs inside the try, so if Crashlytics throws, the exception is logged and the id
            // read above is still returned.
            Crashlytics.setUserIdentifier(String.valueOf(userId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("Utils", e.getMessage() + "");
        }

        return userId;
    }

    /**
     * Saves with apply(), then tags Crashlytics reports with the same id, so the crash identifier
     * follows the stored user.
     */
    public static void saveUserId(int userId) {
        SharedPreferences settings = SbApplication.getAppContext().getSharedPreferences("sb_preferences", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("USER_ID", userId);
        editor.apply();

        Crashlytics.setUserIdentifier(String.valueOf(userId));
    }

    public static String getUserDisplayName() {
        return getUserDisplayName(SbApplication.getAppContext());
    }

    /**
     * Returns null when no display name was stored, unlike the first and last name getters, which
     * default to "".
     */
    private static String getUserDisplayName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return prefs.getString("USER_DISPLAY_NAME", null);
    }

    public static void saveUserDisplayName(String displayName) {
        saveUserDisplayName(displayName, SbApplication.getAppContext());
    }

    private static void saveUserDisplayName(String displayName, Context context) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("USER_DISPLAY_NAME", displayName);
        editor.apply();
    }

    public static String getUserFirstName() {
        return getUserFirstName(SbApplication.getAppContext());
    }

    private static String getUserFirstName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return prefs.getString("USER_FIRST_NAME", "");
    }

    public static void saveUserFirstName(String firstName) {
        saveUserFirstName(SbApplication.getAppContext(), firstName);
    }

    private static void saveUserFirstName(Context context, String firstName) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        prefs.edit().putString("USER_FIRST_NAME", firstName).apply();
    }


    public static String getUserLastName() {
        return getUserLastName(SbApplication.getAppContext());
    }

    private static String getUserLastName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return prefs.getString("USER_LAST_NAME", "");
    }

    public static void saveUserLastName(String lastName) {
        saveUserLastName(SbApplication.getAppContext(), lastName);
    }

    private static void saveUserLastName(Context context, String lastName) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        prefs.edit().putString("USER_LAST_NAME", lastName).apply();
    }


    /**
     * Stores the sync-running flag; a null isRunning throws NullPointerException when unboxed.
     */
    public static void saveSyncServiceRunning(Context context, Boolean isRunning) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("SYNC_RUNNING", isRunning);
        editor.apply();
    }

    /**
     * Returns false until setDefaultPreferences has stored true.
     */
    public static boolean defaultPreferencesSet(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean("DEFAULT_PREFERENCES_SET", false);
    }

    public static void setDefaultPreferences(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("DEFAULT_PREFERENCES_SET", value);
        editor.apply();
    }

    /**
     * Returns null when no registration key has been stored.
     */
    public static String getGcmRegistrationKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return prefs.getString("GCM_REGISTRATION_KEY", null);
    }

    public static void setGcmRegistrationKey(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("GCM_REGISTRATION_KEY", value);
        editor.apply();
    }

    /**
     * Returns false until setGcmRegistrationPending has stored true.
     */
    public static boolean isGcmRegistrationPending(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean("GCM_REGISTRATION_PENDING", false);
    }

    public static void setGcmRegistrationPending(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("GCM_REGISTRATION_PENDING", value);
        editor.apply();
    }

    /**
     * Returns false unless saveWifiOnlySync has stored true.
     */
    public static boolean isWifiSyncOnly() {
        return isWifiSyncOnly(SbApplication.getAppContext());
    }

    private static boolean isWifiSyncOnly(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean("WIFI_ONLY_SYNC", false);
    }

    public static void saveWifiOnlySync(boolean value) {
        saveWifiOnlySync(SbApplication.getAppContext(), value);
    }

    private static void saveWifiOnlySync(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("WIFI_ONLY_SYNC", value);
        editor.apply();
    }

    /**
     * Reads the configured max space from the default preferences store, not sb_preferences, under
     * a key name held in a string resource. The setting is stored as a String, so it is parsed and
     * halved with integer division: the default "250" gives 125, and "251" also gives 125.
     */
    public static int getMaxImageCacheSize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                SbApplication.getAppContext());
        // Integer.parseInt throws NumberFormatException if the stored string is not a decimal
        // integer, and nothing here catches it.
        return Integer.parseInt(prefs.getString(SbApplication.getAppContext().getString(R.string.key_preference_max_space),
                "250")) / 2; // half of the configured max space
    }

    /**
     * Computes the same value as getMaxImageCacheSize, so the two halves never add up to more than
     * the configured value: 251 gives 125 + 125 = 250.
     */
    public static int getMaxJsonCacheSize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                SbApplication.getAppContext());
        return Integer.parseInt(prefs.getString(SbApplication.getAppContext().getString(R.string.key_preference_max_space),
                "250")) / 2;  // half of the configured max space
    }

    public static void saveReferrerParams(final String referrerParams) {
        saveReferrerParams(SbApplication.getAppContext(), referrerParams);
    }

    public static void saveReferrerParams(Context context, final String referrerParams) {
        // store the raw referrer params string under KEY_REFERRER;
        //   if utm_content holds a positive document id, store it separately under KEY_REFERRAL_DOCUMENT_ID

        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The raw string is written even when it carries no document id; a null string removes the
        // key, since putString(null) acts as remove.
        editor.putString(KEY_REFERRER, referrerParams);

        // The label only scopes the parse variables; nothing breaks out of it, so apply() below
        // always runs.
        parseReferrerIntoDocumentId:
        {
            // A null filter keeps every parameter. Example: "utm_source=a&utm_content=42" yields
            // utm_content "42", which is stored as referral document id 42.
            Map<String, String> refDataMap = parseParamsString(referrerParams, null);
            if ( refDataMap.containsKey("utm_content") ) {
                String docIdStr = refDataMap.get("utm_content");
                int refDocId = Utils.tryParseIntDefZero(docIdStr);
                // Only ids above zero are stored; a zero or negative result leaves any earlier
                // stored document id in place, since nothing is removed.
                if ( refDocId > 0 ) {
                    editor.putInt(KEY_REFERRAL_DOCUMENT_ID, refDocId);
                }
            }

        }

        // The raw string and the id go out in a single apply(), so they are written together.
        editor.apply();
    }

    /**
     * One-shot read that returns the stored referral document id and removes it, so a second call
     * returns -1; -1 also means no id was saved.
     */
    public static int getAndDeleteReferralDocId(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);

        int ret = prefs.getInt(KEY_REFERRAL_DOCUMENT_ID, -1);
        // Only values above zero are removed, and saveReferrerParams only stores values above
        // zero.
        if ( ret > 0 ) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(KEY_REFERRAL_DOCUMENT_ID);
            editor.apply();
        }

        return ret;
    }

    public static Map<String, String> getReferrerParams(String... params) {
        return getReferrerParams(SbApplication.getAppContext(), params);
    }

    /**
     * Turns the varargs into a set filter. A call with no names still passes an empty, non-null
     * array, so the else branch runs only when the caller passes an explicit null array.
     */
    public static Map<String, String> getReferrerParams(Context context, String... params) {

        Map<String, String> ret;
        if ( params != null ) {
            Set<String> paramsList = new HashSet<>();
            Collections.addAll(paramsList, params);

            ret = getReferrerParams(context, paramsList);
        }
        else {
            // Resolves to this same varargs method with an empty array, which then takes the first
            // branch with an empty set and so returns every stored parameter.
            ret = getReferrerParams(context);
        }

        return ret;
    }

    public static Map<String, String> getReferrerParams(Collection<String> params) {
        return getReferrerParams(SbApplication.getAppContext(), params);
    }

    /**
     * Returns the immutable Collections.emptyMap() when no referrer string is stored; otherwise
     * returns a new HashMap from parseParamsString, so the result may or may not be mutable.
     */
    private static Map<String, String> getReferrerParams(Context context, Collection<String> params) {

        Map<String, String> params_map = Collections.emptyMap();

        String refParamsStr = getReferrerParamsString(context);
        if ( !TextUtils.isEmpty(refParamsStr) ) {
            params_map = parseParamsString(refParamsStr, params);
        }

        return params_map;
    }

    public static String getReferrerParamsString() {
        return getReferrerParamsString(SbApplication.getAppContext());
    }

    /**
     * Turns both a missing key and a null store into "", so callers only test for emptiness.
     */
    private static String getReferrerParamsString(Context context) {
        String retstr = "";

        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        if ( prefs != null ) {
            retstr = prefs.getString(KEY_REFERRER, null);
        }
        if ( retstr == null ) retstr = "";

        return retstr;
    }

    /**
     * Parses a query-style string into a map without URL-decoding keys or values; a null or empty
     * filter keeps every key, and any other filter keeps only the keys it contains.
     */
    private static Map<String, String> parseParamsString(String refParamsStr, Collection<String> filter) {
        boolean isFilter = (filter != null && !filter.isEmpty());

        Map<String, String> params_map = new HashMap<>();
        if (refParamsStr != null) {
            // Example: "a=1&b&c=2" splits into "a=1", "b" and "c=2", giving {a=1, b="", c=2}; a
            // repeated key keeps its last value because put overwrites.
            String[] params = refParamsStr.split("&");
            for (String keyValString : params) {
                String[] keyVal = keyValString.split("=");
                // String.split drops trailing empty strings, so a bare "=" piece yields an empty
                // array and is skipped here; split never returns null.
                if (keyVal == null || keyVal.length == 0) continue;

                String key = keyVal[0];
                String val = "";
                // A piece with no '=' keeps "" as its value.
                if (keyVal.length > 1) val = keyVal[1];


                // A piece like "=5" gives the empty key "" with value "5", which is kept when
                // there is no filter.
                if (!isFilter || filter.contains(key)) params_map.put(key, val);
            }
        }
        return params_map;
    }

    public static void clearReferrerParams() {
        clearReferrerParams(SbApplication.getAppContext());
    }

    /**
     * Removes only the raw referrer string; a stored referral document id stays until
     * getAndDeleteReferralDocId consumes it.
     */
    public static void clearReferrerParams(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(KEY_REFERRER);
            editor.apply();
        }
    }

    /**
     * Key names used by the referrer save, read and clear methods above, so they all address the
     * same entries.
     */
    private static final String KEY_REFERRER = "REFERRER";
    private static final String KEY_REFERRAL_DOCUMENT_ID = "REFERRAL_DOCUMENT_ID";

    public static void saveLastUsedApp(String invitePackage, String inviteActivity) {
        saveLastUsedApp(SbApplication.getAppContext(),invitePackage,inviteActivity);
    }
    /**
     * Both names go into one chained edit, so the package and activity names are updated together
     * by a single apply().
     */
    private static void saveLastUsedApp(Context context, String invitePackage, String inviteActivity) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        prefs.edit().putString("LAST_USED_INVITE_PACKAGE", invitePackage).putString("LAST_USED_INVITE_ACTIVITY_NAME", inviteActivity).apply();
    }
    /**
     * These getSharedPrefValue overloads read the default preferences store, not sb_preferences,
     * and return defValue without touching storage when context is null.
     */
    public static int getSharedPrefValue( Context context, String searchKey, int defValue) {
        SharedPreferences mSharedPrefs = null;
        int sharedPrefsValue = defValue;
        if ( context != null ) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences( context );
            // getInt throws ClassCastException if the key holds a non-int value, and it is not
            // caught here.
            sharedPrefsValue = mSharedPrefs.getInt( searchKey, defValue );
        }
        return sharedPrefsValue;
    }

    public static boolean getSharedPrefValue( Context context, String searchKey, boolean defValue) {
        SharedPreferences mSharedPrefs = null;
        boolean sharedPrefsValue = defValue;
        if ( context != null ) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences( context );
            sharedPrefsValue = mSharedPrefs.getBoolean(  searchKey, defValue );
        }
        return sharedPrefsValue;
    }

    public static String getSharedPrefValue( Context context, String searchKey, String defValue) {
        SharedPreferences mSharedPrefs = null;
        String sharedPrefsValue = defValue;
        if ( context != null ) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences( context );
            sharedPrefsValue = mSharedPrefs.getString( searchKey, defValue );
        }
        return sharedPrefsValue;
    }

    /**
     * Returns null when context is null, and otherwise the stored set or a new empty HashSet;
     * under the SharedPreferences contract, a set returned from storage must not be modified in
     * place.
     */
    public static Set<String> getSharedPrefValue( Context context, String searchKey) {
        SharedPreferences mSharedPrefs = null;
        Set<String> sharedPrefsValue = null;
        if ( context != null ) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences( context );
            sharedPrefsValue = mSharedPrefs.getStringSet( searchKey, new HashSet<String>() );
        }
        return sharedPrefsValue;
    }

    /**
     * These writeSharedPrefValue overloads write to the default store through getPrefsEditor and
     * do nothing when context is null.
     */
    public static void writeSharedPrefValue( Context context, String searchKey,
                                             String value)
    {
        SharedPreferences.Editor mSharedPrefsEditor = null;
        if ( context != null ) {
            mSharedPrefsEditor = getPrefsEditor( context );
            mSharedPrefsEditor.putString(searchKey, value);
            mSharedPrefsEditor.apply();
        }
    }

    public static void writeSharedPrefValue( Context context, String searchKey,
                                             int value)
    {
        SharedPreferences.Editor mSharedPrefsEditor = null;
        if ( context != null ) {
            mSharedPrefsEditor = getPrefsEditor( context );
            mSharedPrefsEditor.putInt(searchKey, value);
            mSharedPrefsEditor.apply();
        }
    }

    public static void writeSharedPrefValue( Context context, String searchKey,
                                             boolean value)
    {
        SharedPreferences.Editor mSharedPrefsEditor = null;
        if ( context != null ) {
            mSharedPrefsEditor = getPrefsEditor( context );
            mSharedPrefsEditor.putBoolean(searchKey, value);
            mSharedPrefsEditor.apply();
        }
    }

    /**
     * putStringSet with a null value removes the key.
     */
    public static void writeSharedPrefValue( Context context, String searchKey,
                                             Set<String> value)
    {
        SharedPreferences.Editor mSharedPrefsEditor = null;
        if ( context != null ) {
            mSharedPrefsEditor = getPrefsEditor( context );
            mSharedPrefsEditor.putStringSet(searchKey, value);
            mSharedPrefsEditor.apply();
        }
    }

    /**
     * Returns a fresh editor on each call; nothing is written until the caller applies or commits
     * it.
     */
    private static SharedPreferences.Editor getPrefsEditor( Context context )
    {
        SharedPreferences mSharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mSharedPrefsEditor =
                    mSharedPrefs.edit();
        return mSharedPrefsEditor;
    }

    public static String getLastUsedInvitePackage() {
        return getLastUsedInvitePackage(SbApplication.getAppContext());
    }
    /**
     * Returns "" when no invite package was saved; getLastUsedInviteActivityName below does the
     * same for the activity name.
     */
    private static String getLastUsedInvitePackage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return prefs.getString("LAST_USED_INVITE_PACKAGE", "");
    }


    public static String getLastUsedInviteActivityName() {
        return getLastUsedInviteActivityName(SbApplication.getAppContext());
    }
    private static String getLastUsedInviteActivityName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return prefs.getString("LAST_USED_INVITE_ACTIVITY_NAME", "");
    }

    public static void clearAllPreferences() {clearAllPreferences(SbApplication.getAppContext());}
    /**
     * Clears every key in sb_preferences, including the token, user id, premium state and referrer
     * data. The default preferences store read by getMaxImageCacheSize and getSharedPrefValue is
     * left untouched.
     */
    public static void clearAllPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }
}

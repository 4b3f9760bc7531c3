package com.calnorel.util

import android.app.Activity
import android.content.Context

import com.google.android.gms.gcm.GoogleCloudMessaging
import com.calnorel.SbApplication
import com.calnorel.exception.SbException

import java.io.IOException

/**
 * Gcm Related utilties
 */
class GCMUtils private constructor() {

    companion object {

        /**
         * GCM sender ID (project number). Substitute your own sender ID here.
         */
        private val GCM_SENDER_ID = "YOUR_GCM_SENDER_ID"

        internal val TAG = GCMUtils::class.java.simpleName

        /**
         * Checks for Google Play Services and, if they are available and no
         * valid registration ID is stored, registers with GCM in the background.
         *
         * @param activity
         * activity from which handleGcm is called
         */
        fun handleGcm(activity: Activity) {
            // Check device for Play Services APK.

            if (StoreUtils.checkPlayServices(activity)) {
                val regId = getRegistrationId(activity)
                // An empty id means either that no registration exists or that the stored one
                // belongs to another app version.
                if (regId.length == 0) {
                    registerInBackground(activity)
                }
            } else {
                Log.d(TAG, "Logging: No valid Google Play Services ")
            }

        }

        /**
         * Gets the current registration Id for application on GCM service, if
         * there is one.
         *
         *
         * If result is empty, the app needs to register.
         *
         * @return registration Id, or empty string if there is no existing
         * registration Id.
         */
        private fun getRegistrationId(context: Context): String {
            // Private preferences file (mode 0 is MODE_PRIVATE) named after this class.
            // storeRegistrationId writes to the same file.
            val prefs = context
                    .getSharedPreferences(TAG, 0)
            // The default is "", so getString cannot return null here.
            var registrationId = prefs.getString(PROPERTY_REG_ID, "")!!
            if (registrationId.length == 0) {
                Log.i(TAG, "Registration not found.")
                return ""
            }
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            val registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                    Integer.MIN_VALUE)
            val currentVersion = Utils.getAppVersion(context)
            if (registeredVersion != currentVersion) {
                Log.i(TAG, "App version changed.")
                return ""
            }
            return registrationId
        }

        /**
         * Registers the application with GCM servers asynchronously.
         *
         *
         * Stores the registration ID and the app versionCode in the application's
         * shared preferences.
         */
        private fun registerInBackground(context: Context) {
            // gcm.register is a blocking network call, so it runs off the calling thread.
            object : Thread() {
                override fun run() {
                    try {
                        val gcm = GoogleCloudMessaging
                                .getInstance(context)
                        val regId = gcm.register(GCM_SENDER_ID)
                        val msg = "Device registered, registration ID = " + regId
                        Log.d(TAG, msg)

                        // sendRegistrationIdToBackend catches SbException itself, so the id is
                        // stored locally even when the backend call fails. Later handleGcm calls
                        // then skip registering.
                        sendRegistrationIdToBackend(regId)

                        // Persist the regID - no need to register again.
                        storeRegistrationId(context, regId)
                    } catch (ex: IOException) {
                        Log.e(TAG, "GCM registration failed: " + ex.message)
                    }

                }
            }.start()
        }

        /**
         * Registers the device with the backend and, on success, saves the
         * registration ID as the GCM registration key.
         */
        internal fun sendRegistrationIdToBackend(registrationId: String?) {

            try {
                if (registrationId != null) {
                    val success = LoginUtils.registerDevice(PreferenceUtils
                            .getToken(), registrationId)

                    // The GCM registration key is saved only when the backend reports success.
                    if (success)
                        PreferenceUtils.setGcmRegistrationKey(SbApplication
                                .getAppContext(), registrationId)
                }
            } catch (e: SbException) {
                Log.e(TAG, "Unable to register device " + registrationId)
            }

        }

        /**
         * Stores the registration ID and the app versionCode in the
         * application's {@code SharedPreferences}.
         *
         * @param context
         * application's context.
         * @param regId
         * registration ID
         */
        internal fun storeRegistrationId(context: Context, regId: String) {
            val appVersion = Utils.getAppVersion(context)
            Log.i(TAG, "Saving regId on app version " + appVersion)
            val prefs = context
                    .getSharedPreferences(TAG, 0)
            val editor = prefs.edit()
            editor.putString(PROPERTY_REG_ID, regId)
            // The id and the version go into one editor, so apply() writes them together,
            // asynchronously.
            editor.putInt(PROPERTY_APP_VERSION, appVersion).apply()
        }

        /**
         * Property Reg Id
         */
        private val PROPERTY_REG_ID = "registration_id"
        /**
         * property name for app version
         */
        private val PROPERTY_APP_VERSION = "appVersion"

    }

}

/*
 * Fetches the user's privacy settings through the Settings API, with the session token as its only
 * input.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.detail.UserPrivacyLevel;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Settings;

import java.util.Map;

/**
 * Loads the user's privacy settings, keyed by UserPrivacyType name.
 */
public class PrivacySettingsLoader extends SbAsyncTaskLoader<Map<String, UserPrivacyLevel>> {

    private final String token;

    public PrivacySettingsLoader(Context context, String token) {
        super(context, true);
        this.token = token;
    }

    @Override
    public Map<String, UserPrivacyLevel> load() throws SbException {
        // The map is returned as Settings.getPrivacySettings gives it, with no filtering here; an
        // SbException is thrown out of load().
        return Settings.getPrivacySettings(token);
    }
}

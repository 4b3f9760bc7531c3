/*
 * Wraps the user preferences endpoint: a GET without a preference type returns all preferences as
 * a map, a GET with one returns that single value as a string, and a POST with a value stores it.
 */
package com.calnorel.openapi;

import com.sb.data.client.user.detail.UserPreferenceType;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.Map;

/**
 * Handles all synchronous/restful calls to the user preferences API.
 */
public class UserPreferences extends SbAbstractOpenApi {

    public static Map<UserPreferenceType, String> getUserPreferences(String token)
            throws SbException {
        String method = "user/preferences.{format}?token={token}";
        // The response is read as a raw Map, so its key and value types are not checked here.
        return new SbGetRequest().execute(method, Map.class, "json", token);
    }

    public static String getUserPreference(String token, UserPreferenceType preference)
            throws SbException {
        String method = "user/preferences.{format}?token={token}&userPreferenceType={preference}";
        // The preference is sent by its enum name, with the arguments in the placeholder order of
        // the template.
        return new SbGetRequest().execute(method, String.class, "json", token,
                preference.name());
    }

    public static boolean setUserPreference(String token, UserPreferenceType preference,
            String value) throws SbException {
        String method =
                "user/preferences.{format}?token={token}&userPreferenceType={preference}&value={value}";
        return ok(new SbPostRequest().execute(method, String.class, "json", token,
                preference.name(), value));
    }
}

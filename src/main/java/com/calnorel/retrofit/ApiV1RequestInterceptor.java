/*
 * Retrofit request interceptor that adds the stored token, a fixed "ANDROID" application name, and
 * the major and minor version values read from manifest metadata as headers on each request.
 */
package com.calnorel.retrofit;

import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;

import retrofit.RequestInterceptor;

public class ApiV1RequestInterceptor implements RequestInterceptor {

    private String verMajor;
    private String verMinor;
    private String verPatch;
    private String versionString;

    public ApiV1RequestInterceptor() {}

    @Override
    public void intercept(RequestFacade request) {

        // The metadata is read again on every intercept, so these fields hold the values from the
        // latest request.
        verMajor = Utils.getManifestMetadata("ver_major");
        verMinor = Utils.getManifestMetadata("ver_minor");
        verPatch = Utils.getManifestMetadata("bamboo_ver");
        if (verPatch == null || verPatch.equals("") || verPatch.equals("0"))
            versionString = String.format("%s.%s", verMajor, verMinor);
        else
            versionString = String.format("%s.%s.%s", verMajor, verMinor, verPatch);

        request.addHeader("token", PreferenceUtils.getToken());
        request.addHeader("applicationName", "ANDROID");
        request.addHeader("verMajor", verMajor);
        request.addHeader("verMinor", verMinor);
    }
}

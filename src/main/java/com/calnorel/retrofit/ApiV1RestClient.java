package com.calnorel.retrofit;

import com.calnorel.util.PreferenceUtils;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Builds a fresh v1 client on every call, so a changed server setting applies to the next client.
 */
public class ApiV1RestClient {

    public static ApiV1RestService getApiV1Client() {
        // Unlike v2 there is no version suffix: the v1 paths sit directly under the server.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(PreferenceUtils.getApiServer())
                .setRequestInterceptor(new ApiV1RequestInterceptor())
                .setClient(new OkClient())
                .build();
        return restAdapter.create(ApiV1RestService.class);
    }
}

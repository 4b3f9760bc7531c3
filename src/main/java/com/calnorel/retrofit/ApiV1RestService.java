package com.calnorel.retrofit;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The v1 "openapi" calls made through Retrofit, relative to {@code getApiServer()}. Parameters
 * travel as a form-encoded body, as in the v1 login request.
 */
public interface ApiV1RestService {

    /** Joins the class or interest titled classInterest in the given family and group. */
    @FormUrlEncoded
    @POST("/user/class/add.json")
    void postAddClassInterest(@Field("title") String classInterest,
                              @Field("familyId") String familyId,
                              @Field("groupId") String groupId,
                              @Field("token") String token,
                              @Field("applicationName") String applicationName,
                              @Field("verMajor") String verMajor,
                              @Field("verMinor") String verMinor,
                              Callback<Object> callback);
}

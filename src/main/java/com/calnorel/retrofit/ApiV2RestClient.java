/*
 * Builds Retrofit clients for ApiV2RestService; the overloads differ only in the Gson setup used
 * to convert JSON. Every overload builds a fresh Gson and passes it to getRestAdapter, which
 * points the adapter at the stored API server with "v2" appended, adds the ApiV2RequestInterceptor
 * headers and uses an OkHttp client. Nothing is cached, so each call returns a new service backed
 * by a new adapter.
 */
package com.calnorel.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.calnorel.util.PreferenceUtils;

import java.lang.reflect.Type;
import java.util.Date;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ApiV2RestClient {

    /**
     * Date fields use Gson's built-in DateTypeAdapter.
     */
    public static ApiV2RestService getApiV2Client() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();
        return getRestAdapter(gson).create(ApiV2RestService.class);
    }

    public static ApiV2RestService getApiV2Client(boolean useDateLong) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                            throws JsonParseException {
                        return new Date(json.getAsJsonPrimitive().getAsLong());
                    }
                }).create();
        return getRestAdapter(gson).create(ApiV2RestService.class);
    }

    public static ApiV2RestService getApiV2Client(
            boolean useDateLong,
            Type type1, JsonDeserializer deserializer1, Type type2, JsonDeserializer deserializer2, Type type3, JsonDeserializer deserializer3) {
        // Combines the same millisecond Date handling with three caller-supplied deserializers,
        // registered in argument order.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    public Date deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context)
                            throws JsonParseException {
                        return new Date(json.getAsJsonPrimitive().getAsLong());
                    }
                })
                .registerTypeAdapter(type1, deserializer1)
                .registerTypeAdapter(type2, deserializer2)
                .registerTypeAdapter(type3, deserializer3)
                .create();
        return getRestAdapter(gson).create(ApiV2RestService.class);
    }

    /**
     * Uses only the given factory, so Date fields get no adapter registered here.
     */
    public static ApiV2RestService getApiV2Client(TypeAdapterFactory factory) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(factory)
                .create();
        return getRestAdapter(gson).create(ApiV2RestService.class);
    }

    /**
     * This and the following overloads register only the caller's deserializers, with no Date
     * adapter added.
     */
    public static ApiV2RestService getApiV2Client(Type type1, JsonDeserializer deserializer1) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(type1, deserializer1)
                .create();
        return getRestAdapter(gson).create(ApiV2RestService.class);
    }

    public static ApiV2RestService getApiV2Client(Type type1, JsonDeserializer deserializer1, Type type2, JsonDeserializer deserializer2) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(type1, deserializer1)
                .registerTypeAdapter(type2, deserializer2)
                .create();
        return getRestAdapter(gson).create(ApiV2RestService.class);
    }

    public static ApiV2RestService getApiV2Client(Type type1, JsonDeserializer deserializer1, Type type2, JsonDeserializer deserializer2, Type type3, JsonDeserializer deserializer3) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(type1, deserializer1)
                .registerTypeAdapter(type2, deserializer2)
                .registerTypeAdapter(type3, deserializer3)
                .create();
        return getRestAdapter(gson).create(ApiV2RestService.class);
    }

    public static ApiV2RestService getApiV2Client(Type type1, JsonDeserializer deserializer1, Type type2, JsonDeserializer deserializer2, Type type3, JsonDeserializer deserializer3, Type type4, JsonDeserializer deserializer4) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(type1, deserializer1)
                .registerTypeAdapter(type2, deserializer2)
                .registerTypeAdapter(type3, deserializer3)
                .registerTypeAdapter(type4, deserializer4)
                .create();
        return getRestAdapter(gson).create(ApiV2RestService.class);
    }

    private static RestAdapter getRestAdapter(Gson gson) {
        // The stored server address is joined directly to "v2", so a stored value ending in
        // "/api/" gives ".../api/v2", while one without a trailing slash gives ".../apiv2".
        return new RestAdapter.Builder()
                .setEndpoint(PreferenceUtils.getApiServer() + "v2")
                .setRequestInterceptor(new ApiV2RequestInterceptor())
                .setClient(new OkClient())
                .setConverter(new GsonConverter(gson))
                .build();
    }
}

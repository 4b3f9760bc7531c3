/*
 * Gson adapter that reads a Date from a JSON number counting milliseconds since the Unix epoch.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class DateMillisDeserializer implements JsonDeserializer<Date> {
    private final static String TAG = DateMillisDeserializer.class.getSimpleName();


    @Override
    public Date deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {

        // A value of 0 gives the epoch instant. A non-primitive element such as an object makes
        // getAsJsonPrimitive throw.
        return new Date(je.getAsJsonPrimitive().getAsLong());
    }
}

/*
 * Gson adapter that reads a DocumentKey from a JSON object, using only its id member and ignoring
 * all others.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.DocumentKey;

import java.lang.reflect.Type;

public class DocumentKeyDeserializer implements JsonDeserializer<DocumentKey> {

    private final static String TAG = DocumentKeyDeserializer.class.getSimpleName();

    @Override
    public DocumentKey deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {

        JsonObject jsonObject = je.getAsJsonObject();
        // This adapter expects an object such as {"id": 5}, which gives key 5, rather than a bare
        // number. A missing id throws.
        return new DocumentKey(jsonObject.get("id").getAsInt());

    }
}

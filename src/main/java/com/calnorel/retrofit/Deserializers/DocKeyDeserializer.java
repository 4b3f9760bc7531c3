/*
 * Gson adapter that builds a DocKey from a bare JSON number used directly as its id.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.DocKey;

import java.lang.reflect.Type;

public class DocKeyDeserializer implements JsonDeserializer<DocKey> {

    @Override
    public DocKey deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {

        DocKey docKey = new DocKey();
        // A numeric string such as "9" is parsed to 9 as well. An object element throws.
        docKey.setId(je.getAsInt());

        return docKey;
    }
}

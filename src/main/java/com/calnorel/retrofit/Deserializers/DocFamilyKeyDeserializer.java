/*
 * Gson adapter that builds a DocFamilyKey from a bare JSON number. The whole element is the id,
 * not a field inside an object.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.DocFamilyKey;

import java.lang.reflect.Type;

public class DocFamilyKeyDeserializer implements JsonDeserializer<DocFamilyKey>{

    @Override
    public DocFamilyKey deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {

        // getAsInt also accepts a numeric string such as "7". A JSON object here throws instead.
        Integer thisInt = je.getAsInt();
        DocFamilyKey docFamilyKey = new DocFamilyKey();
        docFamilyKey.setId(thisInt);

        return docFamilyKey;
    }
}

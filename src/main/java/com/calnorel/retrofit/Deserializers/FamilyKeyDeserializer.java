/*
 * Gson adapter that builds a FamilyKey from a bare JSON number used directly as its id.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.structure.FamilyKey;

import java.lang.reflect.Type;

public class FamilyKeyDeserializer implements JsonDeserializer<FamilyKey>{

    @Override
    public FamilyKey deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {

        FamilyKey familyKey = new FamilyKey();
        // A numeric string such as "7" is parsed to 7 as well. An object element throws.
        familyKey.setId(je.getAsInt());

        return familyKey;
    }
}

/*
 * Gson adapter that builds a FamilyDisplay from a JSON object whose network field is a plain
 * integer network id. id, title, size and network are read without checks and must be present.
 * subject may be JSON null; when given, it becomes a SubjectDisplay with id, name and shortName.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.SubjectDisplay;

import java.lang.reflect.Type;

public class FamilyDisplayDeserializer implements JsonDeserializer<FamilyDisplay>{

    private final static String TAG = FamilyDisplayDeserializer.class.getSimpleName();

    @Override
    public FamilyDisplay deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {

        JsonObject jsonObject = je.getAsJsonObject();
        FamilyDisplay familyDisplay = new FamilyDisplay(jsonObject.get("id").getAsInt());

        familyDisplay.setTitle(jsonObject.get("title").getAsString());
        familyDisplay.setSize(jsonObject.get("size").getAsInt());
        // network here is a number, so 3 gives NetworkKey 3. FamilyDisplayNetObjDeserializer
        // handles the form where network is an object.
        NetworkKey networkKey = new NetworkKey(jsonObject.get("network").getAsInt());
        familyDisplay.setNetwork(networkKey);

        // subject must appear, even if only as null, because get's result is used without a null
        // check.
        if (!jsonObject.get("subject").isJsonNull()) {
            JsonObject jsonObjectSubject = jsonObject.get("subject").getAsJsonObject();

            SubjectDisplay subjectDisplay = new SubjectDisplay(jsonObjectSubject.get("id").getAsInt());
            subjectDisplay.setName(jsonObjectSubject.get("name").getAsString());
            subjectDisplay.setShortName(jsonObjectSubject.get("shortName").getAsString());
            familyDisplay.setSubject(subjectDisplay);
        }

        return familyDisplay;
    }
}

/*
 * Gson adapter that builds a FamilyDisplay from a JSON object in which network is a nested object
 * rather than a number. It reads id, title and size directly and takes the network key from the
 * nested object's networkKey member. When subject is not JSON null, it builds a SubjectDisplay
 * from it.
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

public class FamilyDisplayNetObjDeserializer implements JsonDeserializer<FamilyDisplay>{

    private final static String TAG = FamilyDisplayNetObjDeserializer.class.getSimpleName();

    @Override
    public FamilyDisplay deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {

        JsonObject jsonObject = je.getAsJsonObject();
        FamilyDisplay familyDisplay = new FamilyDisplay(jsonObject.get("id").getAsInt());

        familyDisplay.setTitle(jsonObject.get("title").getAsString());
        familyDisplay.setSize(jsonObject.get("size").getAsInt());

        // network must be present but may be JSON null, which leaves the family without a network.
        // For example, {"networkKey": 8} gives NetworkKey 8.
        if (!jsonObject.get("network").isJsonNull()) {
            // here the network comes as an object holding its key
            JsonObject jsonObjectNetwork = jsonObject.get("network").getAsJsonObject();
            NetworkKey networkKey = new NetworkKey(jsonObjectNetwork.get("networkKey").getAsInt());
            familyDisplay.setNetwork(networkKey);
        }

        // Subject handling matches FamilyDisplayDeserializer: the key must exist, null skips it,
        // and id, name and shortName are all required inside.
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

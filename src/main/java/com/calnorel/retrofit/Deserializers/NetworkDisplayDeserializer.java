/*
 * Gson adapter that builds a NetworkDisplay from a JSON object. It takes the id from networkKey
 * and copies name, then maps type and subType onto their enums by name when they are not JSON
 * null.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.NetworkTypeEnum;

import java.lang.reflect.Type;

public class NetworkDisplayDeserializer implements JsonDeserializer<NetworkDisplay>{

    private final static String TAG = NetworkDisplayDeserializer.class.getSimpleName();

    @Override
    public NetworkDisplay deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {

        JsonObject jsonObject = je.getAsJsonObject();
        // networkKey and name have no checks, so both must be present. networkKey may also be a
        // numeric string.
        NetworkDisplay networkDisplay = new NetworkDisplay(jsonObject.get("networkKey").getAsInt());

        networkDisplay.setName(jsonObject.get("name").getAsString());

        // type and subType must be present. A null skips the enum, and a string naming no constant
        // makes valueOf throw IllegalArgumentException.
        if (!jsonObject.get("type").isJsonNull() && !jsonObject.get("type").isJsonNull()) {

            NetworkTypeEnum networkTypeEnum = NetworkTypeEnum.valueOf(jsonObject.get("type").getAsString());
            networkDisplay.setType(networkTypeEnum);
        }

        if (!jsonObject.get("subType").isJsonNull() && !jsonObject.get("subType").isJsonNull()) {

            NetworkSubTypeEnum networkSubTypeEnum =
                    NetworkSubTypeEnum.valueOf(jsonObject.get("subType").getAsString());
            networkDisplay.setSubType(networkSubTypeEnum);
        }

        return networkDisplay;
    }

}

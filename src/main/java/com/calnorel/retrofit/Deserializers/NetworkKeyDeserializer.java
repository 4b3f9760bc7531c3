/*
 * Gson adapter that reads a NetworkKey from a JSON object by its networkKey member, so
 * {"networkKey": 4} gives id 4.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.NetworkKey;

import java.lang.reflect.Type;

public class NetworkKeyDeserializer implements JsonDeserializer<NetworkKey>{

    private final static String TAG = NetworkKeyDeserializer.class.getSimpleName();

    @Override
    public NetworkKey deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {

        // A missing networkKey makes get return null, and the following getAsInt throws.
        // NetworkKeyDeserializerInt covers the bare-number form.
        JsonElement jeNetwork = je.getAsJsonObject().get("networkKey");
        NetworkKey networkKey = new NetworkKey();
        networkKey.setId(jeNetwork.getAsInt());

        return networkKey;
    }
}

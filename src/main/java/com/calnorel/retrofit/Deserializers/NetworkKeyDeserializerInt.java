/*
 * Gson adapter that reads a NetworkKey from a bare JSON number. It passes the number to the
 * NetworkKey constructor, where NetworkKeyDeserializer calls setId.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.NetworkKey;

import java.lang.reflect.Type;

public class NetworkKeyDeserializerInt  implements JsonDeserializer<NetworkKey>{

    private final static String TAG = NetworkKeyDeserializerInt.class.getSimpleName();

    @Override
    public NetworkKey deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {

        // A numeric string such as "4" is parsed too. An object element, the form
        // NetworkKeyDeserializer reads, throws here.
        Integer thisInt = je.getAsInt();
        return new NetworkKey(thisInt);
    }
}

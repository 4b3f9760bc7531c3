/*
 * Gson adapter that builds a GroupKey from a bare JSON number used directly as its id.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.structure.GroupKey;

import java.lang.reflect.Type;

public class GroupKeyDeserializer  implements JsonDeserializer<GroupKey> {

    @Override
    public GroupKey deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {

        // A numeric string such as "7" is parsed to 7 as well. An object element throws.
        Integer thisInt = je.getAsInt();
        GroupKey groupKey = new GroupKey();
        groupKey.setId(thisInt);

        return groupKey;
    }
}

/*
 * Gson adapter that builds a FolderKey from a bare JSON number used directly as its id.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.storage.FolderKey;

import java.lang.reflect.Type;

public class FolderKeyDeserializer implements JsonDeserializer<FolderKey> {

    @Override
    public FolderKey deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {

        FolderKey folderKey = new FolderKey();
        // A numeric string such as "7" is parsed to 7 as well. An object element throws.
        folderKey.setId(je.getAsInt());

        return folderKey;
    }
}

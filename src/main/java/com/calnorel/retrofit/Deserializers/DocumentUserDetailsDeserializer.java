/*
 * Gson adapter that builds a DocumentUserDetails from a JSON object but reads only its id. The id
 * is wrapped in a DocumentKey and set as the doc, and every other member is ignored.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.DocumentUserDetails;
import com.calnorel.util.StringUtils;

import java.lang.reflect.Type;

public class DocumentUserDetailsDeserializer implements JsonDeserializer<DocumentUserDetails> {

    private final static String TAG = DocumentUserDetailsDeserializer.class.getSimpleName();

    @Override
    public DocumentUserDetails deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {


        DocumentUserDetails documentUserDetails = new DocumentUserDetails();
        JsonObject jsonObject = je.getAsJsonObject();

        // The id is taken as a string and parsed, so 12 and "12" both yield key 12. An empty
        // string leaves doc unset. A non-numeric string throws NumberFormatException, and a
        // missing or null id throws as well.
        if (!(StringUtils.isNullOrEmpty(jsonObject.get("id").getAsString()))) {

            DocumentKey documentKey = new DocumentKey(Integer.parseInt(jsonObject.get("id").getAsString()));

            documentUserDetails.setDoc(documentKey);
        }

        return documentUserDetails;
    }

}

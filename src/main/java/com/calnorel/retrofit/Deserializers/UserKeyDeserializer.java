/*
 * Reads a UserKey from a bare JSON number, so a payload of 15 becomes a UserKey whose id is 15.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.user.UserKey;

import java.lang.reflect.Type;

public class UserKeyDeserializer implements JsonDeserializer<UserKey> {
  @Override
  public UserKey deserialize(final JsonElement je, final Type type,
                             final JsonDeserializationContext context)
      throws JsonParseException {

    UserKey userKey = new UserKey();
    // A JSON null or object here makes getAsInt throw rather than leave the id unset.
    userKey.setId(je.getAsInt());

    return userKey;
  }
}

/*
 * Reads a SubjectKey from a bare JSON value rather than an object, and the whole element becomes
 * the id.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.structure.SubjectKey;

import java.lang.reflect.Type;

public class SubjectKeyDeserializer implements JsonDeserializer<SubjectKey> {
  private static final String TAG = SubjectKeyDeserializer.class.getSimpleName();

  @Override
  public SubjectKey deserialize(final JsonElement je, final Type type,
                                final JsonDeserializationContext context)
      throws JsonParseException {
    SubjectKey subjectKey = new SubjectKey();
    // getAsInt also accepts a numeric string, so both 7 and "7" give id 7, while a JSON object or
    // null here throws.
    subjectKey.setId(je.getAsInt());

    return subjectKey;
  }
}

/*
 * Builds a SubjectDisplay from a JSON object by reading its id, shortName and name directly. None
 * of the three keys is checked, so each must be present: a missing one makes get return null and
 * the following getAs call throw a NullPointerException. The id is read first because
 * SubjectDisplay takes it in its constructor.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.structure.SubjectDisplay;

import java.lang.reflect.Type;

public class SubjectDisplayDeserializer implements JsonDeserializer<SubjectDisplay> {
  private static final String TAG = SubjectDisplayDeserializer.class.getSimpleName();

  @Override
  public SubjectDisplay deserialize(final JsonElement je, final Type type,
                                    final JsonDeserializationContext context)
      throws JsonParseException {

    final JsonObject jsonObject = je.getAsJsonObject();
    SubjectDisplay subjectDisplay = new SubjectDisplay(jsonObject.get("id").getAsInt());
    subjectDisplay.setShortName(jsonObject.get("shortName").getAsString());
    subjectDisplay.setName(jsonObject.get("name").getAsString());

    return subjectDisplay;


  }
}

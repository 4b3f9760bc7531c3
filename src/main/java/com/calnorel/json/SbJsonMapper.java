package com.calnorel.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Jackson mapper class to be used by all clients. Provides single helper methods to translate to and from JSON.
 */
public class SbJsonMapper {

  private static final String TAG = SbJsonMapper.class.getSimpleName();
  private static ObjectMapper mapper = null;  
  
  static {
    mapper = new ObjectMapper();
    mapper.setVisibilityChecker(mapper.getSerializationConfig()
        .getDefaultVisibilityChecker().withFieldVisibility(JsonAutoDetect.Visibility.NONE).withGetterVisibility(JsonAutoDetect.Visibility.NONE)
        .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE).withSetterVisibility(JsonAutoDetect.Visibility.NONE)
        .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
    mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    // Type ids are taken only for the app's own data classes, collections, dates and numbers.
    mapper.activateDefaultTyping(BasicPolymorphicTypeValidator.builder().allowIfSubType("com.sb.")
        .allowIfSubType("com.calnorel.").allowIfSubType("java.util.").allowIfSubType("java.math.")
        .allowIfSubTypeIsArray().build(), ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.WRAPPER_OBJECT);
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
  }

  /**
   * Preloads the ObjectMapper by translating a dummy JSON string
   */
  public static void preload() {
    try {
      jsonToObject(SbApplication.getAppContext().getString(R.string.dummy_backpack_json), List.class);
    } catch (Exception ex) {
      Log.e(TAG, "preload error", ex);
    }
  }
  
  /**
   * Translates a JSON string back to the type given
   * 
   * @param <T> The type to serialize to
   * @param srcJson The JSON formatted source string
   * @param type The type to serialize to
   * @return The serialized java object
   */
  public static <T> T jsonToObject(String srcJson, Class<T> type) throws IOException, JsonParseException, JsonMappingException {
    T returnValue = null;
    try {
      returnValue = mapper.readValue(srcJson, type);
    } catch (Exception ex) {
      Log.d("JSON exception: ", ex.toString());
      if (ex instanceof JsonMappingException) {
        throw (JsonMappingException) ex;
      } else if (ex instanceof JsonParseException) {
        throw (JsonParseException) ex;
      }
    }
    return returnValue;
  }
  
  /**
   * Translates an object into a JSON string representation
   * 
   * @return The JSON string representation
   */
  public static String objectToJson(Object data, boolean indentOutput) throws IOException, JsonGenerationException, JsonMappingException {
    return indentOutput ? mapper.writer().withDefaultPrettyPrinter().writeValueAsString(data) : mapper.writeValueAsString(data); 
  }
  
}

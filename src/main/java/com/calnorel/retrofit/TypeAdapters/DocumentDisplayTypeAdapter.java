/*
 * Reads a DocumentDisplay from a JSON stream, keeping only its id and blurredURL and skipping
 * every other member. Writing ignores the value and always emits an empty object. The class
 * extends the raw TypeAdapter, which is why write takes an Object.
 */
package com.calnorel.retrofit.TypeAdapters;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;

import java.io.IOException;

/**
 * Used in place of GSON Serialization / Deserialization.
 */
public class DocumentDisplayTypeAdapter  extends TypeAdapter {
  private static final String TAG = DocumentDisplayTypeAdapter.class.getSimpleName();

  @Override
  public DocumentDisplay read(final JsonReader in)
      throws IOException {
    DocumentDisplay documentDisplay = new DocumentDisplay();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
        case "id":
          // nextString also accepts a number token, so both 12 and "12" give key 12; a fractional
          // value such as 1.5 makes parseInt throw NumberFormatException.
          DocumentKey documentKey = new DocumentKey(Integer.parseInt(in.nextString()));
          Log.d(TAG, "Logging: documentKey " + documentKey);
          documentDisplay.setDocumentKey(documentKey);
          break;
        case "blurredURL":
          String blurredURL = in.nextString();
          documentDisplay.setBlurredURL(blurredURL);
          break;
        default:
          // skipValue consumes a whole nested object or array, which keeps the reader aligned on
          // the next member name.
          in.skipValue();
          break;
      }
    }
    in.endObject();
    return documentDisplay;
  }

  @Override
  public void write(final JsonWriter out, final Object value)
      throws IOException {
    out.beginObject();
    // The value passed in is never read, so any DocumentDisplay serializes as {}.
    out.endObject();
  }
}

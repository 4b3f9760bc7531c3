/*
 * Stands in for the backend's request-body reading: the v2 bodies the app writes with Gson
 * (maps, lists of the app's wrapper classes, bare strings and numbers).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/** Small helpers over Gson for request bodies and for filling app classes without setters. */
final class Json {

    private static final Gson GSON = new Gson();

    private Json() {
    }

    static JsonElement parse(StubServer.Req r) {
        try {
            return JsonParser.parseString(r.text());
        } catch (JsonParseException e) {
            throw StubServer.badParams();
        }
    }

    static JsonObject object(StubServer.Req r) {
        JsonElement e = parse(r);
        if (!e.isJsonObject()) {
            throw StubServer.badParams();
        }
        return e.getAsJsonObject();
    }

    /** The body read into an app class with plain Gson, as the app wrote it. */
    static <T> T read(StubServer.Req r, Type type) {
        try {
            return GSON.fromJson(r.text(), type);
        } catch (JsonParseException e) {
            throw StubServer.badParams();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Integer integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject() && e.getAsJsonObject().has("id")) {
            e = e.getAsJsonObject().get("id");
        }
        try {
            return (int) e.getAsDouble();
        } catch (RuntimeException ex) {
            throw StubServer.badParams();
        }
    }

    static String quote(String s) {
        return GSON.toJson(s);
    }

    /** Reads a private field of an app object (wrappers that only Gson fills). */
    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String field) {
        try {
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a private field of an app object that has no setter. */
    static <T> T set(T o, String field, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(o, value);
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

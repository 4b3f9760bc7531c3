/*
 * Shared base for the static API classes, providing the response format, the "OK" check and
 * comma-joined lists.
 */
package com.calnorel.openapi;

import com.sb.data.client.EntityKey;

import java.util.List;

public abstract class SbAbstractOpenApi {

    /**
     * Fills every {format} placeholder, so every path resolves to a ".json" resource.
     */
    protected static final String FORMAT = "json";

    protected static boolean ok(String value) {
        // The match is case-sensitive, so a null reply or "ok" gives false.
        return value != null && value.equals("OK");
    }

    /**
     * Joins with commas, so ("a","b","c") gives "a,b,c"; null or no elements gives null rather
     * than "".
     */
    protected static String commaString(String... elements) {
        String string = null;
        if (elements != null && elements.length != 0) {
            StringBuilder buffer = new StringBuilder();
            for (String element : elements) {
                if (buffer.length() > 0) {
                    buffer.append(',');
                }
                buffer.append(element);
            }
            string = buffer.toString();
        }
        return string;
    }

    /**
     * Works the same as the varargs form but appends each key's toString.
     */
    protected static String commaString(List<? extends EntityKey> elements) {
        String string = null;
        if (elements != null && elements.size() != 0) {
            StringBuilder buffer = new StringBuilder();
            for (EntityKey element : elements) {
                if (buffer.length() > 0) {
                    buffer.append(',');
                }
                buffer.append(element.toString());
            }
            string = buffer.toString();
        }
        return string;
    }
}

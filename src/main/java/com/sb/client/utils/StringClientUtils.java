package com.sb.client.utils;

/**
 * String helpers for client code. Blank strings (only whitespace) count as empty.
 */
public class StringClientUtils {
    private StringClientUtils() {
        // Do nothing, static
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest, so
     * "COMPUTER science" becomes "Computer Science". Runs of spaces collapse to one; null gives "".
     */
    public static String camelCase(String s) {
        StringBuilder sb = new StringBuilder();
        if (s == null) {
            return sb.toString();
        }
        for (String word : s.split(" ")) {
            if (word.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(word.substring(0, 1).toUpperCase()).append(word.substring(1).toLowerCase());
            }
        }
        return sb.toString();
    }
}

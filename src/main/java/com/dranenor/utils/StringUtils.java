/*
 * Holds one helper that wraps String.valueOf.
 */
package com.dranenor.utils;

public class StringUtils {
    /**
     * The object's text, or "null" for null.
     */
    public static String nullSafeToString(Object value) {
        return String.valueOf(value);
    }
}

/*
 * Turns throwables into short text labels.
 */
package com.dranenor.utils;

public class ExceptionUtils {
    /**
     * A short label for an analytics event: the exception's class and its message, if any.
     */
    public static String describe(Throwable e) {
        // Example: an IOException with message "closed" gives "IOException: closed", and null
        // gives "null".
        if (e == null) {
            return "null";
        }
        String message = e.getMessage();
        return message == null ? e.getClass().getSimpleName() : e.getClass().getSimpleName() + ": " + message;
    }
}

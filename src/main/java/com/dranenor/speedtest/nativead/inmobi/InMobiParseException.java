/*
 * Checked exception signalling that the SDK's ad content could not be parsed.
 */
package com.dranenor.speedtest.nativead.inmobi;

public class InMobiParseException extends Exception {

    public InMobiParseException(String message, Throwable cause) {
        super(message, cause);
    }

}

/*
 * An in-memory byte sink whose text form reads the same buffer that writes fill.
 */
package com.dranenor.speedtest.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Collects written bytes in memory; toString() decodes them as UTF-8.
 */
public class StringOutputStream extends ByteArrayOutputStream {

    @Override
    public synchronized String toString() {
        // The buffer may be longer than the data, so only the first count bytes are decoded.
        return new String(buf, 0, count, Charset.forName("UTF-8"));
    }
}

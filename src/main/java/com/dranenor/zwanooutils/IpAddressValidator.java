/*
 * Checks a whole string against one precompiled IPv4 pattern and rejects null.
 */
package com.dranenor.zwanooutils;

import java.util.regex.Pattern;

/**
 * Accepts a dotted IPv4 address, each part 0 to 255.
 */
public class IpAddressValidator {
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static boolean isValid(String address) {
        return address != null && IPV4.matcher(address).matches();
    }
}

/*
 * Wraps a dotted version string and orders versions part by part as integers, caching the parsed
 * parts on first use; equality and hashing use the exact string instead.
 */
package com.dranenor.speedtest.app;

import java.util.ArrayList;

public class VersionNumber implements Comparable {

    private final String version;

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException for an argument that is not a VersionNumber.
        return compareVersions((VersionNumber) o);
    }

    public String getVersion() {
        return version;
    }

    public VersionNumber(String version) {
        this.version = version;
    }

    private ArrayList<Integer> cachedParts;

    protected ArrayList<Integer> getParts() {
        if (cachedParts == null) {
            cachedParts = new ArrayList<Integer>(5);
            for(String part : version.split("\\.")) {
                try {
                    // Parsing stops at the first part that is not an integer, so "1.2.beta.4"
                    // gives [1, 2].
                    cachedParts.add(Integer.parseInt(part));
                } catch (NumberFormatException err) {
                    break;
                }
            }
        }
        return cachedParts;
    }

    public int compareVersions(VersionNumber other) {
        ArrayList<Integer> myParts = getParts();
        ArrayList<Integer> otherParts = other.getParts();
        int stop = Math.min(myParts.size(), otherParts.size());
        int result = 0;
        for (int i = 0; i < stop; i++) {
            result = myParts.get(i).compareTo(otherParts.get(i));
            if (result != 0) {
                return result;
            }
        }
        // When all shared parts match, the version with more parts is greater, so "1.2" is below
        // "1.2.0".
        if (myParts.size() < otherParts.size()) {
            result = -1;
        } else if (otherParts.size() < myParts.size()) {
            result = 1;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VersionNumber that = (VersionNumber) o;

        // Equality compares the raw strings, so "1.2" and "1.2.beta" are unequal even though
        // compareVersions returns 0 for them.
        return !(version != null ? !version.equals(that.version) : that.version != null);
    }

    @Override
    public int hashCode() {
        return version != null ? version.hashCode() : 0;
    }
}

/*
 * Holds an operator's long name, short name and numeric id in final fields, built directly or from
 * an Android ServiceState. Ordering uses only the numeric id, so operators with different names
 * but equal ids compare as 0.
 */
package com.dranenor.speedtestengine;

import android.telephony.ServiceState;

/**
 * An operator's names and its numeric MCC+MNC. Two operators are the same when their numeric ids
 * are.
 */
public class SimOperator implements Comparable<SimOperator> {
    private final String alphaLong;
    private final String alphaShort;
    private final String numeric;

    public SimOperator(String alphaLong, String alphaShort, String numeric) {
        this.alphaLong = alphaLong;
        this.alphaShort = alphaShort;
        this.numeric = numeric;
    }

    public SimOperator(ServiceState state) {
        this(state.getOperatorAlphaLong(), state.getOperatorAlphaShort(), state.getOperatorNumeric());
    }

    public String getAlphaLong() {
        return alphaLong;
    }

    public String getAlphaShort() {
        return alphaShort;
    }

    public String getNumeric() {
        return numeric;
    }

    @Override
    public int compareTo(SimOperator other) {
        // A null id on either side, or a null other, is compared as the empty string. It therefore
        // sorts before any non-empty id and ties with another null.
        String mine = numeric == null ? "" : numeric;
        String theirs = (other == null || other.numeric == null) ? "" : other.numeric;
        return mine.compareTo(theirs);
    }
}

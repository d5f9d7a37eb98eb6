/*
 * An unchecked exception, so methods can throw it without declaring it.
 */
package com.dranenor.speedtest.purchase;

/**
 * A purchase could not be started, e.g. because billing is not set up yet.
 */
public class PurchaseException extends RuntimeException {
    public PurchaseException(String message) {
        super(message);
    }
}

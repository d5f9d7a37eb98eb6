package com.dranenor.speedtestengine;

/**
 * Defines the protocol that can be used to perform a speed test
 */
enum Protocol {
	/**
     * HTTP (Hypertext Transfer Protocol).
     */
	    Http("http"),

	/**
     * TCP (Transmission Control Protocol).
     */
	     Tcp("tcp");


    /**
     * Gets the String value of this enum value.
     *
     * @return A String representing the enum value.
     */
    @Override
    public String toString() {
        // Returns the lowercase value, "http" or "tcp", not the constant name, so toString differs
        // from name().
        return value;
    }

    private final String value;

    /**
     * Creates a new Protocol enum value.
     *
     * @param value The String value representing this enum value.
     */
    Protocol(String value) {
        this.value = value;
    }
}

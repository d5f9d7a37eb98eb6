/*
 * Error kinds, each with a numeric code returned by getCode and a user-facing description, several
 * of which are empty.
 */
package com.dranenor.error;

public enum ErrorCode {

    /**
     * None, with code -1, is the no-error value that TestError.DEFAULT and TestError.matches(null)
     * rely on.
     */
    None(-1, ""),
    UNKNOWN(0, "An error occurred. Please check your connection and try again."),
    INIT_ENGINE(1, ""),
    COULD_NOT_DOWNLOAD_SERVERS(2, "Could not find closest server. Please check your connection and try again."),
    PREPARING_CURRENT_TEST(4, ""),
    STARTING_CURRENT_TEST(5, ""),
    TEST_RUN(6, ""),
    TEST_RUN_IO(7, ""),
    TEST_CANCELLED(8, "");
    
    private int code;
    private String description;
    
    private ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }
    
    public int getCode() {
        return code;
    }
}

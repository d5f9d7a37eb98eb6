package com.dranenor.speedtest.suite;

import com.dranenor.annotations.NativeCallable;

/**
 * Conveys error conditions that occurred during some engine operation.
 *
 * It is expected that clients will handle errors on-the-fly and switch on
 * {@link #getCode()}.
 */
@NativeCallable
public class SuiteError {
    /**
     * equals is not overridden, so two errors with the same code and message are different
     * objects.
     */
    private final int mCode;
    private final String mMessage;

    /**
     * message is stored as given. If it is null, toString prints "null".
     */
    public SuiteError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    /**
     * Numerical representation of the error. Warning! Do not rely on any particular
     * value of the code, it may change overtime. Instead use symbolic constants for comparison.
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Human-readable message describing the error. Warning! Do not rely on any particular
     * content in the message, it may change overtime.
     */
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // The output includes the runtime class name, so subclasses print their own name.
        return getClass().getSimpleName() + ": code=" + mCode + " message=" + mMessage;
    }
}

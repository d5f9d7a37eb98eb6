/*
 * Error record that pairs an ErrorCode with the TestPhase in which it happened, plus an optional
 * message and exception attached after construction. Type and phase are fixed, while message and
 * exception stay null until their setters run. Matching compares only the error code and ignores
 * the phase.
 */
package com.dranenor.error;

public class TestError {
    
    public static final TestError DEFAULT = new TestError(TestPhase.STANDBY, ErrorCode.None);
    
    private final ErrorCode type;
    private final TestPhase phase;
    
    private String message = null;
    private Exception exception = null;
    
    public TestError(TestPhase phase, ErrorCode type) {
        this.type = type;
        this.phase = phase;
    }
    
    public boolean isType(ErrorCode type) {
        return this.type == type;
    }
    
    /**
     * A null argument matches only an error whose type is None.
     */
    public boolean matches(TestError error) {
        return error == null ? type == ErrorCode.None : type == error.getType();
    }
    
    public ErrorCode getType() {
        return type;
    }
    
    public int getErrorCode() {
        return type.getCode();
    }
    
    public int getPhaseCode() {
        return phase.getCode();
    }
    
    public TestPhase getPhase() {
        return phase;
    }
    
    public void setException(Exception e) {
        exception = e;
    }
    
    public Exception getException() {
        return exception;
    }
    
    public void setMessage(String msg) {
        message = msg;
    }
    
    public String getMessage() {
        return message;
    }

}

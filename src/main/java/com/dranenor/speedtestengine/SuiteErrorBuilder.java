/*
 * Setters return the builder so calls can be chained. dispatch() turns the collected type, code
 * and exception into a TestError whose phase is mapped from the type.
 */
package com.dranenor.speedtestengine;

import com.dranenor.error.ErrorCode;
import com.dranenor.error.TestError;
import com.dranenor.error.TestPhase;

/**
 * Builds a TestError and hands it to a SuiteRunnerV3 as a failure.
 */
class SuiteErrorBuilder {

    /**
     * These are the values used when a setter is skipped. The exception stays null unless it is
     * set.
     */
    private TestType type = TestType.None;
    private ErrorCode code = ErrorCode.UNKNOWN;
    private Exception exception;

    SuiteErrorBuilder setException(Exception exception) {
        this.exception = exception;
        return this;
    }

    SuiteErrorBuilder setType(TestType type) {
        this.type = type;
        return this;
    }

    SuiteErrorBuilder setCode(ErrorCode code) {
        this.code = code;
        return this;
    }

    /**
     * failWith() drops the error if the runner is already Done.
     */
    void dispatch(SuiteRunnerV3 runner) {
        final TestError error = new TestError(TestPhase.fromTestType(type), code);
        error.setException(exception);
        runner.failWith(type, error);
    }

}

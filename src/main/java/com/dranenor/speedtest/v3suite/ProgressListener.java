/*
 * Receives a suite's results once registered through Suite.setProgressListener: interim readings
 * via progress, failures via error and a final reading via complete.
 */
package com.dranenor.speedtest.v3suite;

import com.dranenor.annotations.NativeCallable;
import com.dranenor.speedtest.suite.Reading;
import com.dranenor.speedtest.suite.SuiteError;

@NativeCallable
public interface ProgressListener {

    void progress(Reading reading);
    void error(SuiteError error);
    void complete(Reading reading);
}

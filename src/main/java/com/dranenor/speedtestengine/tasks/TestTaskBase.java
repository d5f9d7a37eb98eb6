/*
 * Base for parallel-test workers that keeps the parent typed as ParallelTestBase, the same object
 * it also hands to TestWorker.
 */
package com.dranenor.speedtestengine.tasks;

import com.dranenor.speedtest.suite.TestSettings;
import com.dranenor.speedtestengine.TransferMeasurement;

import java.util.concurrent.ExecutorService;

public abstract class TestTaskBase extends TestWorker {

    final ParallelTestBase parent;

    public TestTaskBase(ParallelTestBase parent_, ExecutorService executor, TestSettings suiteConfig,
            int id, TransferMeasurement result) {
        super(parent_, executor, id, result);
        this.parent = parent_;
    }

}

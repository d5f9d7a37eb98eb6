package com.dranenor.speedtestengine;

/**
 * start() dispatches on this state. fail() and finish() both lead to Done, after which start()
 * only logs.
 */
enum RunnerState {
            /**
             * The runner could not be initialized.
             */
    InvalidInitialization,
            /**
             * The Runner is ready to start running more tests. There are more
             * tests to run.
             */
    Idle_MoreTests,
            /**
             * The Runner is idle. There are no
             * more tests to run in the entire suite.
             */
    Idle_NoMoreTests,
            /**
             * The Runner is in the middle of a test.
             */
    Active,
            /**
             * Indicates the runner is finished.
             */
    Done,

}

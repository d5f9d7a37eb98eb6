package com.dranenor.speedtestengine;

enum SuiteState {
            
    /**
     * The host could not be parsed. start() reports PREPARING_CURRENT_TEST and moves to Done.
     */
    InvalidInitialization,
            /**
             * The Suite is ready to begin the next stage
             */
    Ready,
            /**
             * The Runner is in the middle of a test.
             */
    StageInProgress,
            /**
             * An early completion due to a cancellation, suite results
             * will not be notified
             */
    DonePending,
            /**
             * Indicates the runner is finished and results are ready or the
             * test has been cancelled.
             */
    Done,

}

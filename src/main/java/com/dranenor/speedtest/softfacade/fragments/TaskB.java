package com.dranenor.speedtest.softfacade.fragments;

/**
 * Runnable that starts a test on the fragment's engine; the engine field is read when run executes,
 * not at construction.
 */
class TaskB implements Runnable {
    final TestFragment fragment;

    TaskB(TestFragment testFragment) {
        this.fragment = testFragment;
    }

    @Override
    public void run() {
        this.fragment.testEngine.startTest();
    }
}

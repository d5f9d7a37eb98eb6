/*
 * Defers prepareEngine until the runnable runs, so it acts on whatever testEngine the fragment
 * holds then. A null engine at that point throws.
 */
package com.dranenor.speedtest.softfacade.fragments;

/**
 * Runnable that prepares the fragment's engine; the engine field is read when run executes,
 * not at construction.
 */
class PrepareEngineRunnable implements Runnable {
    final TestFragment fragment;

    PrepareEngineRunnable(TestFragment testFragment) {
        this.fragment = testFragment;
    }

    @Override
    public void run() {
        this.fragment.testEngine.prepareEngine();
    }
}

package com.dranenor.speedtest.softfacade.fragments;

/**
 * Runnable that ends the fragment's controller; the controller field is read when run executes,
 * not at construction.
 */
class TaskC implements Runnable {
    final TestFragment fragment;

    TaskC(TestFragment testFragment) {
        this.fragment = testFragment;
    }

    @Override
    public void run() {
        this.fragment.controller.end();
    }
}

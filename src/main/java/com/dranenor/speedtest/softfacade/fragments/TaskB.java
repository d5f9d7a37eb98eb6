package com.dranenor.speedtest.softfacade.fragments;

/**
 * Runnable that begins the fragment's controller; the controller field is read when run executes,
 * not at construction.
 */
class TaskB implements Runnable {
    final TestFragment fragment;

    TaskB(TestFragment testFragment) {
        this.fragment = testFragment;
    }

    @Override
    public void run() {
        this.fragment.controller.begin();
    }
}

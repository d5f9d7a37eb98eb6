/*
 * Keeps one static reference for each screen slot (speed test, results, tools, info) and runs a
 * PromptController across the fragment lifecycle. onCreate builds the controller from the
 * application's PromptCoordinator and a PromptViewFactory bound to this fragment manager. onResume
 * starts the controller and onPause releases it, so each start is paired with one release. onStart
 * and onStop toggle a started flag, which subclasses read through isStarted.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.userprompt.PromptController;
import com.dranenor.speedtest.userprompt.PromptCoordinator;
import com.dranenor.speedtest.userprompt.PromptViewFactory;

public class PromptFragment extends Fragment {

    private PromptController promptController;

    /**
     * Each static slot is a plain holder: its setter overwrites the previous value, and nothing in
     * this class clears it.
     */
    private static PromptFragment speedTestInstance;

    public static PromptFragment getSpeedTestInstance() {
        return speedTestInstance;
    }

    /**
     * TestFragment calls this from its onCreate.
     */
    public static void setSpeedTestInstance(PromptFragment fragment) {
        speedTestInstance = fragment;
    }

    private static PromptFragment resultsInstance;

    public static PromptFragment getResultsInstance() {
        return resultsInstance;
    }

    public static void setResultsInstance(PromptFragment fragment) {
        PromptFragment.resultsInstance = fragment;
    }

    private static PromptFragment toolsInstance;

    public static PromptFragment getToolsInstance() {
        return toolsInstance;
    }

    public static void setToolsInstance(PromptFragment fragment) {
        PromptFragment.toolsInstance = fragment;
    }

    private static PromptFragment infoInstance;

    public static PromptFragment getInfoInstance() {
        return infoInstance;
    }

    public static void setInfoInstance(PromptFragment fragment) {
        PromptFragment.infoInstance = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPromptController();
    }

    /**
     * Empty by default, so a fragment that overrides it supplies the exit behaviour.
     */
    public void onExit() {
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here mirrors the start in onResume, so the controller runs only while the
        // fragment is resumed.
        promptController.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        promptController.start();
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    }

    private void initPromptController() {
        // The fragment must be attached at this point, because the coordinator comes from the
        // activity's Application cast to SpeedTestApplication.
        PromptCoordinator promptCoordinator = ((SpeedTestApplication) getActivity().getApplication()).getUserPrompt();
        promptController = new PromptController(
                promptCoordinator,
                new PromptViewFactory(getFragmentManager())
        );
    }

    /**
     * True between onStart and onStop; subclasses use it to skip UI work while the fragment is not
     * visible.
     */
    private boolean started = false;

    protected boolean isStarted() {
        return started;
    }
}

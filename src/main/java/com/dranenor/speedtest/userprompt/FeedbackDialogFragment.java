/*
 * Info dialog for feedback prompts, differing from its parent only by the fragment tag it is shown
 * under.
 */
package com.dranenor.speedtest.userprompt;

public class FeedbackDialogFragment extends InfoDialogFragment {
    private static final String TAG = FeedbackDialogFragment.class.getSimpleName();

    @Override
    protected String getFragmentTag() {
        return "fragment_feedback_prompt_view";
    }
}

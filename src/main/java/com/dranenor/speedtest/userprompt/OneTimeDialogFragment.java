/*
 * Info dialog for one-time prompts, differing from its parent only by its fragment tag.
 */
package com.dranenor.speedtest.userprompt;

public class OneTimeDialogFragment extends InfoDialogFragment {
    private static final String TAG = OneTimePrompt.class.getSimpleName();

    @Override
    protected String getFragmentTag() {
        return "fragment_tag_OneTimePromptView";
    }
}

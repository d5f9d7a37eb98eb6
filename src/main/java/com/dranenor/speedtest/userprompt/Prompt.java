/*
 * Prompt contract: an id used to match views, plus a hook that builds the right view.
 */
package com.dranenor.speedtest.userprompt;

public interface Prompt {
    long getId();

    PromptView createView(PromptViewFactory factory);
}

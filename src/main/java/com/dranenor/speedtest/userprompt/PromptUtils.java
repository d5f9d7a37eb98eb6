/*
 * Empty package-private class with only a no-argument constructor.
 */
package com.dranenor.speedtest.userprompt;

class PromptUtils {
    PromptUtils() {
    }
}

/*
 * Single operation with no arguments and no result, run through perform.
 */
package com.dranenor.delegates;

public interface Action {
    public void perform();
}

/*
 * Notification with no parameters that CallbackAdapter invokes when purchases or ads change.
 */
package com.dranenor.speedtest;

public interface Callback {

    public void invoke();

}

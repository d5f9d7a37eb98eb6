/*
 * Passes the end of an IP refresh on to its SpeedTestHandler. When the task the handler currently
 * holds in ipRefreshTask reports, the handler's onTestsComplete runs.
 */
package com.dranenor.speedtestengine;

import com.dranenor.framework.Listener;
import com.dranenor.speedtestengine.tasks.IpRefreshTask;

class IpRefreshListener implements Listener<IpRefreshTask> {
    final SpeedTestHandler owner;

    IpRefreshListener(SpeedTestHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(IpRefreshTask task) {
        // Identity check: an event from any task other than the owner's current ipRefreshTask is
        // ignored.
        if (task == owner.ipRefreshTask) {
            owner.onTestsComplete();
        }
    }
}

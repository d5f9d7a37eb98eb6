package com.dranenor.speedtestengine;

import com.dranenor.framework.Listener;
import com.dranenor.speedtestengine.tasks.IpRefreshTask;

class TestTaskListener implements Listener<IpRefreshTask> {
    final SpeedTestHandler owner;

    TestTaskListener(SpeedTestHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(IpRefreshTask task) {
        // Identity check: an event from any task other than the owner's current serverTask is
        // ignored.
        if (task == owner.serverTask) {
            owner.onTestsComplete();
        }
    }
}

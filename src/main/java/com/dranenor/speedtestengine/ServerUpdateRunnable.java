/*
 * Delayed task from ServerListRunnable that asks the same SpeedTestHandler for a new server list,
 * using the engine's location at the time it runs.
 */
package com.dranenor.speedtestengine;

class ServerUpdateRunnable implements Runnable {
    final ServerListRunnable serverListTask;

    ServerUpdateRunnable(ServerListRunnable serverListTask) {
        this.serverListTask = serverListTask;
    }

    @Override
    public void run() {
        serverListTask.owner.retrieveServerList(SpeedTestEngine.getInstance().getLocation());
    }
}

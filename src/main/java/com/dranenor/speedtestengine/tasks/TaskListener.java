package com.dranenor.speedtestengine.tasks;

/**
 * Defines the listener API to receive various callbacks from the backgrounded task
 *
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public interface TaskListener<Params, Progress, Result> {

    /**
     * Called before the task begins.
     *
     */
    public void onStart();

    /**
     * Called during the running of the task to pass incremental progress to the listener, e.g.
     * to provide a progress indicator.
     * @param progress - one or more progress data points.
     */
    public void onProgress(Progress... progress);

    /**
     * Function executed on the backgrounded thread. Should return the "result" of the
     * task.
     * @param params - the data from the caller
     * @return - the data to return
     */
    public Result doInBackground(Params... params);

    /**
     * Receive the result from the task.
     *
     * @param result - the task's return data
     */
    public void onResult(Result result);

    /**
     * Called after the task finishes.
     */
    public void onFinish();
}

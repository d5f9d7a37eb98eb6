package com.dranenor.speedtestengine.tasks;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Drives a TaskListener through a TaskWorker. The worker's execute method is chosen by reflection,
 * so the same code runs before and after Honeycomb.
 */
public class BackgroundTask<Params, Progress, Result> {

    private final ExecutorService executor;
    private final TaskWorker worker;
    /**
     * Volatile, so a callback set on one thread is seen by reads on another.
     */
    volatile TaskListener<Params, Progress, Result> callback;
    private static final String EXECUTE_ON_EXECUTOR_METHOD_NAME = "executeOnExecutor";
    private static final String EXECUTE_METHOD_NAME = "execute";
    /**
     * Shared by every instance and resolved once. Volatile so other threads see it; two threads
     * resolving at once both store the same Method.
     */
    private static volatile Method executeMethod;

    public BackgroundTask(ExecutorService executor) {
        this.executor = executor;
        worker = new TaskWorker(this);
    }

    /**
     * Does the call to cancel on the underlying worker task
     *
     * @param mayInterrupt - if the thread executing this task should be interrupted; otherwise,
     *                     in-progress tasks are allowed to complete.
     * @return false if the task could not be cancelled, typically because it has already completed
     *         normally; true otherwise
     */
    public boolean cancel(boolean mayInterrupt) {
        return worker.cancel(mayInterrupt);
    }

    /**
     * Publishes the progress through the worker task.
     * @param values
     */
    public void publishProgress(Progress... values) {
        worker.publish(values);
    }

    /**
     * Does a two step execute:
     * - Uses reflection to figure out if we should be using execute or execute onExecutor
     * - Uses reflection of that method
     *
     * @param params
     */
    public void execute(Params... params) {
        resolveExecuteMethod();

        Method method = executeMethod;
        // A method named execute means the pre-Honeycomb path, which takes only the varargs array.
        // Otherwise the executor comes first.
        boolean isPreHoneycomb = method.getName().equals(EXECUTE_METHOD_NAME);
        Object[] args;
        if (isPreHoneycomb) {
            // params is wrapped as one element so invoke passes it as the Object[] varargs
            // argument instead of spreading it into separate arguments.
            args = new Object[]{ params };
        } else {
            args = new Object[]{ executor, params };
        }
        try {
            method.invoke(worker, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Failed to execute. Is pre 11: " + isPreHoneycomb, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to execute. Is pre 11: " + isPreHoneycomb, e);
        }
    }

    /**
     * Sets the internal listener
     * @param callback
     */
    public void setCallback(TaskListener<Params, Progress, Result> callback) {
        this.callback = callback;
    }

    /**
     * Uses reflection to pick the most appropriate execute method to use:
     * execute or executeOnExecutor. The method is cached after the first lookup.
     *
     */
    private void resolveExecuteMethod() {
        if (executeMethod == null) {
            Class taskClass = worker.getClass();
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    executeMethod = taskClass.getMethod(EXECUTE_METHOD_NAME, Object[].class);
                } else {
                    executeMethod = taskClass.getMethod(
                            EXECUTE_ON_EXECUTOR_METHOD_NAME, Executor.class, Object[].class);
                }
            } catch(NoSuchMethodException exception) {
                throw new RuntimeException("No execute method found", exception);
            }
        }
    }
}

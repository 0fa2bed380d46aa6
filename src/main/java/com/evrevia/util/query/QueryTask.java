/*
 * Wraps one parameterless AsyncTask so QueryRunner can start it and later cancel it without
 * interrupting its thread.
 */
package com.evrevia.util.query;

import android.os.AsyncTask;

/**
 * One background query, run by a QueryRunner. The task is expected to check isCancelled() while
 * it works and to deliver nothing once cancelled.
 */
public class QueryTask {

    private final AsyncTask<Void, ?, ?> task;

    public QueryTask(AsyncTask<Void, ?, ?> task) {
        this.task = task;
    }

    void start() {
        // An AsyncTask can be executed only once, so a QueryTask cannot be started again.
        task.execute();
    }

    /**
     * A task that has not started yet never runs; a running one is left to see isCancelled().
     */
    void cancel() {
        task.cancel(false);
    }
}

/*
 * Remembers the last task it started; execute is synchronized, so the cancel-then-start steps of
 * two callers never interleave.
 */
package com.evrevia.util.query;

/**
 * Runs only the newest query: starting one cancels the one started before it.
 */
public class QueryRunner {

    private QueryTask current;

    public synchronized void execute(QueryTask task) {
        if (current != null) {
            current.cancel();
        }
        current = task;
        task.start();
    }
}

/*
 * Callback that receives a task's result once it has finished.
 */
package com.evrevia.gcapi_common;

public interface ITaskDelegate {
    void done(Object result);
}

/*
 * Pairs an API error text with an optional result; the one-argument constructor leaves result
 * null.
 */
package com.evrevia.gcapi_a_del;

public class GCResult {
    public String apiError;
    public Object result;

    public GCResult(String error) {
        this.apiError = error;
        this.result = null;
    }

    public GCResult(String error, Object result) {
        this.apiError = error;
        this.result = result;
    }
}

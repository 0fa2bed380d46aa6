/*
 * Carries an API call's outcome text and payload; the one-argument constructors log the error or
 * exception through TraceLog and leave data null, while the two-argument one logs nothing.
 */
package com.evrevia.api;

import com.evrevia.util.TraceLog;

public class ApiResult {
    public String message;
    public Object data;

    public ApiResult(String errorMessage){
        TraceLog.logError(errorMessage);
        message = errorMessage;
        data = null;
    }
    public ApiResult(Exception exception) {
        TraceLog.logException(exception);
        message = "EXCEPTION: " + exception.toString() + " " + exception.getMessage();
        data = null;
    }

    public ApiResult(String errorMessage, Object resultData) {
        message = errorMessage;
        data = resultData;
    }
}

/*
 * Gson model for a response status; Warnings and ExceptionDetails are untyped Objects, so Gson
 * fills them with generic maps, lists or primitives.
 */
package com.evrevia.gcapi_labs.model;

import com.google.gson.annotations.SerializedName;

public class Status {
    @SerializedName("Warnings")
    public Object mWarnings;
    @SerializedName("ExceptionDetails")
    public Object mExceptionDetails;
    @SerializedName("StatusCode")
    public Long mStatusCode;
    @SerializedName("StatusMessage")
    public String mStatusMessage;
}

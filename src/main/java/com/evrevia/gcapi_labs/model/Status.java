package com.evrevia.gcapi_labs.model;

import c.k.c.a.c_2;

/**
 * Warnings and exception details stay untyped Object; callers must check their runtime type.
 */
public class Status {
    @c_2("Warnings")
    public Object mWarnings;
    @c_2("ExceptionDetails")
    public Object mExceptionDetails;
    @c_2("StatusCode")
    public Long mStatusCode;
    @c_2("StatusMessage")
    public String mStatusMessage;
}

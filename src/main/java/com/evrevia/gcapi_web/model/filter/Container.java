/*
 * Declares an empty filter type with no fields or methods.
 */
package com.evrevia.gcapi_web.model.filter;

public class Container{}

/*
 * Generic ArrayList subtype that adds no members; callers choose the element type when they
 * declare it.
 */
package com.evrevia.gcapi_web.model.filter;

import java.util.ArrayList;

public class NotFoundBy<String> extends ArrayList<String> {}

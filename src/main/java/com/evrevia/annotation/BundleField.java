/*
 * Marks a field that BundleInjector fills from the bundle entry stored under key.
 */
package com.evrevia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BundleField {

    String key();

}

/*
 * Marks a field that BundleStateSaver writes to a bundle, and restores from it, under the field's
 * own name.
 */
package com.evrevia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Persisted {

}

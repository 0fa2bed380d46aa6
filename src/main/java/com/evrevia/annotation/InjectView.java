/*
 * Marks a field that ViewInjector sets to the view with id, searched inside the view held by the
 * field named parent.
 */
package com.evrevia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {

    int id();

    String parent() default "";

}

/*
 * An empty Filter subclass that adds no fields or behaviour.
 */
package com.evrevia.event;

public class ExcludeFilter extends Filter {
}

/*
 * A Filter subclass that has no fields, constructors or methods.
 */
package com.evrevia.event;

public class RangeFilter extends Filter {
}

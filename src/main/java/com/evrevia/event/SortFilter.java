/*
 * An empty Filter subclass, distinguished from the others only by its type.
 */
package com.evrevia.event;

public class SortFilter extends Filter {
}

/*
 * An abstract base with no members, extended by every filter class here.
 */
package com.evrevia.event;

public abstract class Filter {
}

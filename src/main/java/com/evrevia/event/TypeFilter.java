/*
 * Declares no members and inherits everything from Filter.
 */
package com.evrevia.event;

public class TypeFilter extends Filter {
}

/*
 * Another Filter subclass with no members of its own.
 */
package com.evrevia.event;

public class IncludeFilter extends Filter {
}

/*
 * A filter that carries one public, mutable name string set at construction.
 */
package com.evrevia.event;

public class NameFilter extends Filter {
    public String name;

    public NameFilter(String name) {
        this.name = name;
    }
}

/*
 * A filter that holds a public, mutable collection of strings given at construction.
 */
package com.evrevia.event;

import java.util.Collection;

public class CollectionFilter extends Filter {
    public Collection<String> items;

    public CollectionFilter(Collection<String> items) {
        this.items = items;
    }
}

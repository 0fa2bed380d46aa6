/*
 * Base for selectable expressions; collecting tables does nothing unless a subclass overrides it.
 */
package com.evrevia.sql;

import com.evrevia.sql.render.SqlNode;

import java.util.Set;

abstract public class Expression implements SqlNode, TableAware, TableCollector {
    public void collectTables(Set<Table> asSet) {
        // Default impl does nothing.
    }
}

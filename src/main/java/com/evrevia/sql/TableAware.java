package com.evrevia.sql;

import com.evrevia.sql.render.SqlNode;

import java.util.Set;

/**
 * Identifying interface for entities that will reference tables that must be joined in a select.
 */
public interface TableAware extends SqlNode {
    /**
     * Adds every table this node refers to into the given set.
     */
    void collectTables(Set<Table> asSet);
}

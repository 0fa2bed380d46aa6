/*
 * Nodes that add the tables they reference to a shared set used to build the FROM clause.
 */
package com.evrevia.sql;

import com.evrevia.sql.render.SqlNode;

import java.util.Set;

public interface TableCollector extends SqlNode {
    void collectTables(Set<Table> asSet);
}

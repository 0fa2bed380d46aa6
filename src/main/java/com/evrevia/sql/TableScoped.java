/*
 * Base for nodes bound to one table; collectTables adds just that table, which is how those nodes
 * feed FROM generation.
 */
package com.evrevia.sql;

import java.util.Set;

public abstract class TableScoped implements TableCollector {
    private final Table table;

    public TableScoped(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    public void collectTables(Set<Table> result) {
        result.add(table);
    }
}

/*
 * One ORDER BY entry: writes its column, adds DESC when not ascending, and contributes the
 * column's table to the FROM list.
 */
package com.evrevia.sql;

import com.evrevia.sql.render.SqlNode;
import com.evrevia.sql.render.SqlWriter;

import java.util.Set;

public class OrderTerm implements SqlNode {
    private Column column;
    private boolean ascending;

    public void write(SqlWriter writer) {
        column.write(writer);
        if (!ascending) {
            writer.append(" DESC");
        }
    }

    public void collectTables(Set<Table> asSet) {
        column.collectTables(asSet);
    }
}

/*
 * Selects every column of one table, written as the table's alias or name followed by .*.
 */
package com.evrevia.sql;

import com.evrevia.sql.render.SqlWriter;

public class AllColumns extends TableScoped {
    public AllColumns(Table table) {
        super(table);
    }

    public void write(SqlWriter writer) {
        writer.append(getTable().getReferenceName())
            .append(".*");
    }
}

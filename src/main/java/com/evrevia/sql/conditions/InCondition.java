/*
 * Renders "column IN (...)" from a list of string values. write puts the values on their own line
 * one indent level deeper, then closes with ")" back at the column's depth. The values go through
 * CommaSeparatedList, and only the column adds tables, because the values are plain strings.
 */
package com.evrevia.sql.conditions;

import com.evrevia.sql.CommaSeparatedList;
import com.evrevia.sql.Condition;
import com.evrevia.sql.SqlFragment;
import com.evrevia.sql.Table;
import com.evrevia.sql.TableAware;
import com.evrevia.sql.render.SqlWriter;

import java.util.Set;

public class InCondition extends Condition {
    private final TableAware column;
    private final SqlFragment values;

    public InCondition(final TableAware column, String... value) {
        this.column=column;
        values=new CommaSeparatedList(value);
    }

    public InCondition(final Table table, String columnName, String[] values) {
        this(table.column(columnName), values);
    }


    @Override
    public void write(SqlWriter writer) {
        column.write(writer);
        writer.appendThenNewline(" IN (");
        writer.indentMore();
        values.write(writer);
        // The newline is only marked as pending here; it is flushed at the reduced depth, so ")"
        // lines up with the column.
        writer.newline();
        writer.indentLess();
        writer.append(")");
    }

    @Override
    public void collectTables(Set<Table> collector) {
        column.collectTables(collector);
    }
}

/*
 * A named column of a table, written as reference name, dot, then column name; through TableScoped
 * it adds its table to the FROM list.
 */
package com.evrevia.sql;

import com.evrevia.sql.render.SqlWriter;

public class Column extends TableScoped implements TableAware {
    private final String name;

    public Column(Table table, String name) {
        super(table);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void write(SqlWriter writer) {
        writer.append(getTable().getReferenceName())
            .appendChar('.')
            .append(getName());
    }

    @Override
    public int hashCode() {
        // Equality and hash both combine the table, which compares by reference name, with the
        // column name, so the same column under two aliases counts as two columns.
        return 31 * getTable().hashCode() + name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Column other = (Column) obj;

        if (!name.equals(other.name))
            return false;
        if (!getTable().equals(other.getTable()))
            return false;
        return true;
    }
}

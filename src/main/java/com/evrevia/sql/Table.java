/*
 * A table with an optional alias. In FROM it is written as its name followed by the alias;
 * elsewhere it is referenced by the alias when present, otherwise by its name. It also creates the
 * Column and AllColumns nodes bound to it.
 */
package com.evrevia.sql;

import com.evrevia.sql.render.SqlNode;
import com.evrevia.sql.render.SqlWriter;

public class Table implements SqlNode {
    private final String name;
    private final String alias;

    public Table(String name) {
        this(name, null);
    }

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    private boolean hasAlias() {
        return alias != null;
    }

    public String getReferenceName() {
        return alias != null ? alias : name;
    }

    public Column column(String column) {
        return new Column(this, column);
    }

    public AllColumns allColumns() {
        return new AllColumns(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Table other = (Table) obj;

        // Identity is the reference name only. So users and users u2 are different tables, while
        // two different tables given the same alias count as equal and appear once in FROM.
        return getReferenceName().equals(other.getReferenceName());
    }

    @Override
    public int hashCode() {
        return getReferenceName().hashCode();
    }

    @Override
    public void write(SqlWriter writer) {
        writer.append(getName());
        if (hasAlias()) {
            writer.appendChar(' ').append(getReferenceName());
        }
    }
}

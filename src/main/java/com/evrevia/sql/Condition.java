/*
 * Base for WHERE conditions: subclasses write their SQL and add the tables they reference.
 */
package com.evrevia.sql;

import com.evrevia.sql.render.SqlNode;
import com.evrevia.sql.render.SqlWriter;

import java.util.Set;

abstract public class Condition implements SqlNode {
    abstract public void write(SqlWriter writer);
    abstract public void collectTables(Set<Table> asSet);
}

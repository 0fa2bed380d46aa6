/*
 * Builds a SELECT query from selections, WHERE conditions and orderings, and writes it line by
 * line through an SqlWriter. The FROM clause is never set directly: write derives it by asking
 * every selection, condition and ordering for its tables. toString renders the statement through
 * SqlRenderer.
 */
package com.evrevia.sql;

import com.evrevia.sql.render.SqlNode;
import com.evrevia.sql.render.SqlRenderer;
import com.evrevia.sql.render.SqlWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectStatement implements SqlNode, SqlFragment {

    private final List<TableCollector> selections = new ArrayList<TableCollector>();
    private final List<Condition> conditions = new ArrayList<Condition>();
    private final List<OrderTerm> orderings = new ArrayList<OrderTerm>();

    private boolean distinct = false;

    public void addColumns(TableCollector tc) {
        selections.add(tc);
    }

    public void addCondition(Condition condition) {
        conditions.add(condition);
    }

    public String toString() {
        return SqlRenderer.render(this);
    }

    public void write(SqlWriter writer) {
        writer.append("SELECT");
        if (distinct) {
            writer.append(" DISTINCT");
        }
        writer.newline();
        appendList(writer, selections, ",");

        // Tables come in order of first reference, and duplicates collapse because Table equality
        // uses the reference name; with no tables the FROM clause is omitted.
        Set<Table> tables = getTables();
        if (!tables.isEmpty()) {
            writer.appendThenNewline("FROM");
            appendList(writer, tables, ",");
        }
        if (conditions.size() > 0) {
            writer.appendThenNewline("WHERE");
            // Conditions are joined by AND.
            appendList(writer, conditions, "AND");
        }

        if (orderings.size() > 0) {
            writer.appendThenNewline("ORDER BY");
            appendList(writer, orderings, ",");
        }
    }

    private void appendList(SqlWriter writer, Collection<? extends SqlNode> list, String separator) {
        writer.indentMore();
        appendItems(writer, list, separator);
        writer.indentLess();
    }

    private void appendItems(SqlWriter writer, Collection<? extends SqlNode> list, String separator) {
        Iterator<? extends SqlNode> iter = list.iterator();
        // hasNext is read before the node is written so that the separator goes only between
        // items. Each item is followed by a space, then the separator if another item follows,
        // then a newline, so two selections give the lines "a ," and "b ".
        boolean hasNext = iter.hasNext();
        while (hasNext) {
            SqlNode node = iter.next();
            hasNext = iter.hasNext();

            node.write(writer);
            writer.appendChar(' ');
            if (hasNext) writer.append(separator);
            writer.newline();
        }
    }

    private Set<Table> getTables() {
        LinkedHashSet<Table> tables = new LinkedHashSet<Table>();
        collectTables(tables);
        return tables;
    }

    /**
     * Walking selections, then conditions, then orderings fixes the FROM order, and the
     * LinkedHashSet passed in by getTables keeps it.
     */
    public void collectTables(Set<Table> result) {
        for (TableCollector selection : selections) {
            selection.collectTables(result);
        }
        for (Condition condition : conditions) {
            condition.collectTables(result);
        }
        for (OrderTerm ordering : orderings) {
            ordering.collectTables(result);
        }
    }
}

/*
 * Base for conditions that join two sub-conditions with an infix operator. write wraps the whole
 * result in parentheses with single spaces, for example "( a AND b )", so nested conditions keep
 * their grouping. collectTables gathers tables from both sides.
 */
package com.evrevia.sql.conditions;

import com.evrevia.sql.Condition;
import com.evrevia.sql.Table;
import com.evrevia.sql.render.SqlWriter;

import java.util.Set;

public abstract class BinaryCondition extends Condition {
    private Condition left, right;
    private String operator;

    public BinaryCondition(String operator, Condition left, Condition right) {
        this.left=left;
        this.right=right;
        this.operator=operator;
    }

    @Override
    public void write(SqlWriter writer) {
        writer.append("( ");
        left.write(writer);
        writer.appendChar(' ').append(operator).appendChar(' ');
        right.write(writer);
        writer.append(" )");
    }

    @Override
    public void collectTables(Set<Table> collector) {
        left.collectTables(collector);
        right.collectTables(collector);
    }
}

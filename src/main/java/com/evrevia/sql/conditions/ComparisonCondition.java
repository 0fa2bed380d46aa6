/*
 * A single comparison of a column against a value, such as a number, a LIKE pattern or raw SQL
 * text. The convenience constructors turn primitives into DoubleLiteral or LongLiteral, a string
 * into LikePattern when the operator is exactly "LIKE" and into RawExpression otherwise, and a
 * table plus a column name into that table's column. write emits column, operator and value
 * separated by single spaces with no parentheses. collectTables asks both sides, so tables
 * referenced in the value are included too.
 */
package com.evrevia.sql.conditions;

import com.evrevia.sql.Column;
import com.evrevia.sql.Condition;
import com.evrevia.sql.Table;
import com.evrevia.sql.TableAware;
import com.evrevia.sql.expressions.DoubleLiteral;
import com.evrevia.sql.expressions.LikePattern;
import com.evrevia.sql.expressions.LongLiteral;
import com.evrevia.sql.expressions.RawExpression;
import com.evrevia.sql.render.SqlWriter;

import java.util.Set;

public class ComparisonCondition extends Condition {
  private final TableAware  column;
  private final String      operator;
  private final TableAware  value;

  public ComparisonCondition(final TableAware column, final String operator, final TableAware value)
  {
    this.column=column;
    this.operator=operator;
    this.value=value;
  }

  public ComparisonCondition(final Column column, final String operator, final double value)
  {
    this(column, operator, new DoubleLiteral(value));
  }

  public ComparisonCondition(final Column column, final String operator, final long value)
  {
    this(column, operator, new LongLiteral(value));
  }

  public ComparisonCondition(final Column column, final String operator, final String like)
  {
    // The test is case-sensitive: "like" in lower case gets a RawExpression, and the string is
    // inserted without escaping or wildcards.
    this(column, 
         operator,
         operator.equals("LIKE") ? new LikePattern(like) : new RawExpression(like));
  }

  /**
   * These overloads look up the column by name first and then delegate to the matching Column
   * constructor above.
   */
  public ComparisonCondition(final Table table, String columnName, final String operator, final double value) {
    this(table.column(columnName), operator, value);
  }

  public ComparisonCondition(final Table table, String columnName, final String operator, final long value) {
    this(table.column(columnName), operator, value);
  }

  public ComparisonCondition(final Table table, String columnName, final String operator, final String like) {
    this(table.column(columnName), operator, like);
  }


  @Override
  public void write(SqlWriter writer) {
    // With operator ">" and a LongLiteral of 5, the output is the column's text followed by " >
    // 5".
    column.write(writer);
    writer.appendChar(' ').append(operator).appendChar(' ');
    value.write(writer);
  }

  @Override
  public void collectTables(Set<Table> collector) {
    column.collectTables(collector);
    value.collectTables(collector);
  }
}

/*
 * Writes its text as a single-quoted SQL literal, so O'Brien becomes 'O''Brien'.
 */
package com.evrevia.sql.expressions;

import com.evrevia.sql.Expression;
import com.evrevia.sql.render.SqlWriter;

/**
 * A text value written as a quoted SQL literal, e.g. 'x'; a quote inside it is doubled.
 */
public class RawExpression extends Expression {
  private final String value;

  public RawExpression(final String value) {
    this.value=value;
  }

  @Override
  public void write(SqlWriter writer) {
    // Doubling each quote keeps a quote in the text inside the literal.
    writer.append("'" + value.replace("'", "''") + "'");
  }
}

/*
 * Base for values that write themselves verbatim through SqlWriter.append, so their string form
 * appears in the SQL unquoted.
 */
package com.evrevia.sql.expressions;

import com.evrevia.sql.Expression;
import com.evrevia.sql.render.SqlWriter;

public abstract class Literal extends Expression {
  private final Object value;

  protected Literal(final Object value) {
    this.value=value;
  }

  @Override
  public void write(SqlWriter writer) {
    writer.append(value);
  }
}

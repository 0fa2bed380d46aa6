/*
 * Holds a long that Literal writes as its decimal digits, for example 42.
 */
package com.evrevia.sql.expressions;

public class LongLiteral extends Literal {
  public LongLiteral(final long num) {
    super(num);
  }
}

/*
 * Holds a double that Literal writes through SqlWriter.append, so 2.5 is written as "2.5".
 */
package com.evrevia.sql.expressions;

public class DoubleLiteral extends Literal {
  public DoubleLiteral(final double num) {
    super(num);
  }
}

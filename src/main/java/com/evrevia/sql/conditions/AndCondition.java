/*
 * Joins two conditions with AND, written by BinaryCondition as "( left AND right )".
 */
package com.evrevia.sql.conditions;

import com.evrevia.sql.Condition;

public class AndCondition extends BinaryCondition {
  public AndCondition(final Condition left, final Condition right) {
    super("AND", left, right);
  }
}

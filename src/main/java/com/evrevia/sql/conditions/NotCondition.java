/*
 * Negates a condition by reusing BinaryCondition with an empty SpaceNode on the left, giving "(
 * NOT part )".
 */
package com.evrevia.sql.conditions;

import com.evrevia.sql.Condition;

public class NotCondition extends BinaryCondition {
  public NotCondition(final Condition part) {
    super("NOT", new SpaceNode(), part);
  }
}

/*
 * Placeholder condition that writes one space and adds no tables; NotCondition uses it as its
 * empty left operand.
 */
package com.evrevia.sql.conditions;

import com.evrevia.sql.Condition;
import com.evrevia.sql.Table;
import com.evrevia.sql.render.SqlWriter;

import java.util.Set;

public class SpaceNode extends Condition {

  @Override
  public void write(SqlWriter writer) {
    writer.appendChar(' ');
  }

  @Override
  public void collectTables(Set<Table> collector) {
  }
}

/*
 * Renders a string as a quoted SQL LIKE pattern that matches values containing it anywhere, using
 * ^ as the escape character.
 */
package com.evrevia.sql.expressions;

import com.evrevia.sql.Expression;
import com.evrevia.sql.render.SqlWriter;

public class LikePattern extends Expression {
  private final String pattern;

  public LikePattern(final String fakeLike) {
    pattern=fakeLike;
  }

  @Override
  public void write(SqlWriter writer) {
     // Carets are doubled before % and _ are escaped so the added carets aren't escaped again;
     // "50%_o'k" becomes '%50^%^_o''k%' ESCAPE '^'.
     String like=pattern.replace("'", "''");
     like=like.replace("^", "^^");
     like=like.replace("%", "^%");
     like=like.replace("_", "^_");
     writer.append("'" + "%"+like+"%"+ "' ESCAPE '^'");
  }

}

package com.evrevia.sql.render;

public class SqlRenderer {

  // Renders the given SQL node to a string.
  public static String render(SqlNode node)
  {
    // Each call uses a fresh writer with four spaces per indent level; a newline still pending at
    // the end is dropped.
    SqlWriter writer = new SqlWriter("    ");
    node.write(writer);
    return writer.toString();
  }
}

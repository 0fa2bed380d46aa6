/*
 * Common contract for every piece of SQL that writes its own text into a SqlWriter.
 */
package com.evrevia.sql.render;

public interface SqlNode {
	public void write(SqlWriter writer);
}

/*
 * Marker type, implemented by SelectStatement and CommaSeparatedList.
 */
package com.evrevia.sql;

import com.evrevia.sql.render.SqlNode;

public interface SqlFragment extends SqlNode {
}

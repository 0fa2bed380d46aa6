/*
 * Writes a fixed list of strings, each wrapped as a RawExpression, with commas between them.
 */
package com.evrevia.sql;

import com.evrevia.sql.expressions.RawExpression;
import com.evrevia.sql.render.SqlWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CommaSeparatedList implements SqlFragment {
    private final Collection<Expression> items;

    /**
     * Each string is wrapped as a raw expression and written as a quoted SQL literal.
     */
    public CommaSeparatedList(String... strings) {
        items = new ArrayList<Expression>(strings.length);
        for (String string : strings) {
            items.add(new RawExpression(string));
        }
    }

    @Override
    public void write(SqlWriter writer) {
        // A separator is written only when another item follows, so three items give a, b, c with
        // no trailing comma, and an empty list writes nothing.
        Iterator<Expression> iter = items.iterator();
        while (iter.hasNext()) {
            iter.next().write(writer);
            if (iter.hasNext()) {
                writer.append(", ");
            }
        }
    }
}

// Part of the stand-in for requery's SQLiteDatabase (see SQLiteDatabase): the rows of a query,
// read with SQLite's conversions between its value types.
package io.requery.android.database.sqlite;

import android.database.AbstractCursor;

import java.nio.charset.StandardCharsets;
import java.util.List;

final class SQLiteCursor extends AbstractCursor {
    private final String[] columns;
    private final List<Object[]> rows;

    SQLiteCursor(String[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    private Object value(int column) {
        return rows.get(getPosition())[column];
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getColumnNames() {
        return columns;
    }

    @Override
    public String getString(int column) {
        Object v = value(column);
        // BLOBs are decoded as UTF-8 here, and getLong and getDouble parse the result; Android's
        // cursor window throws SQLiteException for these reads.
        if (v instanceof byte[]) return new String((byte[]) v, StandardCharsets.UTF_8);
        return v == null ? null : v.toString();
    }

    @Override
    public long getLong(int column) {
        Object v = value(column);
        if (v instanceof Number) return ((Number) v).longValue();
        return v == null ? 0 : (long) number(getString(column));
    }

    @Override
    public double getDouble(int column) {
        Object v = value(column);
        if (v instanceof Number) return ((Number) v).doubleValue();
        return v == null ? 0 : number(getString(column));
    }

    /** SQLite reads the longest leading number of a text, and 0 when there is none. */
    private static double number(String text) {
        String s = text.trim();
        for (int end = s.length(); end > 0; end--) {
            try {
                return Double.parseDouble(s.substring(0, end));
            } catch (NumberFormatException e) {
                // try a shorter prefix
            }
        }
        return 0;
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public byte[] getBlob(int column) {
        Object v = value(column);
        // Numbers give the UTF-8 bytes of their text; Android's cursor window throws for getBlob
        // on them.
        return v == null || v instanceof byte[] ? (byte[]) v : getString(column).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int getType(int column) {
        Object v = value(column);
        if (v == null) return FIELD_TYPE_NULL;
        if (v instanceof byte[]) return FIELD_TYPE_BLOB;
        if (v instanceof Double || v instanceof Float) return FIELD_TYPE_FLOAT;
        return v instanceof Number ? FIELD_TYPE_INTEGER : FIELD_TYPE_STRING;
    }

    @Override
    public boolean isNull(int column) {
        return value(column) == null;
    }
}

// Stand-in for requery's io.requery.android.database.sqlite.SQLiteStatement (see SQLiteDatabase):
// the bind and execute members the app calls.
package io.requery.android.database.sqlite;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public final class SQLiteStatement implements Closeable {
    private final SQLiteConnection connection;
    private final String sql;
    private final List<Object> args = new ArrayList<>();

    SQLiteStatement(SQLiteConnection connection, String sql) {
        this.connection = connection;
        this.sql = sql;
    }

    private void bind(int index, Object value) {
        while (args.size() < index) args.add(null);
        args.set(index - 1, value);
    }

    /**
     * Stores a null value as given, unlike requery, whose bindString throws
     * IllegalArgumentException on null.
     */
    public void bindString(int index, String value) {
        bind(index, value);
    }

    public void bindLong(int index, long value) {
        bind(index, value);
    }

    public int executeUpdateDelete() {
        return connection.change(sql, args.toArray());
    }

    @Override
    public void close() {
    }
}

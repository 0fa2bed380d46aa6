// Stand-in for requery's io.requery.android.database.sqlite.SQLiteDatabase (sqlite-android, not
// served): the members the app calls, handed on to SQLite through the served org.xerial
// sqlite-jdbc, which also takes SQL functions of any arity. Loads the stand-in "sqlite3x" library
// (stubs/native), which holds NativeFunction's and JNIHelper's natives.
package io.requery.android.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import java.io.Closeable;
import java.io.File;

public final class SQLiteDatabase implements Closeable {
    static {
        System.loadLibrary("sqlite3x");
    }

    public static final int OPEN_READWRITE = 0x00000000;
    public static final int OPEN_READONLY = 0x00000001;
    public static final int NO_LOCALIZED_COLLATORS = 0x00000010;
    static final int CREATE_IF_NECESSARY = 0x10000000;
    public static final int CONFLICT_REPLACE = 5;
    private static final String[] CONFLICT = { "", " OR ROLLBACK", " OR ABORT", " OR FAIL", " OR IGNORE", " OR REPLACE" };

    /**
     * Declares nothing here and any factory passed in is ignored; requery's interface has
     * newCursor, which a given factory uses to make query cursors.
     */
    public interface CursorFactory {
    }

    /** JNIHelper reads the connection handle through these fields. */
    public final ThreadLocal<SQLiteSession> mThreadSession;
    private final SQLiteConnection connection;

    private SQLiteDatabase(SQLiteConnection connection) {
        this.connection = connection;
        final SQLiteConnectionPool pool = new SQLiteConnectionPool(connection);
        mThreadSession = new ThreadLocal<SQLiteSession>() {
            @Override
            protected SQLiteSession initialValue() {
                return new SQLiteSession(pool);
            }
        };
    }

    public static SQLiteDatabase openDatabase(String path, CursorFactory factory, int flags) {
        return new SQLiteDatabase(new SQLiteConnection(path, (flags & OPEN_READONLY) != 0, (flags & CREATE_IF_NECESSARY) != 0));
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, CursorFactory factory) {
        return openDatabase(file.getPath(), factory, CREATE_IF_NECESSARY);
    }

    public void execSQL(String sql) {
        connection.execute(sql, null);
    }

    /**
     * A null bindArgs runs the statement unbound here, where the library throws
     * IllegalArgumentException for it.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        connection.execute(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return connection.query(sql, selectionArgs);
    }

    public Cursor query(String sql) {
        return rawQuery(sql, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return rawQuery(SQLiteQueryBuilder.buildQueryString(false, table, columns, selection, groupBy, having, orderBy, null), selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return insertWithOnConflict(table, nullColumnHack, values, 0);
        } catch (android.database.SQLException e) {
            return -1;
        }
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        StringBuilder sql = new StringBuilder("INSERT").append(CONFLICT[conflictAlgorithm]).append(" INTO ").append(table).append('(');
        int size = values == null ? 0 : values.size();
        Object[] args = new Object[size];
        if (size == 0) {
            sql.append(nullColumnHack).append(") VALUES (NULL)");
        } else {
            int i = 0;
            for (String column : values.keySet()) {
                sql.append(i > 0 ? "," : "").append(column);
                args[i++] = values.get(column);
            }
            sql.append(") VALUES (");
            for (i = 0; i < size; i++) sql.append(i > 0 ? ",?" : "?");
            sql.append(')');
        }
        return connection.insert(sql.toString(), args);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        // Null values throw NullPointerException and empty values give SQL that SQLite rejects,
        // where the library throws IllegalArgumentException for both.
        int size = values.size(), count = size + (whereArgs == null ? 0 : whereArgs.length);
        Object[] args = new Object[count];
        int i = 0;
        for (String column : values.keySet()) {
            sql.append(i > 0 ? "," : "").append(column).append("=?");
            args[i++] = values.get(column);
        }
        for (; i < count; i++) args[i] = whereArgs[i - size];
        if (whereClause != null && !whereClause.isEmpty()) sql.append(" WHERE ").append(whereClause);
        return connection.change(sql.toString(), args);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return connection.change("DELETE FROM " + table + (whereClause != null && !whereClause.isEmpty() ? " WHERE " + whereClause : ""), whereArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(connection, sql);
    }

    public void beginTransaction() {
        connection.beginTransaction();
    }

    public void setTransactionSuccessful() {
        connection.setTransactionSuccessful();
    }

    public void endTransaction() {
        connection.endTransaction();
    }

    int getVersion() {
        Cursor c = rawQuery("PRAGMA user_version", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    void setVersion(int version) {
        execSQL("PRAGMA user_version = " + version);
    }

    @Override
    public void close() {
        // Closes the connection at once, where the library's close only drops a reference and the
        // database stays open while others are held.
        connection.close();
    }
}

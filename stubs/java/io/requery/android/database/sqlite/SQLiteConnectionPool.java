// Part of the stand-in for requery's SQLiteDatabase (see SQLiteDatabase): one connection per
// database, the one JNIHelper reads the handle of.
package io.requery.android.database.sqlite;

public final class SQLiteConnectionPool {
    public final SQLiteConnection mAvailablePrimaryConnection;

    SQLiteConnectionPool(SQLiteConnection connection) {
        mAvailablePrimaryConnection = connection;
    }
}

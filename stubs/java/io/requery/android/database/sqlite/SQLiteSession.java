// Part of the stand-in for requery's SQLiteDatabase (see SQLiteDatabase): the per-thread session,
// only as far as JNIHelper reads through it to the connection handle.
package io.requery.android.database.sqlite;

public final class SQLiteSession {
    public final SQLiteConnectionPool mConnectionPool;

    /**
     * Accepts a null pool, unlike requery, whose constructor throws IllegalArgumentException.
     */
    SQLiteSession(SQLiteConnectionPool pool) {
        mConnectionPool = pool;
    }
}

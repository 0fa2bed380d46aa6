/*
 * Declares native methods and passes a native SQLite connection handle, read out of a requery
 * database object, to the native registerDb.
 */
package com.evrevia.util;

import io.requery.android.database.sqlite.SQLiteDatabase;

public class JNIHelper {
    public static native boolean a(Object packageManager);
    public static native String a();
    public static native String b();
    public static native String c();
    public static native String d();
    public static native String e();
    public static native String f();
    public static native String g();
    public static native String h();
    private static native void registerDb(long conPtr);

    public static void registerDatabase(SQLiteDatabase db){
        registerDb(getConnectionPtr(db));
    }

    private static long getConnectionPtr(SQLiteDatabase db) {
        // Follows requery's internal fields from the current thread's session to the pointer of
        // its available primary connection. If any link in this chain is null when called, this
        // throws NullPointerException.
        return db.mThreadSession.get().mConnectionPool.mAvailablePrimaryConnection.mConnectionPtr;
    }
}

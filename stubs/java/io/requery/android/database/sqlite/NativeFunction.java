// Part of the stand-in for requery's SQLiteDatabase (see SQLiteDatabase): an SQL function that the
// stand-in "sqlite3x" library (stubs/native) registers and computes; xFunc is in that library.
package io.requery.android.database.sqlite;

import org.sqlite.Function;

final class NativeFunction extends Function {
    /** Which of the library's functions this is; its C code reads it. */
    private final int id;

    NativeFunction(int id) {
        this.id = id;
    }

    @Override
    protected native void xFunc();
}

// Part of the stand-in for requery's SQLiteDatabase (see SQLiteDatabase): one sqlite-jdbc
// connection. mConnectionPtr is the handle JNIHelper.registerDatabase hands to the native
// registerDb, which registers the app's SQL functions through registerFunction. A thread that
// begins a transaction holds the connection until its outermost endTransaction.
package io.requery.android.database.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;

import org.sqlite.Function;
import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteErrorCode;
import org.sqlite.SQLiteOpenMode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public final class SQLiteConnection {
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, SQLiteConnection> open = new ConcurrentHashMap<>();

    /**
     * A count from 1 that registerFunction looks up in open, not the address of a native sqlite3
     * connection as in requery's class, so it only means something to registerFunction.
     */
    public final long mConnectionPtr;
    private final Connection connection;
    private final ReentrantLock lock = new ReentrantLock();
    private int depth;
    private boolean marked, failed;

    SQLiteConnection(String path, boolean readOnly, boolean create) {
        SQLiteConfig config = new SQLiteConfig();
        if (readOnly) config.setReadOnly(true);
        if (!create) config.resetOpenMode(SQLiteOpenMode.CREATE);
        try {
            connection = config.createConnection("jdbc:sqlite:" + path);
        } catch (SQLException e) {
            throw translate(e);
        }
        mConnectionPtr = handles.incrementAndGet();
        open.put(mConnectionPtr, this);
    }

    /** Called by the native registerDb for each of its functions. */
    static void registerFunction(long connectionPtr, String name, int args, int id) {
        try {
            Function.create(open.get(connectionPtr).connection, name, new NativeFunction(id), args, Function.FLAG_DETERMINISTIC);
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    void execute(String sql, Object[] args) {
        lock.lock();
        try (PreparedStatement statement = prepare(sql, args)) {
            statement.execute();
        } catch (SQLException e) {
            throw translate(e);
        } finally {
            lock.unlock();
        }
    }

    int change(String sql, Object[] args) {
        lock.lock();
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw translate(e);
        } finally {
            lock.unlock();
        }
    }

    /** The new row's id, or -1 when no row was inserted. */
    long insert(String sql, Object[] args) {
        lock.lock();
        try (PreparedStatement statement = prepare(sql, args)) {
            if (statement.executeUpdate() == 0) return -1;
            try (PreparedStatement last = connection.prepareStatement("SELECT last_insert_rowid()"); ResultSet rows = last.executeQuery()) {
                return rows.getLong(1);
            }
        } catch (SQLException e) {
            throw translate(e);
        } finally {
            lock.unlock();
        }
    }

    Cursor query(String sql, Object[] args) {
        lock.lock();
        try (PreparedStatement statement = prepare(sql, args)) {
            // Every row is read into memory before the cursor is returned, where requery's cursor
            // fills a window of rows as it is read.
            if (!statement.execute()) return new SQLiteCursor(new String[0], new ArrayList<Object[]>());
            try (ResultSet rows = statement.getResultSet()) {
                ResultSetMetaData meta = rows.getMetaData();
                String[] columns = new String[meta.getColumnCount()];
                for (int i = 0; i < columns.length; i++) columns[i] = meta.getColumnLabel(i + 1);
                List<Object[]> data = new ArrayList<>();
                while (rows.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < row.length; i++) row[i] = rows.getObject(i + 1);
                    data.add(row);
                }
                return new SQLiteCursor(columns, data);
            }
        } catch (SQLException e) {
            throw translate(e);
        } finally {
            lock.unlock();
        }
    }

    void beginTransaction() {
        lock.lock();
        if (depth == 0) {
            try {
                execute("BEGIN EXCLUSIVE", null);
            } catch (RuntimeException e) {
                lock.unlock();
                throw e;
            }
            failed = false;
        }
        depth++;
        marked = false;
    }

    void setTransactionSuccessful() {
        // Sets the flag without checks, where the library's session throws IllegalStateException
        // when no transaction is open or it is already marked successful.
        marked = true;
    }

    void endTransaction() {
        if (!lock.isHeldByCurrentThread() || depth == 0) throw new IllegalStateException("no current transaction");
        try {
            failed |= !marked;
            marked = false;
            if (--depth == 0) execute(failed ? "ROLLBACK" : "COMMIT", null);
        } finally {
            lock.unlock();
        }
    }

    void close() {
        lock.lock();
        try {
            open.remove(mConnectionPtr);
            connection.close();
        } catch (SQLException e) {
            throw translate(e);
        } finally {
            lock.unlock();
        }
    }

    private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; args != null && i < args.length; i++) {
            Object v = args[i];
            if (v == null) statement.setNull(i + 1, Types.NULL);
            else if (v instanceof byte[]) statement.setBytes(i + 1, (byte[]) v);
            else if (v instanceof Double || v instanceof Float) statement.setDouble(i + 1, ((Number) v).doubleValue());
            else if (v instanceof Number) statement.setLong(i + 1, ((Number) v).longValue());
            else if (v instanceof Boolean) statement.setLong(i + 1, (Boolean) v ? 1 : 0);
            else statement.setString(i + 1, v.toString());
        }
        return statement;
    }

    /**
     * Only constraint failures get their own exception type here; requery, like Android, also maps
     * codes such as SQLITE_FULL and SQLITE_BUSY to their own SQLiteException subclasses.
     */
    private static SQLiteException translate(SQLException e) {
        if (e instanceof org.sqlite.SQLiteException && ((org.sqlite.SQLiteException) e).getResultCode().code % 256 == SQLiteErrorCode.SQLITE_CONSTRAINT.code) {
            return new SQLiteConstraintException(e.getMessage());
        }
        return new SQLiteException(e.getMessage(), e);
    }
}

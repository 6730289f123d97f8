/*
 * Wraps one shared SQLiteDatabase behind a lazily created singleton with query, insert, update and
 * delete helpers. init has to run before any helper, since each one uses the static database it
 * opens. Each helper runs its single statement in its own transaction, marked successful only if
 * the statement returns. Exceptions are printed and turned into a null cursor or a false result
 * instead of being rethrown.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class DatabaseManager {

    private static DatabaseManager instance;
    /**
     * Null until init runs; until then every helper fails inside its try block and returns null or
     * false.
     */
    private static SQLiteDatabase database;

    private DatabaseManager() {}

    /**
     * Opens the chat database (ChatTables); the app calls it once at its start.
     */
    public static synchronized void init(Context context) {
        // The application context is used, so the database does not depend on the lifetime of the
        // component that passed the context.
        database = new ChatTables().open(context.getApplicationContext());
    }

    /***
     * get database manager instance
     * @return DatabaseManager
     */
    public static DatabaseManager getInstance() {
        // The instance is created on the first call; it holds no state of its own, because all
        // helpers use the static database.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    /***
     * query
     * @param tableName String
     * @return Cursor
     */
    public Cursor queryTable(String tableName) {
        // Every column and every row, in no set order.
        return queryWhere(tableName, null, null, null);
    }

    public Cursor queryWhere(String tableName, String selection, String[] selectionArgs, String orderBy) {
        return query(tableName, null, selection, selectionArgs, null, null, orderBy, null);
    }

    public Cursor queryLimited(String tableName, String selection, String[] selectionArgs, String orderBy, String limit) {
        return query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
    }

    /**
     * @see SQLiteDatabase#query(String, String[], String, String[], String, String, String, String)
     */
    public synchronized Cursor query(String tableName, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit) {
        Cursor cursor = null;
        try {
            // Here the transaction starts before the table-name check, so an empty name still
            // opens a transaction, which the finally block ends; the method then returns null.
            // Callers must handle a null cursor and close the one they get.
            database.beginTransaction();
            checkTableName(tableName);
            cursor = database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // endTransaction commits only if setTransactionSuccessful was reached, so a failed
                // statement is rolled back.
                if (null!=database && database.isOpen() && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    // ----------------------------------------------------------------------
    // INSERT METHOD
    // ----------------------------------------------------------------------

    /**
     * insert into table
     * @param tableName     表名
     * @param contentValues 数据集
     * @return 是否插入成功
     */
    public synchronized boolean insert(String tableName, ContentValues contentValues) {
        // SQLiteDatabase.insert returns -1 on error, and -1 is also kept when an exception is
        // thrown, so any new row id of 0 or more gives true.
        long id = -1;
        try {
            checkTableName(tableName);
            database.beginTransaction();
            id = database.insert(tableName, null, contentValues);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (null!=database && database.isOpen() && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id > -1;
    }

    // ----------------------------------------------------------------------
    // UPDATE METHOD
    // ----------------------------------------------------------------------

    /**
     * @param tableName     tableName
     * @param whereClause   where
     * @param contentValues data
     * @return 是否更新成功
     */
    public synchronized boolean update(String tableName,String  whereClause,String[] whereArgs, ContentValues contentValues) {
        int result = 0;
        try {
            checkTableName(tableName);
            database.beginTransaction();
            // update returns the number of rows changed, so a where clause that matches nothing
            // gives false even without an error.
            result = database.update(tableName, contentValues, whereClause, whereArgs);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (null!=database && database.isOpen() && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result > 0;
    }


    // ----------------------------------------------------------------------
    // DELETE METHOD
    // ---------------------------------------------------------------------
    /**
     * 删除所有表数据
     */
    public boolean deleteAll(String tableName) {
        // A null selection removes every row; the result is false when the table was already
        // empty.
        return delete(tableName,null,null);
    }


    public synchronized boolean delete(String tableName,String selection,String[] selectionArgs) {
        int result = 0;

        try {
            checkTableName(tableName);
            database.beginTransaction();
            result = database.delete(tableName, selection, selectionArgs);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (null!=database && database.isOpen() && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result > 0;
    }

    private void checkTableName(final String tableName) {
        // The exception is thrown inside the callers' try blocks, so a null or empty name shows up
        // as false or null.
        if (TextUtils.isEmpty(tableName))
            throw new IllegalStateException("Table not specified");
    }
}

/*
 * Wraps one SQLite file as a generic string store: each table has key columns key1..keyN, unique
 * together, and value columns value1..valueM, and insertRecords creates the table on demand.
 * Callers get the single instance from sharedInstance, then insert rows as string arrays, read
 * them back as a Cursor or a paged String[][], update value columns, or delete by key. clearDB,
 * insertRecords and the read, update and delete methods take the shared ReentrantLock, and
 * beginTransaction/endTransaction hold that same lock across several calls; because it is
 * reentrant, those calls still proceed on the holding thread.
 */
package com.solnonix.selfie.data.volley;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class DBWrapper {
    private static final String DBFileName = "sf_db4.sqlite";
    /**
     * volatile makes the double-checked locking in sharedInstance publish a fully built instance
     * to other threads.
     */
    private static volatile DBWrapper dbWrapper;
    private Context mContext;
    private SQLiteDatabase mDataBase;
    private ReentrantLock mLock;

    /**
     * Only the context from the first call is kept; contexts passed to later calls are ignored.
     */
    public static DBWrapper sharedInstance(Context ctx) {
        if (dbWrapper == null) {
            synchronized (DBWrapper.class) {
                if (dbWrapper == null) {
                    dbWrapper = new DBWrapper(ctx);
                }
            }
        }
        return dbWrapper;
    }

    private DBWrapper(Context ctx) {
        this.mContext = ctx;
        File f = ctx.getDatabasePath(DBFileName);
        // Creates the databases directory so openOrCreateDatabase does not fail on a fresh
        // install.
        f.getParentFile().mkdirs();
        this.mDataBase = SQLiteDatabase.openOrCreateDatabase(f, null);
        this.mLock = new ReentrantLock();
    }

    /**
     * Only acquires the lock; no SQLite transaction is begun. Each call must be paired with
     * endTransaction on the same thread, or unlock throws IllegalMonitorStateException.
     */
    public void beginTransaction() {
        this.mLock.lock();
    }

    public void endTransaction() {
        this.mLock.unlock();
    }

    /**
     * Closes the database, deletes the file and reopens an empty one, so every table is gone until
     * insertRecords recreates it.
     */
    public void clearDB() {
        this.mLock.lock();
        try {
            this.mDataBase.close();
            this.mContext.getDatabasePath(DBFileName).delete();
            this.mDataBase = SQLiteDatabase.openOrCreateDatabase(this.mContext.getDatabasePath(DBFileName), null);
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Example: ("t", 2, 1) runs "create table if not exists t (key1 not null, key2 not null,
     * value1);" and then "create unique index if not exists t_index on t (key1, key2);". Columns
     * get no declared type, and key1 is emitted even when numberOfKeys is below 1.
     */
    public void checkIfTableExists(String tableName, int numberOfKeys, int numberOfValues) {
        int i;
        StringBuilder s = new StringBuilder("create table if not exists " + tableName + " (key1 not null");
        for (i = 1; i < numberOfKeys; i++) {
            s.append(", key").append(i + 1).append(" not null");
        }
        for (i = 0; i < numberOfValues; i++) {
            s.append(", value").append(i + 1);
        }
        s.append(");");
        this.mDataBase.execSQL(s.toString());
        s = new StringBuilder("create unique index if not exists " + tableName + "_index" + " on " + tableName + " (key1");
        for (i = 1; i < numberOfKeys; i++) {
            s.append(", key").append(i + 1);
        }
        s.append(");");
        this.mDataBase.execSQL(s.toString());
    }

    /**
     * The first record sets the layout: with numberOfKeys 2 and rows of length 4, the values are
     * value1 and value2. Each later row must be at least that long. An empty array returns before
     * the lock is taken.
     */
    public void insertRecords(String theTable, String[][] newRecords, int numberOfKeys) {
        if (newRecords.length < 1) {
            return;
        }
        this.mLock.lock();
        try {
            int valuesCount = newRecords[0].length - numberOfKeys;
            checkIfTableExists(theTable, numberOfKeys, valuesCount);
            StringBuilder bulder = new StringBuilder("insert or replace into " + theTable + "(key1");
            for (int i = 1; i < numberOfKeys; i++) {
                bulder.append(", key").append(i + 1);
            }
            for (int i2 = 0; i2 < valuesCount; i2++) {
                bulder.append(", value").append(i2 + 1);
            }
            bulder.append(") values (?");
            for (int i3 = 0; i3 < newRecords.length - 1; i3++) {
                bulder.append(",?");
            }
            bulder.append(");");
            for (String[] values : newRecords) {
                ContentValues cv = new ContentValues();
                for (int i4 = 0; i4 < numberOfKeys; i4++) {
                    cv.put("key" + (i4 + 1), values[i4]);
                }
                for (int i5 = 0; i5 < valuesCount; i5++) {
                    // A null value leaves its column out; because a replace deletes the old row,
                    // that column ends up NULL rather than keeping its previous value.
                    if (values[i5 + numberOfKeys] != null) {
                        cv.put("value" + (i5 + 1), values[i5 + numberOfKeys]);
                    }
                }
                // Thanks to the unique key index, a row whose keys match an existing one replaces
                // that whole row.
                this.mDataBase.insertWithOnConflict(theTable, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Keys are positional and null entries act as wildcards: {"a", null, "c"} gives "key1=? and
     * key3=?" with args {"a","c"}. A raw selection is ANDed in parentheses, or used alone when no
     * key is set.
     */
    public Cursor getRecordsCursor(String theTable, String[] keys, String selection) {
        Cursor cursor = null;
        ArrayList<String[]> aKeys = new ArrayList();
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != null) {
                    aKeys.add(new String[]{"key" + (i + 1), keys[i]});
                }
            }
        }
        StringBuilder s = null;
        if (aKeys.size() <= 0) {
            if (selection != null) {
                s = new StringBuilder(selection);
            }
        } else {
            s = new StringBuilder(aKeys.get(0)[0] + "=?");
            for (int i2 = 1; i2 < aKeys.size(); i2++) {
                s.append(" and " + aKeys.get(i2)[0] + "=?");
            }
            if (selection != null) {
                s.append(" and ( ").append(selection).append(" )");
            }
        }
        String[] args = new String[aKeys.size()];
        for (int i3 = 0; i3 < aKeys.size(); i3++) {
            args[i3] = aKeys.get(i3)[1];
        }
        // The lock covers only issuing the query; the returned cursor is open and the caller must
        // close it. On any error this returns null.
        this.mLock.lock();
        try {
            String where = s == null ? null : s.toString();
            cursor = this.mDataBase.query(theTable, new String[]{"*"}, where, args, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            this.mLock.unlock();
        }
        return cursor;
    }

    /**
     * Returns every column of the matching rows as strings, with key columns first in table order,
     * starting at row offset, at most count rows.
     */
    public String[][] getRecords(String theTable, String[] keys, int offset, int count) {
        Cursor cursor = null;
        String[][] records = new String[0][];
        this.mLock.lock();
        try {
            cursor = getRecordsCursor(theTable, keys, null);
            if (cursor != null) {
                if (offset > 0) {
                    // Placing the cursor at offset-1 makes the first moveToNext land on row
                    // offset; with offset 0 it stays before the first row.
                    cursor.moveToPosition(offset - 1);
                }
                // count == 0 means no limit; the rows before offset are not returned
                int rows = Math.max(0, cursor.getCount() - offset);
                // Example: 10 matching rows, offset 3, count 5 gives rows = 7 and an array of 5,
                // holding rows 3 to 7; an offset of 10 or more gives an empty array.
                records = new String[count == 0 ? rows : Math.min(rows, count)][];
                int keysAmount = cursor.getColumnCount();
                int i = -1;
                // Stops when either the cursor or the array runs out, so the array length is never
                // exceeded.
                while (cursor.moveToNext() && i + 1 < records.length) {
                    i++;
                    records[i] = new String[keysAmount];
                    for (int j = 0; j < keysAmount; j++) {
                        records[i][j] = cursor.getString(j);
                    }
                }
            }
        } catch (Throwable e) {
            // After an error, the array keeps any null slots that were not filled yet.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.mLock.unlock();
        }
        return records;
    }

    /**
     * newValues are positional: newValues[0] goes to value1, and null entries leave their column
     * unchanged. If every key is null the selection is null, so every row in the table is updated.
     * Errors are printed and otherwise swallowed.
     */
    public void updateRecords(String theTable, String[] keys, String[] newValues) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < newValues.length; i++) {
            if (newValues[i] != null) {
                cv.put("value" + (i + 1), newValues[i]);
            }
        }
        SelAndArgs sa = new SelAndArgs(keys);
        this.mLock.lock();
        try {
            this.mDataBase.update(theTable, cv, sa.selection, sa.args);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Keys match as in updateRecords, so all-null or null keys delete every row. Returns the
     * delete count, or 0 if the delete throws.
     */
    public int deleteRecords(String theTable, String[] keys) {
        SelAndArgs sa = new SelAndArgs(keys);
        this.mLock.lock();
        int count = 0;
        try {
            count = this.mDataBase.delete(theTable, sa.selection, sa.args);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            this.mLock.unlock();
        }
        return count;
    }

    /**
     * Uses the same positional key-to-column mapping as getRecordsCursor, but with no extra
     * selection.
     */
    static class SelAndArgs {
        public final String[] args;
        public final String selection;

        // Builds a where clause and its arguments from the non-null key columns.
        public SelAndArgs(String[] keys) {
            int i;
            ArrayList<String[]> aKeys = new ArrayList();
            if (keys != null) {
                for (i = 0; i < keys.length; i++) {
                    if (keys[i] != null) {
                        aKeys.add(new String[]{"key" + (i + 1), keys[i]});
                    }
                }
            }
            StringBuilder selection = null;
            if (aKeys.size() > 0) {
                selection = new StringBuilder(aKeys.get(0)[0] + "=?");
                for (i = 1; i < aKeys.size(); i++) {
                    selection.append(" and " + aKeys.get(i)[0] + "=?");
                }
            }
            String[] args = new String[aKeys.size()];
            for (int i2 = 0; i2 < aKeys.size(); i2++) {
                args[i2] = aKeys.get(i2)[1];
            }
            // With no non-null keys, selection stays null and args is an empty array.
            this.selection = selection != null ? selection.toString() : null;
            this.args = args;
        }
    }
}

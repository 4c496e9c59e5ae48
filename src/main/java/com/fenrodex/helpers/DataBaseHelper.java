/*
 * Stores notification entries, each an order value and an active flag, in one SQLite table. The
 * constructor opens the database once and keeps the handle in myDataBase, which every later call
 * uses. SQLiteOpenHelper calls onCreate on the first open to build the table. onUpgrade is empty,
 * so raising DB_VERSION would leave the schema unchanged. Queries return Cursors sorted by ordre
 * that the caller must close, and close() releases the handle.
 */
package com.fenrodex.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class DataBaseHelper extends SQLiteOpenHelper {
    static final int DB_VERSION = 1;
    private static String TABLE = "notifications";
    private static String DB_NAME = "database";
    public SQLiteDatabase myDataBase;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // In a new instance myDataBase is still null here, so the writable open runs; if it
        // throws, a toast is shown and a read-only handle is used instead.
        if (myDataBase == null)
            try {
                myDataBase = this.getWritableDatabase();
            } catch (Exception e) {
                Toast.makeText(context, "Database cannot be open", Toast.LENGTH_LONG).show();
                myDataBase = getReadableDatabase();
            }
        else {
            if (!myDataBase.isOpen())
                myDataBase = this.getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // id is INTEGER PRIMARY KEY, so SQLite assigns it when insertNotification leaves it
            // out.
            String sql = "CREATE TABLE " + TABLE +
                    " (id INTEGER PRIMARY KEY, " +
                    "ordre NUMERIC, " +
                    "is_active NUMERIC" +
                    ");";

            db.execSQL(sql);
            // On first creation onCreate runs inside getWritableDatabase, before the constructor
            // assigns the handle, so the handle is stored here as well.
            if (myDataBase == null)
                myDataBase = db;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insertNotification(int ordre, int is_active) {
        ContentValues values = new ContentValues();
        values.put("ordre", ordre);
        values.put("is_active", is_active);
        return myDataBase.insert(TABLE, null, values);
    }

    /**
     * Returns how many rows changed, 0 when no row has that id; the id is put straight into the
     * clause, so 7 gives "id = 7".
     */
    public int updateNotification(int id, int ordre, int is_active) {
        ContentValues values = new ContentValues();
        values.put("ordre", ordre);
        values.put("is_active", is_active);
        return myDataBase.update(TABLE, values, "id = " + id, null);
    }

    public int removeNotification(int id) {
        int nb = myDataBase.delete(TABLE, "id = " + id, null);
        return nb;
    }

    /**
     * The empty where selects every row; after close() the handle is null and the count is 0.
     */
    public int getNbNotif() {
        int nb = 0;
        String[] fields = {"id", "ordre", "is_active"};
        String where = "";
        if (myDataBase != null) {
            Cursor c = myDataBase.query(TABLE, fields, where, null, null, null, "ordre");
            nb = c.getCount();
            c.close();
        }
        return nb;
    }

    public int removeAllNotifications() {
        int nb = myDataBase.delete(TABLE, "", null);
        return nb;
    }

    public int removeUnactiveNotification() {
        int nb = myDataBase.delete(TABLE, "is_active = 0", null);
        return nb;
    }

    public Cursor getNotification(int id) {
        String[] fields = {"id", "ordre", "is_active"};
        String where = "id = " + id;
        Cursor c = myDataBase.query(TABLE, fields, where, null, null, null, "ordre");
        return c;
    }

    /**
     * all=true removes the filter; otherwise only rows with is_active = 1 are returned, in both
     * cases in ascending ordre.
     */
    public Cursor getNotifications(boolean all) {

        String[] fields = {"id", "ordre", "is_active"};
        String where = "is_active = 1";
        if (all)
            where = "";
        Cursor c = myDataBase.query(TABLE, fields, where, null, null, null, "ordre");

        return c;
    }

    /**
     * Nulling the handle is what makes getNbNotif return 0 after close().
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null)
            if (myDataBase.isOpen())
                myDataBase.close();
        myDataBase = null;
        super.close();
    }

}

/*
 * Stores barcode scan history in the SQLite table BarcodeHistory and maps its rows to
 * HistoryBarcode objects. Each operation opens a fresh database through DatabaseWrapper, runs one
 * statement or query, and closes the database before returning, so no connection is shared between
 * calls. The create and drop statements are exposed as public constants.
 */
package com.qr.barcode.nfc.scanner.DatabaseBarcode;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.qr.barcode.nfc.scanner.Sqllite.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class DbhistoryBarcode implements InterfaceBarcodeORM<HistoryBarcode>
{
    private static final String TAG="com.qr.barcode.nfc.scanner.DatabaseBarcode.DbhistoryBarcode";

    private static final String COLUMN_ID="id";
    private static final String COLUMN_ID_TYPE="integer PRIMARY KEY AUTOINCREMENT";

    private static final String COLUMN_CONTENT="content";
    private static final String COLUMN_CONTENT_TYPE="TEXT";

    private static final String COLUMN_DATE="date";
    private static final String COLUMN_DATE_TYPE="TEXT";

    private static final String COLUMN_CONTEXT="context";
    private static final String COLUMN_CONTEXT_TYPE="TEXT";

    private static final String COMMA_SEPARATOR=", ";

    private static final String TABLE_NAME="BarcodeHistory";

    /**
     * Expands to CREATE TABLE BarcodeHistory (id integer PRIMARY KEY AUTOINCREMENT, content TEXT,
     * date TEXT, context TEXT).
     */
    public static final
    String SQL_CREATE_TABLE="CREATE TABLE " + TABLE_NAME + " ("
                                    + COLUMN_ID +" "+COLUMN_ID_TYPE + COMMA_SEPARATOR
                                    + COLUMN_CONTENT + " "+ COLUMN_CONTENT_TYPE + COMMA_SEPARATOR
                                    + COLUMN_DATE + " "+ COLUMN_DATE_TYPE + COMMA_SEPARATOR
                                    + COLUMN_CONTEXT + " "+ COLUMN_CONTEXT_TYPE    +  ")";

    /**
     * IF EXISTS lets this run without error when the table is absent.
     */
    public static final String SQL_DROP_TABLE="DROP TABLE IF EXISTS " + TABLE_NAME;
    @Override
    public HistoryBarcode cursorToObject(Cursor cursor) {
        HistoryBarcode instance =new HistoryBarcode();
        instance.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        instance.setDate(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)));
        instance.setContext(cursor.getString(cursor.getColumnIndex(COLUMN_CONTEXT)));
        return instance;
    }

    @Override
    public void add(Context context, HistoryBarcode instance) {
        SQLiteDatabase db= new DatabaseWrapper(context).getReadableDatabase();
        // Only date and context are supplied: AUTOINCREMENT assigns id, and content is left NULL.
        // The ? placeholders bind the values instead of splicing them into the SQL text.
        db.execSQL("INSERT INTO "+ TABLE_NAME +"("+ COLUMN_DATE + COMMA_SEPARATOR
                + COLUMN_CONTEXT +  ") VALUES ( ?, ? )",
                new Object[]{instance.getDate(), instance.getContext()}
        );

        db.close();

    }

    @Override
    public void clearAll(Context context) {
        SQLiteDatabase db = new DatabaseWrapper(context).getReadableDatabase();
        // A null where clause removes every row. AUTOINCREMENT then continues from the previous
        // highest id rather than restarting at 1.
        db.delete(TABLE_NAME,null,null);
        db.close();
    }

    @Override
    public List<HistoryBarcode> getAll(Context context) {
        SQLiteDatabase db=new DatabaseWrapper(context).getReadableDatabase();
        List<HistoryBarcode> result=new ArrayList<>();
        Cursor cursor=db.rawQuery("SELECT * FROM BarcodeHistory", null);

        try {
            // moveToFirst returns false on an empty table, giving an empty list. An exception
            // mid-loop is logged, and the rows read so far are still returned.
            if (cursor.moveToFirst())
                do {
                    result.add(cursorToObject(cursor));
                }while (cursor.moveToNext());
        }catch (Exception e ) {
            Log.d(TAG,"Error while trying to get history from database");
        }
        finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        db.close();
        return  result;

    }

    @Override
    public void deleterecord(Context context, int id) {

        SQLiteDatabase db=new DatabaseWrapper(context).getReadableDatabase();
        try {
            // Removes the row whose id equals the argument; an id with no matching row deletes
            // nothing and raises no error.
            db.delete(TABLE_NAME, "id=?", new String[]{String.valueOf(id)});
            db.close();
        }
        catch (SQLiteException e)
        {
            // Closes the database on failure too, then prints the trace instead of rethrowing.
            db.close();
            e.printStackTrace();
        }
    }


}

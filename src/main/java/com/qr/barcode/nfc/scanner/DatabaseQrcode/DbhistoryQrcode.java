/*
 * Stores and reads QR code history rows in the QrcodeHistory table of the database that
 * DatabaseWrapper opens. Each of add, clearAll, getAll and deleterecord opens its own connection
 * from a new DatabaseWrapper and closes it before returning, so no connection is held between
 * calls. getAll maps each row through cursorToObject and returns rows in the order the query
 * yields them, since it sets no ORDER BY. SQLite assigns the id on insert, so add writes only date
 * and context and ignores the instance's id.
 */
package com.qr.barcode.nfc.scanner.DatabaseQrcode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qr.barcode.nfc.scanner.DatabaseBarcode.InterfaceBarcodeORM;
import com.qr.barcode.nfc.scanner.Sqllite.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores QR code history in the SQLite table QrcodeHistory, with the columns of the barcode
 * history table.
 */
public class DbhistoryQrcode implements InterfaceBarcodeORM<HistoryQrcode> {
    private static final String TABLE_NAME = "QrcodeHistory";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_CONTEXT = "context";

    /**
     * The create and drop statements are public because DatabaseWrapper runs them from its
     * onCreate and onUpgrade, so a column change here only reaches devices whose database is
     * created anew or upgraded.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT, content TEXT, "
            + COLUMN_DATE + " TEXT, " + COLUMN_CONTEXT + " TEXT)";

    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @Override
    public HistoryQrcode cursorToObject(Cursor cursor) {
        HistoryQrcode instance = new HistoryQrcode();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent from the
        // cursor, instead of reading from a wrong index.
        instance.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        instance.setDate(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATE)));
        instance.setContext(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONTEXT)));
        return instance;
    }

    @Override
    public void add(Context context, HistoryQrcode instance) {
        SQLiteDatabase db = new DatabaseWrapper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, instance.getDate());
        values.put(COLUMN_CONTEXT, instance.getContext());
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    @Override
    public void clearAll(Context context) {
        SQLiteDatabase db = new DatabaseWrapper(context).getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    @Override
    public List<HistoryQrcode> getAll(Context context) {
        SQLiteDatabase db = new DatabaseWrapper(context).getReadableDatabase();
        List<HistoryQrcode> result = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        // The finally block closes both cursor and database even when mapping a row throws.
        try {
            while (cursor.moveToNext()) {
                result.add(cursorToObject(cursor));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    @Override
    public void deleterecord(Context context, int id) {
        SQLiteDatabase db = new DatabaseWrapper(context).getWritableDatabase();
        // The id is bound as a ? argument; an id that matches no row deletes nothing and raises no
        // error.
        db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }
}

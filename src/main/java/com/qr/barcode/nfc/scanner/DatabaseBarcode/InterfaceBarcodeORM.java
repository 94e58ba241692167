/*
 * Declares the row mapping and the add, list, delete and clear operations that a history store
 * implements for element type T, each using a Context to reach the database.
 */
package com.qr.barcode.nfc.scanner.DatabaseBarcode;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

public  interface InterfaceBarcodeORM<T>{
    public T cursorToObject(Cursor cursor);
    public  void add (Context context, T t);
    public  void clearAll(Context context);
    public List<T> getAll(Context context);
    public void deleterecord(Context context, int t);
}

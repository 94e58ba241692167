package com.qr.barcode.nfc.scanner.DatabaseBarcode;

/**
 * One history row: its id, the scan date and the scanned text (kept in the context column).
 */
public class HistoryBarcode {
    private int id;
    private String date;
    private String context;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}

package com.qr.barcode.nfc.scanner.DatabaseQrcode;

import com.qr.barcode.nfc.scanner.DatabaseBarcode.HistoryBarcode;

/**
 * One QR history row, with the same fields as a barcode history row.
 */
public class HistoryQrcode extends HistoryBarcode {
}

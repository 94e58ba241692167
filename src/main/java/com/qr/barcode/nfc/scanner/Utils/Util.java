/*
 * Static helpers the screens share: a short toast, the platform web-address pattern, and the
 * folder paths the screens save images in.
 */
package com.qr.barcode.nfc.scanner.Utils;

import android.content.Context;
import android.os.Environment;
import android.util.Patterns;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Shared helpers: the toast, the web-address pattern and the folders the screens save images in.
 */
public class Util {
    public static final Pattern WEB_URL = Patterns.WEB_URL;

    /**
     * Every save folder sits under one folder at the root of external storage, and each path ends
     * in a slash so a file name can be appended directly.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/QR Barcode NFC Scanner/";
    public static final String SaveQrCode = ROOT + "QrCode/";
    public static final String Savescanqr = ROOT + "ScanQrCode/";
    public static final String SaveBarCode = ROOT + "BarCode/";
    public static final String Savescanbarcode = ROOT + "ScanBarCode/";
    public static final String SavemyQrCode = ROOT + "MyQrCode/";

    public static void ShowTostMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

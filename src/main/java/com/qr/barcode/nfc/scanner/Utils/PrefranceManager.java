/*
 * Reads and writes a few app settings in one private SharedPreferences file through static
 * methods. Every method goes through the static preferences field, so init must run first or the
 * calls throw NullPointerException. Writes use apply, which updates the in-memory values at once
 * and saves to disk in the background.
 */
package com.qr.barcode.nfc.scanner.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's SharedPreferences, so the stored values survive a restart. The
 * Application subclass calls init before any screen opens.
 */
public class PrefranceManager {
    private static final String WIDTH = "width";
    private static final String DENSITY = "density";
    private static final String RATE_IT = "rate_it";
    private static final String MY_QR = "my_qr";
    private static final String IMAGE_NAME = "image_name";

    private static SharedPreferences preferences;

    /**
     * MODE_PRIVATE keeps the file readable by this app only; calling init again rebinds the same
     * named file.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("QrBarcodeNfcScanner", Context.MODE_PRIVATE);
    }

    public static void PutWidth(float width) {
        preferences.edit().putFloat(WIDTH, width).apply();
    }

    public static void PutDensity(float density) {
        preferences.edit().putFloat(DENSITY, density).apply();
    }

    public static void PutRateIt(boolean rated) {
        preferences.edit().putBoolean(RATE_IT, rated).apply();
    }

    public static boolean GetRateIt() {
        // Reads false until PutRateIt has stored a value.
        return preferences.getBoolean(RATE_IT, false);
    }

    public static void PutMyQr(String value) {
        preferences.edit().putString(MY_QR, value).apply();
    }

    public static String GetMyQr() {
        // Returns an empty string when nothing has been stored yet, as GetImageName does too.
        return preferences.getString(MY_QR, "");
    }

    public static void PutImageName(String name) {
        preferences.edit().putString(IMAGE_NAME, name).apply();
    }

    public static String GetImageName() {
        return preferences.getString(IMAGE_NAME, "");
    }
}

package com.qr.barcode.nfc.scanner;

import android.app.Application;

import com.qr.barcode.nfc.scanner.Utils.PrefranceManager;

/**
 * Sets up the stored preferences before any screen opens.
 */
public class ScannerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PrefranceManager.init(this);
    }
}

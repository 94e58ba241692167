// Stand-in for the unserved Google Play services Vision library: one barcode found in a picture.
package com.google.android.gms.vision.barcode;

/**
 * A barcode read by {@link BarcodeDetector}.
 */
public class Barcode {

    /** Format flag asking the detector for every format it can read. */
    public static final int ALL_FORMATS = 0;

    /** The text the barcode holds. */
    public String displayValue;

    Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}

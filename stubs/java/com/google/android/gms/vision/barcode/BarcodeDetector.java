// Stand-in for the unserved Google Play services Vision library: finds barcodes in a picture with zxing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads every QR code and 1D barcode zxing can find in a frame.
 */
public class BarcodeDetector {

    private BarcodeDetector() {
    }

    /**
     * Decodes the frame's bitmap. Several codes in one picture are all returned, keyed 0, 1, 2...
     * in the order zxing found them.
     *
     * @return the barcodes found; empty when there are none
     */
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<Barcode>();
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        GenericMultipleBarcodeReader reader = new GenericMultipleBarcodeReader(new MultiFormatReader());
        try {
            Result[] results = reader.decodeMultiple(image, hints);
            for (int i = 0; i < results.length; i++) {
                found.put(i, new Barcode(results[i].getText()));
            }
        } catch (NotFoundException e) {
            // Nothing readable in the picture: the empty array says so.
        }
        return found;
    }

    /** Frees the detector once it is done with. zxing holds nothing to free, so this does nothing. */
    public void release() {
    }

    /** Builds a {@link BarcodeDetector}. */
    public static class Builder {

        /** The context is not needed: zxing decodes in plain Java. */
        public Builder(Context context) {
        }

        /**
         * Chooses the formats to look for. {@link Barcode#ALL_FORMATS} is the only choice there
         * is, and zxing's MultiFormatReader reads all of its formats anyway.
         */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}

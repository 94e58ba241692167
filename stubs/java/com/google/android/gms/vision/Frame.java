// Stand-in for the unserved Google Play services Vision library: an image handed to a detector.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * One picture to look for barcodes in.
 */
public class Frame {

    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The picture this frame was built from. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Builds a {@link Frame} from a bitmap. */
    public static class Builder {

        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** @throws IllegalStateException when no bitmap was set */
        public Frame build() {
            if (bitmap == null) {
                throw new IllegalStateException("A frame needs a bitmap");
            }
            return new Frame(bitmap);
        }
    }
}

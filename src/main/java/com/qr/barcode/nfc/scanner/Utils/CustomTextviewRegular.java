package com.qr.barcode.nfc.scanner.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's regular text, inflated from its layouts. No font file ships, so it keeps the theme's font.
 */
public class CustomTextviewRegular extends AppCompatTextView {
    public CustomTextviewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

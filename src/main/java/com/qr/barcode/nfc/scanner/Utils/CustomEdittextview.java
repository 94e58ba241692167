package com.qr.barcode.nfc.scanner.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's input field, inflated from its layouts. No font file ships, so it keeps the theme's font.
 */
public class CustomEdittextview extends AppCompatEditText {
    public CustomEdittextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for the unserved androidmads QRGenerator library: turns text into a QR code bitmap with zxing.
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes a text as a square QR code bitmap.
 */
public class QRGEncoder {

    private final String data;
    private final String type;
    private final int dimension;
    private int colorBlack = Color.BLACK;
    private int colorWhite = Color.WHITE;

    /**
     * @param data the text to encode
     * @param bundle extra content for structured types; plain text needs none, so it is not read
     * @param type the content type, {@link QRGContents.Type#TEXT} ("TEXT_TYPE")
     * @param dimension the side of the bitmap in pixels
     */
    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        this.data = data;
        this.type = type;
        this.dimension = dimension;
    }

    /** Sets the colour of the dark modules. */
    public void setColorBlack(int color) {
        colorBlack = color;
    }

    /** Sets the colour of the light modules and the quiet zone. */
    public void setColorWhite(int color) {
        colorWhite = color;
    }

    /**
     * Encodes the text as a QR code in UTF-8 and draws it into an ARGB_8888 bitmap of
     * dimension x dimension pixels. zxing makes the matrix larger only when the text needs more
     * room than that, and the bitmap then takes the matrix size.
     *
     * @throws WriterException when zxing cannot encode the text (for example when it is too long)
     * @throws IllegalArgumentException for an empty text or a type other than plain text
     */
    public Bitmap getBitmap() throws WriterException {
        if (!QRGContents.Type.TEXT.equals(type)) {
            throw new IllegalArgumentException("Only plain text QR codes are supported: " + type);
        }
        if (data == null) {
            throw new IllegalArgumentException("No text to encode");
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension, hints);

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                pixels[row + x] = matrix.get(x, y) ? colorBlack : colorWhite;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

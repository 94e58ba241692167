// Stand-in for the unserved androidmads QRGenerator library: writes a generated code bitmap to a file.
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves bitmaps as image files.
 */
public class QRGSaver {

    private static final String TAG = "QRGSaver";

    /**
     * Writes the bitmap to {@code folder + name + ".jpg"} as a JPEG of quality 100, creating the
     * folders first. The folder is expected to end with "/".
     *
     * @param imageType {@link QRGContents.ImageType#IMAGE_JPEG}, the only format there is
     * @return true when the file was written; false for a null bitmap, a folder that cannot be
     *     made or a write that failed
     */
    public boolean save(String folder, String name, Bitmap bitmap, int imageType) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "Could not create folder " + folder);
            return false;
        }
        File file = new File(folder + name + ".jpg");
        // The stream is closed before the result counts, so a failed close also means "not saved".
        boolean written;
        try (OutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "Could not write " + file, e);
            return false;
        }
        return written;
    }
}

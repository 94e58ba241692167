// Stand-in for the unserved androidmads QRGenerator library: the constants the app passes to QRGEncoder and QRGSaver.
package androidmads.library.qrgenearator;

/**
 * Constants for {@link QRGEncoder} and {@link QRGSaver}.
 */
public final class QRGContents {

    private QRGContents() {
    }

    /** Kinds of content a QR code can be made from. The app only makes plain text codes. */
    public static final class Type {
        /** Plain text, encoded as given. */
        public static final String TEXT = "TEXT_TYPE";

        private Type() {
        }
    }

    /** File formats {@link QRGSaver} can write. */
    public static final class ImageType {
        /** A JPEG file with the ".jpg" extension. */
        public static final int IMAGE_JPEG = 0;

        private ImageType() {
        }
    }
}

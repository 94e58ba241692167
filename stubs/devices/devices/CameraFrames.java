// Stands in for the phone's camera: shows a rendered barcode to the scanner screen as one preview frame.
package devices;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Feeds the camera that a scanner screen opened with a picture of a barcode.
 */
public final class CameraFrames {

    /** Luminance of the light and dark parts of the code, as a camera sees white paper and ink. */
    private static final byte LIGHT = (byte) 235;
    private static final byte DARK = (byte) 16;
    /** Neutral chroma: a grey picture. */
    private static final byte NO_COLOUR = (byte) 128;

    private CameraFrames() {
    }

    /**
     * Renders {@code text} as a {@code format} code (QR_CODE or CODE_128) centred in an NV21
     * frame of the camera's preview size, hands the frame to the camera the activity's
     * {@link ZXingScannerView} has open, and then runs the main looper so a decoded result
     * reaches the activity.
     *
     * @throws IllegalStateException when the activity has no scanner view or its camera is not open
     * @throws IllegalArgumentException when the code does not fit the frame
     */
    public static void show(Activity activity, String text, BarcodeFormat format) throws WriterException {
        ZXingScannerView scanner = findScanner(activity.getWindow().getDecorView());
        if (scanner == null) {
            throw new IllegalStateException("The activity has no ZXingScannerView");
        }
        Camera camera = cameraOf(scanner);
        if (camera == null) {
            throw new IllegalStateException("The scanner has no open camera");
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = render(text, format, size.width, size.height);
        Shadows.shadowOf(camera).invokePreviewCallback(frame);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the code into the Y plane of a width x height NV21 frame; the chroma plane is neutral. */
    private static byte[] render(String text, BarcodeFormat format, int width, int height) throws WriterException {
        int codeWidth;
        int codeHeight;
        if (format == BarcodeFormat.QR_CODE) {
            codeWidth = Math.min(width, height) * 3 / 4;
            codeHeight = codeWidth;
        } else {
            codeWidth = width * 3 / 4;
            codeHeight = height / 2;
        }
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, codeWidth, codeHeight);
        if (matrix.getWidth() > width || matrix.getHeight() > height) {
            throw new IllegalArgumentException("A " + format + " code of \"" + text + "\" does not fit a "
                    + width + "x" + height + " frame");
        }
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;

        int lumaSize = width * height;
        byte[] frame = new byte[lumaSize + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x - left;
                int my = y - top;
                boolean dark = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight()
                        && matrix.get(mx, my);
                frame[y * width + x] = dark ? DARK : LIGHT;
            }
        }
        for (int i = lumaSize; i < frame.length; i++) {
            frame[i] = NO_COLOUR;
        }
        return frame;
    }

    private static ZXingScannerView findScanner(View root) {
        Deque<View> pending = new ArrayDeque<View>();
        pending.add(root);
        while (!pending.isEmpty()) {
            View view = pending.poll();
            if (view instanceof ZXingScannerView) {
                return (ZXingScannerView) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    pending.add(group.getChildAt(i));
                }
            }
        }
        return null;
    }

    /** The app never asks the scanner for its camera, so it is read from the view's field. */
    private static Camera cameraOf(ZXingScannerView scanner) {
        try {
            Field field = ZXingScannerView.class.getDeclaredField("camera");
            field.setAccessible(true);
            return (Camera) field.get(scanner);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot reach the scanner's camera", e);
        }
    }
}

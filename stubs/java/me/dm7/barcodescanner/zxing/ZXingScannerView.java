// Stand-in for the unserved me.dm7 barcodescanner (ZXing) library: shows the back camera and decodes its preview frames with zxing.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * A camera preview that reads QR codes and 1D barcodes. Each decoded code goes to the
 * {@link ResultHandler} on the main thread; the handler is then cleared, so one
 * {@link #setResultHandler} call gets one result.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback {

    /** Receives decoded codes. */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private static final String TAG = "ZXingScannerView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private final SurfaceView preview;
    private Camera camera;
    private ResultHandler resultHandler;
    private boolean surfaceReady;

    public ZXingScannerView(Context context) {
        this(context, null);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        preview = new SurfaceView(context);
        preview.getHolder().addCallback(new PreviewSurface());
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets who gets the next decoded code. */
    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Opens the back camera and starts the preview, with this view taking the frames. Without a
     * camera that can be opened the view logs it and stays idle.
     */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        Camera opened;
        try {
            opened = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "The camera could not be opened", e);
            return;
        }
        if (opened == null) {
            Log.w(TAG, "There is no back-facing camera");
            return;
        }
        camera = opened;
        try {
            camera.setDisplayOrientation(displayOrientation());
            if (surfaceReady) {
                camera.setPreviewDisplay(preview.getHolder());
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "The camera preview could not be started", e);
            stopCamera();
        }
    }

    /** Stops the preview and releases the camera. Results not yet delivered are dropped. */
    public void stopCamera() {
        mainHandler.removeCallbacksAndMessages(null);
        if (camera == null) {
            return;
        }
        Camera closing = camera;
        camera = null;
        try {
            closing.stopPreview();
            closing.setPreviewCallback(null);
        } catch (RuntimeException e) {
            Log.w(TAG, "The camera preview could not be stopped", e);
        } finally {
            closing.release();
        }
    }

    /** Turns the torch on or off while a camera is open. */
    public void setFlash(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "The flash mode could not be set", e);
        }
    }

    /**
     * Decodes an NV21 preview frame of the camera's preview size. The frame is tried as it comes
     * and then turned a quarter, since 1D barcodes are only read along rows.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (resultHandler == null || data == null) {
            return;
        }
        Camera.Size size;
        try {
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            Log.w(TAG, "The preview size could not be read", e);
            return;
        }
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        int width = size.width;
        int height = size.height;
        Result result = decode(data, width, height);
        if (result == null) {
            result = decode(rotateLuminance(data, width, height), height, width);
        }
        if (result == null) {
            return;
        }
        final ResultHandler handler = resultHandler;
        final Result decoded = result;
        resultHandler = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(decoded);
            }
        });
    }

    private Result decode(byte[] luminance, int width, int height) {
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** Copies the Y plane of a width x height frame turned a quarter clockwise (height x width). */
    private static byte[] rotateLuminance(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + (height - 1 - y)] = data[y * width + x];
            }
        }
        return rotated;
    }

    /**
     * The preview rotation that shows the back camera upright on the current display. Most back
     * sensors are mounted at 90 degrees, which is assumed when the camera does not say.
     */
    private int displayOrientation() {
        int sensor = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    sensor = info.orientation;
                    break;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "The camera orientation could not be read; assuming 90 degrees", e);
        }
        int degrees = 0;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        }
        return (sensor - degrees + 360) % 360;
    }

    /** Attaches the camera picture to the surface once the surface exists. */
    private class PreviewSurface implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            if (camera != null) {
                try {
                    camera.setPreviewDisplay(holder);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "The camera picture could not be shown", e);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
            if (camera != null) {
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "The camera picture could not be detached", e);
                }
            }
        }
    }
}

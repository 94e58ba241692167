/*
 * Static helpers the Robolectric tests share: granting permissions, driving views and the main
 * looper, catching started activities, and decoding images with ZXing. Screens are driven through
 * view ids, and each click idles the main looper so posted work finishes before the test reads
 * results. decode feeds a Bitmap's pixels to MultiFormatReader, so the tests check the code an
 * image really holds rather than the text that produced it.
 */
package com.qr.barcode.nfc.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: permissions, waiting for the app's background work, and reading codes back. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static void grantStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time, until the condition holds: for delayed
     * work and for work that ends on a background thread.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms each, about ten seconds of looper time, then the final
        // assert fails if the condition still does not hold. The real sleep gives threads other
        // than the main looper time to progress.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a click on a view that does nothing.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // consumed once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Answers OK to a result screen's open-link dialog and returns the browser intent it starts. */
    static Intent confirmOpenLink(Activity activity) throws InterruptedException {
        AlertDialog openLink = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(openLink.isShowing());
        openLink.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Peek rather than get, so the wait does not consume the intent that nextStarted then
        // returns.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStarted(activity);
    }

    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // TRY_HARDER asks the reader to search more thoroughly; decode throws NotFoundException
        // when no code is found, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    static String decodeShown(Activity activity, int imageViewId) throws Exception {
        ImageView view = activity.findViewById(imageViewId);
        return decode(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /** The newest image saved in folder, decoded back to its text. */
    static String decodeNewestSaved(String folder) throws Exception {
        File[] files = new File(folder).listFiles();
        assertTrue("nothing saved in " + folder, files != null && files.length > 0);
        // Sorted by modification time with ties broken by name, so the last element is taken as
        // newest; two files saved within the same clock tick are ordered by name.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        return decode(BitmapFactory.decodeFile(files[files.length - 1].getPath()));
    }
}

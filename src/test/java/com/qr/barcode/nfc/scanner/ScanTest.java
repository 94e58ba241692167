/*
 * Checks the QR and barcode readers end to end: CameraFrames feeds a reader frames showing a given
 * code, and the intent the reader starts is used to build the result screen, as the system would.
 * The gallery screens are driven by pick(), which answers their picker at once with a PNG that
 * picture() draws with ZXing into a temporary file. Results are checked in the result screens'
 * texts, the clipboard, the search and share intents, and the two history databases, which must
 * each receive only their own kind of code.
 */
package com.qr.barcode.nfc.scanner;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.qr.barcode.nfc.scanner.Activity.ActivityBarcodeReader;
import com.qr.barcode.nfc.scanner.Activity.ActivityBarcodescanresult;
import com.qr.barcode.nfc.scanner.Activity.ActivityHistoryscreen;
import com.qr.barcode.nfc.scanner.Activity.ActivityQrCodeReader;
import com.qr.barcode.nfc.scanner.Activity.ActivityQrscanresult;
import com.qr.barcode.nfc.scanner.Activity.CreateBarcode.ActivityBarcodeReadGallery;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivityQrcodeReadGallery;
import com.qr.barcode.nfc.scanner.DatabaseBarcode.DbhistoryBarcode;
import com.qr.barcode.nfc.scanner.DatabaseBarcode.HistoryBarcode;
import com.qr.barcode.nfc.scanner.DatabaseQrcode.DbhistoryQrcode;
import com.qr.barcode.nfc.scanner.Utils.Util;

import devices.CameraFrames;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.qr.barcode.nfc.scanner.AppTestSupport.click;
import static com.qr.barcode.nfc.scanner.AppTestSupport.nextStarted;
import static com.qr.barcode.nfc.scanner.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading codes from the camera and from a picked picture. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Holds the PNGs picture() writes; each test gets a new folder, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Storage and camera are granted before each test, ahead of any reader screen being built.
     */
    @Before
    public void allowStorageAndCamera() {
        AppTestSupport.grantStorageAndCamera();
    }

    @Test
    public void qrCodeFromTheCamera() throws Exception {
        String scanned = "https://example.org/a b&c";
        ActivityQrCodeReader reader = Robolectric.buildActivity(ActivityQrCodeReader.class).setup().get();
        CameraFrames.show(reader, scanned, BarcodeFormat.QR_CODE);
        Intent next = nextStarted(reader);
        // The reader also saves an image of the code under Util.Savescanqr, and its newest file
        // must decode back to the scanned text.
        assertEquals(scanned, AppTestSupport.decodeNewestSaved(Util.Savescanqr));
        assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).exists());
        click(reader, R.id.historyButton);
        assertEquals(ActivityHistoryscreen.class.getName(), nextStarted(reader).getComponent().getClassName());

        ActivityQrscanresult result = Robolectric.buildActivity(ActivityQrscanresult.class, next).setup().get();
        assertEquals(scanned, text(result, R.id.scan_resulttext));
        // The search link carries the scanned text percent-encoded: ':' as %3A, '/' as %2F, space
        // as %20 and '&' as %26.
        assertEquals("https://www.google.com/search?q=https%3A%2F%2Fexample.org%2Fa%20b%26c",
                AppTestSupport.confirmOpenLink(result).getDataString());

        click(result, R.id.lin_copy);
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(scanned, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(result, R.id.lin_shares);
        // Sharing goes through a chooser, so the text is read from the wrapped intent.
        Intent share = nextStarted(result).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(scanned, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void barcodeFromTheCameraShowsItsImageAndOpensItsLink() throws Exception {
        String scanned = "https://ex.org/INV-2024-000123-DE-BERLIN";
        ActivityBarcodeReader reader = Robolectric.buildActivity(ActivityBarcodeReader.class).setup().get();
        CameraFrames.show(reader, scanned, BarcodeFormat.CODE_128);
        Intent next = nextStarted(reader);
        click(reader, R.id.historyButton);
        assertEquals(ActivityHistoryscreen.class.getName(), nextStarted(reader).getComponent().getClassName());

        ActivityBarcodescanresult result = Robolectric.buildActivity(ActivityBarcodescanresult.class, next).setup().get();
        assertEquals(scanned, text(result, R.id.scan_resulttext));
        // Opening the result screen by itself must not start anything; the link only opens once
        // confirmed.
        assertNull(shadowOf(result).getNextStartedActivity());
        assertEquals(Uri.parse(scanned), AppTestSupport.confirmOpenLink(result).getData());
        // The static mImagePath points at the saved image, which must decode back to the scanned
        // value.
        assertEquals(scanned, AppTestSupport.decode(BitmapFactory.decodeFile(ActivityBarcodescanresult.mImagePath)));
        ImageView image = result.findViewById(R.id.scanimg);
        // The image view is filled asynchronously, so the test polls for it.
        AppTestSupport.waitFor(() -> image.getDrawable() != null);
        click(result, R.id.btn_back);
        assertEquals(ActivityBarcodeReader.class.getName(), nextStarted(result).getComponent().getClassName());

        ActivityBarcodeReader again = Robolectric.buildActivity(ActivityBarcodeReader.class).setup().get();
        // The barcode reader also accepts a QR code, and non-ASCII text must reach the static
        // mDataValue unchanged.
        CameraFrames.show(again, "café", BarcodeFormat.QR_CODE);
        nextStarted(again);
        assertEquals("café", ActivityBarcodescanresult.mDataValue);
    }

    /**
     * Draws a white width × height bitmap and, when text is not null, copies each cell of the
     * ZXing matrix into it as black or white; with null text the format is ignored and the picture
     * stays blank. PNG is lossless, so the quality of 100 has no effect on the pixels.
     */
    private Uri picture(String text, BarcodeFormat format, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Opens the gallery screen, whose picker opens at once, and picks the picture. */
    private static <T extends Activity> T pick(Class<T> screen, Uri picture) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The picker intent is a chooser, so its wrapped intent is the one checked for
        // ACTION_GET_CONTENT; the result is then answered with the picture's file Uri.
        Intent picker = nextStarted(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        return activity;
    }

    @Test
    public void qrCodeFromAPictureGoesToTheQrHistory() throws Exception {
        // The QR gallery header ends with two blank lines: "picked text" is shown as "picked
        // text\n\n".
        ActivityQrcodeReadGallery screen = pick(ActivityQrcodeReadGallery.class, picture("picked text", BarcodeFormat.QR_CODE, 300, 300));
        AppTestSupport.waitFor(() -> !text(screen, R.id.scan_header).isEmpty());
        assertEquals("picked text\n\n", text(screen, R.id.scan_header));

        List<? extends HistoryBarcode> history = new DbhistoryQrcode().getAll(RuntimeEnvironment.getApplication());
        assertEquals(1, history.size());
        assertEquals("picked text", history.get(0).getContext());
        // The QR result must not leak into the barcode history.
        assertTrue(new DbhistoryBarcode().getAll(RuntimeEnvironment.getApplication()).isEmpty());

        click(screen, R.id.lin_search);
        assertEquals(Uri.parse("https://www.google.com/search?q=picked%20text"), nextStarted(screen).getData());
        click(screen, R.id.btn_back);
        assertEquals(ActivityQrCodeReader.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void barcodeFromAPictureGoesToTheBarcodeHistory() throws Exception {
        // A wide, short picture suits the one-dimensional CODE_128 format; its header, unlike the
        // QR one, has no trailing newlines.
        ActivityBarcodeReadGallery screen = pick(ActivityBarcodeReadGallery.class, picture("LOT 7&8", BarcodeFormat.CODE_128, 400, 150));
        AppTestSupport.waitFor(() -> !text(screen, R.id.scan_header).isEmpty());
        assertEquals("LOT 7&8", text(screen, R.id.scan_header));

        List<HistoryBarcode> history = new DbhistoryBarcode().getAll(RuntimeEnvironment.getApplication());
        assertEquals(1, history.size());
        assertEquals("LOT 7&8", history.get(0).getContext());
        assertTrue(new DbhistoryQrcode().getAll(RuntimeEnvironment.getApplication()).isEmpty());
        click(screen, R.id.lin_search);
        // In the search link, space becomes %20 and '&' becomes %26, so "LOT 7&8" is sent as
        // LOT%207%268.
        assertEquals("https://www.google.com/search?q=LOT%207%268", nextStarted(screen).getDataString());
    }

    @Test
    public void aPictureWithoutACodeOrNoPictureAtAll() throws Exception {
        // A blank picture gives the not-found header, stores nothing, and leaves search inert.
        ActivityQrcodeReadGallery screen = pick(ActivityQrcodeReadGallery.class, picture(null, null, 200, 200));
        AppTestSupport.waitFor(() -> !text(screen, R.id.scan_header).isEmpty());
        assertEquals("No QR/barcode Code found!", text(screen, R.id.scan_header));
        assertTrue(new DbhistoryQrcode().getAll(RuntimeEnvironment.getApplication()).isEmpty());
        click(screen, R.id.lin_search);
        assertNull(shadowOf(screen).getNextStartedActivity());

        ActivityBarcodeReadGallery cancelled = Robolectric.buildActivity(ActivityBarcodeReadGallery.class).setup().get();
        // A cancelled picker returns no data; the screen goes back to the barcode reader and
        // search still starts nothing.
        shadowOf(cancelled).receiveResult(nextStarted(cancelled), Activity.RESULT_CANCELED, null);
        assertEquals(ActivityBarcodeReader.class.getName(), nextStarted(cancelled).getComponent().getClassName());
        click(cancelled, R.id.lin_search);
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }
}

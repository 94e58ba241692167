/*
 * Drives ActivityMainScreen under Robolectric. Each test builds a fresh screen with main(), acts
 * on it through clicks, back presses or synthetic touches, and checks the intents it starts, the
 * dialogs and toasts it shows and the rated flag in PrefranceManager. The feedback tests start a
 * local FeedbackService on the app's feedback_url, wait for the app's background delivery, and
 * stop the server in finally so a later test can bind the same address. startedFromDialog() and
 * rate() are shared steps: one follows a tile's dialog entry, the other taps a star on the rating
 * dialog.
 */
package com.qr.barcode.nfc.scanner;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fuzzproductions.ratingbar.RatingBar;
import com.qr.barcode.nfc.scanner.Activity.ActivityBarcodeReader;
import com.qr.barcode.nfc.scanner.Activity.ActivityMainScreen;
import com.qr.barcode.nfc.scanner.Activity.ActivityQrCodeReader;
import com.qr.barcode.nfc.scanner.Activity.CreateBarcode.ActivityCreateBarcode;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivitySelectQrCode;
import com.qr.barcode.nfc.scanner.Utils.CryptLib;
import com.qr.barcode.nfc.scanner.Utils.PrefranceManager;
import com.sun.net.httpserver.HttpServer;

import feedbackservice.FeedbackService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tiles, its NFC checks, sharing, rating and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A fresh temporary folder for each test, deleted afterwards, holds the file a FeedbackService
     * writes what it receives to.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every call builds and runs a new screen through setup(), so the NFC checks made while the
     * screen opens run again each time.
     */
    private ActivityMainScreen main() {
        return Robolectric.buildActivity(ActivityMainScreen.class).setup().get();
    }

    /**
     * Clicks the tile, requires its dialog to be showing, clicks one entry, and requires that
     * entry to close the dialog before anything started is read. Returns the class name of the
     * activity the entry started.
     */
    private static String startedFromDialog(ActivityMainScreen main, int tile, int entry) {
        AppTestSupport.click(main, tile);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(entry).performClick());
        assertFalse(dialog.isShowing());
        return AppTestSupport.nextStarted(main).getComponent().getClassName();
    }

    /**
     * Both tiles open a dialog with the same entry ids, so the tile clicked, not the entry,
     * decides whether the QR or the barcode screens open.
     */
    @Test
    public void eachScanTileOffersScanningAndCreating() {
        ActivityMainScreen main = main();
        assertEquals(ActivityQrCodeReader.class.getName(), startedFromDialog(main, R.id.rel_qrcodescan, R.id.lbl_qrcodescan));
        assertEquals(ActivitySelectQrCode.class.getName(), startedFromDialog(main, R.id.rel_qrcodescan, R.id.lbl_qrcodegenerate));
        assertEquals(ActivityBarcodeReader.class.getName(), startedFromDialog(main, R.id.rel_barcodescan, R.id.lbl_qrcodescan));
        assertEquals(ActivityCreateBarcode.class.getName(), startedFromDialog(main, R.id.rel_barcodescan, R.id.lbl_qrcodegenerate));

        // Cancel only closes the dialog; nothing may be started.
        AppTestSupport.click(main, R.id.rel_qrcodescan);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.lbl_cancel).performClick());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Three cases in turn: no NFC hardware gives a toast and no prompt; hardware present but the
     * adapter off gives the prompt; adapter on gives no new prompt.
     */
    @Test
    public void nfcIsCheckedOnOpening() {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        main();
        assertEquals("Your device does not support NFC!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        ActivityMainScreen main = main();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Nfc is turned off.", shadowOf(prompt).getTitle().toString());
        // AlertDialog button clicks reach their listener through a posted message, so the main
        // looper has to be idled before the settings intent can be seen.
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NFC_SETTINGS, AppTestSupport.nextStarted(main).getAction());

        shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(true);
        main();
        // A screen opened with NFC enabled shows no prompt of its own, so the latest alert dialog
        // is still the one from the disabled case.
        assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareAndRateUs() {
        ActivityMainScreen main = main();
        AppTestSupport.click(main, R.id.rel_shareus);
        Intent chooser = AppTestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, so the text has to be read from the inner
        // ACTION_SEND intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.qr.barcode.nfc.scanner"));

        AppTestSupport.click(main, R.id.rel_rateus);
        assertEquals("market://details?id=com.qr.barcode.nfc.scanner",
                AppTestSupport.nextStarted(main).getDataString());
    }

    /**
     * Taps the middle of the chosen star, treating the bar as five equal slots: with a 500 px wide
     * bar and 2 stars, x = 500 × 1.5 / 5 = 150, the centre of the second slot. Pending main-looper
     * work is run first, before the bar's width and height are read.
     */
    private static void rate(Dialog dialog, int stars) {
        shadowOf(Looper.getMainLooper()).idle();
        RatingBar bar = dialog.findViewById(R.id.ratingBar);
        float x = bar.getWidth() * (stars - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up use one timestamp and the same point, so the bar sees a single tap; each
            // event goes back to the pool after dispatch because obtain() takes it from there.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * A two-star rating leads to the feedback form instead of the store; an empty submit must be
     * refused, and a filled one must reach the service as exactly one record.
     */
    @Test
    public void lowRatingSendsEncryptedFeedback() throws Exception {
        File store = folder.newFile("feedback.log");
        ActivityMainScreen main = main();
        HttpServer service = new FeedbackService(main.getString(R.string.encryption_key), store)
                .start(main.getString(R.string.feedback_url));
        try {
            // The first back press does not leave; it opens the rating dialog.
            main.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            rate(dialog, 2);
            assertTrue(dialog.findViewById(R.id.button).performClick());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.feedback_layout).getVisibility());

            // Submitting with no text keeps the dialog open and leaves the rated flag unset.
            assertTrue(dialog.findViewById(R.id.submit).performClick());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(dialog.isShowing());
            assertFalse(PrefranceManager.GetRateIt());

            ((TextView) dialog.findViewById(R.id.feedback)).setText("too many ads");
            assertTrue(dialog.findViewById(R.id.submit).performClick());
            // Delivery runs off the main thread, so the test polls until the service has written
            // something to the store.
            AppTestSupport.waitFor(() -> store.length() > 0);
            List<String> received = Files.readAllLines(store.toPath());
            assertEquals(1, received.size());
            JSONObject feedback = new JSONObject(received.get(0));
            assertEquals("com.qr.barcode.nfc.scanner", feedback.getString("package"));
            assertEquals(2.0, feedback.getDouble("star"), 0);
            assertEquals("too many ads", feedback.getString("text"));

            AppTestSupport.waitFor(() -> !dialog.isShowing());
            assertEquals("Thank you for valuable Feedback", ShadowToast.getTextOfLatestToast());
        } finally {
            service.stop(0);
        }
        // Once feedback is sent, the next back press leaves for the home screen and finishes the
        // activity.
        main.onBackPressed();
        assertEquals(Intent.CATEGORY_HOME, AppTestSupport.nextStarted(main).getCategories().iterator().next());
        assertTrue(main.isFinishing());
    }

    /**
     * The service holds a key other than the app's, so the submission fails; the screen must still
     * finish, and the separate progress dialog opened for the upload must be closed, not left
     * showing.
     */
    @Test
    public void refusedFeedbackClosesItsProgressDialog() throws Exception {
        ActivityMainScreen main = main();
        HttpServer service = new FeedbackService("not the shared key", folder.newFile())
                .start(main.getString(R.string.feedback_url));
        try {
            main.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            rate(dialog, 1);
            assertTrue(dialog.findViewById(R.id.button).performClick());
            ((TextView) dialog.findViewById(R.id.feedback)).setText("crashes");
            assertTrue(dialog.findViewById(R.id.submit).performClick());
            AppTestSupport.waitFor(main::isFinishing);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertNotEquals(dialog, progress);
            assertFalse(progress.isShowing());
        } finally {
            service.stop(0);
        }
    }

    /**
     * Five stars show the submit layout, and its button sends the user to the store listing, sets
     * the rated flag and closes the dialog; no feedback service is involved.
     */
    @Test
    public void highRatingOpensTheStoreAndIsRemembered() {
        ActivityMainScreen main = main();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        rate(dialog, 5);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rate_submit_layout).getVisibility());
        assertTrue(dialog.findViewById(R.id.button).performClick());
        assertEquals("market://details?id=com.qr.barcode.nfc.scanner", AppTestSupport.nextStarted(main).getDataString());
        assertTrue(PrefranceManager.GetRateIt());
        assertFalse(dialog.isShowing());
    }

    /**
     * Encryption uses a random IV, so two encryptions of the same text with the same key differ,
     * yet each decrypts back with that key.
     */
    @Test
    public void feedbackOnlyDecryptsWithTheSharedKey() throws Exception {
        CryptLib cryptLib = new CryptLib();
        String key = main().getString(R.string.encryption_key);
        String sealed = cryptLib.encryptPlainTextWithRandomIV("too many ads", key);
        assertNotEquals(sealed, cryptLib.encryptPlainTextWithRandomIV("too many ads", key));
        assertEquals("too many ads", cryptLib.decryptCipherTextWithRandomIV(sealed, key));
        try {
            // With a wrong key the result either differs from the plain text or the padding check
            // throws; the test accepts both.
            assertNotEquals("too many ads", cryptLib.decryptCipherTextWithRandomIV(sealed, key + "x"));
        } catch (javax.crypto.BadPaddingException expected) {
            // a wrong key usually fails the padding check
        }
    }
}

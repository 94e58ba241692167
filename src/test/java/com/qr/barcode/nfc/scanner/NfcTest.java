/*
 * Exercises ActivityNFCReader with simulated NFC devices: NdefTag and EmvCard build the intents
 * the system would send, and controller.newIntent() delivers them to the open screen. open() sets
 * the adapter state before the screen is built, because the screen checks NFC while it is set up;
 * it also replaces controller and screen, so every later step acts on the newest screen. Card
 * reads finish off the main thread, so the card tests poll with waitFor before checking the labels
 * and toasts.
 */
package com.qr.barcode.nfc.scanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pro100svitlo.creditCardNfcReader.CardNfcAsyncTask;
import com.qr.barcode.nfc.scanner.Activity.ActivityMainScreen;
import com.qr.barcode.nfc.scanner.Activity.NFC.ActivityNFCReader;

import devices.EmvCard;
import devices.EmvCardIsoDep;
import devices.NdefTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.qr.barcode.nfc.scanner.AppTestSupport.click;
import static com.qr.barcode.nfc.scanner.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NDEF tags read and written, payment cards read, and NFC switched off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmvCardIsoDep.class)
public class NfcTest {
    /**
     * The controller is kept so that tag and card intents can be delivered to the same screen
     * through newIntent().
     */
    private ActivityController<ActivityNFCReader> controller;
    private ActivityNFCReader screen;

    /**
     * The order matters: hardware present, the NFC system feature declared, then the adapter's
     * enabled state, all before setup() runs the screen's own checks.
     */
    private void open(boolean nfcOn) {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(nfcOn);
        controller = Robolectric.buildActivity(ActivityNFCReader.class).setup();
        screen = controller.get();
    }

    /**
     * IsStatus is static and keeps whatever an earlier test left in it, so it is reset to 0 before
     * each test.
     */
    @Before
    public void readModeFirst() {
        ActivityNFCReader.IsStatus = 0;
    }

    @Test
    public void readsATagAfterCardMode() {
        // Choosing card reading and then opening a fresh screen must still leave NDEF tags
        // readable on that new screen.
        open(true);
        click(screen, R.id.btn_cardread);
        open(true);
        controller.newIntent(new NdefTag("hello").intent());
        assertEquals("hello", text(screen, R.id.tv_readmessage));
        // A payment card leaves the NDEF text unchanged, and a tag without text clears it to
        // empty.
        controller.newIntent(new EmvCard("4111111111111111", "12/27", "VISA").intent());
        assertEquals("hello", text(screen, R.id.tv_readmessage));
        controller.newIntent(new NdefTag(null).intent());
        assertEquals("", text(screen, R.id.tv_readmessage));
    }

    @Test
    public void writesATagThatReadsBack() {
        open(true);
        NdefTag tag = new NdefTag("old text");
        click(screen, R.id.btn_write);
        // The non-ASCII character checks that the text survives the write and the read back
        // unchanged.
        AppTestSupport.type(screen, R.id.edtvalue, "written at the café");
        controller.newIntent(tag.intent());
        click(screen, R.id.WriteTags);
        // The success status only appears after a delay, so three seconds of main-looper time are
        // run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(screen.getString(R.string.message_write_success), text(screen, R.id.tv_status));
        assertEquals("written at the café", tag.getText());

        click(screen, R.id.btn_read);
        controller.newIntent(tag.intent());
        assertEquals("written at the café", text(screen, R.id.tv_readmessage));
    }

    @Test
    public void readsAPaymentCardAndRecoloursIt() throws Exception {
        open(true);
        click(screen, R.id.btn_cardread);
        // In card mode the number is shown in groups of four: "4111111111111111" becomes "4111 -
        // 1111 - 1111 - 1111".
        controller.newIntent(new EmvCard("4111111111111111", "12/27", "VISA CREDIT").intent());
        AppTestSupport.waitFor(() -> !text(screen, R.id.lbl_cardnumber).isEmpty());
        assertEquals("4111 - 1111 - 1111 - 1111", text(screen, R.id.lbl_cardnumber));
        assertEquals("12/27", text(screen, R.id.lbl_expdate));
        assertEquals(CardNfcAsyncTask.CARD_VISA, text(screen, R.id.lb_cardtype));
        assertEquals("VISA CREDIT", text(screen, R.id.lb_carddescription));
        assertEquals(R.mipmap.visa_logo, shadowOf(((ImageView) screen.findViewById(R.id.ivicon)).getDrawable()).getCreatedFromResId());
        // Once a card has been read, the put-card prompt is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.rel_content_putCard).getVisibility());

        // Picking a colour in the dialog sets both the label and the card background, then closes
        // the dialog.
        click(screen, R.id.rel_cardcolor);
        Dialog colours = ShadowDialog.getLatestDialog();
        colours.findViewById(R.id.rel_cardred).performClick();
        assertEquals("Red", text(screen, R.id.lb_cardcolor));
        assertEquals(R.drawable.card_red, shadowOf(screen.findViewById(R.id.cardview).getBackground()).getCreatedFromResId());
        assertTrue(!colours.isShowing());
    }

    @Test
    public void readsAMastercardFromItsNumberAndExpiryRecords() throws Exception {
        open(true);
        click(screen, R.id.btn_cardread);
        // This card answers Get Processing Options in format 1, asks for no PDOL, and keeps the
        // number and expiry in its records, so the read has to take that route.
        controller.newIntent(new EmvCard("5500000000000004", "01/28", "MASTERCARD", EmvCard.MASTERCARD_AID)
                .setRecords(EmvCard.Records.PAN_AND_EXPIRY).setPdol(false).setGpoFormat1(true).intent());
        AppTestSupport.waitFor(() -> !text(screen, R.id.lbl_cardnumber).isEmpty());
        assertEquals("5500 - 0000 - 0000 - 0004", text(screen, R.id.lbl_cardnumber));
        assertEquals("01/28", text(screen, R.id.lbl_expdate));
        assertEquals(CardNfcAsyncTask.CARD_MASTER_CARD, text(screen, R.id.lb_cardtype));
        assertEquals(R.mipmap.master_logo, shadowOf(((ImageView) screen.findViewById(R.id.ivicon)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Three failures, each reported only by a toast: a locked card, a card taken away mid-read
     * (which also leaves the number blank), and a plain NDEF tag offered while in card mode.
     */
    @Test
    public void cardsThatCannotBeRead() throws Exception {
        open(true);
        click(screen, R.id.btn_cardread);
        controller.newIntent(new EmvCard("5500000000000004", "01/28", "MASTERCARD", EmvCard.MASTERCARD_AID).lock().intent());
        AppTestSupport.waitFor(() -> screen.getString(R.string.snack_lockedNfcCard).equals(ShadowToast.getTextOfLatestToast()));

        controller.newIntent(new EmvCard("4111111111111111", "12/27", "VISA").moveAwayAfter(2).intent());
        AppTestSupport.waitFor(() -> screen.getString(R.string.snack_doNotMoveCard).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(screen, R.id.lbl_cardnumber));

        controller.newIntent(new NdefTag("not a card").intent());
        AppTestSupport.waitFor(() -> screen.getString(R.string.snack_unknownEmv).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * With the adapter off, the screen prompts and hides the put-card prompt; the negative button
     * sends the user back to the main screen once the looper has run the click.
     */
    @Test
    public void nfcSwitchedOffPromptsAndNoGoesBack() {
        open(false);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Nfc is turned off.", shadowOf(prompt).getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.rel_content_putCard).getVisibility());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityMainScreen.class.getName(), AppTestSupport.nextStarted(screen).getComponent().getClassName());
    }
}

/*
 * Drives each code-creation screen in Robolectric: types into its fields, presses done, then
 * decodes both the shown image and the newest JPEG in the screen's save folder to check they carry
 * the expected text. Multi-field screens join their fields with /-/, and the tests also check the
 * refusal toasts for missing input and what back does. Storage and camera are granted before each
 * test, and one test denies storage on purpose.
 */
package com.qr.barcode.nfc.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.qr.barcode.nfc.scanner.Activity.ActivityQrcodeWrite;
import com.qr.barcode.nfc.scanner.Activity.CreateBarcode.ActivityCreateBarcode;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivityContactQrcode;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivityEmailQrcode;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivityGeoQrcode;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivityMyQrCode;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivitySelectQrCode;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivitySingleTextQrcode;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivitySmsQrcode;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivityWifiQrcode;
import com.qr.barcode.nfc.scanner.Utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static com.qr.barcode.nfc.scanner.AppTestSupport.click;
import static com.qr.barcode.nfc.scanner.AppTestSupport.decodeNewestSaved;
import static com.qr.barcode.nfc.scanner.AppTestSupport.decodeShown;
import static com.qr.barcode.nfc.scanner.AppTestSupport.text;
import static com.qr.barcode.nfc.scanner.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Each creation screen shows its code and saves it as a JPEG that reads back. */
@RunWith(RobolectricTestRunner.class)
public class CreateCodesTest {
    @Before
    public void allowStorage() {
        AppTestSupport.grantStorageAndCamera();
    }

    /**
     * Field ids in the order typeContact fills them, matching the order of each values array; the
     * count argument lets a test leave the last fields blank.
     */
    private static final int[] CONTACT_FIELDS = {R.id.edt_fullname, R.id.edt_organization, R.id.edt_address,
            R.id.edt_phone, R.id.edt_email, R.id.edt_notes};

    private static <T extends Activity> T open(Class<T> screen) {
        // setup takes the activity through create, start and resume so its views are ready to use.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void typeContact(Activity screen, String[] values, int count) {
        for (int i = 0; i < count; i++) {
            type(screen, CONTACT_FIELDS[i], values[i]);
        }
    }

    @Test
    public void urlTextAndPhoneCodesAndEmptyInputRefused() throws Exception {
        ActivitySelectQrCode select = open(ActivitySelectQrCode.class);
        // Each row holds the type label the screen shows, the text typed, and the prefix the
        // encoded value should carry; only the phone row adds tel: before the number.
        String[][] kinds = {{"URL", "https://example.org", ""}, {"TEXT", "hello world", ""}, {"PHONE", "+33123456789", "tel:"}};
        int[] tiles = {R.id.rel_createurl, R.id.rel_createtext, R.id.rel_createphone};
        for (int i = 0; i < tiles.length; i++) {
            click(select, tiles[i]);
            Intent started = AppTestSupport.nextStarted(select);
            // The screen is built from the intent the tile started, so it receives the extras the
            // select screen put there.
            ActivitySingleTextQrcode screen = Robolectric.buildActivity(ActivitySingleTextQrcode.class, started).setup().get();
            assertEquals(kinds[i][0], text(screen, R.id.lbl_type));

            // Whitespace-only input counts as empty: the screen refuses it with a toast and keeps
            // the result area hidden.
            type(screen, R.id.edt_value, "   ");
            click(screen, R.id.btn_done);
            assertEquals("Text can not empty!", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, screen.findViewById(R.id.rel_result).getVisibility());

            type(screen, R.id.edt_value, kinds[i][1]);
            click(screen, R.id.btn_done);
            // The expected text is prefix plus input, so the phone row must read tel:+33123456789
            // while URL and text rows read the input unchanged.
            assertEquals(kinds[i][2] + kinds[i][1], decodeShown(screen, R.id.qrImage));
            assertEquals(kinds[i][2] + kinds[i][1], decodeNewestSaved(Util.SaveQrCode));
            assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
            // Only the URL row checks that tapping the shown text starts an intent whose data is
            // that URL.
            if (i == 0) {
                click(screen, R.id.lbl_texts);
                assertEquals("https://example.org", AppTestSupport.nextStarted(screen).getDataString());
            }
        }
        // After QrType(null), a freshly opened screen must show an empty type label.
        ActivitySingleTextQrcode.QrType(null);
        assertEquals("", text(open(ActivitySingleTextQrcode.class), R.id.lbl_type));
        // Back on the select screen must finish it and start another screen.
        click(select, R.id.btnback);
        leaves(select);
    }

    /** Back on a form opens the screen before it, and this one finishes, on the ad path too. */
    private static void leaves(Activity screen) {
        // Idling a second of looper time lets delayed navigation run before checking that the
        // screen finishes and another one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        AppTestSupport.nextStarted(screen);
    }

    /** Back on a shown code returns to its form; back on the form leaves. */
    private static void backFromTheCodeThenLeaves(Activity screen) {
        // The first back only hides the shown code, so the screen must not be finishing yet.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        leaves(screen);
    }

    @Test
    public void contactCodeNeedsAllSixFields() throws Exception {
        ActivityContactQrcode screen = open(ActivityContactQrcode.class);
        String[] values = {"Ada Lovelace", "Engines Ltd", "12 St James's Sq", "+44 20 7946 0000", "ada@example.org", "met at the fair"};
        // Only five of the six fields are filled, so notes stays empty and done is refused.
        typeContact(screen, values, 5);
        click(screen, R.id.btn_dones);
        assertEquals("Please enter all value.", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.edt_notes, values[5]);
        click(screen, R.id.btn_dones);
        // The six values joined in field order by /-/ form the text the code must hold.
        String expected = String.join("/-/", values);
        assertEquals(expected, decodeShown(screen, R.id.qrImages));
        assertEquals(expected, decodeNewestSaved(Util.SaveQrCode));
        // These summary labels show the raw values with no prefix, unlike the my-code screen's
        // Name : and Notes : labels.
        assertEquals("Ada Lovelace", text(screen, R.id.lbl_fullname));
        assertEquals("met at the fair", text(screen, R.id.lbl_notes));
    }

    @Test
    public void emailCode() throws Exception {
        ActivityEmailQrcode screen = open(ActivityEmailQrcode.class);
        type(screen, R.id.edt_emailid, "ada@example.org");
        type(screen, R.id.edt_subject, "Engines");
        type(screen, R.id.edt_body, "See you Tuesday");
        click(screen, R.id.btn_dones);
        // Address, subject and body are joined by /-/ in that order.
        assertEquals("ada@example.org/-/Engines/-/See you Tuesday", decodeShown(screen, R.id.email_qrimage));
        assertEquals("ada@example.org/-/Engines/-/See you Tuesday", decodeNewestSaved(Util.SaveQrCode));
        assertEquals("Subject : Engines", text(screen, R.id.lbl_subject));
        // btn_backs on this screen returns to the form, with the details view visible, rather than
        // finishing.
        click(screen, R.id.btn_backs);
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_viewcontactdetails).getVisibility());
    }

    @Test
    public void smsCode() throws Exception {
        ActivitySmsQrcode screen = open(ActivitySmsQrcode.class);
        type(screen, R.id.edt_phone, "5551234");
        click(screen, R.id.btdone);
        // A phone number alone is refused; the message is required as well.
        assertEquals("Please enter all value.", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edt_message, "Hi");
        click(screen, R.id.btdone);
        assertEquals("5551234/-/Hi", decodeShown(screen, R.id.sms_qrimage));
        assertEquals("5551234/-/Hi", decodeNewestSaved(Util.SaveQrCode));
        assertEquals("Message : Hi", text(screen, R.id.lbl_messages));
        backFromTheCodeThenLeaves(screen);
    }

    @Test
    public void wifiCode() throws Exception {
        ActivityWifiQrcode screen = open(ActivityWifiQrcode.class);
        // Done with every field empty is refused with this toast.
        click(screen, R.id.btn_dones);
        assertEquals("Please enter all filds!", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.edt_ssidname, "Home");
        type(screen, R.id.edt_password, "pw1");
        ((Spinner) screen.findViewById(R.id.spin_list)).setSelection(1);
        screen.findViewById(R.id.chk_hidden).performClick();
        // With spinner position 1 and the hidden box ticked, the saved code holds ssid, password,
        // security and hidden joined by /-/, here WEP and true.
        click(screen, R.id.btn_dones);
        assertEquals("Home/-/pw1/-/WEP/-/true", decodeNewestSaved(Util.SaveQrCode));
        assertEquals("Security : WEP", text(screen, R.id.lbl_tname));
        assertEquals("Hidden : true", text(screen, R.id.lbl_hidden));
        backFromTheCodeThenLeaves(screen);
    }

    @Test
    public void geoCodeKeepsLatitudeAndLongitudeApart() throws Exception {
        ActivityGeoQrcode screen = open(ActivityGeoQrcode.class);
        // Distinct latitude and longitude values show that each label gets its own field rather
        // than one value copied to both.
        type(screen, R.id.edt_latitude, "48.85");
        type(screen, R.id.edt_longitude, "2.35");
        type(screen, R.id.edt_query, "Paris");
        click(screen, R.id.btn_dones);
        assertEquals("Latitude : 48.85", text(screen, R.id.lbl_geolatitude));
        assertEquals("Longitude : 2.35", text(screen, R.id.lbl_longitude));
        assertEquals("48.85/-/2.35/-/Paris", decodeShown(screen, R.id.geo_qrimage));
        assertEquals("48.85/-/2.35/-/Paris", decodeNewestSaved(Util.SaveQrCode));
        // The geo screen's file names start with Geo_QrCode_, so this checks the image came from
        // this screen.
        assertTrue(Arrays.stream(new File(Util.SaveQrCode).list()).anyMatch(name -> name.startsWith("Geo_QrCode_")));
    }

    @Test
    public void myQrCodeIsKeptUntilDeleted() throws Exception {
        String[] values = {"Ada", "Engines Ltd", "London", "555", "ada@example.org", "hi"};
        // With storage denied, the first screen fills and submits the form; after storage is
        // granted, a new screen still opens on the empty form, so nothing was kept from the denied
        // attempt.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityMyQrCode unsaved = open(ActivityMyQrCode.class);
        typeContact(unsaved, values, 6);
        click(unsaved, R.id.btn_dones);
        AppTestSupport.grantStorageAndCamera();
        ActivityMyQrCode screen = open(ActivityMyQrCode.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_viewscroolcontact).getVisibility());
        typeContact(screen, values, 6);
        click(screen, R.id.btn_dones);
        // The saved image lands in the my-code folder, not the general QR folder.
        assertEquals(String.join("/-/", values), decodeNewestSaved(Util.SavemyQrCode));

        // A reopened screen shows the stored code directly, with labels prefixed such as Name :
        // and Notes : .
        ActivityMyQrCode reopened = open(ActivityMyQrCode.class);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.rel_viewqrcode).getVisibility());
        assertEquals("Name : Ada", text(reopened, R.id.lbl_fullname));
        assertEquals("Notes : hi", text(reopened, R.id.lbl_notes));

        // Deleting switches the open screen back to the form, and a later opening also starts on
        // the form, so the stored code is gone rather than just hidden.
        click(reopened, R.id.btn_deletes);
        assertEquals("MY QrCode Delete.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.rel_viewscroolcontact).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.rel_viewqrcode).getVisibility());
        ActivityMyQrCode afterDelete = open(ActivityMyQrCode.class);
        assertEquals(View.VISIBLE, afterDelete.findViewById(R.id.rel_viewscroolcontact).getVisibility());
        assertEquals(View.VISIBLE, afterDelete.findViewById(R.id.btn_dones).getVisibility());
    }

    @Test
    public void code128Barcode() throws Exception {
        ActivityCreateBarcode screen = open(ActivityCreateBarcode.class);
        // A value mixing letters, digits and dashes decodes back unchanged from both the shown and
        // the saved barcode.
        type(screen, R.id.edt_value, "ABC-12345-FGHIJ-67890-KLMN-OP");
        click(screen, R.id.btdone);
        assertEquals("ABC-12345-FGHIJ-67890-KLMN-OP", decodeShown(screen, R.id.barcodeimage));
        assertEquals("ABC-12345-FGHIJ-67890-KLMN-OP", decodeNewestSaved(Util.SaveBarCode));
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        // Text containing the non-ASCII é makes the screen report Image Not Saved instead.
        type(screen, R.id.edt_value, "café");
        click(screen, R.id.btdone);
        assertEquals("Image Not Saved", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.btback);
        leaves(screen);
    }

    @Test
    public void writtenTextPreviewedThenSaved() throws Exception {
        ActivityQrcodeWrite screen = open(ActivityQrcodeWrite.class);
        // Surrounding spaces are trimmed before encoding, and saving clears the input field
        // afterwards.
        type(screen, R.id.edt_value, "  note to self  ");
        click(screen, R.id.generate_qrcode);
        assertEquals("note to self", decodeShown(screen, R.id.qr_image));
        click(screen, R.id.save_qrcode);
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("note to self", decodeNewestSaved(Util.SaveQrCode));
        assertEquals("", text(screen, R.id.edt_value));
    }
}

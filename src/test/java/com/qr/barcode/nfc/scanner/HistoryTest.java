/*
 * Seeds both history tables through the database classes, opens the history screen, and taps row
 * buttons inside each RecyclerView to check deleting, copying, searching, sharing and the empty
 * state. Deletions are checked both in adapter counts and by reading the table back with getAll,
 * so the screen is shown to change the database and not only its list. Rows are addressed by
 * adapter position, which shifts after each delete.
 */
package com.qr.barcode.nfc.scanner;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qr.barcode.nfc.scanner.Activity.ActivityHistoryscreen;
import com.qr.barcode.nfc.scanner.DatabaseBarcode.DbhistoryBarcode;
import com.qr.barcode.nfc.scanner.DatabaseBarcode.HistoryBarcode;
import com.qr.barcode.nfc.scanner.DatabaseQrcode.DbhistoryQrcode;
import com.qr.barcode.nfc.scanner.DatabaseQrcode.HistoryQrcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.qr.barcode.nfc.scanner.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Both histories from SQLite, deleting one row, the row actions and the empty state. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * The same application context the screen uses, so rows added here are in the database it
     * reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void tap(RecyclerView list, int position, int action) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // visible positions work; idling the looper lets the click's work finish.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reduces rows to their stored text so a list can be compared in order.
     */
    private static List<String> texts(List<? extends HistoryBarcode> rows) {
        List<String> texts = new ArrayList<>();
        for (HistoryBarcode row : rows) {
            texts.add(row.getContext());
        }
        return texts;
    }

    @Test
    public void listsDeletesAndActsOnRows() {
        for (String text : new String[]{"first", "second", "https://example.org"}) {
            HistoryQrcode row = new HistoryQrcode();
            row.setContext(text);
            row.setDate("17-12-2026 07:00:00 PM");
            new DbhistoryQrcode().add(context, row);
        }
        HistoryBarcode barcode = new HistoryBarcode();
        barcode.setContext("4006381333931");
        barcode.setDate("17-12-2026 07:01:00 PM");
        new DbhistoryBarcode().add(context, barcode);

        ActivityHistoryscreen screen = Robolectric.buildActivity(ActivityHistoryscreen.class).setup().get();
        RecyclerView qrList = screen.findViewById(R.id.recyler_qrcode);
        RecyclerView barcodeList = screen.findViewById(R.id.recyler_barcode);
        // Three QR rows and one barcode row were added, and with data present the no-data image
        // stays hidden.
        assertEquals(3, qrList.getAdapter().getItemCount());
        assertEquals(1, barcodeList.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.img_nodata).getVisibility());

        // Deleting position 1 removes the middle row, leaving first and the web address in
        // insertion order, both in the table and in the adapter.
        tap(qrList, 1, R.id.deleteImageView);
        assertEquals(java.util.Arrays.asList("first", "https://example.org"), texts(new DbhistoryQrcode().getAll(context)));
        qrList = screen.findViewById(R.id.recyler_qrcode);
        assertEquals(2, qrList.getAdapter().getItemCount());

        tap(qrList, 0, R.id.copyImageView);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Plain text opens a web search for that text, while a row holding a web address opens the
        // address directly.
        tap(qrList, 0, R.id.searchImageView);
        assertEquals("http://www.google.com/#q=first", nextStarted(screen).getDataString());
        tap(qrList, 1, R.id.searchImageView);
        assertEquals("https://example.org", nextStarted(screen).getDataString());
        tap(barcodeList, 0, R.id.shareImageView);
        // Share starts a chooser, so the shared text is read from the intent wrapped in its
        // EXTRA_INTENT.
        Intent share = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("4006381333931", share.getStringExtra(Intent.EXTRA_TEXT));

        tap(barcodeList, 0, R.id.deleteImageView);
        // With the barcode history emptied but QR rows left, the barcode section label hides while
        // the no-data image stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.lbl_barcodedata).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.img_nodata).getVisibility());
        // Deleting position 0 twice empties the QR list, finding the list anew each time.
        for (int i = 0; i < 2; i++) {
            tap(screen.findViewById(R.id.recyler_qrcode), 0, R.id.deleteImageView);
        }
        // With both histories empty, the no-data image shows and the container of the lists hides.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_nodata).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.containerview).getVisibility());
    }
}

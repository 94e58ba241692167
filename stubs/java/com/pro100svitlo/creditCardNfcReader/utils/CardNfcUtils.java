// Stands in for com.pro100svitlo.creditCardNfcReader.utils.CardNfcUtils (payment-card NFC reader library, not served by any registry here); written from this app's calls only.
package com.pro100svitlo.creditCardNfcReader.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Build;

/** NFC foreground dispatch of discovered tags to one activity. */
public class CardNfcUtils {

    private final Activity mActivity;

    public CardNfcUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Sends every discovered tag (tech, tag and NDEF discovery) to the activity's onNewIntent through a
     * single-top PendingIntent. Does nothing on a device without an NFC adapter. Call it while the
     * activity is resumed.
     */
    public void enableDispatch() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mActivity);
        if (adapter == null) {
            return;
        }
        Intent intent = new Intent(mActivity, mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The NFC service fills in the tag extras, so the PendingIntent must stay mutable on S and later.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, intent, flags);
        IntentFilter[] filters = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)};
        String[][] techLists = new String[][]{
                {IsoDep.class.getName()}, {NfcA.class.getName()}, {NfcB.class.getName()}};
        adapter.enableForegroundDispatch(mActivity, pendingIntent, filters, techLists);
    }
}

// Stands in for a writable NFC Forum Type 2 NDEF tag (NTAG-like sticker) tapped on the phone.
package devices;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

/**
 * Holds one NdefMessage; {@code Ndef.get(tag)} on its {@link #getTag()} reads it with getNdefMessage() and
 * replaces it with writeNdefMessage(). Usage: {@code NdefTag tag = new NdefTag("hello");
 * controller.newIntent(tag.intent()); ... tag.getText()}.
 */
public class NdefTag extends NfcDevice {

    private static final int MAX_SIZE = 868;

    private NdefMessage mMessage;

    /**
     * A tag holding one MIME "text/plain" record with the text (as this app writes it), or, for
     * null, an empty formatted tag.
     */
    public NdefTag(String text) {
        super((byte) 0x04, 7);
        mMessage = text == null ? null
                : new NdefMessage(NdefRecord.createMime("text/plain", text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The first record's payload as text, or null when the tag is empty. */
    public synchronized String getText() {
        if (mMessage == null || mMessage.getRecords().length == 0) {
            return null;
        }
        return new String(mMessage.getRecords()[0].getPayload(), StandardCharsets.UTF_8);
    }

    @Override
    protected int[] techList() {
        return new int[]{TagTechnology.NFC_A, TagTechnology.NDEF};
    }

    @Override
    protected synchronized Bundle[] techExtras() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x00);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, mMessage);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, MAX_SIZE);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        return new Bundle[]{nfcA, ndef};
    }

    @Override
    protected int connectedTechnology() {
        return TagTechnology.NDEF;
    }

    @Override
    protected boolean isNdef() {
        return true;
    }

    @Override
    protected synchronized NdefMessage ndefRead() {
        return mMessage;
    }

    @Override
    protected synchronized int ndefWrite(NdefMessage message) {
        if (message == null || message.getByteArrayLength() > MAX_SIZE) {
            return -1;
        }
        mMessage = message;
        return 0;
    }
}

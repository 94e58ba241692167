// Stands in for the phone's NFC service side of a tapped device (the INfcTag binder behind an android.nfc.Tag), shared by NdefTag and EmvCard.
package devices;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.TransceiveResult;
import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A device that can be tapped: {@link #getTag()} gives a real {@link Tag} whose tag service is this
 * device, so the framework's Ndef/IsoDep code talks to it. Each getTag() call is a new tap (a fresh Tag
 * with the device's current state in its tech extras).
 */
public abstract class NfcDevice {

    private static final AtomicInteger SERIAL = new AtomicInteger();

    private final byte[] mId;
    private final Service mService = new Service(this);
    private volatile boolean mPresent = true;

    protected NfcDevice(byte firstIdByte, int idLength) {
        int serial = SERIAL.incrementAndGet();
        mId = new byte[idLength];
        mId[0] = firstIdByte;
        for (int i = 1; i < idLength; i++) {
            mId[i] = (byte) (serial >> (8 * (idLength - 1 - i)));
        }
    }

    /** A new tap of this device: a Tag backed by it, as the NFC service would hand it out. */
    public Tag getTag() {
        int[] techs = techList();
        Bundle[] extras = techExtras();
        Tag tag = new Tag(mId.clone(), techs, extras, 1, System.nanoTime(), mService);
        int connectTech = connectedTechnology();
        if (connectTech > 0) {
            // Robolectric's ShadowBasicTagTechnology.connect() never reaches the tag, so mark the
            // technology the app will use as connected, as connect() would on a phone.
            tag.setConnectedTechnology(connectTech);
        }
        return tag;
    }

    /**
     * The intent the phone's NFC dispatcher hands the activity on a new tap: ACTION_NDEF_DISCOVERED
     * for an NDEF tag, else ACTION_TECH_DISCOVERED, with the tag in EXTRA_TAG and its id in EXTRA_ID.
     */
    public Intent intent() {
        Intent intent = new Intent(isNdef() ? NfcAdapter.ACTION_NDEF_DISCOVERED : NfcAdapter.ACTION_TECH_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, getTag());
        intent.putExtra(NfcAdapter.EXTRA_ID, mId.clone());
        return intent;
    }

    /** The device leaves the field: I/O with it fails with TagLostException from now on. */
    public void moveAway() {
        mPresent = false;
    }

    boolean isPresent() {
        return mPresent;
    }

    /** The device behind a Tag made by {@link #getTag()}, or null for any other Tag. */
    public static NfcDevice behind(Tag tag) {
        if (tag == null) {
            return null;
        }
        INfcTag service = tag.getTagService();
        return service instanceof Service ? ((Service) service).mDevice : null;
    }

    // ---- what a kind of device provides ----

    protected abstract int[] techList();

    protected abstract Bundle[] techExtras();

    /** The TagTechnology constant marked connected on each new Tag, or 0. */
    protected abstract int connectedTechnology();

    protected boolean isNdef() {
        return false;
    }

    protected NdefMessage ndefRead() {
        return null;
    }

    /** An android.nfc.ErrorCodes value. */
    protected int ndefWrite(NdefMessage message) {
        return -1;
    }

    /** Answers a raw command; throws TagLostException when moved away. */
    public byte[] transceive(byte[] command) throws IOException {
        throw new IOException("Not an ISO-DEP device");
    }

    protected void checkPresent() throws TagLostException {
        if (!mPresent) {
            throw new TagLostException("Tag was lost.");
        }
    }

    /** The binder the framework's Tag talks to. */
    static final class Service extends INfcTag.Stub {
        final NfcDevice mDevice;
        private int mTimeout = 300;

        Service(NfcDevice device) {
            mDevice = device;
        }

        @Override
        public int connect(int handle, int technology) {
            return mDevice.isPresent() ? 0 : -5;
        }

        @Override
        public int reconnect(int handle) {
            return mDevice.isPresent() ? 0 : -5;
        }

        @Override
        public int[] getTechList(int handle) {
            return mDevice.techList();
        }

        @Override
        public boolean isNdef(int handle) {
            return mDevice.isNdef();
        }

        @Override
        public boolean isPresent(int handle) {
            return mDevice.isPresent();
        }

        @Override
        public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
            try {
                return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, mDevice.transceive(data));
            } catch (TagLostException e) {
                return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
            } catch (IOException e) {
                return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
            }
        }

        @Override
        public NdefMessage ndefRead(int handle) {
            return mDevice.isPresent() ? mDevice.ndefRead() : null;
        }

        @Override
        public int ndefWrite(int handle, NdefMessage message) {
            return mDevice.isPresent() ? mDevice.ndefWrite(message) : -1;
        }

        @Override
        public int ndefMakeReadOnly(int handle) {
            return -1;
        }

        @Override
        public boolean ndefIsWritable(int handle) {
            return mDevice.isNdef();
        }

        @Override
        public int formatNdef(int handle, byte[] key) {
            return -1;
        }

        @Override
        public Tag rediscover(int handle) {
            return mDevice.getTag();
        }

        @Override
        public int setTimeout(int technology, int timeout) {
            mTimeout = timeout;
            return 0;
        }

        @Override
        public int getTimeout(int technology) {
            return mTimeout;
        }

        @Override
        public void resetTimeouts() {
            mTimeout = 300;
        }

        @Override
        public boolean canMakeReadOnly(int ndefType) {
            return false;
        }

        @Override
        public int getMaxTransceiveLength(int technology) {
            return 261;
        }

        @Override
        public boolean getExtendedLengthApdusSupported() {
            return false;
        }

        @Override
        public boolean isTagUpToDate(long cookie) {
            return true;
        }
    }
}

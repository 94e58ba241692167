// Stands in for com.pro100svitlo.creditCardNfcReader.CardNfcAsyncTask (payment-card NFC reader library, not served by any registry here); written from this app's calls only.
package com.pro100svitlo.creditCardNfcReader;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the number, expiry date, scheme and label of an EMV contactless payment card from the tag in
 * the intent, over IsoDep on a background thread: SELECT of the PPSE "2PAY.SYS.DDF01", SELECT of the
 * application id (tag 4F) found there, GET PROCESSING OPTIONS, then READ RECORD over the application
 * file locator. It reports on the main thread through {@link CardNfcInterface}: startNfcReadCard,
 * then cardIsReadyToRead, doNotMoveCardSoFast, unknownEmvCard or cardWithLockedNfc, and
 * finishNfcReadCard last. An intent without a tag reports nothing.
 */
public class CardNfcAsyncTask extends AsyncTask<Tag, Void, Integer> {

    public static final String CARD_UNKNOWN = "Unknown";
    public static final String CARD_VISA = "Visa";
    /** A Visa issued by NAB; the application id alone does not tell it apart, so no read gives it. */
    public static final String CARD_NAB_VISA = "NAB Visa";
    public static final String CARD_MASTER_CARD = "MasterCard";

    public interface CardNfcInterface {
        void startNfcReadCard();

        void cardIsReadyToRead();

        void doNotMoveCardSoFast();

        void unknownEmvCard();

        void cardWithLockedNfc();

        void finishNfcReadCard();
    }

    public static class Builder {
        private final CardNfcInterface callback;
        private final Intent intent;

        public <A extends Activity & CardNfcInterface> Builder(A activity, Intent intent, boolean fromCreate) {
            this.callback = activity;
            this.intent = intent;
        }

        public CardNfcAsyncTask build() {
            CardNfcAsyncTask task = new CardNfcAsyncTask(callback);
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                task.execute(tag);
            }
            return task;
        }
    }

    private static final int READY = 0;
    private static final int MOVED = 1;
    private static final int UNKNOWN = 2;
    private static final int LOCKED = 3;

    private static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
    private static final BerTag TAG_AID = new BerTag(0x4F);
    private static final BerTag TAG_LABEL = new BerTag(0x50);
    private static final BerTag TAG_TRACK2 = new BerTag(0x57);
    private static final BerTag TAG_PAN = new BerTag(0x5A);
    private static final BerTag TAG_EXPIRY = new BerTag(0x5F, 0x24);
    private static final BerTag TAG_PDOL = new BerTag(0x9F, 0x38);
    private static final BerTag TAG_GPO_FORMAT1 = new BerTag(0x80);
    private static final BerTag TAG_AFL = new BerTag(0x94);

    private final CardNfcInterface callback;
    private String cardNumber;
    private String cardExpireDate;
    private String cardType = CARD_UNKNOWN;
    private String cardApplicationLabel;

    private CardNfcAsyncTask(CardNfcInterface callback) {
        this.callback = callback;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /** "MM/YY". */
    public String getCardExpireDate() {
        return cardExpireDate;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardApplicationLabel() {
        return cardApplicationLabel;
    }

    @Override
    protected void onPreExecute() {
        callback.startNfcReadCard();
    }

    @Override
    protected Integer doInBackground(Tag... tags) {
        IsoDep isoDep = IsoDep.get(tags[0]);
        if (isoDep == null) {
            return UNKNOWN;
        }
        try {
            isoDep.connect();
            byte[] ppse = exchange(isoDep, select(PPSE));
            if (isLocked(ppse)) {
                return LOCKED;
            }
            BerTlvs directory = parse(ppse);
            BerTlv aid = directory == null ? null : directory.find(TAG_AID);
            if (aid == null) {
                return UNKNOWN;
            }
            byte[] fci = exchange(isoDep, select(aid.getBytesValue()));
            if (isLocked(fci)) {
                return LOCKED;
            }
            return readApplication(isoDep, aid.getBytesValue(), parse(fci)) ? READY : UNKNOWN;
        } catch (IOException e) {
            // TagLostException included: the card left the field during the read.
            return MOVED;
        } catch (RuntimeException e) {
            return UNKNOWN;
        } finally {
            try {
                isoDep.close();
            } catch (IOException ignored) {
                // the card is gone already
            }
        }
    }

    @Override
    protected void onPostExecute(Integer outcome) {
        if (outcome == READY) {
            callback.cardIsReadyToRead();
        } else if (outcome == MOVED) {
            callback.doNotMoveCardSoFast();
        } else if (outcome == LOCKED) {
            callback.cardWithLockedNfc();
        } else {
            callback.unknownEmvCard();
        }
        callback.finishNfcReadCard();
    }

    /** GPO and READ RECORD of the selected application; true once a card number was found. */
    private boolean readApplication(IsoDep isoDep, byte[] aid, BerTlvs fci) throws IOException {
        BerTlv label = fci == null ? null : fci.find(TAG_LABEL);
        BerTlv pdol = fci == null ? null : fci.find(TAG_PDOL);
        BerTlvs options = parse(exchange(isoDep, getProcessingOptions(pdol == null ? new byte[0] : pdol.getBytesValue())));
        if (options == null) {
            return false;
        }
        byte[] afl = options.find(TAG_AFL) != null ? options.find(TAG_AFL).getBytesValue() : new byte[0];
        BerTlv format1 = options.find(TAG_GPO_FORMAT1);
        if (format1 != null && format1.getBytesValue().length > 2) {
            afl = Arrays.copyOfRange(format1.getBytesValue(), 2, format1.getBytesValue().length);
        }
        for (int i = 0; i + 3 < afl.length && cardNumber == null; i += 4) {
            int sfi = (afl[i] & 0xFF) >> 3;
            for (int record = afl[i + 1] & 0xFF; record <= (afl[i + 2] & 0xFF) && cardNumber == null; record++) {
                BerTlvs data = parse(exchange(isoDep, new byte[]{0x00, (byte) 0xB2, (byte) record, (byte) (sfi << 3 | 0x04), 0x00}));
                if (data != null) {
                    takeNumberAndExpiry(data);
                }
            }
        }
        if (cardNumber == null) {
            return false;
        }
        cardApplicationLabel = label == null ? "" : new String(label.getBytesValue(), StandardCharsets.ISO_8859_1).trim();
        String rid = hex(aid);
        cardType = rid.startsWith("A000000003") ? CARD_VISA : rid.startsWith("A000000004") ? CARD_MASTER_CARD : CARD_UNKNOWN;
        return true;
    }

    /** From the track 2 equivalent data (57: number, 'D', YYMM), else from 5A and 5F24. */
    private void takeNumberAndExpiry(BerTlvs data) {
        BerTlv track2 = data.find(TAG_TRACK2);
        BerTlv pan = data.find(TAG_PAN);
        BerTlv expiry = data.find(TAG_EXPIRY);
        if (track2 != null && hex(track2.getBytesValue()).indexOf('D') > 0) {
            String value = hex(track2.getBytesValue());
            int separator = value.indexOf('D');
            cardNumber = value.substring(0, separator);
            cardExpireDate = monthYear(value.substring(separator + 1, separator + 5));
        } else if (pan != null && expiry != null) {
            cardNumber = hex(pan.getBytesValue()).replaceAll("F+$", "");
            cardExpireDate = monthYear(hex(expiry.getBytesValue()));
        }
    }

    /** "YYMM..." to "MM/YY". */
    private static String monthYear(String yymm) {
        return yymm.substring(2, 4) + "/" + yymm.substring(0, 2);
    }

    /** 6A81 function not supported, 6283 selected file invalidated, 6983 blocked. */
    private static boolean isLocked(byte[] answer) {
        int status = status(answer);
        return status == 0x6A81 || status == 0x6283 || status == 0x6983;
    }

    private static byte[] select(byte[] name) {
        return command(0x00, 0xA4, 0x04, name);
    }

    /** GPO with the PDOL's data objects answered by zeros of the asked lengths. */
    private static byte[] getProcessingOptions(byte[] pdol) {
        int length = 0;
        for (int i = 0; i < pdol.length; i++) {
            if ((pdol[i] & 0x1F) == 0x1F) {
                while ((pdol[++i] & 0x80) != 0) {
                    // further tag bytes
                }
            }
            length += pdol[++i] & 0xFF;
        }
        byte[] template = new byte[2 + length];
        template[0] = (byte) 0x83;
        template[1] = (byte) length;
        return command(0x80, 0xA8, 0x00, template);
    }

    private static byte[] command(int cla, int ins, int p1, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(0x00);
        out.write(data.length);
        out.write(data, 0, data.length);
        out.write(0x00);
        return out.toByteArray();
    }

    private static byte[] exchange(IsoDep isoDep, byte[] command) throws IOException {
        byte[] answer = isoDep.transceive(command);
        if (answer == null || answer.length < 2) {
            throw new IOException("No answer from the card");
        }
        return answer;
    }

    private static int status(byte[] answer) {
        return (answer[answer.length - 2] & 0xFF) << 8 | answer[answer.length - 1] & 0xFF;
    }

    /** The answer's BER-TLV data when its status is 9000, else null. */
    private static BerTlvs parse(byte[] answer) {
        if (status(answer) != 0x9000 || answer.length == 2) {
            return null;
        }
        return new BerTlvParser().parse(answer, 0, answer.length - 2);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b & 0xFF));
        }
        return out.toString();
    }
}

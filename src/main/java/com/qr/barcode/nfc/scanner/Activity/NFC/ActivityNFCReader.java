/*
 * Runs three NFC modes on one screen, chosen by the static IsStatus: reading the first NDEF record
 * of a tag (0), writing the edit-text contents to a tag (1), and reading a payment card through
 * CardNfcAsyncTask (2). onResume turns on foreground dispatch so that discovered tags arrive in
 * onNewIntent, and onPause turns it off again. onNewIntent routes each tag by mode: mode 0 reads
 * at once, mode 1 only stores the Ndef handle until the write button's three-second timer writes
 * to it, and mode 2 builds a card task whose callbacks fill the card preview. Leaving the screen
 * opens the main screen, and on a random half of exits an interstitial ad is shown first.
 */
package com.qr.barcode.nfc.scanner.Activity.NFC;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.pro100svitlo.creditCardNfcReader.CardNfcAsyncTask;
import com.pro100svitlo.creditCardNfcReader.utils.CardNfcUtils;
import com.qr.barcode.nfc.scanner.Activity.ActivityMainScreen;
import com.qr.barcode.nfc.scanner.Activity.ActivitySplashscreen;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.CustomEdittextview;
import com.qr.barcode.nfc.scanner.Utils.CustomTextViewMedium;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Serves as the click listener for the mode buttons, the back button and the colour tiles, and as
 * the callback target of the card task. Every card callback except finishNfcReadCard acts only
 * while IsStatus is 2.
 */
public class ActivityNFCReader extends AppCompatActivity implements CardNfcAsyncTask.CardNfcInterface, View.OnClickListener {
    ImageView btn_back;
    CustomEdittextview edtvalue;
    private ProgressBar mProgress;
    ImageView progressgif;
    CustomTextviewRegular btn_cardread, btn_write, btn_read,WriteTags;
    RelativeLayout rel_tagread, rel_tagwrite, rel_cardread;
    CustomTextviewRegular tv_status;
    ImageView copy_description;

    CustomTextViewMedium lbl_cardnumber, lbl_expdate, lblcardcolor, lblcarddescription,
            lblholder, lblemercontact;
    CustomTextviewRegular tv_readmessage;

    CustomTextViewMedium lb_cardnumber, lb_expdate, lb_cardtype, lb_carddescription, lb_cardcolor,
            lb_holder, lb_emercontact;

    ImageView copy_expdate, copybtn, copy_holder, copy_lblemercontact;
    // Current mode: 0 = read tag, 1 = write tag, 2 = read payment card
    public static int IsStatus = 0;
    /**
     * Holds the last NDEF handle seen in mode 0 or 1. The write timer reads it when it ends, so a
     * write goes to whichever tag was dispatched last, and the field stays null until a tag
     * arrives.
     */
    public Ndef ndef;
    RelativeLayout rel_cardcolor, mcardview,rel_content_putCard;
    /**
     * Holds the colour picker from ShowCardDialog, which replaces it on each open;
     * ShowSelectCardColor dismisses it after a pick.
     */
    public Dialog mDialog;
    AlertDialog.Builder builder;

    /**
     * Null on devices without NFC, and every use of it below is guarded by a null check.
     */
    private NfcAdapter mNfcAdapter;
    AdManager adManager;
    FrameLayout mAdBannerFrame;
    private CardNfcUtils mCardNfcUtils;
    /**
     * Set in onNewIntent for mode 2 and cleared in finishNfcReadCard; cardIsReadyToRead reads the
     * card data from it in between.
     */
    private CardNfcAsyncTask mCardNfcAsyncTask;
    private String mDoNotMoveCardMessage;
    private String mUnknownEmvCardMessage;
    private String mCardWithLockedNfcMessage;
    private ImageView mCardLogoIcon;
    ScrollView scrool_showcard;
    /**
     * True from startNfcReadCard until finishNfcReadCard, and while it is set onResume leaves the
     * put-card prompt as it is.
     */
    private boolean mIsScanNow;
    /**
     * Set true at the end of InitViews and false on every onResume, then passed to the card task
     * builder in onNewIntent.
     */
    private boolean mIntentFromCreate;
    /**
     * A non-cancelable indeterminate dialog shown during a card read; it is created once in
     * InitViews, so the card callbacks depend on InitViews having run.
     */
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfcreader);
        // The layout has to be set first because initNFC looks up the banner frame in it; initNFC
        // also sets mNfcAdapter, which onResume reads.
        initNFC();
        // Views are always set up, because onResume uses them. When NFC is off, onResume shows
        // the settings prompt.
        InitViews();
    }

    /**
     * Builds the card-read dialog without showing it. Because it cannot be cancelled, only the
     * dismiss in finishNfcReadCard closes it.
     */
    private void createProgressDialog() {
        String mAdProgressTitle = getString(R.string.ad_progressBar_title);
        String mAdProgressMess = getString(R.string.ad_progressBar_mess);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(mAdProgressTitle);
        mProgressDialog.setMessage(mAdProgressMess);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }


    /**
     * Shows the shared interstitial only if it is already loaded, behind a "Showing Ad.." dialog
     * and after a one-second delay, and then asks AdManager to create the next ad. Any exception
     * is printed and swallowed, so leaving the screen never fails on an ad.
     */
    private void ShowInterstrialAd() {
        try {
            adManager = AdManager.getInstance();
            final InterstitialAd mInterstitialAD = adManager.getAd();
            if (mInterstitialAD != null && mInterstitialAD.isLoaded()) {
                final ProgressDialog progressDialog = new ProgressDialog(ActivityNFCReader.this);
                progressDialog.setMessage("Showing Ad..");
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // If the activity is finishing when the delay ends, the ad is not shown
                        // and the dialog is not dismissed.
                        if (!ActivityNFCReader.this.isFinishing()) {
                            mInterstitialAD.show();
                            ActivitySplashscreen.IsAdShow = false;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }, 1000);
                // The listener is attached before the one-second delay ends, so it is already in
                // place when show runs; it only logs load failures.
                mInterstitialAD.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        Log.e("TAG", "FAIL AD LOAD : " + error);
                    }
                });
            }
            // Reached whether or not an ad was shown, so each call that gets here requests a fresh
            // ad.
            adManager.createAd(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches a discovered tag or card by the current mode. In modes 0 and 1 an intent without
     * a tag returns early. In mode 2 the whole intent goes to the card task builder, but only when
     * NFC is on, and the task reports back through the CardNfcInterface callbacks.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        switch (IsStatus) {
            case 0:
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                if (tag != null) {
                    ndef = Ndef.get(tag);
                    // A tag without NDEF support gives a null Ndef, and nothing is read from it.
                    if (ndef != null) {
                        Log.d("TAG", "onNewIntentRead::: Found");
                        onNfcForReadDetected(ndef);
                    }
                    break;
                } else {
                    return;
                }
            // Mode 1 writes nothing here. It only keeps the handle, and the write starts from the
            // WriteTags button.
            case 1:
                Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                if (nfcTag != null) {
                    ndef = Ndef.get(nfcTag);
                    if (ndef != null) {
                        Log.d("TAG", "onNewIntentWrite::: Found");
                    }
                    break;
                } else {
                    return;
                }
            case 2:
                if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
                    // The built task is kept so that cardIsReadyToRead can pull the card number,
                    // expiry date, type and label from it.
                    mCardNfcAsyncTask = new CardNfcAsyncTask.Builder(this, intent, mIntentFromCreate)
                            .build();
                    break;
                }
        }

    }

    /**
     * Rebuilds the dispatch setup on every resume. With NFC off it prompts for settings and hides
     * the put-card view. With NFC on it shows that view unless a card scan is running and lets
     * CardNfcUtils enable its own dispatch. Foreground dispatch is then enabled again with tech,
     * tag and NDEF filters.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the flag here means any intent handled after creation is passed to the card
        // task as not coming from onCreate.
        mIntentFromCreate = false;

        if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
            ShowNfcDialog();
            rel_content_putCard.setVisibility(View.GONE);
        }
        else if (mNfcAdapter != null) {
            if (!mIsScanNow) {
                rel_content_putCard.setVisibility(View.VISIBLE);
            }
            mCardNfcUtils.enableDispatch();
        }

        IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter[] intentFiltersArray = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), discovery, ndef};

        // FLAG_ACTIVITY_SINGLE_TOP makes the system deliver tag intents to this running instance
        // through onNewIntent instead of starting a new activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, null);
    }


    /**
     * Binds the views and listeners, selects mode 0, and creates CardNfcUtils, the card-read
     * dialog and the card messages. onResume and the card callbacks use all of these, so this must
     * run in onCreate before them.
     */
    public void InitViews() {
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        WriteTags = findViewById(R.id.WriteTags);
        // When pressed, shows the progress bar and keeps the in-progress text up for three
        // seconds, ticking about once a second. It then writes the edit text to the Ndef last
        // stored by onNewIntent. If no tag was stored, only the in-progress text is set and the
        // progress bar stays visible.
        WriteTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgress.setVisibility(View.VISIBLE);

                new CountDownTimer(3000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        tv_status.setText(getString(R.string.message_write_progress));
                    }

                    public void onFinish() {
                        onNfcForWriteDetected(ndef);
                    }
                }.start();
            }
        });
        edtvalue = findViewById(R.id.edtvalue);

        mProgress = findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);
        progressgif = findViewById(R.id.progressgif);
        // The progress GIF is loaded from a raw resource and animates in progressgif.
        Glide.with(this).asGif().load(R.raw.icn_progress).into(progressgif);

        btn_cardread = findViewById(R.id.btn_cardread);
        btn_write = findViewById(R.id.btn_write);
        btn_read = findViewById(R.id.btn_read);
        rel_tagread = findViewById(R.id.rel_tagread);
        tv_status = findViewById(R.id.tv_status);
        rel_tagwrite = findViewById(R.id.rel_tagwrite);
        rel_cardread = findViewById(R.id.rel_cardread);
        tv_readmessage = findViewById(R.id.tv_readmessage);
        mCardLogoIcon = findViewById(R.id.ivicon);

        // Each creation starts in tag-read mode, overwriting the static value left by any earlier
        // instance.
        IsStatus = 0;
        // SetVisible needs the three panels and mode buttons found above, so this call must stay
        // after those lookups.
        SetVisible(0);
        lbl_cardnumber = findViewById(R.id.lbl_cardnumber);
        lbl_expdate = findViewById(R.id.lbl_expdate);
        btn_read.setOnClickListener(this);
        btn_write.setOnClickListener(this);
        btn_cardread.setOnClickListener(this);

        // onResume calls enableDispatch on this object whenever NFC is on.
        mCardNfcUtils = new CardNfcUtils(this);

        mcardview = findViewById(R.id.cardview);
        // The card preview starts black, which matches the "Black" label that ShowCardResult sets.
        mcardview.setBackground(getResources().getDrawable(R.drawable.card_black));
        rel_cardcolor = findViewById(R.id.rel_cardcolor);
        rel_cardcolor.setOnClickListener(this);
        lb_cardnumber = findViewById(R.id.lb_cardnumber);
        lb_expdate = findViewById(R.id.lb_expdate);
        lb_cardtype = findViewById(R.id.lb_cardtype);

        lblholder = findViewById(R.id.lblholder);
        lb_holder = findViewById(R.id.lb_holder);
        lblemercontact = findViewById(R.id.lblemercontact);
        lb_emercontact = findViewById(R.id.lb_emercontact);

        lblcarddescription = findViewById(R.id.lblcarddescription);
        lb_carddescription = findViewById(R.id.lb_carddescription);
        lblcardcolor = findViewById(R.id.lblcardcolor);
        copybtn = findViewById(R.id.copybtn);
        copy_holder = findViewById(R.id.copy_holder);
        copy_lblemercontact = findViewById(R.id.copy_lblemercontact);
        copy_expdate = findViewById(R.id.copy_expdate);
        copy_description = findViewById(R.id.copy_description);
        lb_cardcolor = findViewById(R.id.lb_cardcolor);

        rel_content_putCard = findViewById(R.id.rel_content_putCard);
        scrool_showcard = findViewById(R.id.scrool_showcard);


        createProgressDialog();
        initNfcMessages();

        // Set last, so the first tag intent handled by this instance sees it only if onResume has
        // not yet run.
        mIntentFromCreate = true;
    }

    private void initNfcMessages() {
        mDoNotMoveCardMessage = getString(R.string.snack_doNotMoveCard);
        mCardWithLockedNfcMessage = getString(R.string.snack_lockedNfcCard);
        mUnknownEmvCardMessage = getString(R.string.snack_unknownEmv);
    }


    /**
     * Highlights the button of the given mode (0 read, 1 write, 2 card) with the blue shape and
     * white text, and resets the other two to white with black text. Any other value changes
     * nothing.
     */
    public void ChangeButtonColor(int index) {
        switch (index) {
            case 0:
                btn_read.setBackground(getResources().getDrawable(R.drawable.shape_blue));
                btn_write.setBackground(getResources().getDrawable(R.drawable.shape_white));
                btn_cardread.setBackground(getResources().getDrawable(R.drawable.shape_white));

                btn_read.setTextColor(getResources().getColor(R.color.white));
                btn_write.setTextColor(getResources().getColor(R.color.black));
                btn_cardread.setTextColor(getResources().getColor(R.color.black));
                return;
            case 1:
                btn_read.setBackground(getResources().getDrawable(R.drawable.shape_white));
                btn_write.setBackground(getResources().getDrawable(R.drawable.shape_blue));
                btn_cardread.setBackground(getResources().getDrawable(R.drawable.shape_white));

                btn_read.setTextColor(getResources().getColor(R.color.black));
                btn_write.setTextColor(getResources().getColor(R.color.white));
                btn_cardread.setTextColor(getResources().getColor(R.color.black));
                return;
            case 2:
                btn_read.setBackground(getResources().getDrawable(R.drawable.shape_white));
                btn_write.setBackground(getResources().getDrawable(R.drawable.shape_white));
                btn_cardread.setBackground(getResources().getDrawable(R.drawable.shape_blue));

                btn_read.setTextColor(getResources().getColor(R.color.black));
                btn_write.setTextColor(getResources().getColor(R.color.black));
                btn_cardread.setTextColor(getResources().getColor(R.color.white));
                return;
            default:
                return;
        }
    }

    /**
     * Shows a non-cancelable prompt. Yes opens the NFC settings screen, or the wireless settings
     * before Jelly Bean, with request code 100. No opens the main screen. onResume shows it on
     * each resume while NFC is off, so coming back from settings with NFC still off shows it
     * again.
     */
    public void ShowNfcDialog() {
        builder = new AlertDialog.Builder(this);
        builder.setMessage("You need turn on NFC for scanning.Wish turn on it now?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), 100);
                        } else {
                            startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 100);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent i = new Intent(ActivityNFCReader.this, ActivityMainScreen.class);
                        startActivity(i);
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Nfc is turned off.");
        alert.show();
    }

    /**
     * Loads the banner ad into its frame and gets the default adapter, which is null when the
     * device has no NFC.
     */
    private void initNFC() {
        adManager = new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        adManager.LoadBannerAds(this, mAdBannerFrame);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

    }

    /**
     * Shows one of the three mode panels, hides the other two and recolours the buttons to match.
     * It does not change IsStatus, so callers set that themselves.
     */
    public void SetVisible(int index) {
        switch (index) {
            case 0:
                ChangeButtonColor(index);
                this.rel_tagread.setVisibility(View.VISIBLE);
                this.rel_tagwrite.setVisibility(View.GONE);
                this.rel_cardread.setVisibility(View.GONE);
                return;
            case 1:
                ChangeButtonColor(index);
                this.rel_tagread.setVisibility(View.GONE);
                this.rel_tagwrite.setVisibility(View.VISIBLE);
                this.rel_cardread.setVisibility(View.GONE);
                return;
            case 2:
                ChangeButtonColor(index);
                this.rel_tagread.setVisibility(View.GONE);
                this.rel_tagwrite.setVisibility(View.GONE);
                this.rel_cardread.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }


    /**
     * Maps a colour index to a card background and a label: 0 blue, 1 gray, 2 black, 3 green, 4
     * turquoise, 5 red, 6 yellow, 7 peach, 8 pink. An index outside 0 to 8 leaves the card
     * transparent and the label unchanged. In every case the picker dialog is closed if it is
     * showing.
     */
    public void ShowSelectCardColor(int x) {

        mcardview.setBackgroundColor(getResources().getColor(R.color.transparent));

        switch (x) {
            case 0:

                mcardview.setBackground(getResources().getDrawable(R.drawable.card_blue));
                lb_cardcolor.setText("Blue");
                break;
            case 1:
                mcardview.setBackground(getResources().getDrawable(R.drawable.card_gray));
                lb_cardcolor.setText("Gray");
                break;
            case 2:
                mcardview.setBackground(getResources().getDrawable(R.drawable.card_black));
                lb_cardcolor.setText("Black");
                break;
            case 3:
                mcardview.setBackground(getResources().getDrawable(R.drawable.card_green));
                lb_cardcolor.setText("Green");
                break;
            case 4:
                mcardview.setBackground(getResources().getDrawable(R.drawable.card_turquise));
                lb_cardcolor.setText("Turquiose");
                break;
            case 5:
                mcardview.setBackground(getResources().getDrawable(R.drawable.card_red));
                lb_cardcolor.setText("Red");
                break;
            case 6:
                mcardview.setBackground(getResources().getDrawable(R.drawable.card_yellow));
                lb_cardcolor.setText("Yellow");
                break;
            case 7:
                mcardview.setBackground(getResources().getDrawable(R.drawable.card_peach));
                lb_cardcolor.setText("Peach");
                break;
            case 8:
                mcardview.setBackground(getResources().getDrawable(R.drawable.card_pink));
                lb_cardcolor.setText("Pink");
                break;
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    /**
     * Entry point for mode 0, called from onNewIntent only with a non-null Ndef.
     */
    public void onNfcForReadDetected(Ndef ndef) {
        ReadFromNFCRead(ndef);
    }


    /**
     * Called when the write timer ends. The Ndef may be null here if no tag arrived in mode 1.
     */
    public void onNfcForWriteDetected(Ndef ndef) {
        WriteInNfcCard(ndef, String.valueOf(edtvalue.getText()));
    }

    /**
     * Connects to the tag, writes the text and reports success or the write-error text in
     * tv_status. Both IOException and FormatException count as a failed write. A null Ndef leaves
     * only the in-progress text.
     */
    private void WriteInNfcCard(Ndef ndef, String json) {
        tv_status.setText(getString(R.string.message_write_progress));

        if (ndef != null) {
            try {
                // connect has to come before writeNdefMessage. If connect throws an IOException,
                // the catch shows the error and finally still tries to close the tag.
                ndef.connect();
                // The text goes out as a single MIME "text/plain" record of UTF-8 bytes, so "hi"
                // becomes 2 bytes and "é" 2 more. writeNdefMessage replaces the whole message on
                // the tag.
                NdefRecord mimeRecord = NdefRecord.createMime("text/plain", json.getBytes(StandardCharsets.UTF_8));
                ndef.writeNdefMessage(new NdefMessage(mimeRecord));
                mProgress.setVisibility(View.GONE);
                tv_status.setText(getString(R.string.message_write_success));
            } catch (IOException | FormatException e) {
                e.printStackTrace();
                tv_status.setText(getString(R.string.message_write_error));
                mProgress.setVisibility(View.GONE);

            } finally {
                // The progress bar is hidden and the tag closed on both success and failure.
                mProgress.setVisibility(View.GONE);
                try {
                    ndef.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects a non-null Ndef. IOException and FormatException are logged, and the previous
     * message is left on screen. The tag is closed either way.
     */
    private void ReadFromNFCRead(Ndef ndef) {
        try {
            // connect opens I/O to the tag, and getNdefMessage works only while that connection is
            // open.
            ndef.connect();
            NdefMessage mNdefMessage = ndef.getNdefMessage();
            // Only the first record's payload is shown, decoded with the platform default charset.
            // Payloads written by this screen come back unchanged. For an NDEF Text record, the
            // status byte and language code in the payload are shown as text too. An empty tag
            // has no message and shows an empty text.
            String message = mNdefMessage == null ? "" : new String(mNdefMessage.getRecords()[0].getPayload());
            Log.d("TAG", "readFromNFC: " + message);
            // The read text replaces whatever an earlier tag left in this view.
            tv_readmessage.setText(message);
        } catch (IOException | FormatException e) {
            e.printStackTrace();
        } finally {
            try {
                ndef.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stops foreground dispatch while the screen is not in front, because the platform expects it
     * to be turned off before onPause completes; onResume turns it on again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Called by the card task when reading begins. In mode 2 it marks a scan as running and shows
     * the modal dialog.
     */
    @Override
    public void startNfcReadCard() {
        if (IsStatus == 2) {
            mIsScanNow = true;
            mProgressDialog.show();
        }
    }

    /**
     * Hides the put-card prompt, then pulls the number, expiry date, type and application label
     * from the task. The number is shown in groups of four, so 4111111111111111 becomes "4111 -
     * 1111 - 1111 - 1111". The logo is set from the card type, and the card view is filled.
     */
    @Override
    public void cardIsReadyToRead() {
        if (IsStatus == 2) {
            rel_content_putCard.setVisibility(View.GONE);
            String cardNumber = mCardNfcAsyncTask.getCardNumber();
            cardNumber = getPrettyCardNumber(cardNumber);
            String cardExpireDate = mCardNfcAsyncTask.getCardExpireDate();
            String cardType = mCardNfcAsyncTask.getCardType();
            parseCardType(cardType);
            ShowCardResult(cardNumber, cardExpireDate, cardType, mCardNfcAsyncTask.getCardApplicationLabel());
        }
    }

    /**
     * This callback and the next two show toasts for card-read problems reported by the task, but
     * only in mode 2.
     */
    @Override
    public void doNotMoveCardSoFast() {
        if (IsStatus == 2) {
            Util.ShowTostMessage(this, mDoNotMoveCardMessage);
        }
    }

    @Override
    public void unknownEmvCard() {
        if (IsStatus == 2) {
            Util.ShowTostMessage(this, mUnknownEmvCardMessage);
        }
    }

    @Override
    public void cardWithLockedNfc() {
        if (IsStatus == 2) {
            Util.ShowTostMessage(this, mCardWithLockedNfcMessage);
        }
    }

    /**
     * Unlike the other callbacks, this runs in every mode. The dialog closes and the task
     * reference is dropped even if the user switched modes during a scan, and clearing mIsScanNow
     * lets onResume show the put-card view again.
     */
    @Override
    public void finishNfcReadCard() {
        mProgressDialog.dismiss();
        mCardNfcAsyncTask = null;
        mIsScanNow = false;
    }

    /**
     * The mode buttons set IsStatus before calling SetVisible, because onNewIntent routes tags by
     * IsStatus alone. The colour tiles are views inside the picker dialog, which register this
     * same listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                CloseScreen();
                return;
            case R.id.btn_cardread:
                IsStatus = 2;
                SetVisible(2);
                return;
            case R.id.btn_read:
                IsStatus = 0;
                SetVisible(0);
                return;
            case R.id.btn_write:
                IsStatus = 1;
                SetVisible(1);
                return;
            case R.id.rel_cardcolor:
                ShowCardDialog();
                return;
            case R.id.rel_cardblack:
                ShowSelectCardColor(2);
                return;
            case R.id.rel_cardblue:
                ShowSelectCardColor(0);
                return;
            case R.id.rel_cardgray:
                ShowSelectCardColor(1);
                return;
            case R.id.rel_cardgreen:
                ShowSelectCardColor(3);
                return;
            case R.id.rel_cardpeach:
                ShowSelectCardColor(7);
                return;
            case R.id.rel_cardpink:
                ShowSelectCardColor(8);
                return;
            case R.id.rel_cardred:
                ShowSelectCardColor(5);
                return;
            case R.id.rel_cardturquise:
                ShowSelectCardColor(4);
                return;
            case R.id.rel_cardyellow:
                ShowSelectCardColor(6);
                return;
            default:
                return;
        }
    }

    /**
     * Builds a new full-screen, cancelable picker on each call and stores it in mDialog. Its nine
     * tiles go through onClick to ShowSelectCardColor.
     */
    public void ShowCardDialog() {
        mDialog = new Dialog(ActivityNFCReader.this, R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Opaque black at alpha 120 of 255 dims the screen behind the dialog to about 47%.
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(120);
        mDialog.getWindow().setBackgroundDrawable(colorDrawable);

        mDialog.setContentView(R.layout.dialog_selectcardscreen);
        mDialog.setCancelable(true);

        RelativeLayout rel_cardblue = mDialog.findViewById(R.id.rel_cardblue);
        RelativeLayout rel_cardgray = mDialog.findViewById(R.id.rel_cardgray);
        RelativeLayout rel_cardblack = mDialog.findViewById(R.id.rel_cardblack);
        RelativeLayout rel_cardgreen = mDialog.findViewById(R.id.rel_cardgreen);
        RelativeLayout rel_cardturquise = mDialog.findViewById(R.id.rel_cardturquise);
        RelativeLayout rel_cardred = mDialog.findViewById(R.id.rel_cardred);
        RelativeLayout rel_cardyellow = mDialog.findViewById(R.id.rel_cardyellow);
        RelativeLayout rel_cardpeach = mDialog.findViewById(R.id.rel_cardpeach);
        RelativeLayout rel_cardpink = mDialog.findViewById(R.id.rel_cardpink);

        rel_cardblue.setOnClickListener(this);
        rel_cardgray.setOnClickListener(this);
        rel_cardblack.setOnClickListener(this);
        rel_cardgreen.setOnClickListener(this);
        rel_cardturquise.setOnClickListener(this);
        rel_cardred.setOnClickListener(this);
        rel_cardyellow.setOnClickListener(this);
        rel_cardpeach.setOnClickListener(this);
        rel_cardpink.setOnClickListener(this);
        mDialog.show();
    }

    /**
     * Shows the card scroll view and fills both sets of labels. The colour label is reset to Black
     * whatever background the card currently has.
     */
    public void ShowCardResult(String cardNumber, String expDate, String cardtype, String description) {
        scrool_showcard.setVisibility(View.VISIBLE);
        getPrettyCardNumber(cardNumber);
        lbl_cardnumber.setText(cardNumber);
        lbl_expdate.setText("" + expDate);
        parseCardType(cardtype);
        lb_cardnumber.setText(cardNumber);
        lb_expdate.setText(expDate);
        lb_cardtype.setText(cardtype);
        lb_cardcolor.setText("Black");
        lb_carddescription.setText(description);
    }

    // Groups a 16-digit card number into blocks of four
    private String getPrettyCardNumber(String number) {
        // A null number, or one shorter than 16 characters, comes back unchanged. A longer number
        // keeps only its first 16 characters, so a 19-digit number loses its last three.
        if (number == null || number.length() < 16) {
            return number;
        }
        return number.substring(0, 4) + " - " + number.substring(4, 8) + " - "
                + number.substring(8, 12) + " - " + number.substring(12, 16);
    }

    /**
     * cardType must not be null, because equals is called on it. An unknown card leaves the logo
     * as it was. A Master Card gets its own logo, and every other known type, Visa included, gets
     * the Visa logo.
     */
    private void parseCardType(String cardType) {
        if (!cardType.equals(CardNfcAsyncTask.CARD_UNKNOWN)) {
            if (cardType.equals(CardNfcAsyncTask.CARD_VISA)) {
                mCardLogoIcon.setImageResource(R.mipmap.visa_logo);
            } else if (cardType.equals(CardNfcAsyncTask.CARD_MASTER_CARD)) {
                mCardLogoIcon.setImageResource(R.mipmap.master_logo);
            } else if (cardType.equals(CardNfcAsyncTask.CARD_NAB_VISA)) {
                mCardLogoIcon.setImageResource(R.mipmap.visa_logo);
            } else {
                mCardLogoIcon.setImageResource(R.mipmap.visa_logo);
            }
        }
    }

    /**
     * super.onBackPressed is not called, so the back key does not finish this activity by itself;
     * it goes through CloseScreen instead.
     */
    @Override
    public void onBackPressed() {
            CloseScreen();
    }


    /**
     * nextInt(2) returns 0 or 1 with equal odds. On 1 it starts the interstitial flow and opens
     * the main screen after 800 ms, while the ad's own delayed show fires at 1000 ms. On 0 it
     * opens the main screen at once. This method does not call finish on the activity.
     */
    public void CloseScreen() {
        Random random = new Random();
        int choice = random.nextInt(2);
        if (choice == 1) {
            ShowInterstrialAd();
        }
        if (choice == 1) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent i = new Intent(ActivityNFCReader.this, ActivityMainScreen.class);
                    startActivity(i);
                }
            }, 800);
        } else {
            Intent i = new Intent(this, ActivityMainScreen.class);
            startActivity(i);
        }
    }
}

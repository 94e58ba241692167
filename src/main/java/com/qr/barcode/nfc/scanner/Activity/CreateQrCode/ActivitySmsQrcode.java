/*
 * Lets the user enter a phone number and a message, joins them into one text payload with the
 * separator "/-/", draws that text as a square QR bitmap and saves it as a JPEG when storage-write
 * permission is held. onCreate builds the screen through Initview. A tap on the done button runs
 * CreateQrCode, which fills the summary labels through ShowGeneratedData, swaps the input panel
 * for the QR panel and then tries the save. Back, from either the on-screen button or the system
 * key, first returns from the QR panel to the input panel and leaves for ActivitySelectQrCode only
 * on the next press. Each generation has a one-in-two chance of trying to show a loaded
 * interstitial ad.
 */
package com.qr.barcode.nfc.scanner.Activity.CreateQrCode;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import androidmads.library.qrgenearator.QRGSaver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.CustomEdittextview;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.util.Calendar;
import java.util.Random;

public class ActivitySmsQrcode extends AppCompatActivity implements View.OnClickListener {
    ImageView btback, sms_qrimage, btdone, iv_icons;
    CustomEdittextview edt_phone, edt_message;
    CustomTextviewRegular lbl_type, lbl_phone, lbl_messages;
    /**
     * Two panels, the input form and the QR result, toggled so that one is shown while the other
     * is gone.
     */
    RelativeLayout rel_viewcontactdetails, rel_viewqrcode;
    /**
     * Last payload built by CreateQrCode, in the form phone + "/-/" + message.
     */
    String inputValue;
    private QRGEncoder qrgEncoder;
    /**
     * Bitmap from the most recent generation, shown on screen and then handed to QRGSaver.
     */
    private Bitmap bitmap;
    AdManager adManager;
    FrameLayout mAdBannerFrame;

    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsqrcode);
        Initview();
    }

    @SuppressLint("SetTextI18n")
    public void Initview() {
        sms_qrimage = findViewById(R.id.sms_qrimage);
        // Banner ads load into the frame before the rest of the views are looked up.
        adManager = new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        adManager.LoadBannerAds(ActivitySmsQrcode.this, mAdBannerFrame);
        rel_viewcontactdetails = findViewById(R.id.rel_viewcontactdetails);
        rel_viewqrcode = findViewById(R.id.rel_viewqrcode);
        btback = findViewById(R.id.btback);
        iv_icons = findViewById(R.id.iv_icons);
        lbl_phone = findViewById(R.id.lbl_phone);
        lbl_messages = findViewById(R.id.lbl_messages);
        lbl_type = findViewById(R.id.lbl_type);
        btdone = findViewById(R.id.btdone);
        btback.setOnClickListener(this);
        btdone.setOnClickListener(this);
        // Runs before the edit texts are found, which works because mode 1 touches only the two
        // panels and btdone, all found above.
        ViewVisibleInvisible(1);
        edt_phone = findViewById(R.id.edt_phone);
        edt_message = findViewById(R.id.edt_message);
    }

    /**
     * Mode 1 shows the input form and the done button, and mode 2 shows only the QR panel; any
     * other value changes nothing.
     */
    public void ViewVisibleInvisible(int mode) {
        if (mode == 1) {
            rel_viewcontactdetails.setVisibility(View.VISIBLE);
            rel_viewqrcode.setVisibility(View.GONE);
            btdone.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            rel_viewcontactdetails.setVisibility(View.GONE);
            rel_viewqrcode.setVisibility(View.VISIBLE);
            btdone.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both inputs after a save attempt that did not throw, whether QRGSaver reported
     * success or not.
     */
    public void SetEdtvaluenull() {
        edt_phone.setText(null);
        edt_message.setText(null);
    }

    /**
     * Fills the summary labels from the joined payload and may first trigger an interstitial ad.
     */
    public void ShowGeneratedData(String Data) {
        // nextInt(2) yields 0 or 1, so the ad is tried on about half of the calls.
        int randomInt = new Random().nextInt(2);
        if (randomInt == 1) {
            ShowInterstrialAd();
        }

        // For example "12345/-/Hi there" splits into "12345" and "Hi there". CreateQrCode rejects
        // an empty message, so index 1 exists.
        String[] strDataArr = Data.split("/-/");
        lbl_phone.setText("Phone No : " + strDataArr[0]);
        lbl_messages.setText("Message : " + strDataArr[1]);
    }

    public void CreateQrCode() {
        // matches("") is true only for the empty string, so an input made only of spaces is
        // accepted.
        String PhoneNo = "" + edt_phone.getText().toString();
        String Message = "" + edt_message.getText();
        if (PhoneNo.matches("") || Message.matches("")) {
            Util.ShowTostMessage(this, "Please enter all value.");
        } else {
            inputValue = PhoneNo + "/-/" + Message;
            // Labels are filled and the ad is possibly started before the bitmap is built.
            ShowGeneratedData(inputValue);
            if (inputValue.length() > 0) {
                // The QR side is three quarters of the shorter screen edge; a 1080x2340 display
                // gives 1080 * 3 / 4 = 810 pixels.
                WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                int height = point.y;
                int smallerDimension = width < height ? width : height;
                smallerDimension = smallerDimension * 3 / 4;

                // Encodes the payload as plain text with no extra bundle data, at the computed
                // square size.
                qrgEncoder = new QRGEncoder(
                        inputValue, null,
                        QRGContents.Type.TEXT,
                        smallerDimension);
                qrgEncoder.setColorBlack(Color.BLACK);
                qrgEncoder.setColorWhite(Color.WHITE);
                try {
                    // The QR panel is shown before the bitmap is built, inside the same try block.
                    ViewVisibleInvisible(2);
                    bitmap = qrgEncoder.getBitmap();
                    sms_qrimage.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The current time in milliseconds is used only to give each saved file a distinct
                // name.
                Calendar calen = Calendar.getInstance();
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    boolean save;
                    try {
                        // Writes a JPEG named "SMS_QrCode_" plus the timestamp into the folder
                        // held in Util.SaveQrCode; the boolean result becomes the toast text.
                        save = new QRGSaver().save(Util.SaveQrCode,
                                "SMS_QrCode_" + calen.getTimeInMillis(), bitmap,
                                QRGContents.ImageType.IMAGE_JPEG);
                        String result = save ? "Image Saved" : "Image Not Saved";
                        Util.ShowTostMessage(this, result);
                        SetEdtvaluenull();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without the permission, nothing is saved on this tap; the permission is
                    // requested with request code 0 and the inputs are kept.
                    ActivityCompat.requestPermissions(ActivitySmsQrcode.this,
                            new String[]{WRITE_EXTERNAL_STORAGE}, 0);
                }

            } else {
                Util.ShowTostMessage(ActivitySmsQrcode.this, "Text can not empty!");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back and done buttons are registered with this listener.
        switch (view.getId()) {
            case R.id.btback:
                CloseScreen();
                break;
            case R.id.btdone:
                CreateQrCode();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CloseScreen();
    }

    /**
     * Shared by the back button and the system back key: it steps from the QR panel to the form,
     * or else opens the selection screen and finishes this one.
     */
    public void CloseScreen() {
        if (rel_viewqrcode.getVisibility() == View.VISIBLE) {
            btdone.setVisibility(View.VISIBLE);
            rel_viewqrcode.setVisibility(View.GONE);
            rel_viewcontactdetails.setVisibility(View.VISIBLE);
        } else {
            Intent i = new Intent(ActivitySmsQrcode.this,
                    ActivitySelectQrCode.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Uses the instance from AdManager.getInstance(), not the adManager field set in Initview, and
     * shows its ad only if one has already loaded.
     */
    private void ShowInterstrialAd() {
        try {
            AdManager adManager = AdManager.getInstance();
            final InterstitialAd interstitialAd = adManager.getAd();
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Showing Ad..");
                progressDialog.show();
                // A progress dialog covers the one-second wait before the ad appears; if the
                // activity is finishing by then, the ad is not shown.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!ActivitySmsQrcode.this.isFinishing()) {
                            interstitialAd.show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }, 1000);
                // The listener is attached after the delayed show is posted and only logs load
                // failures.
                interstitialAd.setAdListener(new AdListener() {

                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        Log.e("TAG", "FAIL AD LOAD : " + error);
                    }
                });
            }
            // Called after the check whether or not an ad was shown.
            adManager.createAd(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

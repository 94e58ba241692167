/*
 * Builds a QR code from six contact fields typed by the user, shows it on a second screen and
 * saves it as a JPEG. Done runs CreateQrCode, which requires every field to be non-empty and joins
 * them with "/-/" into one text payload. ShowGeneratedData splits that payload back into the
 * summary labels and may trigger an interstitial ad. The payload is then encoded at three quarters
 * of the screen's smaller side and written under Util.SaveQrCode when storage permission is held.
 * The two RelativeLayouts act as two screens switched by ViewVisibleInvisible, and back returns
 * from the QR screen to the form before leaving for ActivitySelectQrCode.
 */
package com.qr.barcode.nfc.scanner.Activity.CreateQrCode;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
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
import com.qr.barcode.nfc.scanner.Utils.CustomTextViewMedium;
import com.qr.barcode.nfc.scanner.Utils.CustomTextviewRegular;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.util.Calendar;
import java.util.Random;

public class ActivityContactQrcode extends AppCompatActivity implements View.OnClickListener {
    ImageView btn_back, btn_done, iv_icons;
    CustomEdittextview edt_fullname, edt_organization, edt_address, edt_phone, edt_email, edt_notes;
    ImageView qrImage;
    private QRGEncoder qrgEncoder;
    private Bitmap bitmap;
    Intent mIntent;
    CustomTextviewRegular lbl_fullname, lbl_organization, lbl_address, lbl_phone, lbl_email, lbl_notes, lbl_type;
    /**
     * Joined payload built by CreateQrCode and used both for the labels and for the QR content.
     */
    String inputValue;
    /**
     * Form screen and QR result screen; the code shows one and hides the other.
     */
    RelativeLayout rel_viewcontactdetails, rel_viewqrcode;
    FrameLayout mAdBannerFrame;
    CustomTextViewMedium lbl_mainlebel;
    /**
     * Used only for the banner; the interstitial path takes AdManager.getInstance() instead.
     */
    AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multilineqrcode);
        Initview();
    }


    /**
     * Must run after setContentView, because every findViewById here resolves against
     * activity_multilineqrcode.
     */
    public void Initview() {
        adManager=new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        adManager.LoadBannerAds(this, mAdBannerFrame);
        btn_back = findViewById(R.id.btn_backs);
        btn_back.setOnClickListener(this);
        btn_done = findViewById(R.id.btn_dones);
        btn_done.setOnClickListener(this);
        lbl_fullname = findViewById(R.id.lbl_fullname);
        lbl_organization = findViewById(R.id.lbl_organization);
        lbl_address = findViewById(R.id.lbl_address);
        lbl_phone = findViewById(R.id.lbl_phone);
        lbl_email = findViewById(R.id.lbl_email);
        lbl_notes = findViewById(R.id.lbl_notes);
        lbl_mainlebel = findViewById(R.id.lbl_mainlebel);

        //Relativelayout
        rel_viewcontactdetails = findViewById(R.id.rel_viewcontactdetails);
        rel_viewqrcode = findViewById(R.id.rel_viewqrcode);
        // Runs after both layouts and btn_done are bound, since it touches all three; the activity
        // starts on the form screen.
        ViewVisibleInvisible(1);

        qrImage = findViewById(R.id.qrImages);

        edt_fullname = findViewById(R.id.edt_fullname);
        edt_organization = findViewById(R.id.edt_organization);
        edt_address = findViewById(R.id.edt_address);
        edt_phone = findViewById(R.id.edt_phone);
        edt_email = findViewById(R.id.edt_email);
        edt_notes = findViewById(R.id.edt_notes);
        iv_icons = findViewById(R.id.iv_icons);
        lbl_type = findViewById(R.id.lbl_type);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backs:
                // From the QR screen, back only swaps to the form, the same visibility state as
                // ViewVisibleInvisible(1).
                if (rel_viewqrcode.getVisibility() == View.VISIBLE) {
                    btn_done.setVisibility(View.VISIBLE);
                    rel_viewqrcode.setVisibility(View.GONE);
                    rel_viewcontactdetails.setVisibility(View.VISIBLE);
                } else {
                    // From the form, a new ActivitySelectQrCode is started; this activity is not
                    // finished here.
                    mIntent = new Intent(ActivityContactQrcode.this, ActivitySelectQrCode.class);
                    startActivity(mIntent);
                }
                break;

            case R.id.btn_dones:
                CreateQrCode();
                break;
        }
    }

    /**
     * Create Qr Code and Save in sdcard folder.
     */
    public void CreateQrCode() {
        String fullname, organization, address, phone, email, notes;
        // Prefixing "" turns each Editable into a String; only fullname calls toString explicitly,
        // the others rely on string concatenation.
        fullname = "" + edt_fullname.getText().toString();
        organization = "" + edt_organization.getText();
        address = "" + edt_address.getText();
        phone = "" + edt_phone.getText();
        email = "" + edt_email.getText();
        notes = "" + edt_notes.getText();

        // matches("") is true only for the empty string, so whitespace-only input passes; if any
        // field is empty the "Please enter all value." toast is shown instead.
        if (!fullname.matches("") && !organization.matches("") && !organization.matches("") &&
                !address.matches("") && !phone.matches("") && !email.matches("") &&
                !notes.matches("")) {

            inputValue = "" + fullname + "/-/" + organization + "/-/" + address + "/-/" + phone + "/-/" + email + "/-/" + notes;
            // Runs before encoding, so the labels are filled and an ad may be attempted even if
            // bitmap creation later fails.
            ShowGeneratedData(inputValue);

            if (inputValue.length() > 0) {
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                int height = point.y;
                // Example: a 1080x2340 display gives 1080, then 1080*3/4 = 810 px for the QR side.
                int smallerDimension = width < height ? width : height;
                smallerDimension = smallerDimension * 3 / 4;

                // TEXT type with a null bundle encodes inputValue as plain text.
                qrgEncoder = new QRGEncoder(
                        inputValue, null,
                        QRGContents.Type.TEXT,
                        smallerDimension);
                qrgEncoder.setColorBlack(Color.BLACK);
                qrgEncoder.setColorWhite(Color.WHITE);
                try {
                    // The screen switches before getBitmap, so if encoding throws, the QR screen
                    // shows without a new image.
                    ViewVisibleInvisible(2);
                    bitmap = qrgEncoder.getBitmap();
                    qrImage.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // File names end with the current time in milliseconds, e.g.
                // Contact_QrCode_<millis>.
                Calendar calendar = Calendar.getInstance();
                // Saving needs WRITE_EXTERNAL_STORAGE; otherwise the permission is requested and
                // nothing is saved or cleared on this call.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    try {
                        String fileName = "Contact_QrCode_" + calendar.getTimeInMillis();
                        QRGSaver qrgSaver = new QRGSaver();
                        // The boolean result decides which toast is shown.
                        boolean check = qrgSaver.save(Util.SaveQrCode, fileName, bitmap, QRGContents.ImageType.IMAGE_JPEG);
                        String Tost_Message;
                        if (check) {
                            Tost_Message = "Image Saved";
                        } else {
                            Tost_Message = "Image Not Saved";
                        }
                        Util.ShowTostMessage(ActivityContactQrcode.this, Tost_Message);
                        // The path is built from the same folder and name as the save call plus
                        // ".jpg", so the media scanner indexes the new image.
                        MediaScannerConnection.scanFile(ActivityContactQrcode.this, new String[]{Util.SaveQrCode + fileName + ".jpg"},
                                new String[]{"image/jpeg"}, null);
                        // Fields are cleared only on the permitted path; the labels on the QR
                        // screen keep the last values.
                        SetEdtvaluenull();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            } else {
                Util.ShowTostMessage(ActivityContactQrcode.this, "Text can not empty!");
            }
        } else {
            Util.ShowTostMessage(ActivityContactQrcode.this, "Please enter all value.");
        }
    }

    /**
     * Empties all six inputs so the form is blank when the user returns to it.
     */
    public void SetEdtvaluenull() {
        edt_fullname.setText(null);
        edt_notes.setText(null);
        edt_email.setText(null);
        edt_phone.setText(null);
        edt_address.setText(null);
        edt_organization.setText(null);
    }

    /**
     * Show Input Data in textressourcs after user click on button.
     */
    public void ShowGeneratedData(String GetValue) {
        Random random = new Random();
        // nextInt(2) yields 0 or 1, so an interstitial is attempted on about half of the calls.
        int randomNum = random.nextInt(2);
        if (randomNum == 1) {
            ShowInterstrialAd();
        }
        // Six non-empty fields give six parts; indices 0 to 5 follow the join order in
        // CreateQrCode.
        String inputvalue[] = GetValue.split("/-/");

        lbl_fullname.setText("" + inputvalue[0]);
        lbl_organization.setText(inputvalue[1] + "");
        lbl_address.setText(inputvalue[2] + "");
        lbl_phone.setText(inputvalue[3] + "");
        lbl_email.setText(inputvalue[4] + "");
        lbl_notes.setText(inputvalue[5] + "");
    }

    /**
     * View Visibility and Invisible
     * 1=RelativeView
     * 2=SecondRelativeView
     */
    public void ViewVisibleInvisible(int position) {
        // 1 shows the form with Done, 2 shows the QR screen without Done; any other value changes
        // nothing.
        if (position == 1) {
            rel_viewcontactdetails.setVisibility(View.VISIBLE);
            rel_viewqrcode.setVisibility(View.GONE);
            btn_done.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            rel_viewcontactdetails.setVisibility(View.GONE);
            rel_viewqrcode.setVisibility(View.VISIBLE);
            btn_done.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Same behaviour as the toolbar back button in onClick.
        if (rel_viewqrcode.getVisibility() == View.VISIBLE) {
            btn_done.setVisibility(View.VISIBLE);
            rel_viewqrcode.setVisibility(View.GONE);
            rel_viewcontactdetails.setVisibility(View.VISIBLE);
        } else {
            Intent mainIntent = new Intent(ActivityContactQrcode.this, ActivitySelectQrCode.class);
            startActivity(mainIntent);
        }
    }

    /**
     * When the shared ad is loaded, a progress dialog is shown, and after 1000 ms the ad is shown
     * and the dialog dismissed; exceptions are only printed.
     */
    private void ShowInterstrialAd() {
        try {
            AdManager adManager = AdManager.getInstance();
            final InterstitialAd interstitialAd = adManager.getAd();
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    final ProgressDialog progressDialog;
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Showing Ad..");
                    progressDialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the activity is finishing, neither the ad is shown nor the dialog
                            // dismissed.
                            if (!isFinishing()) {
                                interstitialAd.show();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }, 1000);
                    // The listener only logs load failures; closing the ad does nothing extra.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.e("TAG", "FAIL AD LOAD : " + errorCode);
                        }
                    });
                }
            }
            // Called on every path that reaches it, whether or not an ad was shown or loaded.
            adManager.createAd(ActivityContactQrcode.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

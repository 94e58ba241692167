/*
 * Builds a QR code from an email address, subject and body, shows it on a second screen and saves
 * it as a JPEG. Done runs CreateQrCode, which requires all three fields to be non-empty and joins
 * them with "/-/" into one text payload. ShowGeneratedData splits the payload into prefixed labels
 * and may attempt an interstitial ad. The payload is then encoded and written under
 * Util.SaveQrCode when storage permission is held. Both the toolbar back button and hardware back
 * go through CloseScreen, which first returns from the QR screen to the form and only then opens
 * ActivitySelectQrCode.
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

public class ActivityEmailQrcode extends AppCompatActivity implements View.OnClickListener {
    /**
     * email_qrimage receives the generated bitmap; iv_icons and lbl_type are bound but not
     * otherwise used here.
     */
    ImageView btnback, btndone, email_qrimage,iv_icons;
    FrameLayout mAdBannerFrame;
    CustomEdittextview edt_emailid, edt_subject, edt_body;
    private QRGEncoder qrgEncoder;
    private Bitmap bitmap;
    String inputValue;
    /**
     * Despite the name, rel_viewcontactdetails holds the email form; exactly one of the two
     * layouts is visible.
     */
    RelativeLayout rel_viewcontactdetails, rel_viewqrcode;
    CustomTextviewRegular lbl_emailid, lbl_subject, lbl_body,lbl_type;
    /**
     * Used only for the banner; ShowInterstrialAd uses AdManager.getInstance() instead.
     */
    AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emailqrcode);
        Initeview();
    }

    /**
     * Binds the views and sets the click listeners.
     */
    public void Initeview() {
        adManager=new AdManager();
        mAdBannerFrame = findViewById(R.id.mAdBannerFrame);
        adManager.LoadBannerAds(this, mAdBannerFrame);
        email_qrimage = findViewById(R.id.email_qrimage);
        rel_viewcontactdetails = findViewById(R.id.rel_viewcontactdetails);
        rel_viewqrcode = findViewById(R.id.rel_viewqrcode);
        btnback = findViewById(R.id.btn_backs);
        btndone = findViewById(R.id.btn_dones);
        // Runs after both layouts and btndone are bound, because it touches all three; the
        // activity starts on the form.
        ViewVisibleInvisible(1);
        btnback.setOnClickListener(this);
        btndone.setOnClickListener(this);
        edt_emailid = findViewById(R.id.edt_emailid);
        edt_subject = findViewById(R.id.edt_subject);
        edt_body = findViewById(R.id.edt_body);
        iv_icons =  findViewById(R.id.iv_icons);
        lbl_type = findViewById(R.id.lbl_type);

        lbl_emailid = findViewById(R.id.lbl_emailid);
        lbl_subject = findViewById(R.id.lbl_subject);
        lbl_body = findViewById(R.id.lbl_body);

    }

    /**
     * View Visibility and Invisible
     * 1=RelativeView
     * 2=SecondRelativeView
     */
    public void ViewVisibleInvisible(int position) {
        // 1 shows the form with Done, 2 shows the QR screen without Done; other values change
        // nothing.
        if (position == 1) {
            rel_viewcontactdetails.setVisibility(View.VISIBLE);
            rel_viewqrcode.setVisibility(View.GONE);
            btndone.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            rel_viewcontactdetails.setVisibility(View.GONE);
            rel_viewqrcode.setVisibility(View.VISIBLE);
            btndone.setVisibility(View.GONE);
        }
    }

    /**
     * Set Edittext null after generate Qr Code.
     */
    public void SetEdtvaluenull() {
        // Clears only the inputs; the labels on the QR screen keep the last values.
        edt_emailid.setText(null);
        edt_subject.setText(null);
        edt_body.setText(null);
    }

    /**
     * Show Input Data in textressourcs after user click on button.
     */
    public void ShowGeneratedData(String GetValue) {
        Random random = new Random();
        // nextInt(2) yields 0 or 1, so an ad is attempted on about half of the calls.
        int randomNum = random.nextInt(2);
        if (randomNum == 1) {
            ShowInterstrialAd();
        }
        // Three non-empty fields give three parts, in the order emailid, subject, body used by
        // CreateQrCode.
        String value[] = GetValue.split("/-/");
        lbl_emailid.setText("Email Id : " + value[0]+"");
        lbl_subject.setText("Subject : " + value[1]+"");
        lbl_body.setText("Messages : " + value[2]+"");
    }

    /**
     * CreateQr Code And image Save in sdcard.
     */
    public void CreateQrCode() {
        String emailid, subject, body;
        // Prefixing "" turns each Editable into a String; only emailid calls toString explicitly.
        emailid = "" + edt_emailid.getText().toString();
        subject = "" + edt_subject.getText();
        body = "" + edt_body.getText();
        // matches("") is true only for the empty string, so whitespace-only input passes.
        if (!emailid.matches("") && !subject.matches("") && !body.matches("")) {

            inputValue = "" + emailid + "/-/" + subject + "/-/" + body;
            // Runs before encoding, so labels are set and an ad may be attempted even if the
            // bitmap fails.
            ShowGeneratedData(inputValue);

            if (inputValue.length() > 0) {
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                int height = point.y;
                int smallerDimension = width < height ? width : height;
                // Example: a 1080x2340 display gives 1080, then 1080*3/4 = 810 px.
                smallerDimension = smallerDimension * 3 / 4;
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
                    email_qrimage.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The time in milliseconds makes each name distinct, e.g. Email_QrCode_<millis>.
                Calendar calendar = Calendar.getInstance();
                // Without WRITE_EXTERNAL_STORAGE the permission is requested and nothing is saved
                // or cleared on this call.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    try {
                        String fileName = "Email_QrCode_" + calendar.getTimeInMillis();
                        QRGSaver qrgSaver = new QRGSaver();
                        // The boolean result chooses the toast text; no media scan follows the
                        // save here.
                        boolean check= qrgSaver.save(Util.SaveQrCode, fileName, bitmap, QRGContents.ImageType.IMAGE_JPEG);
                        String msg;
                        if(check){
                            msg="Image Saved";
                        }else{
                            msg="Image Not Saved";
                        }
                        Util.ShowTostMessage(ActivityEmailQrcode.this, msg);
                        // Runs only after a save attempt with permission granted.
                        SetEdtvaluenull();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            } else {
                Util.ShowTostMessage(ActivityEmailQrcode.this, "Text can not empty!");
            }
        } else {
            Util.ShowTostMessage(ActivityEmailQrcode.this, "Please enter all value.");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backs:
                // The toolbar back button goes through CloseScreen, as hardware back does.
                CloseScreen();
                break;

            case R.id.btn_dones:
                CreateQrCode();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CloseScreen();
    }

    /**
     * From the QR screen, returns to the form with the same state as ViewVisibleInvisible(1); from
     * the form, starts a new ActivitySelectQrCode without finishing this one.
     */
    public void CloseScreen() {
        if (rel_viewqrcode.getVisibility() == View.VISIBLE) {
            btndone.setVisibility(View.VISIBLE);
            rel_viewqrcode.setVisibility(View.GONE);
            rel_viewcontactdetails.setVisibility(View.VISIBLE);
        } else {
            Intent mainIntent = new Intent(ActivityEmailQrcode.this, ActivitySelectQrCode.class);
            startActivity(mainIntent);
        }
    }

    /**
     * With a loaded shared ad, shows a progress dialog, then after 1000 ms shows the ad and
     * dismisses the dialog unless the activity is finishing.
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
                            if (!isFinishing()) {
                                interstitialAd.show();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }, 1000);
                    // Only logs load failures; onAdClosed adds nothing.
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
            // Called on every path that reaches it, whether or not an ad was shown.
            adManager.createAd(ActivityEmailQrcode.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

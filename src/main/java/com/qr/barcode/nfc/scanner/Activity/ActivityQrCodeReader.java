/*
 * Runs a camera scanner that turns each decoded code's text into a QR image, saves it as a JPEG
 * and opens the result screen. The scanner view is created once in onCreate. Its result handler
 * and camera are attached in onResume and released in onPause, so scanning runs only while the
 * screen is in front. handleResult passes the text to generateQRCode, which hands the saved path
 * and the text to ActivityQrscanresult through its static setter before starting it. Both back
 * actions go through CloseScreen, which on a coin flip shows an AdManager interstitial before
 * opening the main screen.
 */
package com.qr.barcode.nfc.scanner.Activity;

import android.Manifest;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;
import androidmads.library.qrgenearator.QRGSaver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.zxing.Result;
import com.qr.barcode.nfc.scanner.Activity.CreateQrCode.ActivityQrcodeReadGallery;
import com.qr.barcode.nfc.scanner.DatabaseQrcode.DbhistoryQrcode;
import com.qr.barcode.nfc.scanner.R;
import com.qr.barcode.nfc.scanner.Utils.AdManager;
import com.qr.barcode.nfc.scanner.Utils.Util;

import java.util.Calendar;
import java.util.Random;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ActivityQrCodeReader extends AppCompatActivity implements ZXingScannerView.ResultHandler, View.OnClickListener {

    private ZXingScannerView mScannerView;
    DbhistoryQrcode historyQrcode = new DbhistoryQrcode();
    ImageView historyButton;
    ImageView btnbacks, lightButton, gallerybutton;
    Intent i;
    /**
     * Starts off; each tap on the light button flips it together with the button background and
     * the scanner's flash.
     */
    private boolean flashState = false;
    AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodereader);

        adManager = new AdManager();

        btnbacks = findViewById(R.id.btnbacks);
        btnbacks.setOnClickListener(this);

        lightButton = findViewById(R.id.lightButton);
        lightButton.setOnClickListener(this);

        historyButton = findViewById(R.id.historyButton);
        gallerybutton = findViewById(R.id.gallerybutton);

        historyButton.setOnClickListener(this);
        gallerybutton.setOnClickListener(this);

        ViewGroup contentFrame = findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before startCamera so the first decoded frame already reaches
        // handleResult; both steps are redone on every return to this screen.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume opens it again.
        mScannerView.stopCamera();
    }

    public void generateQRCode(String result) {
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        // The side is three quarters of the shorter screen edge, multiplied before dividing in
        // integer math: a 1080 x 1920 display gives 1080 * 3 / 4 = 810 pixels.
        smallerDimension = smallerDimension * 3 / 4;
        Bitmap bitmap = null;
        QRGEncoder qrgEncoder = new QRGEncoder(result, null, QRGContents.Type.TEXT, smallerDimension);
        qrgEncoder.setColorBlack(Color.BLACK);
        qrgEncoder.setColorWhite(Color.WHITE);


        try {
            bitmap = qrgEncoder.getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Its millisecond time names the file, so each scan writes a new image instead of
        // replacing the last one.
        Calendar c = Calendar.getInstance();

        // Without storage permission only the request is made and this scan's text goes nowhere;
        // this class does not handle the answer, so the code must be scanned again after granting.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                String fname = "Img_" + c.getTimeInMillis();
                QRGSaver qrgSaver = new QRGSaver();
                qrgSaver.save(Util.Savescanqr, fname, bitmap, QRGContents.ImageType.IMAGE_JPEG);
                // Asks the media scanner to index the new file so gallery apps list it; the path
                // is rebuilt from the same folder and name plus ".jpg", so it has to stay in step
                // with the save call above.
                MediaScannerConnection.scanFile(ActivityQrCodeReader.this, new String[]{Util.Savescanqr + fname + ".jpg"}, new String[]{"image/jpeg"}, null);

                // Must run before startActivity, because the result screen reads these static
                // values in its onCreate.
                ActivityQrscanresult.SetImgPath(Util.Savescanqr + fname + ".jpg", result);
                startActivity(new Intent(this, ActivityQrscanresult.class));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

    }

    @Override
    public void handleResult(Result result) {
        generateQRCode(result.getText());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnbacks:
                CloseScreen();
                break;

            case R.id.gallerybutton:
                i = new Intent(this, ActivityQrcodeReadGallery.class);
                startActivity(i);
                break;

            case R.id.historyButton:
                startActivity(new Intent(this, ActivityHistoryscreen.class));
                break;

            case R.id.lightButton:
                // The else-if tests the same flag, so exactly one branch runs per tap.
                if (!flashState) {
                    v.setBackgroundResource(R.drawable.icv_flashoff);
                    Util.ShowTostMessage(ActivityQrCodeReader.this, "Flashlight turned on");
                    mScannerView.setFlash(true);
                    flashState = true;
                } else if (flashState) {
                    v.setBackgroundResource(R.drawable.icv_flashon);
                    Util.ShowTostMessage(ActivityQrCodeReader.this, "Flashlight turned off");
                    mScannerView.setFlash(false);
                    flashState = false;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CloseScreen();
    }

    private void ShowInterstrialAd() {
        try {
            // Replaces the manager built in onCreate with the shared instance, whose ad is the one
            // checked here.
            adManager =  AdManager.getInstance();
            final InterstitialAd ad = adManager.getAd();
            // Nothing is shown if the ad is missing or not yet loaded, but the method still
            // reaches createAd below.
            if (ad != null &&  ad.isLoaded()) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Showing Ad..");
                progressDialog.show();
                /* This Handler for display loading Ad 1 second time */
                Handler Showhandler = new Handler();
                // The progress dialog covers a one-second wait; the ad is shown then only if the
                // activity is not finishing.
                Showhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            ad.show();
                            // Shared with the splash screen, which sets it back to true before
                            // opening the main screen.
                            ActivitySplashscreen.IsAdShow = false;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }, 1000);
                ad.setAdListener(new AdListener() {
                    @Override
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
            // Runs after every attempt, shown or not, so the manager creates the next ad.
            adManager.createAd(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void CloseScreen() {
        Random r = new Random();
        // nextInt(2) yields 0 or 1, so about half of the exits try to show an ad.
        int values = r.nextInt(2);
        if (values == 1) {
            ShowInterstrialAd();
        }

        if (values == 1) {
            // With an ad pending, the main screen opens after 800 ms, while the ad itself is
            // scheduled 1000 ms after ShowInterstrialAd began.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ActivityQrCodeReader.this, ActivityMainScreen.class);
                    startActivity(intent);
                }
            }, 800);
        } else {
            Intent intent = new Intent(ActivityQrCodeReader.this, ActivityMainScreen.class);
            startActivity(intent);
        }
    }
}
